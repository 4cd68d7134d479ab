/*
 * Stand-in for the Google Play billing service (the store app that com.dorrevo.billing.BillingManager
 * talks to), which can't be had here. It answers unpaid: setup succeeds with an empty inventory and
 * every purchase ends as not paid. Only a test's own call to markPaid makes the purchases of a product
 * end paid; the stand-in holds no key, so such a purchase is signed with the key that call hands it.
 * One store per application, kept in memory; answers come on the main thread, as a store's would.
 */
package com.dorrevo.billing.store;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class BillingService {

  /** Extras of a purchase answer: the purchase data (JSON) and its Base64 signature. */
  public static final String EXTRA_PURCHASE_DATA = "com.dorrevo.billing.store.PURCHASE_DATA";
  public static final String EXTRA_SIGNATURE = "com.dorrevo.billing.store.SIGNATURE";

  public interface SetupListener {
    void onSetupFinished(boolean success);
  }

  public interface AnswerListener {
    /** RESULT_OK with the purchase in data when paid, RESULT_CANCELED when not. */
    void onAnswer(int resultCode, Intent data);
  }

  /** An owned purchase: its data and signature. */
  public static final class Receipt {
    public final String data;
    public final String signature;

    Receipt(String data, String signature) {
      this.data = data;
      this.signature = signature;
    }
  }

  private static BillingService instance;

  private final Context context;
  private final Handler handler = new Handler(Looper.getMainLooper());
  private final Map<String, PrivateKey> paid = new HashMap<String, PrivateKey>();
  private final Map<String, Receipt> owned = new LinkedHashMap<String, Receipt>();
  private int orders;

  private BillingService(Context context) {
    this.context = context;
  }

  public static synchronized BillingService get(Context context) {
    Context app = context.getApplicationContext();
    if (instance == null || instance.context != app) {
      instance = new BillingService(app);
    }
    return instance;
  }

  public void connect(final SetupListener listener) {
    handler.post(new Runnable() {
      @Override
      public void run() {
        listener.onSetupFinished(true);
      }
    });
  }

  /** The purchases owned and not consumed. */
  public List<Receipt> getPurchases() {
    return new ArrayList<Receipt>(owned.values());
  }

  /** The store's purchase screen: not paid unless a test marked the product paid. */
  public void buy(String packageName, String sku, String payload, final AnswerListener listener) {
    PrivateKey key = paid.get(sku);
    final Intent answer = new Intent();
    int result = Activity.RESULT_CANCELED;
    if (key != null) {
      orders++;
      String token = "token." + orders;
      Map<String, Object> data = new HashMap<String, Object>();
      data.put("orderId", "order." + orders);
      data.put("packageName", packageName);
      data.put("productId", sku);
      data.put("purchaseTime", System.currentTimeMillis());
      data.put("purchaseToken", token);
      data.put("developerPayload", payload);
      String json = new JSONObject(data).toString();
      Receipt receipt = new Receipt(json, sign(json, key));
      owned.put(token, receipt);
      answer.putExtra(EXTRA_PURCHASE_DATA, receipt.data).putExtra(EXTRA_SIGNATURE, receipt.signature);
      result = Activity.RESULT_OK;
    }
    final int resultCode = result;
    handler.post(new Runnable() {
      @Override
      public void run() {
        listener.onAnswer(resultCode, answer);
      }
    });
  }

  public boolean consume(String token) {
    return owned.remove(token) != null;
  }

  /** For tests only: purchases of sku end paid, signed with the test's own key. */
  public void markPaid(String sku, PrivateKey signingKey) {
    paid.put(sku, signingKey);
  }

  private static String sign(String data, PrivateKey key) {
    try {
      Signature signature = Signature.getInstance("SHA1withRSA");
      signature.initSign(key);
      signature.update(data.getBytes(StandardCharsets.UTF_8));
      return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
    } catch (GeneralSecurityException e) {
      throw new IllegalArgumentException(e);
    }
  }
}

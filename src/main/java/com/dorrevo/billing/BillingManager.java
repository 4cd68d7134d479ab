package com.dorrevo.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.dorrevo.billing.BillingListener.PurchaseResult;
import com.dorrevo.billing.google.Purchase;
import com.dorrevo.billing.google.ReceiptVerifier;
import com.dorrevo.billing.google.SignatureUtil;
import com.dorrevo.billing.store.BillingService;

import java.security.PublicKey;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * In-app purchases of the given products through the store. A purchase counts as paid only when
 * the store says so and its signature verifies against the public key given to create; paid
 * purchases then go to the receipt servers, whose answer is reported as onPurchaseChecked.
 */
public class BillingManager {

  private static final String ITEM_TYPE = "inapp";
  private static final int REQUEST_PURCHASE = 10001;

  private final PublicKey publicKey;
  private final List<String> products;
  private final BillingListener listener;
  private final String payload;
  private final BillingService store;
  private final ReceiptVerifier verifier;
  private final Handler handler = new Handler(Looper.getMainLooper());
  private final List<Purchase> purchases = new ArrayList<Purchase>();
  private boolean ready;
  private String purchasingSku;

  private BillingManager(Activity activity, String publicKey, List<String> products, BillingListener listener,
      String payload) {
    this.publicKey = SignatureUtil.decode(publicKey);
    this.products = products;
    this.listener = listener;
    this.payload = payload;
    this.store = BillingService.get(activity);
    this.verifier = new ReceiptVerifier(activity);
  }

  /** Starts the store setup; the listener hears onReady and onSetupResult when it ends. */
  public static BillingManager create(Activity activity, String publicKey, List<String> products,
      BillingListener listener, String payload) {
    final BillingManager manager = new BillingManager(activity, publicKey, products, listener, payload);
    manager.store.connect(new BillingService.SetupListener() {
      @Override
      public void onSetupFinished(boolean success) {
        manager.ready = success;
        manager.listener.onReady(success);
        manager.listener.onSetupResult(success);
      }
    });
    return manager;
  }

  public boolean isReady() {
    return ready;
  }

  /** Reads the owned products again: those of this manager's list whose signature verifies. */
  public void refresh() {
    if (!ready) {
      listener.onRefreshed(false);
      return;
    }
    List<Purchase> owned = new ArrayList<Purchase>();
    try {
      for (BillingService.Receipt receipt : store.getPurchases()) {
        Purchase purchase = new Purchase(ITEM_TYPE, receipt.data, receipt.signature);
        if (products.contains(purchase.getSku()) && SignatureUtil.verify(publicKey, receipt.data, receipt.signature)) {
          owned.add(purchase);
        }
      }
    } catch (JSONException e) {
      listener.onError(e);
      listener.onRefreshed(false);
      return;
    }
    purchases.clear();
    purchases.addAll(owned);
    listener.onRefreshed(true);
  }

  public List<PurchaseRecord> getPurchases() {
    return new ArrayList<PurchaseRecord>(purchases);
  }

  /** Opens the store's purchase screen; the answer ends in onPurchaseResult. */
  public void launchPurchase(String sku, Activity activity) {
    purchasingSku = sku;
    store.buy(activity.getPackageName(), sku, payload, new BillingService.AnswerListener() {
      @Override
      public void onAnswer(int resultCode, Intent data) {
        onActivityResult(REQUEST_PURCHASE, resultCode, data);
      }
    });
  }

  /** Takes the answer of the purchase screen; false when the result is not this manager's. */
  public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
    if (requestCode != REQUEST_PURCHASE || purchasingSku == null) {
      return false;
    }
    String sku = purchasingSku;
    purchasingSku = null;
    String json = data == null ? null : data.getStringExtra(BillingService.EXTRA_PURCHASE_DATA);
    String signature = data == null ? null : data.getStringExtra(BillingService.EXTRA_SIGNATURE);
    Purchase purchase = null;
    if (resultCode == Activity.RESULT_OK && json != null && SignatureUtil.verify(publicKey, json, signature)) {
      try {
        purchase = new Purchase(ITEM_TYPE, json, signature);
      } catch (JSONException e) {
        listener.onError(e);
      }
    }
    if (purchase == null || !sku.equals(purchase.getSku())) {
      listener.onPurchaseResult(sku, PurchaseResult.FAILED);
      return true;
    }
    purchases.add(purchase);
    listener.onPurchaseResult(sku, PurchaseResult.SUCCESS);
    verifier.verify(purchase, receiptListener);
    return true;
  }

  /** Uses up an owned product so that it can be bought again. */
  public void consume(String sku) {
    for (Purchase purchase : purchases) {
      if (purchase.getSku().equals(sku) && store.consume(purchase.getToken())) {
        purchases.remove(purchase);
        listener.onConsumed(sku);
        return;
      }
    }
    listener.onConsumeFailed(sku);
  }

  // The receipt servers answer on background threads; the listener hears them on the main thread
  private final ReceiptVerifier.ReceiptListener receiptListener = new ReceiptVerifier.ReceiptListener() {

    @Override
    public void onVerified(final Purchase purchase) {
      reportChecked(purchase.getSku(), true);
    }

    @Override
    public void onInvalid(final Purchase purchase) {
      reportChecked(purchase.getSku(), false);
    }

    @Override
    public void onError(final Exception exception) {
      handler.post(new Runnable() {
        @Override
        public void run() {
          listener.onError(exception);
        }
      });
    }
  };

  private void reportChecked(final String sku, final boolean valid) {
    handler.post(new Runnable() {
      @Override
      public void run() {
        listener.onPurchaseChecked(sku, valid);
      }
    });
  }
}

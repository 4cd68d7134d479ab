/*
 * Tests BillingManager under Robolectric with the BillingService store it runs against: setup and
 * refresh, an unpaid purchase, a paid one whose signature must verify against the manager's key,
 * the receipt check answered by a local HTTP stub, consumption, and SignatureUtil on its own.
 * Every listener callback is recorded as a string in events, and the main looper is idled so
 * posted callbacks run before the assertions.
 */
package com.dorrevo.billing;

import android.app.Activity;
import android.os.Looper;
import android.util.Base64;

import com.dorrevo.billing.google.SignatureUtil;
import com.dorrevo.billing.store.BillingService;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BillingManagerTest {

  /**
   * Purchases signed by a freshly generated key never verify against this key, so a manager made
   * with it rejects every paid purchase.
   */
  private static final String GAME_KEY = "YOUR_PLAY_STORE_PUBLIC_KEY";
  private static final String SKU = "com.dorrevo.racingpenguin.free.15fishes";

  private Activity activity;
  /**
   * JUnit makes a new test instance for each test, so this list starts empty each time; entries
   * read "callback:args", for example "purchase:" plus the sku plus ":FAILED".
   */
  private final List<String> events = new ArrayList<String>();

  @Before
  public void setUp() {
    activity = Robolectric.setupActivity(Activity.class);
  }

  @Test
  public void setupGivesAReadyManagerWithNoPurchases() {
    BillingManager billing = create(GAME_KEY);
    assertTrue(billing.isReady());
    billing.refresh();
    // Setup reports ready before setup, and the refresh result comes after both.
    assertEquals(Arrays.asList("ready:true", "setup:true", "refreshed:true"), events);
    assertTrue(billing.getPurchases().isEmpty());
  }

  @Test
  public void anUnpaidPurchaseEndsNotPaidAndGrantsNothing() {
    BillingManager billing = create(GAME_KEY);
    billing.launchPurchase(SKU, activity);
    idle();
    billing.refresh();
    assertTrue(events.contains("purchase:" + SKU + ":FAILED"));
    assertTrue(billing.getPurchases().isEmpty());
  }

  /** Marked paid, a purchase counts only when its signature verifies against the manager's key. */
  @Test
  public void aPaidPurchaseCountsOnlyWithAVerifiedSignature() throws Exception {
    KeyPair store = newKeyPair();
    // The store marks the sku paid and signs it with the private key, whose public half only the
    // second manager below holds.
    BillingService.get(activity).markPaid(SKU, store.getPrivate());

    BillingManager withGameKey = create(GAME_KEY);
    withGameKey.launchPurchase(SKU, activity);
    idle();
    withGameKey.refresh();
    assertTrue(events.contains("purchase:" + SKU + ":FAILED"));
    assertTrue(withGameKey.getPurchases().isEmpty());

    // With the signer's own key it is paid, owned, sent to the receipt server and consumable
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    // The stub answers every request with 400 and no body (length -1), so the purchase's receipt
    // check is expected to come back invalid.
    server.createContext("/v2/google_receipt", new HttpHandler() {
      @Override
      public void handle(HttpExchange exchange) {
        try {
          exchange.sendResponseHeaders(400, -1);
        } catch (java.io.IOException ignored) {
        }
        exchange.close();
      }
    });
    server.start();
    // Port 0 let the system pick a free port; the property carries the stub's address to the
    // manager.
    System.setProperty("billing.receipts.url.1", "http://127.0.0.1:" + server.getAddress().getPort());
    try {
      // Cleared so that the rejected purchase's events from the first manager can't satisfy the
      // checks below.
      events.clear();
      BillingManager withStoreKey = create(Base64.encodeToString(store.getPublic().getEncoded(), Base64.NO_WRAP));
      withStoreKey.launchPurchase(SKU, activity);
      idle();
      assertTrue(events.contains("purchase:" + SKU + ":SUCCESS"));
      assertEquals(SKU, withStoreKey.getPurchases().get(0).getSku());
      // The receipt check answers asynchronously, so poll for up to 20 seconds, idling the looper
      // each turn so its posted callback can run.
      long end = System.currentTimeMillis() + 20000;
      while (!events.contains("checked:" + SKU + ":false") && System.currentTimeMillis() < end) {
        Thread.sleep(50);
        idle();
      }
      assertTrue(events.toString(), events.contains("checked:" + SKU + ":false"));
      withStoreKey.consume(SKU);
      assertTrue(events.contains("consumed:" + SKU));
    } finally {
      // Undone even when an assertion fails, so later tests don't reach a stopped server.
      System.clearProperty("billing.receipts.url.1");
      server.stop(0);
    }
  }

  @Test
  public void signatureUtilAcceptsOnlyTheSignedData() throws Exception {
    KeyPair keys = newKeyPair();
    Signature signer = Signature.getInstance("SHA1withRSA");
    signer.initSign(keys.getPrivate());
    // The signature covers these exact bytes; the second assertion changes one character of the
    // data, the third checks against another key.
    signer.update("{\"productId\":\"a\"}".getBytes(StandardCharsets.UTF_8));
    String signature = Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
    String key = Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP);

    assertTrue(SignatureUtil.verify(SignatureUtil.decode(key), "{\"productId\":\"a\"}", signature));
    assertFalse(SignatureUtil.verify(SignatureUtil.decode(key), "{\"productId\":\"b\"}", signature));
    assertFalse(SignatureUtil.verify(SignatureUtil.decode(GAME_KEY), "{\"productId\":\"a\"}", signature));
  }

  private BillingManager create(String key) {
    // Idling here delivers the setup callbacks before create returns.
    BillingManager billing = BillingManager.create(activity, key, Arrays.asList(SKU), listener, null);
    idle();
    return billing;
  }

  private static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  private static KeyPair newKeyPair() throws Exception {
    KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
    // A new 1024-bit RSA pair for each call, so no two tests share keys.
    generator.initialize(1024);
    return generator.generateKeyPair();
  }

  private final BillingListener listener = new BillingListener() {
    public void onSetupResult(boolean success) {
      events.add("setup:" + success);
    }

    public void onReady(boolean success) {
      events.add("ready:" + success);
    }

    public void onRefreshed(boolean success) {
      events.add("refreshed:" + success);
    }

    public void onPurchaseResult(String sku, PurchaseResult result) {
      events.add("purchase:" + sku + ":" + result);
    }

    public void onPurchaseChecked(String sku, boolean valid) {
      events.add("checked:" + sku + ":" + valid);
    }

    public void onConsumed(String sku) {
      events.add("consumed:" + sku);
    }

    public void onConsumeFailed(String sku) {
      events.add("consumeFailed:" + sku);
    }

    public void onError(Exception e) {
      events.add("error:" + e);
    }
  };
}

/*
 * Verifies a purchase by posting it to four verifier servers and reporting the first conclusive
 * answer to a listener. verify() builds one VerifyTask per server, all sharing one VerifyState,
 * records them in pending under the purchase, and starts them. The first 200 or 400 reply marks
 * the state done, calls onVerified or onInvalid, and cancels the other tasks. A 200 counts as
 * verified only if the signature in the reply checks out against a built-in public key. When every
 * task of a round has counted a failure, verify() runs again after a delay.
 */
package com.dorrevo.billing.google;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import java.security.PublicKey;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReceiptVerifier {

  // Each server is a setting (billing.receipts.url.1 to .4), on this machine's loopback unless set
  private static final String[] VERIFIER_URLS = new String[] { "http://127.0.0.1:8091",
      "http://127.0.0.1:8092",
      "http://127.0.0.1:8093",
      "http://127.0.0.1:8094" };

  /**
   * Private preferences file "gbrvpp"; restoreReceipts reads its "pr" entry.
   */
  private final SharedPreferences prefs;
  /**
   * Tasks of the round in flight for each purchase; verifying the same purchase again replaces its
   * entry.
   */
  private final HashMap<Purchase, VerifyTask[]> pending = new HashMap<Purchase, VerifyTask[]>();

  public ReceiptVerifier(Context context) {
    prefs = context.getSharedPreferences("gbrvpp", Context.MODE_PRIVATE);
  }

  public static String buildUrl(String baseUrl) {
    return baseUrl + "/v2/google_receipt";
  }

  /**
   * Reads "pr" as a JSON array of purchase strings, defaulting to "[]" so that nothing is
   * verified. Each element starts its own verification. A JSONException stops the loop and is
   * reported once through onError; purchases before the bad element have already started.
   */
  public void restoreReceipts(ReceiptListener listener) {
    try {
      JSONArray pendingReceipts = new JSONArray(prefs.getString("pr", "[]"));

      for (int i = 0; i < pendingReceipts.length(); i++) {
        Purchase purchase = Purchase.parse(pendingReceipts.getString(i));

        verify(purchase, listener);
      }
    } catch (JSONException e) {
      if (listener != null) {
        listener.onError(e);
      }
    }
  }

  /**
   * Each call gets a fresh VerifyState, so the done flag and the failure count start over for
   * every round.
   */
  public void verify(Purchase purchase, ReceiptListener listener) {
    VerifyState state = new VerifyState();
    VerifyTask[] tasks = new VerifyTask[VERIFIER_URLS.length];

    int i = 0;

    for (String baseUrl : VERIFIER_URLS) {
      // The property index is 1-based because i is only incremented after use, so base URL 0 is
      // overridden by "billing.receipts.url.1".
      String url = System.getProperty("billing.receipts.url." + (i + 1), baseUrl);
      tasks[i++] = new VerifyTask(buildUrl(url), purchase, state, listener);
    }

    startTasks(purchase, tasks);
  }

  private void startTasks(Purchase purchase, VerifyTask[] tasks) {
    // Registered before any task runs, so a task that answers at once can still find and cancel
    // its siblings.
    pending.put(purchase, tasks);

    for (VerifyTask task : tasks) {
      task.execute();
    }
  }

  private void cancelVerification(Purchase purchase) {
    VerifyTask[] tasks = pending.get(purchase);

    if (tasks != null) {
      for (VerifyTask task : tasks) {
        task.cancel(true);
      }
    }

    pending.remove(purchase);
  }

  /**
   * Shared by all tasks of one round and guarded by synchronizing on it. done ends the round, and
   * failures counts the failed attempts toward the retry.
   */
  private static class VerifyState {

    public boolean done = false;
    public int failures = 0;
  }

  private class VerifyTask extends AsyncTask<Void, Void, Void> {

    private final String url;
    private final Purchase receipt;
    private final VerifyState state;
    private final ReceiptListener listener;

    /**
     * Kept so onCancelled can abort a request that is still in flight.
     */
    private HttpPost request;
    private boolean cancelled = false;
    /**
     * Retry delay in seconds, doubled after each scheduled retry and capped at 20.
     */
    private int retryDelay = 2;

    public VerifyTask(String url, Purchase receipt, VerifyState state, ReceiptListener listener) {
      this.url = url;
      this.receipt = receipt;
      this.state = state;
      this.listener = listener;
    }

    @Override
    protected Void doInBackground(Void... params) {
      // Set timeout parameters
      final HttpParams httpParameters = new BasicHttpParams();

      HttpConnectionParams.setConnectionTimeout(httpParameters, 15 * 1000);

      final HttpClient httpClient = new DefaultHttpClient(httpParameters);

      request = new HttpPost(url);
      try {

        // The request body carries every purchase field plus a "udid" key.
        final JSONObject data = new JSONObject();

        data.accumulate("developerPayload", receipt.developerPayload);
        data.accumulate("itemType", receipt.itemType);
        data.accumulate("orderId", receipt.orderId);
        data.accumulate("originalJson", receipt.originalJson);
        data.accumulate("packageName", receipt.packageName);
        data.accumulate("signature", receipt.signature);
        data.accumulate("sku", receipt.sku);
        data.accumulate("token", receipt.token);
        data.accumulate("udid", "");

        request.setEntity(new StringEntity(data.toString()));
        request.setHeader("Accept", "application/json");
        request.setHeader("Content-type", "application/json");

        // Blocks this background thread until the server answers; an aborted or failed request
        // ends up in the catch below.
        HttpResponse response = httpClient.execute(request);

        // Only the first conclusive answer among all servers is used
        synchronized (state) {
          // A cancelled task, or one that answers after the round is decided, takes no action.
          if (!cancelled && !state.done) {
            int statusCode = response.getStatusLine()
                .getStatusCode();

            if (statusCode == 200) {
              state.done = true;

              // Reads and checks the body inside the lock, so other tasks wait until the listener
              // has been told.
              if (isSignatureValid(response)) {
                if (listener != null) {
                  listener.onVerified(receipt);
                }
              } else {
                if (listener != null) {
                  listener.onInvalid(receipt);
                }
              }

              cancelVerification(receipt);
            } else if (statusCode == 400) {
              state.done = true;

              if (listener != null) {
                listener.onInvalid(receipt);
              }

              cancelVerification(receipt);
            } else if (statusCode == 500) {
              scheduleRetry();
            }
          }
        }
      } catch (Exception e) {
        // Request failures are ignored; only a server error triggers a retry
      }

      return null;
    }

    /**
     * Aborting the request makes a blocked execute() throw, so the cancelled task ends quietly.
     */
    @Override
    protected void onCancelled() {
      cancelled = true;

      if (request != null) {
        request.abort();
      }
    }

    /**
     * Monitors are reentrant, so calling this while doInBackground already holds the state lock is
     * fine. With four servers, only the increment that reaches exactly 4 schedules a retry, after
     * 2 × 1000 = 2000 ms at the starting delay. The retry runs verify() again on the Timer thread.
     */
    private void scheduleRetry() {
      System.out.println("ERROR");

      synchronized (state) {
        state.failures++;

        if (state.failures == VERIFIER_URLS.length) {
          // Every server failed: verify again after a delay
          new Timer().schedule(new TimerTask() {

            @Override
            public void run() {
              verify(receipt, listener);
            }

          }, (retryDelay * 1000));

          retryDelay = Math.min(retryDelay * 2, 20);
        }
      }
    }

    /**
     * Parses the body as JSON, then verifies its "signature" against the purchase token, sku and
     * purchase signature followed by the reply's "timestamp". Any exception, such as bad JSON or a
     * missing key, counts a failure and returns false, so the caller reports onInvalid.
     */
    private boolean isSignatureValid(HttpResponse response) {
      try {
        JSONObject json = new JSONObject(EntityUtils.toString(response.getEntity()));
        String timestamp = json.getString("timestamp");
        String responseSignature = json.getString("signature");
        PublicKey key = SignatureUtil
            .decode("MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAqViqYJBJdZaX4zq0eFzYnYo8RvfdI7tBmk65ova6z8AV5ZLpqDRFj9tPaDc1k8Tetbd+YXPEIAxeG4E3lg/kjkNOyrUVf16bxBlpFJokCE0x7wh/7QENw9OzoMvdeOD0AllKre+oV0yo/BasHQPzzuzkmzXGvPk1t3SOioeWl00N1lfwwJ8vsvaf80OwQJLTkxeZxBBTRogX4fK3e624pYUpboPZhyf4RdWnX1YzLnTmFhxe9EN4Q52KsCLpiMj1UAInoIF51Gp5hE5ht7xxgGoMKvCnjuqKPN98DuUT74R2gtdI88EUuX6Eo1f0vcHgqiMk0UCZmpNlE3Dj+O5RLQIDAQAB");

        // Plain concatenation: token "t", sku "s", signature "g" and timestamp "9" give "tsg9".
        String data = receipt.token + receipt.sku + receipt.signature + timestamp;

        return SignatureUtil
            .verify(key, data, responseSignature);
      } catch (Exception ignore) {
        scheduleRetry();
      }

      return false;
    }
  }

  /**
   * onVerified and onInvalid are called from a task's background thread while the state lock is
   * held. onError is called on the thread that called restoreReceipts.
   */
  public interface ReceiptListener {

    public void onVerified(Purchase purchase);

    public void onInvalid(Purchase purchase);

    public void onError(Exception exception);
  }
}

package com.dorrevo.billing;

/**
 * Receives what a {@link BillingManager} learns from the store. Every call arrives on the main thread.
 */
public interface BillingListener {

  public enum PurchaseResult {
    SUCCESS, FAILED
  }

  /** The store connection is set up (or could not be); purchases can be made once it is. */
  public void onSetupResult(boolean success);

  /** Whether the manager is ready for purchases; follows the setup result. */
  public void onReady(boolean success);

  /** The owned products were read again; BillingManager.getPurchases holds them. */
  public void onRefreshed(boolean success);

  /** A purchase ended: SUCCESS only when the store says it is paid and its signature checks out. */
  public void onPurchaseResult(String sku, PurchaseResult result);

  /** The receipt server's answer about a paid purchase. */
  public void onPurchaseChecked(String sku, boolean valid);

  public void onConsumed(String sku);

  public void onConsumeFailed(String sku);

  public void onError(Exception e);
}

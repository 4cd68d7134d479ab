package com.dorrevo.billing;

/**
 * A product the player owns, as the store reported it.
 */
public interface PurchaseRecord {

  public String getSku();
}

package com.dorrevo.billing.google;

import com.dorrevo.billing.PurchaseRecord;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase as the store reports it: the purchase data (JSON) and the store's signature of it.
 */
public class Purchase implements PurchaseRecord {

  String itemType;
  String originalJson;
  String signature;
  String orderId;
  String packageName;
  String sku;
  String token;
  String developerPayload;

  public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
    this.itemType = itemType;
    this.originalJson = jsonPurchaseInfo;
    this.signature = signature;
    JSONObject o = new JSONObject(originalJson);
    orderId = o.optString("orderId");
    packageName = o.optString("packageName");
    sku = o.optString("productId");
    token = o.optString("purchaseToken");
    developerPayload = o.optString("developerPayload");
  }

  /** Reads a purchase kept as {itemType, originalJson, signature}. */
  static Purchase parse(String json) throws JSONException {
    JSONObject o = new JSONObject(json);
    return new Purchase(o.getString("itemType"), o.getString("originalJson"), o.getString("signature"));
  }

  public String getSku() {
    return sku;
  }

  public String getToken() {
    return token;
  }
}

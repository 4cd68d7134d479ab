/*
 * Parses one product listing from JSON, keeping the raw text and the caller's item type alongside
 * the extracted fields.
 */
package com.dorrevo.billing.google;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents an in-app product's listing details.
 */
class SkuDetails {

  String itemType;
  String json;
  String productId;
  String type;
  String price;
  String title;
  String description;

  public SkuDetails(String itemType, String jsonSkuDetails) throws JSONException {
    this.itemType = itemType;
    json = jsonSkuDetails;
    // Malformed JSON throws JSONException. Missing keys become "" through optString rather than
    // null.
    JSONObject o = new JSONObject(json);
    productId = o.optString("productId");
    type = o.optString("type");
    price = o.optString("price");
    title = o.optString("title");
    description = o.optString("description");
  }

  public String getProductId() {
    return productId;
  }

  public String getPrice() {
    return price;
  }

  public String getTitle() {
    return title;
  }

  @Override
  public String toString() {
    // Shows the raw JSON, not the parsed fields.
    return "SkuDetails:" + json;
  }
}

/*
 * Stand-in for the Facebook SDK 3.x GraphObject (the SDK and Facebook can't be reached here): the
 * JSON body of a Graph answer made by LocalGraph.
 */
package com.facebook.model;

import org.json.JSONObject;

public interface GraphObject {
    JSONObject getInnerJSONObject();
}

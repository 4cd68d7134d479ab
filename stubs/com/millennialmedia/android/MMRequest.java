/*
 * Stand-in for the Millennial Media SDK's MMRequest: the targeting values sent with a request.
 */
package com.millennialmedia.android;

import java.util.HashMap;
import java.util.Map;

public class MMRequest {

    private final Map<String, String> metaValues = new HashMap<String, String>();

    public void setMetaValues(Map<String, String> values) {
        metaValues.clear();
        metaValues.putAll(values);
    }
}

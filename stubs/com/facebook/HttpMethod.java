/*
 * Stand-in for the Facebook SDK 3.x HttpMethod (the SDK and Facebook can't be reached here): the
 * method of a Graph request answered by LocalGraph.
 */
package com.facebook;

public enum HttpMethod {
    GET, POST
}

/*
 * Stand-in for the Facebook SDK 3.x SessionState (the SDK and Facebook can't be reached here): the
 * states a local Session goes through.
 */
package com.facebook;

public enum SessionState {
    CREATED, OPENED, CLOSED;

    public boolean isOpened() {
        return this == OPENED;
    }

    public boolean isClosed() {
        return this == CLOSED;
    }
}

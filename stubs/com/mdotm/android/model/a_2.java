/*
 * Stand-in for the MdotM SDK's ad request, under the shrunk names the game calls:
 * a(String) sets the publisher id, b(String) the size code.
 */
package com.mdotm.android.model;

public class a_2 {

    private String publisherId;
    private String sizeCode;

    public void a(String publisherId) {
        this.publisherId = publisherId;
    }

    public void b(String sizeCode) {
        this.sizeCode = sizeCode;
    }
}

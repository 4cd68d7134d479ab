/*
 * Stand-in for the MdotM SDK's banner listener, under the shrunk names the game calls:
 * e() = ad received, f() = request failed, g() = ad clicked, h() and i() = other events.
 */
package com.mdotm.android.c;

public interface c {

    void e();

    void i();

    void f();

    void h();

    void g();
}

/*
 * Result of an ID verification: one method for acceptance, one for rejection.
 */
package com.soltavio.auth.qihoo;

public interface RealNameCallback {
    void onVerified();
    void onRejected();
}

/*
 * Reports the result of loginByPhone in LoginDialog: success or failure.
 */
package com.soltavio.auth.qihoo;

public interface VerifyCallback {
    void onSuccess();

    void onFailure();
}

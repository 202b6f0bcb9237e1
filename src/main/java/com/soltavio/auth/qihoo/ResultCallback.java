/*
 * HTTP result callback: the raw response text on success, an error message otherwise, both
 * delivered on the request's worker thread.
 */
package com.soltavio.auth.qihoo;

public interface ResultCallback {
     void onSuccess(String responseData);
     void onError(String error);
}

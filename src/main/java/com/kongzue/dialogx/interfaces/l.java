/*
 * Click callback that gets the dialog, the clicked View and the typed input as a String, and
 * returns a boolean.
 */
package com.kongzue.dialogx.interfaces;

import android.view.View;

public interface l<D extends BaseDialog> extends BaseOnDialogClickCallback {
    boolean a(D d, View v, String inputStr);
}

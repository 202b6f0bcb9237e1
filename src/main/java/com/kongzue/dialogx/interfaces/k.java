/*
 * Click callback, typed as BaseOnDialogClickCallback, that gets the dialog and the clicked View
 * and returns a boolean.
 */
package com.kongzue.dialogx.interfaces;

import android.view.View;

public interface k<D extends BaseDialog> extends BaseOnDialogClickCallback {
    boolean onClick(D d, View v);
}

/*
 * Single-method callback that takes a BaseDialog subtype and returns a boolean.
 */
package com.kongzue.dialogx.interfaces;

public interface h<D extends BaseDialog> {
    boolean a(D dialog);
}

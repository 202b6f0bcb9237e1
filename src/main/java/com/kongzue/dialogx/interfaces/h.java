package com.kongzue.dialogx.interfaces;

public interface h<D extends a_2> {
    boolean a(D dialog);
}

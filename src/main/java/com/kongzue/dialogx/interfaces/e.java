/*
 * Abstract base whose every method returns a fixed default (zero, one, false, null, or a fixed int
 * array), and whose three nested abstract classes also return only false or zero. Subclasses
 * override just the values they need. Callers of f(), g() and h() must handle null, because the
 * base creates no nested instance.
 */
package com.kongzue.dialogx.interfaces;

public abstract class e {
    
    public abstract class a_2{
        public boolean a(){
            return false;
        }

        public int a(boolean isDialog) {
            return 0;
        }

        public int b() {
            return 0;
        }
    }
    
    public abstract class b{
        public int a(int viewType, boolean isDialog){
            return 0;
        }
        
        public int b(int viewType, boolean isDialog){
            return 0;
        }
        
        public int c(int viewType, boolean isDialog){
            return 0;
        }
    }

    public abstract class c {
        public int a(int viewType, boolean isDialog) {
            return 0;
        }

        public int b(int viewType, boolean isDialog) {
            return 0;
        }

        public int c(int viewType, boolean isDialog) {
            return 0;
        }
    }

    public int e() {
        return 1;
    }

    /**
     * Returns null here, so no a_2 instance exists unless a subclass overrides this method.
     */
    public a_2 f() {
        return null;
    }

    public int a(boolean isDialog) {
        return 0;
    }

    public int a() {
        return 0;
    }

    public int b() {
        return 0;
    }

    public int b(boolean isDialog) {
        return 0x1A_000000;
    }

    public b g() {
        return null;
    }

    public c h() {
        return null;
    }

    
    /**
     * A new array is allocated on each call, so a caller may change the result without affecting
     * later calls.
     */
    public int[] c() {
        return new int[]{3, 5, 2, 1};
    }
    
    public int[] d() {
        return new int[]{3, 2, 1};
    }
    
}

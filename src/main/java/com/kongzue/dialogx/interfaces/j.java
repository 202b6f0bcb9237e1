package com.kongzue.dialogx.interfaces;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.o;
import androidx.fragment.app.x;

import java.util.Random;

public abstract class j<D> {
    View b;
    int a;
    private int e;
    private Runnable f;

    public j(){
        
    }

    private int b(){
        if (e==-1){
            e = c();
        }
        return e;
    }

    private void b(ViewGroup container, a_2 dialog) {
        f = new Runnable() {
            @Override
            public void run() {
                if (a() == null) {
                    if (dialog == null) {
                        a(container);
                    } else {
                        a(container, dialog);
                    }
                }
            }
        };
    }

    // 生成一个当前页面中未被占用的随机 id
    private int c() {
        e = new Random().nextInt();
        if (a_2.m().findViewById(e) != null) {
            return c();
        } else {
            return e;
        }
    }

    public View a() {
        if (b == null) {
            b = LayoutInflater.from(a_2.m()).inflate(a, new RelativeLayout(a_2.m()), false);
        }
        return b;
    }

    /**
     * 已废弃，请使用 a(ViewGroup, a_2)，该方法会将 Dialog 实例传给 a(D, View)。
     */
    @Deprecated
    public void a(ViewGroup rootView) {
        if (a() == null) {
            b(rootView, null);
            return;
        }

        if (a().getParent() != null) {
            if (a().getParent() == rootView) {
                return;
            }
            ((ViewGroup) a().getParent()).removeView(a());
        }

        ViewGroup.LayoutParams params = rootView.getLayoutParams();
        if (params == null) {
            params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        rootView.addView(a(), params);
    }

    /**
     * 显示到页面指定容器中
     */
    public void a(ViewGroup rootView, a_2 dialog) {
        if (a() == null) {
            b(rootView, null);
            return;
        }

        if (a().getParent() != null) {
            if (a().getParent() == rootView) {
                return;
            }
            ((ViewGroup) a().getParent()).removeView(a());
        }

        ViewGroup.LayoutParams params = a().getLayoutParams();
        if (params == null) {
            params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        rootView.addView(a(), params);

        a((D) dialog, a());

        if (c != null
                || d != null) {
            if (dialog.z() != com.kongzue.dialogx.a_2.a_3.VIEW) {
                a_2.d(dialog.a() + "非 VIEW 实现模式不支持 fragment 作为子布局显示。\n其原因为 Window 中不存在 FragmentManager，无法对子布局中的 fragment 进行管理。");
                return;
            }
            a().post(new Runnable() {
                @Override
                public void run() {
                    if (c != null
                            && a() instanceof FrameLayout
                            && a_2.m() instanceof androidx.appcompat.app.c) {
                        androidx.appcompat.app.c activity = ((androidx.appcompat.app.c) a_2.m());
                        o fragmentManager = activity.o();
                        x transaction = fragmentManager.a();
                        transaction.a(b(), c);
                        transaction.b();
                        a((D) dialog, a(), c, fragmentManager);
                    }

                    if (d != null
                            && a() instanceof FrameLayout
                            && a_2.m() instanceof Activity) {
                        Activity activity = ((Activity) a_2.m());
                        FragmentManager fragmentManager = activity.getFragmentManager();
                        FragmentTransaction transaction = fragmentManager.beginTransaction();
                        transaction.add(b(), d);
                        transaction.commit();
                        a((D) dialog, a(), d, fragmentManager);
                    }
                }
            });
        }
    }

    public abstract void a(D d, View view);

    private androidx.fragment.app.e c;
    private Fragment d;

    public void a(D d, View view, androidx.fragment.app.e fragment, o fragmentManager) {

    }

    public void a(D d, View view, Fragment fragment, FragmentManager fragmentManager) {

    }

}

/*
 * Holds a custom layout for a dialog. a() inflates the layout resource in field a once, against
 * the top activity, and caches the view in b. a(ViewGroup, BaseDialog) moves that view into the
 * given container, then passes it with the dialog to the subclass's a(D, View) for binding. When a
 * fragment field is set and the dialog runs in VIEW mode, adding the fragment is posted to run
 * after attachment, using the top activity's support or framework FragmentManager. Field a must
 * hold the layout id before the first a() call, because the inflated view is cached after that.
 */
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

import java.util.Random;

public abstract class j<D> {
    /**
     * Cached inflated view. It stays null until a() inflates it, and after that a() returns the
     * same instance.
     */
    View b;
    /**
     * Layout resource id that a() inflates.
     */
    int a;
    /**
     * Id cached by b(); the value -1 tells b() to generate a new one through c().
     */
    private int e;
    /**
     * Deferred attach built by b(ViewGroup, BaseDialog); when run, it calls the matching a(...)
     * overload only while a() still returns null.
     */
    private Runnable f;

    public j(){
        
    }

    /**
     * Lazily creates the id: c() runs only when e is -1, otherwise the stored value is reused, so
     * repeated calls give the same id.
     */
    private int b(){
        if (e==-1){
            e = c();
        }
        return e;
    }

    /**
     * Only builds and stores the runnable in f; with a null dialog it chooses the single-argument
     * overload.
     */
    private void b(ViewGroup container, BaseDialog dialog) {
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
        // The drawn value is stored in e before the check, and the method calls itself again on
        // each collision until findViewById in the top activity finds nothing.
        e = new Random().nextInt();
        if (BaseDialog.getTopActivity().findViewById(e) != null) {
            return c();
        } else {
            return e;
        }
    }

    public View a() {
        if (b == null) {
            // Inflating against a throwaway RelativeLayout with attachToRoot false gives the view
            // RelativeLayout params from its XML root without adding it anywhere.
            b = LayoutInflater.from(BaseDialog.getTopActivity()).inflate(a, new RelativeLayout(BaseDialog.getTopActivity()), false);
        }
        return b;
    }

    /**
     * 已废弃，请使用 a(ViewGroup, BaseDialog)，该方法会将 Dialog 实例传给 a(D, View)。
     */
    @Deprecated
    public void a(ViewGroup rootView) {
        if (a() == null) {
            b(rootView, null);
            return;
        }

        // If the view is already in the same parent, the method returns without change. If it is
        // in a different parent it is removed first, since a View can have only one parent and
        // addView would otherwise throw.
        if (a().getParent() != null) {
            if (a().getParent() == rootView) {
                return;
            }
            ((ViewGroup) a().getParent()).removeView(a());
        }

        ViewGroup.LayoutParams params = a().getLayoutParams();
        // Fallback when the view has no params: full width, with height wrapping the content.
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
    public void a(ViewGroup rootView, BaseDialog dialog) {
        // If the view cannot be obtained, only the deferred attach is built and nothing is shown;
        // it passes a null dialog, so the deferred path uses the single-argument overload.
        if (a() == null) {
            b(rootView, null);
            return;
        }

        // Parent handling matches the deprecated overload: no change for the same container,
        // otherwise the view is detached before re-adding.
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

        // Binding runs after addView, so the subclass sees a view that is already in the
        // container; the unchecked cast assumes the dialog passed in is of type D.
        a((D) dialog, a());

        // Fragments need an Activity FragmentManager, so only VIEW implementation mode continues;
        // other modes log an error and stop after binding.
        if (c != null
                || d != null) {
            if (dialog.getDialogImplMode() != com.kongzue.dialogx.DialogX.IMPL_MODE.VIEW) {
                BaseDialog.error(dialog.dialogKey() + "非 VIEW 实现模式不支持 fragment 作为子布局显示。\n其原因为 Window 中不存在 FragmentManager，无法对子布局中的 fragment 进行管理。");
                return;
            }
            // Posting defers the transactions to the view's message queue, after the current
            // attach pass. Each fragment kind is added only when the root view is a FrameLayout
            // and the top activity provides the matching manager.
            a().post(new Runnable() {
                @Override
                public void run() {
                    if (c != null
                            && a() instanceof FrameLayout
                            && BaseDialog.getTopActivity() instanceof androidx.appcompat.app.AppCompatActivity) {
                        androidx.appcompat.app.AppCompatActivity activity = ((androidx.appcompat.app.AppCompatActivity) BaseDialog.getTopActivity());
                        androidx.fragment.app.FragmentManager fragmentManager = activity.getSupportFragmentManager();
                        androidx.fragment.app.FragmentTransaction transaction = fragmentManager.beginTransaction();
                        // The container id comes from b(). commit is asynchronous, so the hook
                        // called right after it may run before the fragment is attached.
                        transaction.add(b(), c);
                        transaction.commit();
                        a((D) dialog, a(), c, fragmentManager);
                    }

                    if (d != null
                            && a() instanceof FrameLayout
                            && BaseDialog.getTopActivity() instanceof Activity) {
                        Activity activity = ((Activity) BaseDialog.getTopActivity());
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

    /**
     * Binding hook for subclasses, called with the dialog and the attached view each time
     * a(ViewGroup, BaseDialog) adds the view.
     */
    public abstract void a(D d, View view);

    private androidx.fragment.app.Fragment c;
    private Fragment d;

    /**
     * Optional hook, empty by default, called after an androidx fragment transaction is committed.
     */
    public void a(D d, View view, androidx.fragment.app.Fragment fragment, androidx.fragment.app.FragmentManager fragmentManager) {

    }

    /**
     * Same optional hook for framework android.app fragments.
     */
    public void a(D d, View view, Fragment fragment, FragmentManager fragmentManager) {

    }

}

/*
 * Reports the soft keyboard showing or hiding by watching the window's visible height on each
 * global layout. A listener is built through setListener, which registers it with the view's
 * ViewTreeObserver at once; onDestroy must be called to unregister it. Each instance keeps its own
 * baseline height.
 */
package com.youzan.wantui.util;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * 根据可见区域高度的变化监听软键盘的显示和隐藏
 */
public class SoftKeyBoardListener implements ViewTreeObserver.OnGlobalLayoutListener {

    private View view;

    // 上一次记录的可见区域高度，每个实例各自记录
    private int previousHeight = 0;

    /**
     * Registering here means the listener starts receiving layout callbacks as soon as it is
     * built.
     */
    private SoftKeyBoardListener(View view) {
        this.view = view;
        view.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    private OnSoftKeyBoardChangeListener listener;

    public interface OnSoftKeyBoardChangeListener {
        void keyBoardShow();

        void keyBoardHide();
    }

    private void setListener2(OnSoftKeyBoardChangeListener listener) {
        this.listener = listener;
    }

    /**
     * The returned instance is the only handle for a later onDestroy call.
     */
    public static SoftKeyBoardListener setListener(View view, OnSoftKeyBoardChangeListener listener) {
        SoftKeyBoardListener softKeyBoardListener = new SoftKeyBoardListener(view);
        softKeyBoardListener.setListener2(listener);
        return softKeyBoardListener;
    }

    public void onDestroy() {
        view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }

    @Override
    public void onGlobalLayout() {
        // 获取当前界面可视部分
        Rect r = new Rect();
        view.getWindowVisibleDisplayFrame(r);
        // 获取可视部分的高度
        int screenHeight = r.height();

        System.out.println(screenHeight + "");

        // The first layout only records the baseline height and reports nothing.
        if (previousHeight == 0) {
            previousHeight = screenHeight;
            return;
        }

        if (previousHeight == screenHeight) {
            return;
        }

        // 此处就是用来获取键盘高度的， 在键盘没有弹出的时候 此高度为0 键盘弹出的时候为一个正数
        int heightDifference = previousHeight - screenHeight;

        // A change counts only when it exceeds 200 px. For example, 1800 to 1000 reports show, and
        // 1000 to 1800 reports hide. A 150 px change reports nothing and leaves the baseline where
        // it was.
        if (heightDifference > 200) {
            if (listener != null) {
                listener.keyBoardShow();
            }
            previousHeight = screenHeight;
        } else if (screenHeight - previousHeight > 200) {
            if (listener != null) {
                listener.keyBoardHide();
            }
            previousHeight = screenHeight;
        }

    }
}

/*
 * Shows a subclass's layout as a DialogFragment and reports its show and dismiss events to the
 * subclass's listeners and to the global lifecycle listener in YzDialogSettings. A subclass sets
 * the activity with setContext and the layout with build. showDialog then creates a HostFragment
 * that points back at this object. The fragment inflates the layout, passes the root to bindView,
 * makes the window background transparent and calls onShown and onDismissed. Cancelability comes
 * from this object, or from YzDialogSettings when it is left unset, and the window style comes
 * from YzDialogSettings.
 */
package com.youzan.wantui.dialog.utils;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.youzan.wantui.dialog.interfaces.OnYzDialogDismissListener;
import com.youzan.wantui.dialog.interfaces.OnYzDialogShowListener;

/**
 * Base of the library's dialogs: keeps the host activity, the layout and the text styles (copied from
 * YzDialogSettings), shows the layout in a DialogFragment and hands its root to bindView.
 */
public abstract class YzBaseDialog {

    /**
     * A three-state flag: NULL leaves the choice to YzDialogSettings.getCancelable() in
     * showDialog, while TRUE and FALSE override it.
     */
    public enum BOOLEAN {
        NULL, TRUE, FALSE
    }

    /**
     * This must be set before showDialog, because showDialog reads the activity's support
     * FragmentManager from it.
     */
    private FragmentActivity context;
    @LayoutRes
    private int layoutId;
    /**
     * Holds the HostFragment of the latest showDialog call; doDismiss acts only on this fragment.
     */
    protected DialogFragment dialog;
    protected BOOLEAN cancelable = BOOLEAN.NULL;
    /**
     * These are read from YzDialogSettings when the object is constructed; subclasses can replace
     * them before the view is bound.
     */
    protected YzDialogTextInfo mTitleYzDialogTextInfo = YzDialogSettings.INSTANCE.getTitleYzDialogTextInfo();
    protected YzDialogTextInfo mMessageYzDialogTextInfo = YzDialogSettings.INSTANCE.getContentYzDialogTextInfo();
    protected YzDialogTextInfo mButtonYzDialogTextInfo = YzDialogSettings.INSTANCE.getButtonYzDialogTextInfo();
    protected YzDialogTextInfo mButtonPositiveYzDialogTextInfo =
            YzDialogSettings.INSTANCE.getButtonPositiveYzDialogTextInfo();
    protected YzDialogInputInfo mYzDialogInputInfo = YzDialogSettings.INSTANCE.getYzDialogInputInfo();
    protected OnYzDialogDismissListener mOnYzDialogDismissListener;
    protected OnYzDialogShowListener mOnYzDialogShowListener;

    @Nullable
    public FragmentActivity getContext() {
        return context;
    }

    public void setContext(FragmentActivity context) {
        this.context = context;
    }

    /**
     * Sets the layout of d, which need not be this object. HostFragment inflates d.layoutId, so
     * this call has to happen before the fragment creates its view.
     */
    public void build(YzBaseDialog d, @LayoutRes int layout) {
        d.layoutId = layout;
    }

    public abstract void show();

    public abstract void bindView(View rootView);

    public void refreshView() {
    }

    public void showDialog() {
        // owner is a plain field and is not in the fragment's arguments. A fragment that the
        // system recreates therefore has a null owner, and onCreate handles that case.
        HostFragment fragment = new HostFragment();
        fragment.owner = this;
        int style = YzDialogSettings.INSTANCE.getSystemDialogStyle();
        fragment.setStyle(DialogFragment.STYLE_NO_TITLE, style);
        // For example, cancelable NULL with the settings returning false gives a dialog that back
        // and outside taps cannot close; TRUE gives a closable dialog whatever the settings say.
        fragment.setCancelable(cancelable == BOOLEAN.NULL ? YzDialogSettings.INSTANCE.getCancelable()
                : cancelable == BOOLEAN.TRUE);
        dialog = fragment;
        // The tag is the subclass's simple name. show commits the transaction asynchronously, so
        // bindView runs later, in onCreateView, and not during this call.
        fragment.show(context.getSupportFragmentManager(), getClass().getSimpleName());
    }

    public void doDismiss() {
        if (dialog != null) {
            // The state-loss variant does not throw when the activity has already saved its state.
            dialog.dismissAllowingStateLoss();
        }
    }

    /**
     * Applies a text style: size in sp unless -1, colour unless 1, bold, gravity and max lines.
     */
    protected void useTextInfo(TextView textView, YzDialogTextInfo info) {
        // A null view or a null style skips the whole method, so nothing is applied.
        if (textView == null || info == null) {
            return;
        }
        if (info.getFontSize() != -1) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, info.getFontSize());
        }
        if (info.getFontColor() != 1) {
            textView.setTextColor(info.getFontColor());
        }
        // Bold, gravity and max lines have no sentinel check and are always applied.
        textView.getPaint().setFakeBoldText(info.isBold());
        textView.setGravity(info.getGravity());
        textView.setMaxLines(info.getMaxLines());
    }

    /**
     * The dialog's own listener runs first, then the global one, and both receive this dialog.
     */
    private void onShown() {
        if (mOnYzDialogShowListener != null) {
            mOnYzDialogShowListener.onShow(this);
        }
        if (YzDialogSettings.INSTANCE.getYzDialogLifeCycleListener() != null) {
            YzDialogSettings.INSTANCE.getYzDialogLifeCycleListener().onShow(this);
        }
    }

    private void onDismissed() {
        if (mOnYzDialogDismissListener != null) {
            // The dialog's own dismiss listener gets no argument, while the global listener gets
            // this dialog.
            mOnYzDialogDismissListener.onDismiss();
        }
        if (YzDialogSettings.INSTANCE.getYzDialogLifeCycleListener() != null) {
            YzDialogSettings.INSTANCE.getYzDialogLifeCycleListener().onDismiss(this);
        }
    }

    /**
     * The DialogFragment that holds the layout of its owner.
     */
    public static class HostFragment extends DialogFragment {
        YzBaseDialog owner;
        /**
         * onStart runs again each time the host returns to the foreground; this flag limits the
         * show callbacks to once per fragment.
         */
        private boolean shownNotified;

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (owner == null) {
                // A recreated fragment has no owner to inflate or bind, so it closes itself.
                dismissAllowingStateLoss();
            }
        }

        @Nullable
        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                                 @Nullable Bundle savedInstanceState) {
            if (owner == null) {
                return null;
            }
            View root = inflater.inflate(owner.layoutId, container, false);
            // bindView runs before the root is returned, so subclasses fill in views that are not
            // yet attached to the window.
            owner.bindView(root);
            return root;
        }

        @Override
        public void onStart() {
            super.onStart();
            Dialog d = getDialog();
            Window window = d == null ? null : d.getWindow();
            if (window != null) {
                // With a transparent window, only the layout's own background is visible around
                // its content.
                window.setBackgroundDrawableResource(android.R.color.transparent);
            }
            if (owner != null && !shownNotified) {
                shownNotified = true;
                owner.onShown();
            }
        }

        @Override
        public void onDismiss(@NonNull DialogInterface dialogInterface) {
            super.onDismiss(dialogInterface);
            if (owner != null) {
                // Skipped for an ownerless recreated fragment, so the dismiss listeners fire only
                // for dialogs that showDialog created.
                owner.onDismissed();
            }
        }
    }
}

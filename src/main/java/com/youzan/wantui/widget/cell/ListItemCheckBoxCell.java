/*
 * Builds a list row with a title, an optional description and a check box that sits on the left,
 * on the right, or is hidden. Every constructor ends in init, which inflates the row, reads the
 * styled attributes and then passes each value through the public setters, so XML and code take
 * the same path. The checked, enabled and mode setters apply the same value to both boxes, and
 * only position decides which one shows. The getters that report check state, and the listener
 * setter, act on whichever box is visible at the time of the call.
 */
package com.youzan.wantui.widget.cell;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.youzan.wantui.R;
import com.youzan.wantui.widget.CheckBoxView;

/**
 * 封装CheckBoxCell
 */
public class ListItemCheckBoxCell extends FrameLayout {

    /**
     * These match the values setPosition tests: 0 shows the left box and 1 shows the right one.
     */
    public static final int LEFT = 0;
    public static final int RIGHT = 1;

    private CheckBoxView checkBoxRight;
    private CheckBoxView checkBoxLeft;

    private Boolean enable;
    private Boolean check;
    private TextView titleTextView;
    private TextView descriptionTextView;

    /**
     * Holds the mode read from XML. An attribute value other than 0, 1 or 2 leaves it null, and
     * that null is then passed to setModal.
     */
    private CheckBoxView.CheckBoxMode modal;
    private int position;

    public ListItemCheckBoxCell(@NonNull Context context) {
        this(context, null);
    }

    public ListItemCheckBoxCell(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ListItemCheckBoxCell(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // The layout is inflated without attaching, the views are looked up on v, and v is added
        // afterwards with addView.
        View v = LayoutInflater.from(context).inflate(R.layout.yzwidget_list_item_check_box_cell, this, false);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.yzwidget_ListItemCheckBox);
        String titleTextAttr = ta.getString(R.styleable.yzwidget_ListItemCheckBox_yzwidget_list_item_text_title);
        String descriptionTextAttr = ta.getString(R.styleable.yzwidget_ListItemCheckBox_yzwidget_list_item_text_description);
        // When the attribute is absent, the default 0 puts the box on the left.
        position = ta.getInt(R.styleable.yzwidget_ListItemCheckBox_yzwidget_list_item_check_position, 0);
        enable = ta.getBoolean(R.styleable.yzwidget_ListItemCheckBox_yzwidget_list_item_enable, true);
        // The default is true, so a row declared without this attribute starts out checked.
        check = ta.getBoolean(R.styleable.yzwidget_ListItemCheckBox_yzwidget_list_item_check, true);
        int modalInt = ta.getInt(R.styleable.yzwidget_ListItemCheckBox_yzwidget_list_item_check_modal, 0);
        switch (modalInt) {
            case 0:
                modal = CheckBoxView.CheckBoxMode.CheckBox;
                break;
            case 1:
                modal = CheckBoxView.CheckBoxMode.RadioCircle;
                break;
            case 2:
                modal = CheckBoxView.CheckBoxMode.RadioCheck;
                break;
        }
        // All attributes are read before the recycle call, because the TypedArray must not be used
        // after it.
        ta.recycle();

        titleTextView = v.findViewById(R.id.item_title);
        descriptionTextView = v.findViewById(R.id.item_description);
        checkBoxLeft = v.findViewById(R.id.item_checkBox_left);
        checkBoxRight = v.findViewById(R.id.item_checkBox_right);

        addView(v);

        // These setters use the view fields, so they must run after the findViewById lookups
        // above.
        setTitleText(titleTextAttr);
        setDescriptionText(descriptionTextAttr);
        setPosition(position);
        setModal(modal);
        setCheck(check);
        setEnable(enable);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the row clicks both boxes, including the hidden one, so both boxes
                // toggle and stay in step.
                if (enable) {
                    checkBoxLeft.performClick();
                    checkBoxRight.performClick();
                }
            }
        });
    }


    /**
     * Returns the left box if it is visible, otherwise the right box if it is visible, otherwise
     * null (for example when position is 2).
     */
    public CheckBoxView getCheckBox() {
        if (checkBoxLeft.getVisibility() == View.VISIBLE) {
            return checkBoxLeft;
        } else if (checkBoxRight.getVisibility() == View.VISIBLE) {
            return checkBoxRight;
        }
        return null;
    }

    public boolean getCheckEnableStatus() {
        // The null check covers a position that hides both boxes, so the method returns false
        // instead of failing.
        return getCheckBox() != null && getCheckBox().isEnabled();
    }

    public boolean getCheckStatus() {
        return getCheckBox() != null && getCheckBox().isChecked();
    }

    public TextView getDescriptionTextView() {
        return descriptionTextView;
    }

    /**
     * Returns the last value given by XML or setEnable, not the state read back from a box.
     */
    public Boolean getEnable() {
        return enable;
    }

    public TextView getTitleTextView() {
        return titleTextView;
    }

    /**
     * Both boxes are updated, so if position changes later the newly shown box already has the
     * right state.
     */
    public void setCheck(boolean check) {
        this.check = check;
        checkBoxLeft.setChecked(this.check);
        checkBoxRight.setChecked(this.check);
    }

    /**
     * 设置描述文本
     */
    public void setDescriptionText(String description) {
        // A null or empty description clears the text and hides the view with GONE, so the view
        // takes no space.
        if (TextUtils.isEmpty(description)) {
            descriptionTextView.setText("");
            descriptionTextView.setVisibility(View.GONE);
        } else {
            descriptionTextView.setText(description);
            descriptionTextView.setVisibility(View.VISIBLE);
        }
    }

    public void setEnable(Boolean enable) {
        this.enable = enable;
        checkBoxLeft.setEnabled(enable);
        checkBoxRight.setEnabled(this.enable);
    }

    public void setModal(CheckBoxView.CheckBoxMode modal) {
        this.modal = modal;
        checkBoxRight.setCheckBoxMode(this.modal);
        checkBoxLeft.setCheckBoxMode(this.modal);
    }

    /**
     * The listener is attached only to the box visible now. A later setPosition does not move it,
     * and when no box is visible the call does nothing.
     */
    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        CheckBox cb = getCheckBox();
        if (cb != null) {
            cb.setOnCheckedChangeListener(listener);
        }
    }

    /**
     * Any value other than 0 or 1 hides both boxes. For example, 2 sets both to GONE, and
     * getCheckBox then returns null.
     */
    public void setPosition(int position) {
        this.position = position;
        if (this.position == 0) {
            checkBoxLeft.setVisibility(View.VISIBLE);
            checkBoxRight.setVisibility(View.GONE);
        } else if (this.position == 1) {
            checkBoxRight.setVisibility(View.VISIBLE);
            checkBoxLeft.setVisibility(View.GONE);
        } else {
            checkBoxLeft.setVisibility(GONE);
            checkBoxRight.setVisibility(GONE);
        }
    }

    /**
     * 设置标题文本
     */
    public void setTitleText(String title) {
        // Unlike the description, the title view stays visible even when the text is null or
        // empty.
        titleTextView.setText(title);
    }
}

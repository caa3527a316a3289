/*
 * Scrolling is kept as a pixel offset, scrollOffsetY, measured from item 0 to the item at the
 * centre. Touch moves this offset directly. On release, an OverScroller animates it and
 * computeScroll copies the animated value into it on each frame. The touchScroll flag marks
 * animations started by a finger, and only those reach settle(), which rounds to an item, fires
 * the callbacks and redraws. Scroll state goes to 1 on press, 2 on release and 0 in settle, and is
 * reported through OnWheelChangedListener.
 */
package com.youzan.wantui.timepicker.wheelview.base;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.OverScroller;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical wheel of items: drag or fling it, it snaps to the nearest item. When a scroll settles, the item at the
 * centre is selected: selectedItem(data, position), then OnItemSelectedListener, then
 * OnItemSelectedChangeListener.updateAllView(). Items show IWheelEntity.getWheelText(), an Integer through the
 * integer format, or toString(), followed by the unit. setSelectedItemPosition moves without callbacks.
 */
public class WheelView<T> extends View {
    /**
     * The wheel is five rows tall, and the middle row is the selected one.
     */
    private static final int VISIBLE_ITEMS = 5;

    private List<T> data = new ArrayList<>();
    private int selectedItemPosition;
    /**
     * At rest this equals selectedItemPosition * itemHeight. Touch keeps it within 0..(size - 1) *
     * itemHeight.
     */
    private int scrollOffsetY;
    /**
     * This is 40 dp in px, for example 120 px at density 3.
     */
    private final int itemHeight;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final OverScroller scroller;
    private VelocityTracker velocityTracker;
    private float lastTouchY;
    /**
     * Set when a finger releases the wheel, so that only that animation ends in settle().
     * setSelectedItemPosition clears it, so a programmatic scroll fires no callbacks.
     */
    private boolean touchScroll;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;
    private String integerFormat;
    private String unitStr = "";
    private OnItemSelectedListener<T> onItemSelectedListener;
    private OnItemSelectedChangeListener onItemSelectedChangeListener;
    private OnWheelChangedListener onWheelChangedListener;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = context.getResources().getDisplayMetrics().density;
        itemHeight = (int) (40 * density);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16,
                context.getResources().getDisplayMetrics()));
        scroller = new OverScroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    public void setData(List<T> dataList) {
        // A null list becomes an empty one. The list is stored as passed, so onDraw reads later
        // changes made to it.
        data = dataList == null ? new ArrayList<T>() : dataList;
        scroller.forceFinished(true);
        // Clamps the old position to the new list; an empty list leaves position 0.
        if (selectedItemPosition >= data.size()) {
            selectedItemPosition = Math.max(0, data.size() - 1);
        }
        // Jumps to the item without animation and without callbacks.
        scrollOffsetY = selectedItemPosition * itemHeight;
        invalidate();
    }

    public List<T> getData() {
        return data;
    }

    public T getSelectedItemData() {
        // Returns null for an empty list, because the position is then 0 and not less than the
        // size.
        return selectedItemPosition < data.size() ? data.get(selectedItemPosition) : null;
    }

    public int getSelectedItemPosition() {
        return selectedItemPosition;
    }

    public void setSelectedItemPosition(int position) {
        setSelectedItemPosition(position, false, 0);
    }

    public void setSelectedItemPosition(int position, boolean isSmoothScroll) {
        setSelectedItemPosition(position, isSmoothScroll, 0);
    }

    public void setSelectedItemPosition(int position, boolean isSmoothScroll, int smoothDuration) {
        if (data.isEmpty()) {
            return;
        }
        // Clamps the position; with 10 items, 15 becomes 9 and -3 becomes 0.
        position = Math.max(0, Math.min(position, data.size() - 1));
        // Stops any running fling and clears touchScroll, so that a settle() at the fling's end
        // cannot overwrite the position chosen here.
        scroller.forceFinished(true);
        touchScroll = false;
        selectedItemPosition = position;
        int target = position * itemHeight;
        if (isSmoothScroll) {
            // A duration of 0 or less means 250 ms. The position is already updated, and
            // computeScroll only moves the offset.
            scroller.startScroll(0, scrollOffsetY, 0, target - scrollOffsetY, smoothDuration > 0 ? smoothDuration : 250);
            postInvalidateOnAnimation();
        } else {
            scrollOffsetY = target;
            invalidate();
        }
    }

    public void setIntegerNeedFormat(String integerFormat) {
        this.integerFormat = integerFormat;
        invalidate();
    }

    public void setUnitStr(String unitStr) {
        this.unitStr = unitStr == null ? "" : unitStr;
        invalidate();
    }

    /**
     * Hook called when a scroll settles on an item, before the listeners.
     */
    protected void selectedItem(T data, int position) {
    }

    public OnItemSelectedListener<T> getOnItemSelectedListener() {
        return onItemSelectedListener;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener<T> listener) {
        this.onItemSelectedListener = listener;
    }

    public OnItemSelectedChangeListener getOnItemSelectedChangeListener() {
        return onItemSelectedChangeListener;
    }

    public void setOnItemSelectedChangeListener(OnItemSelectedChangeListener listener) {
        this.onItemSelectedChangeListener = listener;
    }

    public OnWheelChangedListener getOnWheelChangedListener() {
        return onWheelChangedListener;
    }

    public void setOnWheelChangedListener(OnWheelChangedListener listener) {
        this.onWheelChangedListener = listener;
    }

    protected String getItemText(T item) {
        String text;
        if (item instanceof IWheelEntity) {
            text = ((IWheelEntity) item).getWheelText();
        } else if (item instanceof Integer && integerFormat != null) {
            text = String.format(integerFormat, item);
        } else {
            text = String.valueOf(item);
        }
        return text + unitStr;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for five rows plus padding, and resolveSize keeps the result within the parent's
        // limit.
        int height = resolveSize(itemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data.isEmpty()) {
            return;
        }
        float centerY = getHeight() / 2f;
        // Draws one extra row beyond each half of the window, for rows partly visible mid-scroll.
        // For example, offset 360 with 120 px rows centres item 3, which gives first = max(0, 3 -
        // 2 - 1) = 0 and last = 3 + 2 + 1 = 6, capped at the last index.
        int first = Math.max(0, scrollOffsetY / itemHeight - VISIBLE_ITEMS / 2 - 1);
        int last = Math.min(data.size() - 1, scrollOffsetY / itemHeight + VISIBLE_ITEMS / 2 + 1);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        for (int i = first; i <= last; i++) {
            // The item whose offset equals scrollOffsetY lands exactly on centerY.
            float itemCenter = centerY + i * itemHeight - scrollOffsetY;
            // Distance from the centre, counted in rows.
            float distance = Math.abs(itemCenter - centerY) / itemHeight;
            paint.setColor(distance < 0.5f ? Color.BLACK : Color.GRAY);
            // Alpha falls by a third per row, with a floor of 0.2: one row away gives 170, and
            // three or more rows give 51.
            paint.setAlpha((int) (255 * Math.max(0.2f, 1 - distance / 3)));
            // ascent is negative and descent positive, so subtracting half their sum moves the
            // baseline down until the glyphs sit centred on itemCenter.
            canvas.drawText(getItemText(data.get(i)), getWidth() / 2f,
                    itemCenter - (metrics.ascent + metrics.descent) / 2, paint);
        }
        paint.setAlpha(255);
        paint.setColor(Color.LTGRAY);
        // These two lines border the centre row that marks the selection.
        canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, paint);
        canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled or empty wheel leaves the event to default View handling.
        if (!isEnabled() || data.isEmpty()) {
            return super.onTouchEvent(event);
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) {
                    // Stops scrolling parents from taking over the gesture while the wheel is
                    // dragged.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // Pressing the wheel stops a running fling at its current offset.
                scroller.forceFinished(true);
                lastTouchY = event.getY();
                notifyScrollState(1);
                break;
            case MotionEvent.ACTION_MOVE:
                // Moving the finger up gives a positive dy, which scrolls toward later items.
                int dy = (int) (lastTouchY - event.getY());
                lastTouchY = event.getY();
                scrollOffsetY = Math.max(0, Math.min(scrollOffsetY + dy, (data.size() - 1) * itemHeight));
                if (onWheelChangedListener != null) {
                    onWheelChangedListener.onWheelScroll(scrollOffsetY);
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Velocity in px per second, capped at the system's maximum fling speed.
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                int velocity = (int) velocityTracker.getYVelocity();
                // The tracker is released after each gesture, and the next event obtains a new
                // one.
                velocityTracker.recycle();
                velocityTracker = null;
                if (Math.abs(velocity) > minFlingVelocity) {
                    // The velocity is negated because a downward swipe lowers the offset. The
                    // bounds are the same as the drag clamp.
                    scroller.fling(0, scrollOffsetY, 0, -velocity, 0, 0, 0, (data.size() - 1) * itemHeight);
                    // Moves the fling's end to an item boundary; a natural end at 500 with 120 px
                    // rows gives round(4.17) * 120 = 480.
                    int end = Math.round(scroller.getFinalY() / (float) itemHeight) * itemHeight;
                    scroller.setFinalY(end);
                } else {
                    // A slow release snaps within 200 ms; offset 170 rounds to row 1, a scroll of
                    // -50 px.
                    int end = Math.round(scrollOffsetY / (float) itemHeight) * itemHeight;
                    scroller.startScroll(0, scrollOffsetY, 0, end - scrollOffsetY, 200);
                }
                touchScroll = true;
                notifyScrollState(2);
                postInvalidateOnAnimation();
                break;
            default:
                break;
        }
        // Every event is consumed once the wheel is enabled and has data.
        return true;
    }

    @Override
    public void computeScroll() {
        // The framework calls this while drawing, so an idle scroller returns at once.
        if (scroller.isFinished()) {
            return;
        }
        if (scroller.computeScrollOffset()) {
            scrollOffsetY = scroller.getCurrY();
            postInvalidateOnAnimation();
        }
        // The scroller finishes only once per animation, and clearing the flag here keeps settle()
        // from running twice.
        if (scroller.isFinished() && touchScroll) {
            touchScroll = false;
            settle();
        }
    }

    private void settle() {
        // Rounds and clamps once more; for example, offset 479 with 120 px rows gives 3.99, which
        // rounds to item 4.
        int position = Math.max(0, Math.min(Math.round(scrollOffsetY / (float) itemHeight), data.size() - 1));
        scrollOffsetY = position * itemHeight;
        int old = selectedItemPosition;
        selectedItemPosition = position;
        // Callback order: state 0, then onWheelItemChanged only if the item differs, then
        // onWheelSelected every time, then the selectedItem hook, OnItemSelectedListener and
        // updateAllView.
        notifyScrollState(0);
        if (onWheelChangedListener != null) {
            if (old != position) {
                onWheelChangedListener.onWheelItemChanged(old, position);
            }
            onWheelChangedListener.onWheelSelected(position);
        }
        T item = data.get(position);
        selectedItem(item, position);
        if (onItemSelectedListener != null) {
            onItemSelectedListener.onItemSelected(this, item, position);
        }
        if (onItemSelectedChangeListener != null) {
            onItemSelectedChangeListener.updateAllView();
        }
        invalidate();
    }

    /**
     * The values sent are 1 on press, 2 after release while animating and 0 once settled.
     */
    private void notifyScrollState(int state) {
        if (onWheelChangedListener != null) {
            onWheelChangedListener.onWheelScrollStateChanged(state);
        }
    }

    public interface OnItemSelectedListener<T> {
        void onItemSelected(WheelView<T> wheelView, T data, int position);
    }

    public interface OnWheelChangedListener {
        void onWheelScroll(int scrollOffsetY);

        void onWheelItemChanged(int oldPosition, int newPosition);

        void onWheelSelected(int position);

        void onWheelScrollStateChanged(int state);
    }

    public interface OnItemSelectedChangeListener {
        void updateAllView();
    }
}

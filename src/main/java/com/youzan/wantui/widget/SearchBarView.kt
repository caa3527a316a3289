/*
 * A search bar view that inflates its own layout and turns XML attributes into calls to its public
 * setters. After setup, the constructor attaches listeners to the text input, the left and right
 * icons, the cancel button and the classify area. Each of these forwards user actions to optional
 * callbacks. The showScan and cancelable flags are shared between the setters and those listeners,
 * so the right icon and cancel button always reflect both the flags and the current text. A
 * callback that also implements OnSearchBarCallbackExpand additionally receives focus and close
 * events.
 */
package com.youzan.wantui.widget

import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.Drawable
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.StringRes
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.transition.AutoTransition
import androidx.transition.TransitionManager
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import com.youzan.wantui.R
import com.youzan.wantui.widget.input.KeyEventInterceptorEditText

class SearchBarView : androidx.constraintlayout.widget.ConstraintLayout {

    var onSearchBarClassifyCallback: OnSearchBarClassifyCallback? = null

    var onSearchBarCallback: OnSearchBarCallback? = null

    var onTextChangeListener: OnTextChangeListener? = null

    /**
     * The setter pushes the listener onto the input before storing it, so the field only echoes
     * what the input already holds.
     */
    var dispatchKeyEventListener: KeyEventInterceptorEditText.DispatchKeyEventListener? = null
        set(value) {
            findViewById<KeyEventInterceptorEditText>(R.id.text_input).dispatchKeyEventListener = value
            field = value
        }

    /**
     * These defaults apply when the XML omits the attribute; updateRightIcon and the focus
     * listener read the flags later.
     */
    private var showScan = true
    private var showClassify = false
    private var cancelable = false

    lateinit var rightIconView: TextView
    lateinit var leftIconView: TextView

    /**
     * An empty input reads as "", never null; assigning null is ignored, so only "" clears the
     * text, and any assignment runs the text watcher.
     */
    var searchText: String?
        get() {
            return findViewById<EditText>(R.id.text_input).text.toString()
        }

        set(content) {
            if (content !== null) {
                findViewById<EditText>(R.id.text_input).setText(content)
            }
        }

    constructor(context: Context?) : this(context, null)

    constructor(context: Context?, attrs: AttributeSet?) : this(context, attrs, 0)

    @SuppressLint("CustomViewStyleable")
    constructor(context: Context?, attrs: AttributeSet?, defStyle: Int) : super(context!!, attrs, defStyle) {
        inflate(context, R.layout.yzwidget_search_bar, this)
        rightIconView = rootView.findViewById(R.id.rightIconFont)
        leftIconView = rootView.findViewById(R.id.left_icon)

        // Order matters: setShowScan runs while cancelable still holds its default false, and
        // setCancelable afterwards sets the real cancel-button state.
        val typedArray = context!!.obtainStyledAttributes(attrs, R.styleable.yzwidget_search_bar_view)
        setHint(typedArray.getText(R.styleable.yzwidget_search_bar_view_yzwidget_hint))

        showScan = typedArray.getBoolean(R.styleable.yzwidget_search_bar_view_yzwidget_showScan, showScan)
        setShowScan(showScan)

        showClassify = typedArray.getBoolean(R.styleable.yzwidget_search_bar_view_yzwidget_showClassify, showClassify)
        setShowClassify(showClassify)

        cancelable = typedArray.getBoolean(R.styleable.yzwidget_search_bar_view_yzwidget_cancelable, cancelable)
        setCancelable(cancelable)

        setClassifyText(typedArray.getString(R.styleable.yzwidget_search_bar_view_yzwidget_classify_text))

        // Any stored value other than SHALLOW's flag 1 maps to DARK, e.g. 0 or 5 both give DARK.
        setBackgroundMode(typedArray.getInt(R.styleable.yzwidget_search_bar_view_yzwidget_background_mode, BackgroundMode.SHALLOW.flag))

        // 0 gives BAG, 1 gives MIDDLE and any other value, including the default 2, gives SMALL.
        setHeightMode(typedArray.getInt(R.styleable.yzwidget_search_bar_view_yzwidget_height_mode,HeightMode.SMALL.flag))

        // This runs after setBackgroundMode, so an explicit cancel text color overrides the one
        // that mode chose.
        setCancelTextColor(typedArray.getColor(R.styleable.yzwidget_search_bar_view_yzwidget_cancel_text_color, ContextCompat.getColor(context, R.color.yzwidget_base_n8)))

        typedArray.recycle()

        // Lets the bar itself take focus, which setEditTextEditable relies on when it calls
        // requestFocus.
        isFocusable = true
        isFocusableInTouchMode = true

        val inputView = findViewById<KeyEventInterceptorEditText>(R.id.text_input)
        inputView.addTextChangedListener(object : BaseWatcher() {
            override fun afterTextChanged(s: Editable) {
                // This fires for programmatic setText as well as typing, so clearing from code
                // also resets the icon.
                updateRightIcon(TextUtils.isEmpty(s.toString()))
                onTextChangeListener?.afterTextChanged(s)
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                onTextChangeListener?.beforeTextChanged(s, start, count, after)
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                onTextChangeListener?.onTextChanged(s, start, before, count)
            }
        })

        inputView.onFocusChangeListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View, hasFocus: Boolean) {
                // Gaining focus only shows the cancel button; losing focus leaves it as it is.
                if (hasFocus && cancelable) {
                    updateCancelButton(true, true)
                }
                val callback = onSearchBarCallback
                // The focus event reaches only callbacks that implement the expanded interface;
                // plain callbacks never see it.
                if (callback is OnSearchBarCallbackExpand) {
                    callback.focusChanged(hasFocus)
                }
            }

        }

        // Submits whatever text is current, even when empty; doSearch routes through this click so
        // the keyboard and the icon share one path.
        leftIconView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                onSearchBarCallback?.let {
                    val inputView = findViewById<KeyEventInterceptorEditText>(R.id.text_input)
                    it.searchSubmit(this@SearchBarView, inputView.text!!)
                }
            }

        })

        inputView.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(view: TextView?, action: Int, event: KeyEvent?): Boolean {
                // Only the search action is consumed; returning false for others leaves default
                // editor handling in place.
                if (action == EditorInfo.IME_ACTION_SEARCH) {
                    doSearch()
                    return true
                }
                return false
            }

        })

        rightIconView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val input = findViewById<KeyEventInterceptorEditText>(R.id.text_input)
                val content = input.text
                // Only empty text counts as empty here, matching the icon, so the click goes to the scanner.
                if (content == null || content.isEmpty()) {
                    onSearchBarCallback?.searchScanner(this@SearchBarView)
                } else {
                    // Clearing fires the watcher first, which swaps the icon back to scan or hides
                    // it before the callback runs; the callback receives the icon view, not the
                    // bar.
                    input.setText("")
                    onSearchBarCallback?.searchCleanContent(rightIconView)
                }
            }
        })

        // Cancel clears the text but leaves the cancel button visible and does not move focus.
        findViewById<TextView>(R.id.search_cancel).setOnClickListener {
            findViewById<KeyEventInterceptorEditText>(R.id.text_input).setText("")
            val callback = onSearchBarCallback
            if (callback is OnSearchBarCallbackExpand) {
                callback.onClickClose(this)
            }
        }

        val  classifyParent = findViewById<LinearLayout>(R.id.searchViewClassifyParent)
        classifyParent.setOnClickListener {
            onSearchBarClassifyCallback?.classifyClickCallback(it)
        }

    }

    /**
     * The arrow's selected state decides the turn: unselected rotates 0 to 180, selected rotates
     * 180 to 360, and the state then flips, so successive calls alternate.
     */
    fun setClassifyAnimation(){
        val animator: ObjectAnimator
        val arrowIcon = findViewById<AppCompatImageView>(R.id.searchViewArrowView)
        animator = if(arrowIcon.isSelected){
            ObjectAnimator.ofFloat(findViewById<AppCompatImageView>(R.id.searchViewArrowView),"rotation", 180f, 360f)
        }else{
            ObjectAnimator.ofFloat(findViewById<AppCompatImageView>(R.id.searchViewArrowView),"rotation", 0f, 180f)
        }
        animator.duration = 300
        animator.start()
        arrowIcon.isSelected=!arrowIcon.isSelected
    }

    /**
     * Passing false skips the transition, so visibility changes apply instantly.
     */
    private fun animateTransition(changed: Boolean) {
        if (changed) {
            val transitionSet = AutoTransition()
            transitionSet.interpolator = AccelerateDecelerateInterpolator()
            transitionSet.duration = 250
            TransitionManager.beginDelayedTransition(this, transitionSet)
        }
    }

    /**
     * Maps the XML int to a mode and delegates; comparing with SHALLOW's flag works because that
     * value is 1, the same as MIDDLE's.
     */
    private fun setHeightMode(height: Int) {
        var mode = HeightMode.BAG
        if (height !== mode.flag) {
            mode = if (height === BackgroundMode.SHALLOW.flag) HeightMode.MIDDLE else HeightMode.SMALL
        }
        setHeightMode(mode)
    }

    /**
     * Replaces the inner container's layout params with full width and a fixed pixel height
     * resolved from the mode's dimension resource.
     */
    fun setHeightMode(mode: HeightMode) {
        val params = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        params.height = resources.getDimensionPixelSize(mode.height)
        val searchViewParent: androidx.constraintlayout.widget.ConstraintLayout = findViewById(R.id.searchViewParentView)
        searchViewParent.layoutParams=params
    }

    /**
     * Left and right get the 16dp resource, top and bottom the 6dp resource.
     */
    fun setDefaultPadding() {
        val searchViewParent: androidx.constraintlayout.widget.ConstraintLayout = findViewById(R.id.searchViewParentView)
        val paddingLeft = resources.getDimensionPixelSize(R.dimen.dp_16)
        val paddingRight = resources.getDimensionPixelSize(R.dimen.dp_16)
        val paddingTop = resources.getDimensionPixelSize(R.dimen.dp_6)
        val paddingBottom = resources.getDimensionPixelSize(R.dimen.dp_6)
        searchViewParent.setPadding(paddingLeft,paddingTop,paddingRight,paddingBottom)
    }

    /**
     * Undoes both setHeightMode and setDefaultPadding by filling the parent with zero padding.
     */
    fun cancelDefaultPaddingHeight() {
        val params = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        findViewById<androidx.constraintlayout.widget.ConstraintLayout>(R.id.searchViewParentView).layoutParams = params
        findViewById<androidx.constraintlayout.widget.ConstraintLayout>(R.id.searchViewParentView).setPadding(0,0,0,0)
    }

    fun getClassifyIcon():View{
       return  findViewById<AppCompatImageView>(R.id.searchViewArrowView)
    }

    private fun setBackgroundMode(backgroundMode:Int){
        setBackgroundMode(if (backgroundMode.equals(BackgroundMode.SHALLOW.flag)) BackgroundMode.SHALLOW else BackgroundMode.DARK)
    }

    fun setContentBackgroundMode(backgroundMode:BackgroundMode){
        setBackgroundMode(backgroundMode)
    }

    /**
     * DARK pairs the white-cornered background with the base_w text color; any other mode uses the
     * n2 background with n8. Cancel text, classify text and arrow all share that one color.
     */
    fun setBackgroundMode(backgroundMode:BackgroundMode) {
        var textColor: Int
        if (backgroundMode == BackgroundMode.DARK) {
            setContentBackgroundResource(R.drawable.yzwidget_bg_solid_corner_white)
            textColor = ContextCompat.getColor(context, R.color.yzwidget_base_w)
        } else {
            setContentBackgroundResource(R.drawable.yzwidget_bg_solid_n2_corner_4)
            textColor = ContextCompat.getColor(context, R.color.yzwidget_base_n8)
        }
        setCancelTextColor(textColor)
        setClassifyTextColor(textColor)
        setClassifyIconColor(textColor)
    }

    fun doSearch(){
        leftIconView.performClick()
    }

    /**
     * Empty text shows the scan glyph only when showScan is set and hides the icon otherwise;
     * non-empty text always shows the clear glyph. For example, with showScan false and text "a",
     * the clear glyph is visible.
     */
    private fun updateRightIcon(textEmpty: Boolean) {
        if (textEmpty) {
            if (showScan) {
                rightIconView.setText(R.string.if_scan_code)
                rightIconView.visibility = View.VISIBLE
            } else {
                rightIconView.visibility = View.GONE
            }
        } else {
            rightIconView.setText(R.string.if_close_circle)
            rightIconView.visibility = View.VISIBLE
        }
    }

    /**
     * Shared by the focus listener, setCancelable and setShowScan; animate only controls whether a
     * transition is started.
     */
    private fun updateCancelButton(animate: Boolean, show: Boolean) {
        if (show) {
            findViewById<TextView>(R.id.search_cancel).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.search_cancel).visibility = View.GONE
        }
        animateTransition(animate)
    }

    // region 设置

    private fun setContentBackgroundResource(resId: Int) {
        val view: View = findViewById(R.id.background_view)
        view.setBackgroundResource(resId)
    }

    fun setContentBackground(drawable: Drawable) {
        val view: View = findViewById(R.id.background_view)
        view.background = drawable
    }

    private fun setCancelTextColor(@ColorInt color: Int) {
        findViewById<TextView>(R.id.search_cancel).setTextColor(color)
    }
    private fun setClassifyIconColor(@ColorInt color:Int){
        // A new drawable is created on each call so the tint stays on this arrow; if creation
        // returns null, the current image is kept.
        VectorDrawableCompat.create(this.resources, R.drawable.yzwidget_icon_arrow_bottom, context.theme)?.let {
            it.setTint(color)
            findViewById<AppCompatImageView>(R.id.searchViewArrowView).setImageDrawable(it)
        }
    }

    private fun setClassifyTextColor(@ColorInt color:Int){
        findViewById<TextView>(R.id.searchViewClassifyTextView).setTextColor(color)
        setClassifyIconColor(color)
    }

    /**
     * Null leaves the existing classify text unchanged.
     */
    fun setClassifyText(str:String?){
        str?.let {
            findViewById<TextView>(R.id.searchViewClassifyTextView).text=str
        }
    }

    /**
     * With the default animate false, the cancel button appears or disappears without a
     * transition.
     */
    fun setCancelable(cancelable:Boolean, animate:Boolean = false){
        this.cancelable=cancelable
        updateCancelButton(animate,this.cancelable)
    }

    fun setShowClassify(show:Boolean){
        showClassify=show
        val classifyRoot = findViewById<LinearLayout>(R.id.searchViewClassifyParent)
        classifyRoot.visibility=if (showClassify) View.VISIBLE else View.GONE
    }

    fun setHint(hint: CharSequence?) {
        if (hint !== null) {
            findViewById<KeyEventInterceptorEditText>(R.id.text_input).hint = hint
        }
    }

    fun setSearchText(@StringRes resId: Int) {
        this.searchText = context.getString(resId)
    }

    /**
     * Also reapplies the cancel button from the stored cancelable flag, then recomputes the right
     * icon from the current text.
     */
    fun setShowScan(scan: Boolean, animate: Boolean = false) {
        showScan = scan
        updateCancelButton(animate, cancelable)
        updateRightIcon(TextUtils.isEmpty(findViewById<KeyEventInterceptorEditText>(R.id.text_input).text.toString()))
    }

    fun setEditTextEditable(editable:Boolean){
        // When editing is turned off, the bar requests focus for itself, which it can take because
        // it is focusable in touch mode.
        findViewById<KeyEventInterceptorEditText>(R.id.text_input).editable = editable
        if (!editable) { requestFocus() }
    }

    //endregion

    //region get
    fun getInputView():EditText{
        return findViewById(R.id.text_input)
    }

    fun getCancelTextView():TextView{
        return findViewById(R.id.search_cancel)
    }

    fun getSearchRootView():View{
        return findViewById<androidx.constraintlayout.widget.ConstraintLayout>(R.id.searchViewParentView)
    }
    //endregion


    enum class BackgroundMode(var flag: Int) {
        DARK(0),
        SHALLOW(1)
    }

    /**
     * height holds a dimension resource id, resolved to pixels in setHeightMode; flag matches the
     * height_mode attribute.
     */
    enum class HeightMode(var flag: Int, var height: Int) {
        BAG(0, R.dimen.dp_50),
        MIDDLE(1, R.dimen.dp_45),
        SMALL(2, R.dimen.dp_40)
    }

    /**
     * searchScanner fires on the right icon when the text is empty, searchCleanContent when it
     * clears text, and searchSubmit from the left icon or the keyboard search action.
     */
    interface OnSearchBarCallback {
        fun searchScanner(v: View)

        fun searchCleanContent(v: View)

        fun searchSubmit(v: View, searchValue: CharSequence)
    }

    interface OnSearchBarClassifyCallback {
        fun classifyClickCallback(v: View)
    }

    /**
     * Detected at runtime with an is check, so extra events arrive only when the single callback
     * field holds this subtype.
     */
    interface OnSearchBarCallbackExpand : OnSearchBarCallback {
        fun onClickClose(v: View)

        fun focusChanged(hasFocus: Boolean)
    }

    /**
     * Empty defaults leave afterTextChanged as the only method an implementer must write.
     */
    interface OnTextChangeListener : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    }
}

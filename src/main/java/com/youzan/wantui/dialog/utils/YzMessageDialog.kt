/*
 * Builds and shows a dialog with a title, a message, an optional text input, an optional banner
 * image and up to three buttons, on top of YzBaseDialog. Configuration calls store values in
 * fields, and most then call refreshView. Until bindView has looked up the views, refreshView has
 * no views to touch, so those calls only change state; bindView then calls refreshView to apply
 * every stored value at once. Buttons come from the caller's list filled by addButton or
 * addButtons, or, when that list is empty, from three built-in entries tagged with the OK, cancel
 * and other click signs. A click goes first to the common listener, otherwise by click sign to an
 * input or plain listener, and a false return or a missing listener leads to doDismiss.
 */
package com.youzan.wantui.dialog.utils

import android.graphics.drawable.Drawable
import android.os.Build
import android.text.InputFilter
import android.text.InputType
import android.text.TextUtils
import android.text.method.ScrollingMovementMethod
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity

import com.bumptech.glide.Glide
import com.youzan.wantui.R
import com.youzan.wantui.dialog.constants.DialogConstant
import com.youzan.wantui.dialog.entity.DialogBtnInfo
import com.youzan.wantui.dialog.enums.DialogBtnType
import com.youzan.wantui.dialog.interfaces.OnYzDialogBtnClickListener
import com.youzan.wantui.dialog.interfaces.OnYzDialogButtonClickListener
import com.youzan.wantui.dialog.interfaces.OnYzDialogDismissListener
import com.youzan.wantui.dialog.interfaces.OnYzDialogShowListener
import com.youzan.wantui.dialog.interfaces.OnYzInputDialogButtonClickListener

/**
 * 信息类dialog，提供content、确定按钮、取消按钮、其他按钮，及各种事件监听
 */
open class YzMessageDialog protected constructor() : YzBaseDialog() {
    /**
     * View references stay null until bindView fills them from the root view. Every use in
     * refreshView is behind a null check, so setters called before binding only change fields.
     */
    private var titleView: TextView? = null
    private var messageView: TextView? = null
    private var inputEditText: EditText? = null
    private var buttonBox: LinearLayout? = null
    private var bannerImage: ImageView? = null
    private var closeButton: ImageView? = null
    /**
     * Banner image. When it is null, refreshView hides both the banner container and the close
     * icon.
     */
    protected var bannerDrawable: Drawable? = null
    private var bannerContainer: RelativeLayout? = null
    private var contentContainer: LinearLayout? = null

    /**
     * 输入框布局容器
     */
    protected var inputContainer: LinearLayout? = null
    private var titleContainer: LinearLayout? = null
    private var alertDialog: AlertDialog? = null
    /**
     * Set by bindView. refreshTextViews runs only once this or alertDialog is non-null.
     */
    private var rootView: View? = null

    /**
     * 按钮方向，默认HORIZONTAL
     */
    private var buttonOrientation = LinearLayout.HORIZONTAL

    /**
     * 获取确定按钮点击后回调
     *
     * @return value of onOkButtonClickListener
     */
    @get:Deprecated("button支持独立定制，废弃原有的button设置，建议使用onYzDialogBtnClickListener")
    var onOkButtonClickListener: OnYzDialogButtonClickListener? = null
        private set

    /**
     * 获取取消按钮点击后回调
     *
     * @return value of onCancelButtonClickListener
     */
    @get:Deprecated("button支持独立定制，废弃原有的button设置，建议使用onYzDialogBtnClickListener")
    var onCancelButtonClickListener: OnYzDialogButtonClickListener? = null
        private set

    /**
     * 获取其它按钮点击后回调
     *
     * @return value of onOtherButtonClickListener
     */
    @get:Deprecated("button支持独立定制，废弃原有的button设置，建议使用onYzDialogBtnClickListener")
    var onOtherButtonClickListener: OnYzDialogButtonClickListener? = null
        private set

    /**
     * 获取输入框确定按钮点击后回调
     *
     * @return value of onInputOkButtonClickListener
     */
    @Deprecated("button支持独立定制，废弃原有的button设置，建议使用onYzDialogBtnClickListener")
    var onInputOkButtonClickListener: OnYzInputDialogButtonClickListener? = null
        private set

    /**
     * 获取输入框取消按钮点击后回调
     *
     * @return value of onInputCancelButtonClickListener
     */
    @Deprecated("button支持独立定制，废弃原有的button设置，建议使用onYzDialogBtnClickListener")
    var onInputCancelButtonClickListener: OnYzInputDialogButtonClickListener? = null
        private set

    /**
     * 获取输入框其它按钮点击后回调
     *
     * @return value of onInputOtherButtonClickListener
     */
    @Deprecated("button支持独立定制，废弃原有的button设置，建议使用onYzDialogBtnClickListener")
    var onInputOtherButtonClickListener: OnYzInputDialogButtonClickListener? = null
        private set
    /**
     * When set, this takes every button tap ahead of all the legacy listeners, which are then not
     * consulted for buttons. The close icon still uses onCancelButtonClickListener.
     */
    private var onCommonBtnClickListener: OnYzDialogBtnClickListener? = null
    /**
     * setTitle and setMessage only store these values; they reach the views on the next
     * refreshView. A null or empty value hides the matching title or content container.
     */
    private var title: String? = "提示"
    private var message: String? = "提示信息"
    /**
     * Initial text for the EditText. refreshView writes it into the field on every pass, and
     * getInputText falls back to it only when no EditText is bound.
     */
    private var inputText: String? = ""

    /**
     * 获取弹层输入框提示语
     *
     * @return 提示语
     */
    var hintText: String? = ""
        private set
    /**
     * Decides only whether refreshView shows the input container and whether the legacy click path
     * tries the input listeners first. isInputDialog does not refresh by itself.
     */
    private var inputDialog = false
    /**
     * Caller-supplied buttons. Once this list holds any entry, the three built-in entries are left
     * out of the row, and only its first three entries are drawn.
     */
    private val buttons: MutableList<DialogBtnInfo> = mutableListOf()

    /**
     * 确定按钮
     */
    private var okButtonInfo: DialogBtnInfo

    /**
     * 取消按钮
     */
    private var cancelButtonInfo: DialogBtnInfo

    /**
     * 其它按钮
     */
    private var otherButtonInfo: DialogBtnInfo

    /**
     * Only the OK entry starts with a title. Cancel and other start with empty titles, and
     * refreshView skips entries whose title is empty, so a default dialog shows a single OK button
     * until a cancel or other title is set. The click signs tie each entry to its pair of legacy
     * listeners in the click handler.
     */
    init {
        okButtonInfo = DialogBtnInfo.Companion.Builder()
            .setTitle("确定")
            .setType(DialogBtnType.MAJOR)
            .setClickSign(DialogConstant.BTN_OK)
            .setTextStyle(mButtonPositiveYzDialogTextInfo)
            .build()

        cancelButtonInfo = DialogBtnInfo.Companion.Builder()
            .setTitle("")
            .setType(DialogBtnType.MINOR)
            .setClickSign(DialogConstant.BTN_CANCEL)
            .setTextStyle(mButtonYzDialogTextInfo)
            .build()

        otherButtonInfo = DialogBtnInfo.Companion.Builder()
            .setTitle("")
            .setType(DialogBtnType.MINOR)
            .setClickSign(DialogConstant.BTN_OTHER)
            .setTextStyle(mButtonYzDialogTextInfo)
            .build()
    }

    /**
     * 获取输入框输入的内容
     *
     * @return 输入的内容
     */
    internal fun getInputText(): String? {
        // Reads the live EditText text when one is bound, so callers get what the user typed.
        // Before binding, or after setTxtInput(null), it returns the stored inputText, which may
        // be null.
        return inputEditText?.let { edit ->
            edit.text.toString()
        } ?: inputText
    }

    /**
     * 添加一个按钮
     * 注意如果有按钮被添加，默认的按钮不会被添加进去
     * @param button 按钮
     * @return this
     */
    open fun addButton(button: DialogBtnInfo): YzMessageDialog {
        // There is no duplicate check. Adding the same entry twice draws it twice, and both copies
        // count against the three-button limit.
        buttons.add(button)

        return this
    }

    /**
     * 添加多个按钮
     * 注意如果有按钮被添加，默认的按钮不会被添加进去
     * @param buttons 按钮列表
     * @return this
     */
    open fun addButtons(buttons: List<DialogBtnInfo>): YzMessageDialog {
        // Appends in the given order. That order decides which entries survive the three-button
        // cut and where each one lands after the horizontal reversal in refreshView.
        this.buttons.addAll(buttons)

        return this
    }

    /**
     * Looks up each view by id in the inflated root and keeps references in fields for refreshView
     * and getInputText.
     */
    override fun bindView(rootView: View) {
        this.rootView = rootView
        val box: RelativeLayout = rootView.findViewById<RelativeLayout>(R.id.bkg)
        titleView = rootView.findViewById<TextView>(R.id.txt_dialog_title)
        messageView = rootView.findViewById<TextView>(R.id.txt_dialog_tip)
        inputEditText = rootView.findViewById<EditText>(R.id.txt_input)
        inputContainer = rootView.findViewById<LinearLayout>(R.id.input_container)
        val splitHorizontal: ImageView = rootView.findViewById<ImageView>(R.id.split_horizontal)
        buttonBox = rootView.findViewById<LinearLayout>(R.id.box_button)
        bannerImage = rootView.findViewById<ImageView>(R.id.img_banner)
        val titleTip = rootView.findViewById<View>(R.id.v_title_tip)
        val titleTipInput = rootView.findViewById<View>(R.id.v_title_tip_input)
        val inputBottomContent = rootView.findViewById<View>(R.id.v_input_bottom_content)
        closeButton = rootView.findViewById<ImageView>(R.id.iv_close)
        bannerContainer = rootView.findViewById<RelativeLayout>(R.id.banner_container)
        contentContainer = rootView.findViewById<LinearLayout>(R.id.content_container)
        titleContainer = rootView.findViewById<LinearLayout>(R.id.title_container)
        val bottomContainer = rootView.findViewById<LinearLayout>(R.id.bottom_container)

        // Must stay after the lookups, because refreshView skips every section whose view field is
        // still null. This is the point where values set before binding first reach the screen.
        refreshView()
    }

    /**
     * 获取按钮方向
     *
     * @return value of buttonOrientation
     */
    open fun getButtonOrientation(): Int {
        return buttonOrientation
    }

    /**
     * Reads the base-class positive style field. The OK entry built in init was given this field's
     * value at construction time.
     */
    open val buttonPositiveTextInfo: YzDialogTextInfo?
        /**
         * 获取确定按钮文字样式
         *
         * @return 按钮文字样式
         */
        get() = mButtonPositiveYzDialogTextInfo

    /**
     * Reads the base-class style field that init gave to the cancel and other entries.
     */
    open val buttonTextInfo: YzDialogTextInfo?
        /**
         * 获取取消、其它按钮文字样式
         *
         * @return 按钮文字样式
         */
        get() = mButtonYzDialogTextInfo

    /**
     * Returns the built-in cancel entry's title, which is empty unless set. It does this even when
     * caller buttons replace the built-in entries in the row.
     */
    @Deprecated("button支持独立定制，废弃原有的button设置，建议使用addButton和addButtons")
    open val cancelButton: String?
        /**
         * 获取取消按钮文字
         *
         * @return 取消按钮文字
         */
        get() {
            return cancelButtonInfo.dialogBtnTitle
        }

    /**
     * 获取弹层content
     *
     * @return content
     */
    open fun getMessage(): String? = message

    open val messageTextInfo: YzDialogTextInfo?
        /**
         * 获取弹层文字样式
         *
         * @return 弹层文字样式
         */
        get() = mMessageYzDialogTextInfo

    /**
     * Returns the built-in OK entry's title. Its default comes from init, and the show builders or
     * setOkButton may change it.
     */
    @Deprecated("button支持独立定制，废弃原有的button设置，建议使用addButton和addButtons")
    open val okButton: String?
        /**
         * 获取确定按钮文字
         *
         * @return 确定按钮文字
         */
        get() {
            return okButtonInfo.dialogBtnTitle
        }

    /**
     * While no listener is set, this builds a new empty listener object on every read. Callers can
     * invoke the result without a null check, but two reads do not return the same object.
     */
    open val onDismissListener: OnYzDialogDismissListener?
        /**
         * 获取弹层消逝监听，未设置时返回空实现
         *
         * @return 弹层消逝监听
         */
        get() = if (mOnYzDialogDismissListener == null) object : OnYzDialogDismissListener {
            override fun onDismiss() {
            }
        } else mOnYzDialogDismissListener

    /**
     * Same rule as onDismissListener: an empty listener object is built on each read until one is
     * set.
     */
    open val onShowListener: OnYzDialogShowListener?
        /**
         * 获取弹层显示监听，未设置时返回空实现
         *
         * @return 弹层显示监听
         */
        get() = if (mOnYzDialogShowListener == null) object : OnYzDialogShowListener {
            override fun onShow(dialog: YzBaseDialog) {
            }
        } else mOnYzDialogShowListener

    /**
     * Returns the built-in other entry's title, empty unless set.
     */
    @Deprecated("button支持独立定制，废弃原有的button设置，建议使用addButton和addButtons")
    open val otherButton: String?
        /**
         * 获取其它按钮文字
         *
         * @return 其它按钮文字
         */
        get() = otherButtonInfo.dialogBtnTitle

    /**
     * 获取弹层title
     *
     * @return title
     */
    open fun getTitle(): String? = title

    open val titleTextInfo: YzDialogTextInfo?
        /**
         * 获取标题文字样式
         *
         * @return 标题文字样式
         */
        get() = mTitleYzDialogTextInfo
    /**
     * Exposes the bound EditText to subclasses. refreshView applies the input info text style
     * through this getter.
     */
    protected val txtInput: EditText?
        /**
         * 获取输入框组件
         *
         * @return 输入框组件
         */
        get() = this.inputEditText

    /**
     * 设置是否输入弹层，默认否
     *
     * @param isInput 是否输入
     * @return this
     */
    open fun isInputDialog(isInput: Boolean): YzMessageDialog {
        // Does not refresh. The container visibility changes on the next refreshView, such as the
        // one bindView runs.
        this.inputDialog = isInput
        return this
    }

    /**
     * Applies the title and message style infos through useTextInfo. Subclasses can override it to
     * style more views; refreshView calls it only after a root view exists.
     */
    protected open fun refreshTextViews() {
        useTextInfo(titleView, mTitleYzDialogTextInfo)
        useTextInfo(messageView, mMessageYzDialogTextInfo)
    }

    /**
     * Re-applies all state to the views. It runs from bindView and from most setters, so it must
     * tolerate many calls in a row. Each call rebuilds every button and resets their click
     * listeners.
     */
    override fun refreshView() {
        // Container visibility follows inputDialog alone. The filling step below runs whether or
        // not the container is visible.
        if (inputDialog) {
            inputContainer?.let { container ->
                container.visibility = View.VISIBLE
            }
        } else {
            inputContainer?.let { container ->
                container.visibility = View.GONE
            }
        }
        // Runs only when inputText, the EditText and its container are all non-null. setText runs
        // on every pass, so any refresh after the user has typed, for example from setHintText,
        // puts the stored inputText back into the field.
        inputText?.let { inputText ->
            inputEditText?.let { inputEditText->
                inputContainer?.let { container ->
                    inputEditText.setText(inputText)
                    inputEditText.hint = hintText
                    // Without an input info, the EditText keeps its layout defaults for length,
                    // input type and style.
                    mYzDialogInputInfo?.let { inputInfo ->
                        if (inputInfo.maX_LENGTH != -1) {
                            // A max length of -1 means no limit, and then no filter is set. Any
                            // other value replaces all existing filters with a single length
                            // filter; for example, 20 caps input at 20 characters.
                            inputEditText.filters = arrayOf<InputFilter>(
                                InputFilter.LengthFilter(
                                    mYzDialogInputInfo!!.maX_LENGTH
                                )
                            )
                        }
                        // TYPE_CLASS_TEXT is always ORed in. An input info type of 0 therefore
                        // yields plain text, and variation flags combine with the text class.
                        inputEditText.inputType =
                            InputType.TYPE_CLASS_TEXT or mYzDialogInputInfo!!.inputType
                        mYzDialogInputInfo!!.yzDialogTextInfo?.let { textInfo ->
                            useTextInfo(txtInput, textInfo)
                        }
                    }
                }
            }
        }

        // The title container is hidden when title is null or empty, so setTitle with null or an
        // empty string removes the whole header row. This check runs only while the title view is
        // bound.
        titleView?.let {
            if (TextUtils.isEmpty(title)) {
                titleContainer?.visibility = View.GONE
            } else {
                titleView?.let { view->
                    view.text = getTitle()
                }
                titleContainer?.visibility = View.VISIBLE
            }
        }

        // ScrollingMovementMethod lets a message that is longer than maxLines scroll inside the
        // view instead of being cut off.
        messageView?.let{ mv ->
            mv.movementMethod = ScrollingMovementMethod.getInstance()
            // An empty message hides the content container. The text from an earlier pass stays in
            // the view but is not visible.
            if (TextUtils.isEmpty(message)) {
                contentContainer?.let { container ->
                    container.visibility = View.GONE
                }
            } else {
                contentContainer?.let { container ->
                    container.visibility = View.VISIBLE
                }
                mv.text = message
            }
            // Gravity -1 means unset and becomes CENTER. Exactly Gravity.RIGHT is also turned into
            // CENTER, which matches the setter note that right alignment has no effect. Any other
            // value, including RIGHT combined with CENTER_VERTICAL, is applied as given. With no
            // text info, the message is centered and has no line limit.
            if (messageTextInfo != null) {
                val gravity = messageTextInfo!!.gravity
                if (gravity == -1) {
                    mv.gravity = Gravity.CENTER
                } else if (gravity == Gravity.RIGHT) {
                    mv.gravity = Gravity.CENTER
                } else {
                    mv.gravity = gravity
                }
                mv.maxLines = messageTextInfo!!.maxLines
            } else {
                mv.gravity = Gravity.CENTER
                mv.maxLines = Int.MAX_VALUE
            }
        }
        // Waits for a bound root, so the style infos are applied only once views exist.
        if (rootView != null || alertDialog != null) {
            refreshTextViews()
        }

        // The box is cleared and rebuilt from scratch on each call, so repeated refreshes never
        // stack duplicate buttons or separators. The orientation is set before any child is added,
        // because it also decides the separator shape and button sizing below.
        buttonBox?.let { mBox ->
            val buttonList: MutableList<DialogBtnInfo> = ArrayList<DialogBtnInfo>()
            mBox.removeAllViews()
            mBox.orientation = buttonOrientation
            // 如果没有设置按钮，那么显示默认按钮
            if (buttons.isEmpty()) {
                // In the built-in order, OK comes first when the buttons are stacked and last when
                // they sit side by side. Vertical draws OK, other, cancel from top to bottom;
                // horizontal draws cancel, other, OK from left to right.
                if (buttonOrientation == LinearLayout.VERTICAL) {
                    buttonList.add(okButtonInfo)
                    buttonList.add(otherButtonInfo)
                    buttonList.add(cancelButtonInfo)
                } else {
                    buttonList.add(cancelButtonInfo)
                    buttonList.add(otherButtonInfo)
                    buttonList.add(okButtonInfo)
                }
            } else {
                // Caller buttons beyond the third are ignored. For example, after adding A, B, C
                // and D, only A, B and C are kept.
                val moreList = mutableListOf<DialogBtnInfo>()

                // 最多3个按钮
                if (buttons.size > 3) {
                    moreList.addAll(buttons.subList(0, 3))
                } else {
                    moreList.addAll(buttons)
                }

                // Horizontal rows reverse the list, so A, B, C appear as C, B, A from left to
                // right. The first button added then sits at the right end, where OK sits in the
                // built-in row. Vertical layout keeps A on top.
                if (buttonOrientation == LinearLayout.HORIZONTAL) {
                    buttonList.addAll(moreList.reversed())
                } else {
                    buttonList.addAll(moreList)
                }
            }

            val len = buttonList.size

            // A separator is added only when i is above 0 and the box already has a child, so an
            // entry skipped for an empty title adds nothing. In a built-in horizontal row with
            // only OK titled, i=0 and i=1 are skipped, and at i=2 the box is still empty, so no
            // separator comes before OK.
            for (i in 0 until len) {
                val btnInfo = buttonList[i]
                // 没有标题的按钮不显示
                if (TextUtils.isEmpty(btnInfo.dialogBtnTitle)) {
                    continue
                }
                // The TextView is created before the context check. When context is null, nothing
                // is added for this entry.
                val button: TextView = TextView(context)
                context?.let { activity ->
                    if (i > 0 && mBox.getChildCount() > 0) {
                        // The separator is a 1-pixel line in the base_n4 color. It spans the full
                        // width between stacked buttons and the full height between side-by-side
                        // buttons. The line is added first and gets its layout params afterwards.
                        if (buttonOrientation == LinearLayout.VERTICAL) {
                            val lp = LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT, 1
                            )
                            val splitLine = View(activity)
                            splitLine.setBackgroundColor(
                                ContextCompat.getColor(
                                    activity, R.color.yzwidget_base_n4
                                )
                            )
                            mBox.addView(splitLine)
                            splitLine.setLayoutParams(lp)
                        } else {
                            val lp = LinearLayout.LayoutParams(1, LinearLayout.LayoutParams.MATCH_PARENT)
                            val splitLine = View(activity)
                            splitLine.setBackgroundColor(
                                ContextCompat.getColor(
                                        activity, R.color.yzwidget_base_n4
                                    )
                            )
                            mBox.addView(splitLine)
                            splitLine.setLayoutParams(lp)
                        }
                    }

                    // Default look: centered text at the base_font_7 size in pixels, and a color
                    // by type. MAJOR uses dsb4, and every other type uses n8.
                    button.setGravity(Gravity.CENTER)
                    button.setTextSize(
                        TypedValue.COMPLEX_UNIT_PX,
                        activity.resources.getDimensionPixelSize(R.dimen.yzwidget_base_font_7).toFloat()
                    )
                    if (btnInfo.dialogBtnType == DialogBtnType.MAJOR) {
                        button.setTextColor(
                            ContextCompat.getColor(activity, R.color.yzwidget_base_dsb4)
                        )
                    } else {
                        button.setTextColor(
                            ContextCompat.getColor(activity, R.color.yzwidget_base_n8)
                        )
                    }
                    button.setText(btnInfo.dialogBtnTitle)
                    // Uses the background property from API 16 and setBackgroundDrawable below it.
                    // Both branches set the same selector drawable.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        button.background = ContextCompat.getDrawable(
                            activity,
                            R.drawable.yzwidget_dialog_select_button
                        )
                    } else {
                        button.setBackgroundDrawable(
                            ContextCompat.getDrawable(
                                activity,
                                R.drawable.yzwidget_dialog_select_button
                            )
                        )
                    }

                    // 如果button设置了style，样式优先
                    val btnStyle = btnInfo.dialogBtnTextStyle
                    // Applied after the default size and color so that its values replace them.
                    // Without a style, the defaults stay.
                    if (btnStyle != null) {
                        useTextInfo(button, btnStyle)
                    }
                    // Only entries with a non-empty click sign get the full dispatch below.
                    // Entries with a null or empty sign call doDismiss on click.
                    if (btnInfo.dialogBtnClickSign?.isNotEmpty() == true) {
                        button.setOnClickListener(object : View.OnClickListener {
                            override fun onClick(view: View) {
                                // The common listener receives the click sign, the dialog, the
                                // view and the current input text. Returning false calls
                                // doDismiss; returning true leaves the dialog as it is.
                                onCommonBtnClickListener?.let { btnClickListener->
                                    val sign = btnInfo.dialogBtnClickSign
                                    if (!btnClickListener.onClick(sign, this@YzMessageDialog, view, getInputText())) {
                                        doDismiss()
                                    }
                                }?: run {
                                    // Without a common listener, the click sign selects the legacy
                                    // listener pair. A sign that matches none of OK, other or
                                    // cancel reaches no branch, so such a click calls nothing.
                                    if (DialogConstant.BTN_OK == btnInfo.dialogBtnClickSign) {
                                        // An input dialog uses its input listener when one is
                                        // set, otherwise the plain listener. A missing listener
                                        // dismisses the dialog.
                                        if (inputDialog && onInputOkButtonClickListener != null) {
                                            onInputOkButtonClickListener?.let { btnClickListener->
                                                if (!btnClickListener.onClick(
                                                        this@YzMessageDialog, view, getInputText()
                                                    )
                                                ) {
                                                    doDismiss()
                                                }
                                            }
                                        } else {
                                            // Plain listener contract: false calls doDismiss, and
                                            // true keeps the dialog. If no plain listener is set,
                                            // the elvis branch calls doDismiss.
                                            onOkButtonClickListener?.let { listener ->
                                                if (!listener.onClick(this@YzMessageDialog, view)) {
                                                    doDismiss()
                                                }
                                            }?:
                                                doDismiss()
                                        }
                                    } else if (DialogConstant.BTN_OTHER == btnInfo.dialogBtnClickSign) {
                                        // Same rules as OK. The input listener, given the current
                                        // input text, is used only for an input dialog that has
                                        // one set; otherwise the plain listener is used, and if
                                        // that is missing too, doDismiss is called.
                                        if (inputDialog && onInputOtherButtonClickListener != null) {
                                            onInputOtherButtonClickListener?.let { listener ->
                                                if (!listener.onClick(this@YzMessageDialog, view, getInputText())) {
                                                    doDismiss()
                                                }
                                            }
                                        } else {
                                            onOtherButtonClickListener?.let { listener ->
                                                if (!listener.onClick(this@YzMessageDialog, view)) {
                                                    doDismiss()
                                                }
                                            }?:
                                                doDismiss()
                                        }
                                    } else if (DialogConstant.BTN_CANCEL == btnInfo.dialogBtnClickSign) {
                                        // Same selection for cancel, using the two cancel-tagged
                                        // listener fields.
                                        if (inputDialog && onInputCancelButtonClickListener != null) {
                                            onInputCancelButtonClickListener?.let { listener ->
                                                if (!listener.onClick(this@YzMessageDialog, view, getInputText())) {
                                                    doDismiss()
                                                }
                                            }
                                        } else {
                                            onCancelButtonClickListener?.let { listener ->
                                                if (!listener.onClick(this@YzMessageDialog, view)) {
                                                    doDismiss()
                                                }
                                            }?:
                                                doDismiss()
                                        }
                                    }
                                }
                            }
                        })
                    } else {
                        button.setOnClickListener { doDismiss() }
                    }

                    // Layout params are set after addView and replace the defaults the box
                    // assigned.
                    mBox.addView(button)
                    // Stacked buttons fill the width at dp_48 tall. Side-by-side buttons start at
                    // dp_0 width with weight 1, so the row is split equally: two buttons get half
                    // each and three get a third each, with the 1-pixel separators taken out
                    // first.
                    if (buttonOrientation == LinearLayout.VERTICAL) {
                        val height = activity.resources.getDimensionPixelSize(R.dimen.dp_48)
                        val lp = LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, height
                        )
                        button.setLayoutParams(lp)
                    } else {
                        val width = activity.resources.getDimensionPixelSize(R.dimen.dp_0)
                        val height = activity.resources.getDimensionPixelSize(R.dimen.dp_48)
                        val lp = LinearLayout.LayoutParams(width, height)
                        lp.weight = 1f
                        button.setLayoutParams(lp)
                    }
                }
            }
        }

        // The close icon consults only the plain cancel listener; it does not use the common
        // listener or the input cancel listener. A false return, or no listener at all, calls
        // doDismiss.
        closeButton?.let { view -> view.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                onCancelButtonClickListener?.let { listener->
                    if (!listener.onClick(this@YzMessageDialog, view)) {
                        doDismiss()
                    }
                }?:
                    doDismiss()
            }
        }) }

        // The banner shows only when both a drawable and the image view exist. The drawable is
        // handed to Glide and is also set directly on the view. The close icon then follows the
        // global YzDialogSettings.showCloseBtn flag; when there is no banner, it is hidden along
        // with the banner container.
        if (bannerDrawable != null && bannerImage != null) {
            bannerContainer?.let { view ->
                view.setVisibility(View.VISIBLE)
            }
            Glide.with(bannerImage!!.getContext())
                .load(bannerDrawable)
                .into(bannerImage!!)
            bannerImage?.let { view -> view.setImageDrawable(bannerDrawable) }
            if (YzDialogSettings.showCloseBtn) {
                closeButton?.let { view -> view.setVisibility(View.VISIBLE) }
            } else {
                closeButton?.let { view -> view.setVisibility(View.GONE) }
            }

        } else {
            bannerContainer?.let { view -> view.setVisibility(View.GONE) }
            closeButton?.let { view -> view.setVisibility(View.GONE) }
        }
    }


    /**
     * 设置弹层背景颜色（颜色值当前未使用，仅刷新视图）
     *
     * @param backgroundColor 背景颜色
     * @return this
     */
    open fun setBackgroundColor(backgroundColor: Int): YzMessageDialog {
        refreshView()
        return this
    }

    /**
     * 设置标题下方小贴士
     *
     * @param bannerImg 图片
     * @return this
     */
    open fun setBannerImage(bannerImg: Drawable?): YzMessageDialog {
        // Only stores the drawable. The banner appears on the next refreshView, such as the one
        // bindView runs.
        this.bannerDrawable = bannerImg
        return this
    }

    /**
     * 设置按钮方向（默认HORIZONTAL）
     *
     * @param buttonOrientation 按钮方向
     * @return this
     */
    open fun setButtonOrientation(buttonOrientation: Int): YzMessageDialog {
        // Expects LinearLayout.HORIZONTAL or VERTICAL. The value also picks the separator
        // direction, the button sizing and the list order in refreshView, so the buttons are
        // rebuilt at once.
        this.buttonOrientation = buttonOrientation
        refreshView()
        return this
    }

    /**
     * 设置确定按钮文字样式
     *
     * @param buttonPositiveYzDialogTextInfo 按钮文字样式
     * @return this
     */
    open fun setButtonPositiveTextInfo(buttonPositiveYzDialogTextInfo: YzDialogTextInfo): YzMessageDialog {
        // Stores into the base-class positive style field and refreshes.
        mButtonPositiveYzDialogTextInfo = buttonPositiveYzDialogTextInfo
        refreshView()
        return this
    }

    /**
     * 设置取消、其它按钮文字样式
     *
     * @param buttonYzDialogTextInfo 按钮文字样式
     * @return this
     */
    open fun setButtonTextInfo(buttonYzDialogTextInfo: YzDialogTextInfo): YzMessageDialog {
        mButtonYzDialogTextInfo = buttonYzDialogTextInfo
        refreshView()
        return this
    }

    /**
     * 设置取消按钮文字
     *
     * @param cancelButton 取消按钮文字
     * @return this
     */
    @Deprecated("button支持独立定制，废弃原有的button设置，建议使用addButton和addButtons")
    open fun setCancelButton(cancelButton: String?): YzMessageDialog {
        // A null title becomes empty, which hides the cancel button. The title affects the row
        // only while no buttons have been added through addButton or addButtons.
        cancelButtonInfo.dialogBtnTitle = cancelButton?:""
        refreshView()
        return this
    }

    /**
     * 设置是否支持返回键、点击弹层外消逝
     *
     * @param enable true支持，false不支持
     * @return this
     */
    open fun setCancelable(enable: Boolean): YzMessageDialog {
        // Keeps the flag as the base-class BOOLEAN value. If a dialog instance already exists, it
        // is updated at once.
        cancelable = if (enable) YzBaseDialog.BOOLEAN.TRUE else YzBaseDialog.BOOLEAN.FALSE
        dialog?.let { d->
            d.setCancelable(cancelable == YzBaseDialog.BOOLEAN.TRUE)
        }
        return this
    }

    /**
     * 设置所有按钮点击后的统一回调，设置后各按钮单独的点击回调不再生效
     *
     * @param listener 按钮点击后的回调
     * @return this
     */
    open fun setCommonBtnClickListener(listener: OnYzDialogBtnClickListener?): YzMessageDialog {
        // No refresh is needed, because the click handlers read this field at click time. It
        // therefore also takes effect on a dialog that is already showing.
        onCommonBtnClickListener = listener
        return this
    }

    /**
     * 设置弹层输入框提示语
     *
     * @param hintText 提示语
     * @return this
     */
    open fun setHintText(hintText: String): YzMessageDialog {
        // The refresh also writes the stored inputText back into the EditText, as described in
        // refreshView.
        this.hintText = hintText
        refreshView()
        return this
    }

    /**
     * 设置输入框信息
     *
     * @param yzDialogInputInfo 输入框信息
     * @return this
     */
    open fun setInputInfo(yzDialogInputInfo: YzDialogInputInfo?): YzMessageDialog {
        // Null clears the stored info. refreshView then skips the input info block, so a length
        // filter or input type set earlier stays on the EditText.
        mYzDialogInputInfo = yzDialogInputInfo
        refreshView()
        return this
    }

    /**
     * 设置输入框文字
     *
     * @param inputText 输入框文字
     * @return this
     */
    open fun setInputText(inputText: String): YzMessageDialog {
        // Also overwrites whatever the user has typed, because refreshView copies this value into
        // the bound EditText.
        this.inputText = inputText
        refreshView()
        return this
    }

    /**
     * 设置弹层content
     *
     * @param content 文案
     * @return this
     */
    open fun setMessage(content: String?): YzMessageDialog {
        // Unlike most setters, this does not refresh. The new text shows on the next refreshView,
        // for example the one bindView runs.
        this.message = content
        return this
    }

    /**
     * 设置弹层文字对齐方向（右对齐无效）
     *
     * @param gravity 对齐方向
     * @return this
     */
    open fun setMessageGravity(gravity: Int): YzMessageDialog {
        // Creates an empty text info on first use so the gravity has somewhere to live. See
        // refreshView for how -1 and Gravity.RIGHT are mapped.
        if (mMessageYzDialogTextInfo == null) {
            mMessageYzDialogTextInfo = YzDialogTextInfo()
        }
        mMessageYzDialogTextInfo!!.setGravity(gravity)
        refreshView()
        return this
    }

    /**
     * 设置弹层最多显示行数
     *
     * @param maxLines 最多显示行数
     * @return this
     */
    open fun setMessageMaxLines(maxLines: Int): YzMessageDialog {
        // Shares the same lazily created message text info with setMessageGravity, so both
        // settings build up in one object.
        if (mMessageYzDialogTextInfo == null) {
            mMessageYzDialogTextInfo = YzDialogTextInfo()
        }
        mMessageYzDialogTextInfo!!.setMaxLines(maxLines)
        refreshView()
        return this
    }

    /**
     * 设置弹层文字样式
     *
     * @param messageYzDialogTextInfo 弹层文字样式
     * @return this
     */
    open fun setMessageTextInfo(messageYzDialogTextInfo: YzDialogTextInfo): YzMessageDialog {
        mMessageYzDialogTextInfo = messageYzDialogTextInfo
        refreshView()
        return this
    }

    /**
     * 设置确定按钮文字
     *
     * @param okButton 确定按钮文字
     * @return this
     */
    @Deprecated("button支持独立定制，废弃原有的button设置，建议使用addButton和addButtons")
    open fun setOkButton(okButton: String?): YzMessageDialog {
        // Null becomes empty, which hides the OK button in the built-in row.
        okButtonInfo.dialogBtnTitle = okButton?:""
        refreshView()
        return this
    }

    /**
     * 设置取消按钮点击后回调
     *
     * @param onCancelButtonClickListener
     * @return this
     */
    @Deprecated("button支持独立定制，废弃原有的button设置，建议使用onYzDialogBtnClickListener")
    open fun setOnCancelButtonClickListener(onCancelButtonClickListener: OnYzDialogButtonClickListener?): YzMessageDialog {
        // This listener serves cancel-tagged buttons and the close icon. Click handlers read it at
        // click time.
        this.onCancelButtonClickListener = onCancelButtonClickListener
        refreshView()
        return this
    }

    /**
     * 设置弹层消逝监听
     *
     * @param onYzDialogDismissListener 弹层消逝监听
     * @return this
     */
    open fun setOnDismissListener(onYzDialogDismissListener: OnYzDialogDismissListener): YzMessageDialog {
        // Stored in the base-class field. The onDismissListener getter returns it, or an empty
        // implementation when unset.
        mOnYzDialogDismissListener = onYzDialogDismissListener
        return this
    }

    /**
     * 设置确定按钮点击后回调
     *
     * @param onOkButtonClickListener
     * @return this
     */
    @Deprecated("button支持独立定制，废弃原有的button设置，建议使用onYzDialogBtnClickListener")
    open fun setOnOkButtonClickListener(onOkButtonClickListener: OnYzDialogButtonClickListener?): YzMessageDialog {
        // Used for OK-tagged buttons when no common listener is set and, for an input dialog, when
        // no input OK listener is set.
        this.onOkButtonClickListener = onOkButtonClickListener
        refreshView()
        return this
    }

    /**
     * 设置其它按钮点击后回调
     *
     * @param onOtherButtonClickListener
     * @return this
     */
    @Deprecated("button支持独立定制，废弃原有的button设置，建议使用onYzDialogBtnClickListener")
    fun setOnOtherButtonClickListener(onOtherButtonClickListener: OnYzDialogButtonClickListener?): YzMessageDialog {
        // Overload taking the plain listener type. Kotlin chooses between this and the input
        // overload by the argument's type.
        this.onOtherButtonClickListener = onOtherButtonClickListener
        refreshView()
        return this
    }

    /**
     * 设置弹层显示监听
     *
     * @param onYzDialogShowListener 弹层显示监听
     * @return this
     */
    open fun setOnShowListener(onYzDialogShowListener: OnYzDialogShowListener): YzMessageDialog {
        // Stored in the base-class field. The onShowListener getter returns it, or an empty
        // implementation when unset.
        mOnYzDialogShowListener = onYzDialogShowListener
        return this
    }

    /**
     * 设置其它按钮文字
     *
     * @param otherButton 其它按钮文字
     * @return this
     */
    @Deprecated("button支持独立定制，废弃原有的button设置，建议使用addButton和addButtons")
    open fun setOtherButton(otherButton: String?): YzMessageDialog {
        // Null becomes empty, which hides the other button in the built-in row.
        otherButtonInfo.dialogBtnTitle = otherButton?:""
        refreshView()
        return this
    }

    /**
     * 设置弹层标题
     *
     * @param title 弹层标题
     * @return this
     */
    open fun setTitle(title: String?): YzMessageDialog {
        // Does not refresh, like setMessage. A null or empty title hides the header on the next
        // refreshView.
        this.title = title
        return this
    }

    /**
     * 设置标题文字样式
     *
     * @param titleYzDialogTextInfo 标题文字样式
     * @return this
     */
    open fun setTitleTextInfo(titleYzDialogTextInfo: YzDialogTextInfo): YzMessageDialog {
        // Takes effect through refreshTextViews, which runs only once a root view is bound.
        mTitleYzDialogTextInfo = titleYzDialogTextInfo
        refreshView()
        return this
    }

    /**
     * 设置输入框组件
     *
     * @param txtInput 输入框组件
     */
    protected fun setTxtInput(txtInput: EditText?) {
        // Replaces the EditText used by getInputText and refreshView. bindView assigns the
        // layout's own field, so a value set before binding is overwritten there.
        this.inputEditText = txtInput
    }

    /**
     * 显示
     */
    override fun show() {
        showDialog()
    }

    override fun showDialog() {
        super.showDialog()
    }

    /**
     * 设置弹层content
     *
     * @param contentResId contentId
     * @return this
     */
    open fun setMessage(contentResId: Int): YzMessageDialog {
        // Requires context to be set, as the companion build does. A null context throws here.
        message = context!!.getString(contentResId)
        return this
    }

    /**
     * 设置弹层title
     *
     * @param titleResId titleId
     * @return this
     */
    open fun setTitle(titleResId: Int): YzMessageDialog {
        // Same context requirement as setMessage(Int). It stores only and does not refresh.
        title = context!!.getString(titleResId)
        return this
    }

    /**
     * 设置取消按钮文字
     *
     * @param cancelButtonResId 取消按钮文字id
     * @return this
     */
    @Deprecated("button支持独立定制，废弃原有的button设置，建议使用addButton和addButtons")
    open fun setCancelButton(cancelButtonResId: Int): YzMessageDialog {
        // Goes through the String overload, so the same empty-title rule and the refresh apply.
        setCancelButton(context!!.getString(cancelButtonResId))
        return this
    }

    /**
     * 设置弹层输入框提示语
     *
     * @param hintTextResId 提示语id
     * @return this
     */
    open fun setHintText(hintTextResId: Int): YzMessageDialog {
        // Resolves the resource, then refreshes, which also rewrites the EditText text from
        // inputText.
        hintText = context!!.getString(hintTextResId)
        refreshView()
        return this
    }

    /**
     * 设置输入框文字
     *
     * @param inputTextResId 输入框文字id
     * @return this
     */
    open fun setInputText(inputTextResId: Int): YzMessageDialog {
        // Resolves the resource and refreshes, replacing any text already in the bound EditText.
        inputText = context!!.getString(inputTextResId)
        refreshView()
        return this
    }

    /**
     * 设置确定按钮文字
     *
     * @param okButtonResId 确定按钮文字id
     * @return this
     */
    @Deprecated("button支持独立定制，废弃原有的button设置，建议使用addButton和addButtons")
    open fun setOkButton(okButtonResId: Int): YzMessageDialog {
        setOkButton(context!!.getString(okButtonResId))
        return this
    }

    /**
     * 设置输入框取消按钮点击后回调
     *
     * @param onCancelButtonClickListener
     * @return this
     */
    @Deprecated("button支持独立定制，废弃原有的button设置，建议使用onYzDialogBtnClickListener")
    open fun setOnCancelButtonClickListener(onCancelButtonClickListener: OnYzInputDialogButtonClickListener): YzMessageDialog {
        // Takes the input listener type, which receives the input text. A plain
        // OnYzDialogButtonClickListener argument selects the other overload instead.
        this.onInputCancelButtonClickListener = onCancelButtonClickListener
        refreshView()
        return this
    }

    /**
     * 设置输入框确定按钮点击后回调
     *
     * @param onOkButtonClickListener
     * @return this
     */
    @Deprecated("button支持独立定制，废弃原有的button设置，建议使用onYzDialogBtnClickListener")
    open fun setOnOkButtonClickListener(onOkButtonClickListener: OnYzInputDialogButtonClickListener?): YzMessageDialog {
        // Nullable here, so passing null clears the input OK listener. OK clicks then fall back to
        // the plain listener.
        this.onInputOkButtonClickListener = onOkButtonClickListener
        refreshView()
        return this
    }

    /**
     * 设置输入框其它按钮点击后回调
     *
     * @param onOtherButtonClickListener
     * @return this
     */
    @Deprecated("button支持独立定制，废弃原有的button设置，建议使用onYzDialogBtnClickListener")
    fun setOnOtherButtonClickListener(onOtherButtonClickListener: OnYzInputDialogButtonClickListener): YzMessageDialog {
        this.onInputOtherButtonClickListener = onOtherButtonClickListener
        refreshView()
        return this
    }

    /**
     * 设置其它按钮文字
     *
     * @param otherButtonResId 其它按钮文字id
     * @return this
     */
    @Deprecated("button支持独立定制，废弃原有的button设置，建议使用addButton和addButtons")
    open fun setOtherButton(otherButtonResId: Int): YzMessageDialog {
        setOtherButton(context!!.getString((otherButtonResId)))
        return this
    }

    /**
     * 设置取消按钮
     *
     * @param cancelButton                取消文字
     * @param onCancelButtonClickListener 点击监听
     * @return this
     */
    @Deprecated("button支持独立定制，废弃原有的button设置，建议使用addButton和addButtons")
    fun setCancelButton(
        cancelButton: String,
        onCancelButtonClickListener: OnYzDialogButtonClickListener
    ): YzMessageDialog {
        // The parameter is non-null, so there is no null-to-empty step. An empty string still
        // hides the button.
        this.cancelButtonInfo.dialogBtnTitle = cancelButton
        this.onCancelButtonClickListener = onCancelButtonClickListener
        refreshView()
        return this
    }

    /**
     * 设置确定按钮
     *
     * @param okButton                确定按钮文字
     * @param onOkButtonClickListener 点击监听
     * @return this
     */
    @Deprecated("button支持独立定制，废弃原有的button设置，建议使用addButton和addButtons")
    fun setOkButton(
        okButton: String,
        onOkButtonClickListener: OnYzDialogButtonClickListener
    ): YzMessageDialog {
        this.okButtonInfo.dialogBtnTitle = okButton
        this.onOkButtonClickListener = onOkButtonClickListener
        refreshView()
        return this
    }

    /**
     * 设置其余按钮
     *
     * @param otherButton                其余按钮文字
     * @param onOtherButtonClickListener 点击监听
     * @return this
     */
    @Deprecated("button支持独立定制，废弃原有的button设置，建议使用addButton和addButtons")
    fun setOtherButton(
        otherButton: String,
        onOtherButtonClickListener: OnYzDialogButtonClickListener
    ): YzMessageDialog {
        this.otherButtonInfo.dialogBtnTitle = otherButton
        this.onOtherButtonClickListener = onOtherButtonClickListener
        refreshView()
        return this
    }

    /**
     * 设置取消按钮
     *
     * @param cancelButtonResId           取消文字
     * @param onCancelButtonClickListener 点击监听
     * @return this
     */
    @Deprecated("button支持独立定制，废弃原有的button设置，建议使用addButton和addButtons")
    fun setCancelButton(
        cancelButtonResId: Int,
        onCancelButtonClickListener: OnYzDialogButtonClickListener
    ): YzMessageDialog {
        // Resolves the resource with context, which must be set, then delegates to the String
        // overload.
        setCancelButton(context!!.getString(cancelButtonResId), onCancelButtonClickListener)
        return this
    }

    /**
     * 设置确定按钮
     *
     * @param okButtonResId           确定按钮文字id
     * @param onOkButtonClickListener 点击监听
     * @return this
     */
    @Deprecated("button支持独立定制，废弃原有的button设置，建议使用addButton和addButtons")
    fun setOkButton(
        okButtonResId: Int,
        onOkButtonClickListener: OnYzDialogButtonClickListener
    ): YzMessageDialog {
        setOkButton(context!!.getString(okButtonResId), onOkButtonClickListener)
        return this
    }

    /**
     * 设置其它按钮
     *
     * @param otherButtonResId           其它按钮文字id
     * @param onOtherButtonClickListener 监听
     * @return this
     */
    @Deprecated("button支持独立定制，废弃原有的button设置，建议使用addButton和addButtons")
    fun setOtherButton(
        otherButtonResId: Int,
        onOtherButtonClickListener: OnYzDialogButtonClickListener
    ): YzMessageDialog {
        setOtherButton(context!!.getString(otherButtonResId), onOtherButtonClickListener)
        return this
    }

    /**
     * 设置取消按钮点击后回调
     *
     * @param onCancelButtonClickListener
     * @return this
     */
    @Deprecated("button支持独立定制，废弃原有的button设置，建议使用addButton和addButtons")
    fun setCancelButton(onCancelButtonClickListener: OnYzDialogButtonClickListener): YzMessageDialog {
        // Sets only the listener and leaves the button title unchanged. With an empty title, the
        // built-in cancel button stays hidden.
        this.onCancelButtonClickListener = onCancelButtonClickListener
        refreshView()
        return this
    }

    /**
     * 设置确定按钮点击后回调
     *
     * @param onOkButtonClickListener
     * @return this
     */
    @Deprecated("button支持独立定制，废弃原有的button设置，建议使用addButton和addButtons")
    fun setOkButton(onOkButtonClickListener: OnYzDialogButtonClickListener): YzMessageDialog {
        // Sets only the listener. The built-in OK entry keeps its current title.
        this.onOkButtonClickListener = onOkButtonClickListener
        refreshView()
        return this
    }

    /**
     * 设置其它按钮点击后回调
     *
     * @param onOtherButtonClickListener
     * @return this
     */
    @Deprecated("button支持独立定制，废弃原有的button设置，建议使用addButton和addButtons")
    fun setOtherButton(onOtherButtonClickListener: OnYzDialogButtonClickListener): YzMessageDialog {
        this.onOtherButtonClickListener = onOtherButtonClickListener
        refreshView()
        return this
    }

    /**
     * 设置输入框取消按钮点击后回调
     *
     * @param cancelButton                取消按钮
     * @param onCancelButtonClickListener 取消按钮监听
     * @return this
     */
    @Deprecated("button支持独立定制，废弃原有的button设置，建议使用onYzDialogBtnClickListener")
    fun setCancelButton(
        cancelButton: String,
        onCancelButtonClickListener: OnYzInputDialogButtonClickListener
    ): YzMessageDialog {
        // Reuses setCancelButton(String?) for the title, which already refreshes. Click handlers
        // read listener fields when clicked, so the new listener works even without the extra
        // refresh.
        setCancelButton(cancelButton)
        this.onInputCancelButtonClickListener = onCancelButtonClickListener
        refreshView()
        return this
    }

    /**
     * 设置输入框确定按钮点击后回调
     *
     * @param okButton                文字
     * @param onOkButtonClickListener 监听
     * @return this
     */
    @Deprecated("button支持独立定制，废弃原有的button设置，建议使用onYzDialogBtnClickListener")
    fun setOkButton(
        okButton: String,
        onOkButtonClickListener: OnYzInputDialogButtonClickListener
    ): YzMessageDialog {
        // Same pattern for OK: the title goes through the String overload, and the input listener
        // is read at click time.
        setOkButton(okButton)
        this.onInputOkButtonClickListener = onOkButtonClickListener
        refreshView()
        return this
    }

    /**
     * 设置输入框其它按钮点击后回调
     *
     * @param otherButton                其它按钮文字
     * @param onOtherButtonClickListener 监听
     * @return this
     */
    @Deprecated("button支持独立定制，废弃原有的button设置，建议使用addButton和addButtons")
    fun setOtherButton(
        otherButton: String,
        onOtherButtonClickListener: OnYzInputDialogButtonClickListener
    ): YzMessageDialog {
        setOtherButton(otherButton)
        this.onInputOtherButtonClickListener = onOtherButtonClickListener
        refreshView()
        return this
    }

    /**
     * 通过资源Id设置输入框取消按钮点击后的回调
     *
     * @param cancelButtonResId           取消按钮资源id
     * @param onCancelButtonClickListener 监听
     * @return this
     */
    @Deprecated("button支持独立定制，废弃原有的button设置，建议使用onYzDialogBtnClickListener")
    fun setCancelButton(
        cancelButtonResId: Int,
        onCancelButtonClickListener: OnYzInputDialogButtonClickListener
    ): YzMessageDialog {
        // Resolves the resource, then goes through the String plus input listener overload.
        setCancelButton(context!!.getString(cancelButtonResId), onCancelButtonClickListener)
        return this
    }

    /**
     * 通过资源Id设置输入框确定按钮点击后的回调
     *
     * @param okButtonResId           确定按钮资源id
     * @param onOkButtonClickListener 监听
     * @return this
     */
    @Deprecated("button支持独立定制，废弃原有的button设置，建议使用onYzDialogBtnClickListener")
    fun setOkButton(
        okButtonResId: Int,
        onOkButtonClickListener: OnYzInputDialogButtonClickListener
    ): YzMessageDialog {
        setOkButton(context!!.getString(okButtonResId), onOkButtonClickListener)
        return this
    }

    /**
     * 通过资源Id设置输入框其它按钮点击后回调
     *
     * @param otherButtonResId           其它按钮资源id
     * @param onOtherButtonClickListener 监听
     * @return this
     */
    @Deprecated("button支持独立定制，废弃原有的button设置，建议使用addButton和addButtons")
    fun setOtherButton(
        otherButtonResId: Int,
        onOtherButtonClickListener: OnYzInputDialogButtonClickListener
    ): YzMessageDialog {
        setOtherButton(context!!.getString(otherButtonResId), onOtherButtonClickListener)
        return this
    }

    /**
     * 设置输入框取消按钮点击后回调
     *
     * @param onCancelButtonClickListener
     * @return this
     */
    @Deprecated("button支持独立定制，废弃原有的button设置，建议使用onYzDialogBtnClickListener")
    fun setCancelButton(onCancelButtonClickListener: OnYzInputDialogButtonClickListener): YzMessageDialog {
        // Sets only the input cancel listener. The close icon does not use this listener.
        this.onInputCancelButtonClickListener = onCancelButtonClickListener
        refreshView()
        return this
    }

    /**
     * 设置输入框确定按钮点击后回调
     *
     * @param onOkButtonClickListener
     * @return this
     */
    @Deprecated("button支持独立定制，废弃原有的button设置，建议使用onYzDialogBtnClickListener")
    fun setOkButton(onOkButtonClickListener: OnYzInputDialogButtonClickListener): YzMessageDialog {
        this.onInputOkButtonClickListener = onOkButtonClickListener
        refreshView()
        return this
    }

    /**
     * 设置输入框其它按钮点击后回调
     *
     * @param onOtherButtonClickListener
     * @return this
     */
    @Deprecated("button支持独立定制，废弃原有的button设置，建议使用addButton和addButtons")
    fun setOtherButton(onOtherButtonClickListener: OnYzInputDialogButtonClickListener): YzMessageDialog {
        this.onInputOtherButtonClickListener = onOtherButtonClickListener
        refreshView()
        return this
    }

    companion object {
        /**
         * 创建弹层
         *
         * @param context          上下文
         * @return 弹层
         */
        fun build(
            context: FragmentActivity
        ): YzMessageDialog {
            // Locks on the class object while creating the instance. The show overloads nest these
            // locks, which works because JVM monitors are reentrant on the same thread. The
            // context is assigned before build is called with the layout id.
            synchronized(YzMessageDialog::class.java) {
                val dialog: YzMessageDialog = YzMessageDialog()
                dialog.context = context
                dialog.build(dialog, R.layout.yzwidget_dialog)
                return dialog
            }
        }

        /**
         * Passes null for every button and the banner. The dialog shows the built-in OK title, and
         * no cancel, other or banner.
         */
        fun show(context: FragmentActivity, title: String, message: String): YzMessageDialog {
            synchronized(YzMessageDialog::class.java) {
                return show(context, title, message, null, null, null)
            }
        }

        /**
         * Resolves both resource ids with the given activity before delegating.
         */
        fun show(
            context: FragmentActivity, titleResId: Int, messageResId: Int
        ): YzMessageDialog {
            synchronized(YzMessageDialog::class.java) {
                return show(
                    context, context.getString(titleResId),
                    context.getString(messageResId), null, null, null
                )
            }
        }

        /**
         * Sets the OK title. Cancel, other and banner are left out.
         */
        fun show(
            context: FragmentActivity,
            title: String,
            message: String,
            okButton: String
        ): YzMessageDialog {
            synchronized(YzMessageDialog::class.java) {
                return show(context, title, message, okButton, null, null)
            }
        }

        /**
         * Like the previous overload, plus a banner, which also brings the close icon when
         * showCloseBtn is set.
         */
        fun show(
            context: FragmentActivity,
            title: String,
            message: String,
            okButton: String,
            bannerImg: Drawable?
        ): YzMessageDialog {
            synchronized(YzMessageDialog::class.java) {
                return show(context, title, message, okButton, null, bannerImg)
            }
        }

        fun show(
            context: FragmentActivity,
            titleResId: Int,
            messageResId: Int,
            okButtonResId: Int
        ): YzMessageDialog {
            synchronized(YzMessageDialog::class.java) {
                return show(
                    context, context.getString(titleResId),
                    context.getString(messageResId),
                    context.getString(okButtonResId), null, null
                )
            }
        }

        /**
         * Passes null for the other button, so at most OK and cancel can appear.
         */
        fun show(
            context: FragmentActivity,
            title: String,
            message: String,
            okButton: String?,
            cancelButton: String?,
            bannerImg: Drawable?
        ): YzMessageDialog {
            synchronized(YzMessageDialog::class.java) {
                return show(
                    context, title, message, okButton, cancelButton,
                    null, bannerImg
                )
            }
        }

        /**
         * A banner resource id of 0 means no banner. Any other id is resolved with
         * ContextCompat.getDrawable.
         */
        fun show(
            context: FragmentActivity,
            titleResId: Int,
            messageResId: Int,
            okButtonResId: Int,
            cancelButtonResId: Int,
            bannerImgResId: Int
        ): YzMessageDialog {
            synchronized(YzMessageDialog::class.java) {
                return show(
                    context, context.getString(titleResId),
                    context.getString(messageResId),
                    context.getString(okButtonResId),
                    context.getString(cancelButtonResId), null,
                    if (bannerImgResId != 0) ContextCompat.getDrawable(
                        context,
                        bannerImgResId
                    ) else null
                )
            }
        }

        /**
         * Core overload without listeners. A null okButton keeps the built-in OK title, while a
         * null cancel or other title becomes empty and hides that button. For example, show(ctx,
         * "T", "M", null, "No", null, null) draws No, a separator, then the built-in OK button,
         * from left to right.
         */
        fun show(
            context: FragmentActivity,
            title: String?,
            message: String?,
            okButton: String?,
            cancelButton: String?,
            otherButton: String?,
            bannerImg: Drawable?
        ): YzMessageDialog {
            synchronized(YzMessageDialog::class.java) {
                val dialog: YzMessageDialog = build(context)
                // Fields are written directly, skipping the setters' refreshView calls. The stored
                // values are applied by the refresh that bindView runs.
                dialog.title = title
                if (okButton != null) {
                    dialog.okButtonInfo.dialogBtnTitle = okButton
                }
                dialog.message = message
                dialog.cancelButtonInfo.dialogBtnTitle = cancelButton?:""
                dialog.otherButtonInfo.dialogBtnTitle = otherButton?:""
                dialog.bannerDrawable = bannerImg
                dialog.showDialog()
                return dialog
            }
        }

        /**
         * Same as the overload above, plus the three plain legacy listeners. They apply on click
         * because a new dialog has no common listener.
         */
        fun show(
            context: FragmentActivity,
            title: String?,
            message: String?,
            okButton: String?,
            onOkButtonClickListener: OnYzDialogButtonClickListener?,
            cancelButton: String?,
            onCancelButtonClickListener: OnYzDialogButtonClickListener?,
            otherButton: String?,
            onOtherButtonClickListener: OnYzDialogButtonClickListener?,
            bannerImg: Drawable?
        ): YzMessageDialog {
            synchronized(YzMessageDialog::class.java) {
                val dialog: YzMessageDialog = build(context)
                dialog.title = title
                if (okButton != null) {
                    dialog.okButtonInfo.dialogBtnTitle = okButton
                }
                dialog.message = message
                dialog.cancelButtonInfo.dialogBtnTitle = cancelButton?:""
                dialog.otherButtonInfo.dialogBtnTitle = otherButton?:""

                dialog.bannerDrawable = bannerImg
                dialog.onOkButtonClickListener = onOkButtonClickListener
                dialog.onCancelButtonClickListener = onCancelButtonClickListener
                dialog.onOtherButtonClickListener = onOtherButtonClickListener
                dialog.showDialog()
                return dialog
            }
        }

        /**
         * Resource-id form with an other button. Every id except the banner must resolve, and a
         * banner id of 0 means no banner.
         */
        fun show(
            context: FragmentActivity,
            titleResId: Int,
            messageResId: Int,
            okButtonResId: Int,
            cancelButtonResId: Int,
            otherButtonResId: Int,
            bannerImgResId: Int
        ): YzMessageDialog {
            synchronized(YzMessageDialog::class.java) {
                return show(
                    context, context.getString(titleResId),
                    context.getString(messageResId),
                    context.getString(okButtonResId),
                    context.getString(cancelButtonResId),
                    context.getString(otherButtonResId),
                    if (bannerImgResId != 0) ContextCompat.getDrawable(
                        context,
                        bannerImgResId
                    ) else null
                )
            }
        }
    }
}

/*
 * Text view that draws icons from an asset icon font: the text set on it is an icon name, which is
 * replaced by the matching glyph before display. Each constructor loads the ttf typeface for the
 * current source and applies android:textColor, defaulting to black. setText registers the current
 * source with YZIconFontInit, looks the name up, and shows the decoded entity, falling back to the
 * raw text when nothing matches. setIconCustomerText switches the source and typeface before
 * setting the name.
 */
package com.youzan.wantui.iconfont

import android.content.Context
import android.graphics.Typeface
import android.text.Html
import android.util.AttributeSet
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat

class YZIconFontView : AppCompatTextView {

    constructor(context: Context) : super(context) {
        applyAttributes(context, null)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        applyAttributes(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defzstyle: Int) : super(context, attrs, defzstyle) {
        applyAttributes(context, attrs)
    }

    //默认加载内部配置的ttf资源
    private var iconSourceName: String? = YZIconFontInit.DEDAULSOURCENAME

    private fun applyAttributes(context: Context, attrs: AttributeSet?) {
        setAssetSource(getIconSourceName())

        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.TextAppearance)
        if (typedArray != null) {
            val defaultColor = ContextCompat.getColor(context, R.color.black)
            val color = typedArray.getColor(R.styleable.TextAppearance_android_textColor, defaultColor)
            setTextColor(color)
            typedArray.recycle()
        }
    }

    private fun getIconSourceName(): String {
        return iconSourceName ?: YZIconFontInit.DEDAULSOURCENAME
    }


    private fun setAssetSource(name: String?) {
        val assetManager = resources.assets
        val typeface = Typeface.createFromAsset(assetManager, "$name.ttf")
        setTypeface(typeface)
    }

    /**
     *
     * @param iconSourceName ：如有多套ttf 文件，传入asset下ttf文件名字，例如assets下有yzicon.ttf ,此时传入yzicon
     * @param iconName ：iconName
     *
     */
    fun setIconCustomerText(iconSourceName: String, iconName: String) {
        // The source and typeface change before the text is set, so the setText override looks the
        // name up in the new source.
        this.iconSourceName = iconSourceName
        setAssetSource(getIconSourceName())
        text = iconName
    }

    override fun setText(text: CharSequence?, type: TextView.BufferType?) {
        // Null or empty text skips both source loading and the name lookup.
        if (text == null || text.isEmpty()) {
            super.setText(text, type)
            return
        }
        if (getIconSourceName() == YZIconFontInit.DEDAULSOURCENAME) {
            YZIconFontInit.addIconTypeSource(context, getIconSourceName())
        } else {
            YZIconFontInit.addCustomerIconTypeSource(context, getIconSourceName())
        }
        //需要通过 readUnicodeFromSource读取到Unicode字段
        val trueUni = YZIconFontInit.readUnicodeFromSource(getIconSourceName(), text.toString())
        var displayText = text
        if (trueUni.isNotEmpty()) {
            displayText = Html.fromHtml(trueUni)
        }
        super.setText(displayText, type)
    }

}

/*
 * Shows a bubble dialog whose content is a PopMenuView menu. Builder-style setters store the menu
 * data, layout type, color mode and click listener, and each returns the dialog for chaining.
 * getAddView reads them all at once to build the menu, color the bubble from the mode and set the
 * triangle height. Item clicks come back through onItemClick and are passed on together with the
 * dialog itself.
 */
package com.youzan.wantui.widget

import android.content.Context
import android.view.View

import androidx.core.content.ContextCompat

import com.youzan.wantui.R

class BubbleMenuDialog : CommonBubbleDialog(), PopMenuView.OnItemClickListener {

    companion object {
        const val TYPE_VERTICAL = 1
        const val TYPE_HORIZONTAL = 0
        const val TAG = "BubbleMenuDialog"

        fun newInstance(): BubbleMenuDialog = BubbleMenuDialog()
    }

    private var menuData: List<PopMenuView.MenuData>? = null
    /**
     * TYPE_VERTICAL or TYPE_HORIZONTAL, passed to PopMenuView.setData along with menuData.
     */
    private var menuType: Int = TYPE_VERTICAL
    private var onMenuClickListener: OnMenuClickListener? = null

    private var mode: PopMenuView.MODE = PopMenuView.MODE.DARK

    /**
     * These fields are read only here, so setters must run before this builds the view to have any
     * effect on it.
     */
    override fun getAddView(context: Context): View? {
        val menuView = PopMenuView(context)
        menuView.mode = mode
        menuView.setItemClickListener(this)
        menuView.setData(menuData, menuType)
        setBubbleColor(ContextCompat.getColor(context, mode.bubbleColor))
        setTriangleHeight(resources.getDimension(R.dimen.yzwidget_bubble_triangle_height).toInt())
        return menuView
    }

    fun menuMode(mode: PopMenuView.MODE): BubbleMenuDialog {
        this.mode = mode
        return this
    }

    override fun onItemClick(position: Int) {
        // With no listener set, clicks are ignored.
        onMenuClickListener?.let {
            it.onClick(position, this)
        }
    }

    @Deprecated("use setMenuType")
    fun setBubbleOrientation(data: Int): BubbleMenuDialog {
        // Only stores menuType; unlike setMenuType, it does not call setOrientation.
        menuType = data
        return this
    }

    fun setList(list: List<PopMenuView.MenuData>): BubbleMenuDialog {
        menuData = list
        return this
    }

    fun setMenuType(type: Int): BubbleMenuDialog {
        this.menuType = type
        setOrientation(type)
        return this
    }

    fun setOnItemClickListener(lis: OnMenuClickListener): BubbleMenuDialog {
        onMenuClickListener = lis
        return this
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}

/*
 * DrawerTipper used as a refresh footer; the Drawer installs it for load-more.
 */
package com.youzan.wantui.widget

import android.content.Context
import com.scwang.smartrefresh.layout.api.RefreshFooter

class DrawerFooterTipper(context: Context) :
    Drawer.DrawerTipper(context), RefreshFooter

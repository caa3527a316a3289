/*
 * DrawerTipper used as a refresh header; the Drawer installs it for pull-to-refresh.
 */
package com.youzan.wantui.widget

import android.content.Context
import com.scwang.smartrefresh.layout.api.RefreshHeader

class DrawerHeaderTipper(context: Context) :
    Drawer.DrawerTipper(context), RefreshHeader

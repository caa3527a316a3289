/*
 * A callback that receives the clicked menu position and the dialog that hosts the menu.
 */
package com.youzan.wantui.widget

import androidx.fragment.app.DialogFragment

interface OnMenuClickListener {
  fun onClick(pos: Int, dialog: DialogFragment)
}

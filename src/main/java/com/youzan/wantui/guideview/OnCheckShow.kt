/*
 * Callback that a CHECKSHOW configuration asks whether a guide may show.
 */
package com.youzan.wantui.guideview

interface OnCheckShow {
    fun checkShow(): Boolean
}

/*
 * Callbacks from a WeightKeyboardView. Implementers must supply onValueChange and onSubmit, while
 * the scan, zero, clear and peel hooks default to doing nothing and the last three return false.
 */
package com.youzan.wantui.widget.keyboard

interface WeightKeyboardInputListener {
    fun onScanClicked() {}

    fun onZeroClicked(view: WeightKeyboardView): Boolean {
        return false
    }

    fun onClearClicked(view: WeightKeyboardView): Boolean {
        return false
    }

    fun onPeelClicked(view: WeightKeyboardView): Boolean {
        return false
    }

    fun onValueChange(before: String, after: String): Boolean

    fun onSubmit(value: String)
}

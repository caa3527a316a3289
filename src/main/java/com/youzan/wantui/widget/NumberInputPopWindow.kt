/*
 * A popup window whose content is a NumberInputPopView sized from the dp_240 and dp_256
 * dimensions. The filter, the range and the outer display view are forwarded to that view.
 */
package com.youzan.wantui.widget

import android.content.Context

import com.youzan.wantui.R
import com.youzan.wantui.util.inputfilter.BigDecimalFilter
import com.youzan.wantui.util.inputfilter.IAttachInputRange
import com.youzan.wantui.util.inputfilter.IBigDecimalRange

class NumberInputPopWindow(context: Context): SmartPopWindow(context), IAttachInputRange {
  val popView = NumberInputPopView(context)
  init {
    contentView = popView
    width = context.resources.getDimensionPixelOffset(R.dimen.dp_240)
    height = context.resources.getDimensionPixelOffset(R.dimen.dp_256)
  }

  override fun dismiss() {
    super.dismiss()
    // After the next show, the first key again replaces the shown value instead of appending to
    // it.
    popView.firstValidInput = true
  }

  fun setInputFilter(filter: BigDecimalFilter) {
    popView.setInputFilter(filter)
  }

  override fun setInputRange(rangeI: IBigDecimalRange) {
    popView.setInputRange(rangeI)
  }

  fun setOuterDisplayView(inputView: InputView) {
    popView.setOuterDisplayView(inputView)
  }
}

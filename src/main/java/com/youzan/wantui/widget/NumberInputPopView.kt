/*
 * A numeric keypad view that shows the current value in a display text view, starting at "0", and
 * treats every other TextView in its layout as a key. A key press builds a candidate string and
 * passes it through the BigDecimalFilter; an accepted result replaces the display and clears
 * firstValidInput. The delete button instead drops the last character and shows the result without
 * filtering. After every update the shown text is pushed to the outer InputView, and setInputRange
 * switches the dot key's label between "." and "00".
 */
package com.youzan.wantui.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.youzan.wantui.R
import com.youzan.wantui.util.inputfilter.BigDecimalFilter
import com.youzan.wantui.util.inputfilter.IBigDecimalRange

class NumberInputPopView @JvmOverloads constructor(
    context: Context?, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context!!, attrs, defStyleAttr) {

  private var inputText: TextView? = null
  private var outerDisplayView: InputView? = null
  private var inputFilter: BigDecimalFilter? = null
  /**
   * Stays true until an update is accepted. While it is true a digit key replaces the shown value
   * instead of appending, so pressing "5" on "0" gives "5" rather than "05", while "." gives "0.".
   */
  internal var firstValidInput = true

  // Appends the pressed key to the current input; before the first valid input
  // only ".", "0" and "00" are appended, other keys replace the input.
  private val keyClickListener = View.OnClickListener { v ->
    try {
      var input = (v as? TextView)?.text?.toString() ?: ""
      if (firstValidInput) {
        if (input == "." || input == "0" || input == "00") {
          input = inputText?.text.toString() + input
        }
      } else {
        input = inputText?.text.toString() + input
      }
      updateInput(input)
    } catch (e: Exception) {
      e.printStackTrace()
    }
  }

  init {
    setBackgroundColor(Color.WHITE)
    LayoutInflater.from(context).inflate(R.layout.yzwidget_weight_input, this, true)
    inputText = findViewById(R.id.text_input)
    inputText?.text = "0"
    // Runs after inputText is assigned, so the display is excluded and tapping it does not append
    // its own text.
    setClickListenerRecursively(this)
    findViewById<FrameLayout>(R.id.back_delete).setOnClickListener {
      updateInput(dropLastDigit(inputText?.text?.toString()), true)
    }
  }

  /**
   * Walks the tree depth-first. ViewGroups such as the back_delete frame are not keys themselves;
   * only leaf TextViews are.
   */
  private fun setClickListenerRecursively(view: View) {
    if (view is ViewGroup) {
      for (i in view.childCount - 1 downTo 0) {
        setClickListenerRecursively(view.getChildAt(i))
      }
    } else if (view is TextView && view != inputText) {
      view.setOnClickListener(this.keyClickListener)
    }
  }

  private fun dropLastDigit(input: String?): String {
    return try {
      // Removes one trailing character, so "12.5" becomes "12." and "" stays "".
      input?.dropLast(1).toString()
    } catch (e: Exception) {
      e.printStackTrace()
      inputFilter?.minValue?.toPlainString() ?: ""
    }
  }

  private fun updateInput(
      input: String,
      immediately: Boolean = false
  ) {
    // Used by delete so that partial values are shown as they are, without going through the
    // filter.
    if (immediately) {
      inputText?.text = input
      firstValidInput = false
    } else {
      val output = inputFilter?.filter(input)
      inputText?.text = when (output) {
        // When the filter returns NOT_SET_VALUE, the previous text is kept and firstValidInput is
        // left unchanged.
        BigDecimalFilter.NOT_SET_VALUE -> {
          inputText?.text
        }
        else -> {
          firstValidInput = false
          output
        }
      }
    }
    // Runs on both branches, so the outer view is notified even when the text did not change.
    outerDisplayView?.onValueUpdate(inputText?.text.toString())
  }

  private fun setDotBtnFun(str: String) {
    findViewById<TextView>(R.id.input_dot).text = str
  }

  fun getInput(): String? {
    return inputText?.text.toString()
  }

  /**
   * Unlike a key press, a NOT_SET_VALUE result here shows the raw string. This method neither
   * resets firstValidInput nor notifies the outer view.
   */
  fun setInput(oldstr: String?) {
    val input = inputFilter?.filter(oldstr)
    this.inputText?.text = when (input) {
      BigDecimalFilter.NOT_SET_VALUE -> oldstr
      else -> input
    }
  }

  fun setInputFilter(filter: BigDecimalFilter) {
    this.inputFilter = filter
  }

  /**
   * A null or positive digitsAfterZero gives a "." key. Zero or a negative value gives a "00" key,
   * so ranges without decimals get no decimal point.
   */
  fun setInputRange(rangeI: IBigDecimalRange) {
    val digitsAfterZero = rangeI.digitsAfterZero
    setDotBtnFun(
        when {
          digitsAfterZero != null && digitsAfterZero <= 0 -> {
            "00"
          }
          else -> {
            "."
          }
        }
    )
  }

  fun setOuterDisplayView(inputView: InputView) {
    this.outerDisplayView = inputView
  }

  companion object
}

// The view accessors that the retired kotlin-android-extensions plugin generated for yzwidget_icon_textview.
package kotlinx.android.synthetic.main.yzwidget_icon_textview.view

import android.view.View
import android.widget.TextView
import com.youzan.wantui.R

val View.icon_text: TextView get() = findViewById<TextView>(R.id.icon_text)

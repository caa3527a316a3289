// The view accessors that the retired kotlin-android-extensions plugin generated for yzwidget_data_picker_tab.
package kotlinx.android.synthetic.main.yzwidget_data_picker_tab.view

import android.view.View
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import com.youzan.wantui.R

val View.tab_wrapper: LinearLayout get() = findViewById<LinearLayout>(R.id.tab_wrapper)
val View.tab_indicator: View get() = findViewById<View>(R.id.tab_indicator)
val View.tab_scrollview: HorizontalScrollView get() = findViewById<HorizontalScrollView>(R.id.tab_scrollview)

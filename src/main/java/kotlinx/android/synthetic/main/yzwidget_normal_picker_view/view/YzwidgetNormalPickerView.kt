// The view accessors that the retired kotlin-android-extensions plugin generated for yzwidget_normal_picker_view.
package kotlinx.android.synthetic.main.yzwidget_normal_picker_view.view

import android.view.View
import android.widget.LinearLayout
import com.youzan.wantui.R

val View.normal_picker_container: LinearLayout get() = findViewById<LinearLayout>(R.id.normal_picker_container)

// The view accessors that the retired kotlin-android-extensions plugin generated for yzwidget_data_picker_selection.
package kotlinx.android.synthetic.main.yzwidget_data_picker_selection.view

import android.view.View
import com.youzan.wantui.R
import com.youzan.wantui.widget.datapicker.PickerDataViewPager
import com.youzan.wantui.widget.datapicker.PickerTabLayout

val View.data_vp: PickerDataViewPager get() = findViewById<PickerDataViewPager>(R.id.data_vp)
val View.data_tab_layout: PickerTabLayout get() = findViewById<PickerTabLayout>(R.id.data_tab_layout)

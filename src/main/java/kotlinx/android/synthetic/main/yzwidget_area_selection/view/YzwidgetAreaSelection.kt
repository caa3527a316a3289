// The view accessors that the retired kotlin-android-extensions plugin generated for yzwidget_area_selection.
package kotlinx.android.synthetic.main.yzwidget_area_selection.view

import android.view.View
import androidx.viewpager.widget.ViewPager
import com.youzan.wantui.R
import com.youzan.wantui.widget.addresspicker.AreaTabLayout

val View.area_vp: ViewPager get() = findViewById<ViewPager>(R.id.area_vp)
val View.area_tab_layout: AreaTabLayout get() = findViewById<AreaTabLayout>(R.id.area_tab_layout)

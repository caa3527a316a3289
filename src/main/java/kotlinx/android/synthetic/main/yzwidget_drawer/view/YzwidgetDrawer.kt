// The view accessors that the retired kotlin-android-extensions plugin generated for yzwidget_drawer.
package kotlinx.android.synthetic.main.yzwidget_drawer.view

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.youzan.wantui.R

val View.refresh: SmartRefreshLayout get() = findViewById<SmartRefreshLayout>(R.id.refresh)
val View.list: RecyclerView get() = findViewById<RecyclerView>(R.id.list)

// The view accessors that the retired kotlin-android-extensions plugin generated for yzwidget_pop_menu.
package kotlinx.android.synthetic.main.yzwidget_pop_menu.view

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.youzan.wantui.R

val View.recycler_view: RecyclerView get() = findViewById<RecyclerView>(R.id.recycler_view)

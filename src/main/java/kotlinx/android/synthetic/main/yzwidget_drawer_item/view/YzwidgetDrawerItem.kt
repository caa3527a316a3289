// The view accessors that the retired kotlin-android-extensions plugin generated for yzwidget_drawer_item.
package kotlinx.android.synthetic.main.yzwidget_drawer_item.view

import android.view.View
import android.widget.TextView
import com.youzan.wantui.R
import com.youzan.wantui.widget.BadgeView

/**
 * Each getter searches the receiver with findViewById on every read and caches nothing, so the
 * receiver must be the inflated item view or contain it.
 */
val View.yzwidget_drawer_item_txt: TextView get() = findViewById<TextView>(R.id.yzwidget_drawer_item_txt)
val View.yzwidget_drawer_item_badge_normal: BadgeView get() = findViewById<BadgeView>(R.id.yzwidget_drawer_item_badge_normal)
val View.yzwidget_drawer_item_viewSelect: View get() = findViewById<View>(R.id.yzwidget_drawer_item_viewSelect)

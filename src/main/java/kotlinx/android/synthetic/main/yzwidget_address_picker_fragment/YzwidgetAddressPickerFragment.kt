// The view accessors that the retired kotlin-android-extensions plugin generated for yzwidget_address_picker_fragment.
package kotlinx.android.synthetic.main.yzwidget_address_picker_fragment

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import com.youzan.wantui.R
import com.youzan.wantui.widget.addresspicker.AddressPickerView

/**
 * Each getter calls findViewById afresh on every read and caches nothing. view!! throws
 * NullPointerException if a getter is read before onCreateView returns or after the fragment's
 * view is destroyed.
 */
val Fragment.address_picker_close: ImageView get() = view!!.findViewById<ImageView>(R.id.address_picker_close)
val Fragment.address_bg: View get() = view!!.findViewById<View>(R.id.address_bg)
val Fragment.address_picker: AddressPickerView get() = view!!.findViewById<AddressPickerView>(R.id.address_picker)
val Fragment.address_root: LinearLayout get() = view!!.findViewById<LinearLayout>(R.id.address_root)

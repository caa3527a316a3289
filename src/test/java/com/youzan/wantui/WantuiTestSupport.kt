package com.youzan.wantui

import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.youzan.wantui.widget.picker.BasePickData
import com.youzan.wantui.widget.picker.PickerBottomModal
import com.youzan.wantui.widget.picker.PickerOperationListener
import com.youzan.wantui.widget.picker.PickerPageLoadListener
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** A resumed AppCompat host and a way to run what the paused main looper holds. */
fun hostActivity(): AppCompatActivity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

fun idle() = shadowOf(Looper.getMainLooper()).idle()

/** Runs the main looper on for the given seconds, one at a time, so animations and what they post finish. */
fun idleSeconds(seconds: Int) = repeat(seconds) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)) }

/** A host showing one laid-out button, for anchors and guide targets. */
fun hostWithButton(): Pair<AppCompatActivity, Button> {
    val activity = hostActivity()
    val button = Button(activity)
    activity.setContentView(FrameLayout(activity).apply { addView(button, 200, 100) })
    idle()
    return activity to button
}

/** Measures and lays the view out at exactly width x height px. */
fun View.layOut(width: Int, height: Int) {
    measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY))
    layout(0, 0, width, height)
}

/** Lays the list out on a 1000 x 2000 px area and returns the row view at position. */
fun RecyclerView.row(position: Int): View {
    layOut(1000, 2000)
    return findViewHolderForAdapterPosition(position)!!.itemView
}

/**
 * Shows the modal with pages of 2 from [pages], lets its first refresh load and returns its view. A
 * confirmation hands the checked rows to [onConfirm].
 */
fun showPickerModal(activity: AppCompatActivity, modal: PickerBottomModal, pages: PickerPageLoadListener,
                    onConfirm: (List<BasePickData>) -> Unit): View {
    modal.setDataWithPage(2, pages)
        .setPickerListener(object : PickerOperationListener {
            override fun onClickCancel(dialog: DialogFragment) {}
            override fun onClickOk(dialog: DialogFragment, checkedDatas: MutableList<BasePickData>) { onConfirm(checkedDatas) }
        }).show(activity.supportFragmentManager, "picker")
    idleSeconds(3)
    return activity.supportFragmentManager.findFragmentByTag("picker")!!.requireView()
}

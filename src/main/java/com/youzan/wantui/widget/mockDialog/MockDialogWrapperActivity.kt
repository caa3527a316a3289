/*
 * Hosts any Fragment inside an Activity whose layouts make it look like a popup dialog. The
 * companion's start functions pack the fragment's class name, its arguments bundle and the popup
 * type into Intent extras, and the result variants also add a title. onCreate reads these extras
 * back, picks a big or small layout, builds the fragment by reflection and places it in
 * fragment_container. It then plays separate enter animations on the root and on the content
 * frame.
 */
package com.youzan.wantui.widget.mockDialog

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.animation.AnimationUtils
import android.widget.FrameLayout

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

import com.youzan.wantui.R
import com.youzan.wantui.util.showToastMsg
import com.youzan.wantui.widget.MockDialogLayout

/**
 * 用来模拟 MockDialog 弹出效果的 Activity
 */
class MockDialogWrapperActivity : FragmentActivity() {

    companion object {
        const val POPUP_TYPE = "POPUP_TYPE"
        const val FRAGMENT_CLASS_NAME = "FRAGMENT_CLASS_NAME"
        const val FRAGMENT_BUNDLE = "FRAGMENT_BUNDLE"
        const val DIALOG_TYPE_BIG = 1
        const val DIALOG_TYPE_SMALL = 2
        const val DIALOG_TYPE_BIG_GRAY = 3
        const val DIALOG_TYPE_SMALL_GRAY = 4
        const val TITLE = "title"

        /**
         * Launches without expecting a result; an activityFlags value of 0 adds no flags, and
         * popupType defaults to DIALOG_TYPE_BIG.
         */
        fun startFragment(
            context: Context,
            clazz: Class<out Fragment?>,
            bundle: Bundle? = null,
            activityFlags: Int = 0,
            @DialogType popupType: Int = DIALOG_TYPE_BIG
        ) {
            val intent = Intent(context, MockDialogWrapperActivity::class.java)
                .apply {
                    putExtra(FRAGMENT_BUNDLE, bundle)
                    putExtra(FRAGMENT_CLASS_NAME, clazz.name)
                    putExtra(POPUP_TYPE, popupType)
                }
            if (activityFlags != 0) {
                intent.addFlags(activityFlags)
            }
            context.startActivity(intent)
        }

        /**
         * Launches through the fragment, so the result comes back to that fragment's
         * onActivityResult with reqCode.
         */
        fun startFragmentForResult(
            fragment: Fragment,
            clazz: Class<out Fragment>,
            bundle: Bundle?,
            reqCode: Int,
            @DialogType popupBg: Int = DIALOG_TYPE_BIG,
            title: String
        ) {
            val intent = Intent(fragment.context, MockDialogWrapperActivity::class.java).also {
                it.putExtra(FRAGMENT_BUNDLE, bundle)
                it.putExtra(FRAGMENT_CLASS_NAME, clazz.name)
                it.putExtra(POPUP_TYPE, popupBg)
                it.putExtra(TITLE,title)
            }
            fragment.startActivityForResult(intent, reqCode)
        }

        /**
         * Puts the same extras as the fragment variant, but the result is delivered to the given
         * activity.
         */
        fun startFragmentForResult(
            activity: Activity,
            clazz: Class<out Fragment>,
            bundle: Bundle?,
            reqCode: Int,
            @DialogType popupBg: Int = DIALOG_TYPE_BIG,
            title: String
        ) {
            val intent = Intent(activity, MockDialogWrapperActivity::class.java)
            intent.putExtra(FRAGMENT_BUNDLE, bundle)
            intent.putExtra(FRAGMENT_CLASS_NAME, clazz.name)
            intent.putExtra(POPUP_TYPE, popupBg)
            intent.putExtra(TITLE,title)
            activity.startActivityForResult(intent, reqCode)
        }
    }

    /**
     * Both big types share the big layout, while the small types and any unknown value fall back
     * to the small layout, e.g. type 7 gives the small popup.
     */
    fun getLayoutRes(type: Int): Int {
        return when (type) {
            DIALOG_TYPE_BIG,DIALOG_TYPE_BIG_GRAY -> R.layout.yzwidget_activity_wrap_big_popup
            DIALOG_TYPE_SMALL,DIALOG_TYPE_SMALL_GRAY -> R.layout.yzwidget_activity_wrap_small_popup
            else -> R.layout.yzwidget_activity_wrap_small_popup
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing extra defaults to DIALOG_TYPE_BIG, which matches the default of the start
        // functions.
        @DialogType val type = intent.getIntExtra(POPUP_TYPE, DIALOG_TYPE_BIG)
        setContentView(getLayoutRes(type))
        try {
            // The class is loaded by name and built with newInstance, so it needs a public
            // no-argument constructor; an unknown name or a class that is not a Fragment throws
            // and ends up in the catch.
            val fragment =
                classLoader.loadClass(
                    intent.getStringExtra(FRAGMENT_CLASS_NAME)
                ).newInstance() as Fragment
            // The caller's bundle, which may be null, becomes the fragment's arguments.
            fragment.arguments = intent.getBundleExtra(FRAGMENT_BUNDLE)
            intent.getStringExtra(TITLE)

            // The gray types only swap the frame background, since getLayoutRes has already chosen
            // the layout.
            if (type ==  DIALOG_TYPE_BIG_GRAY|| DIALOG_TYPE_SMALL_GRAY ==type) {
                findViewById<FrameLayout>(R.id.fl_view)
                    .setBackgroundResource(R.drawable.yzwidget_popup_gray_bg)
            }
            // Marking the fragment as primary navigation fragment lets its child fragment manager
            // handle back presses first.
            supportFragmentManager.beginTransaction()
                .replace(R.id.fragment_container, fragment)
                .setPrimaryNavigationFragment(fragment)

                .commit()
        } catch (e: Exception) {
            // On any failure, the exception message is shown as a toast when there is one, and the
            // activity is closed.
            e.message?.let {
                this.showToastMsg(it)
            }
            finish()
        }

        startEnterAnima()
    }

    fun startEnterAnima() {
        // The root gets a background enter animation, and the content frame gets a separate one of
        // its own.
        var alpha = AnimationUtils.loadAnimation(this, R.anim.yzwidget_mock_dialog_bg_enter_anim)
        findViewById<MockDialogLayout>(R.id.mock_dialog_activity_root).apply {
            setAnimation(alpha)
        }
        var trans =
            AnimationUtils.loadAnimation(this, R.anim.yzwidget_mock_containt_enter_anim)
        findViewById<FrameLayout>(R.id.fragment_container_patent).apply {

            setAnimation(trans)
        }
    }
}

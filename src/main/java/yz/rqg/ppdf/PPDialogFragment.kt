/*
 * Shows a small popup dialog anchored under a view, with a pointer triangle, and hosts a content
 * Fragment that is rebuilt from its class name. newInstance puts the content class, its arguments
 * and a background colour into the arguments, and showBelow adds the attach point before showing.
 * onCreate builds the content and commits it into the container, and onCreateDialog makes a
 * transparent, undimmed window anchored top-left. onViewCreated tints the drawables and registers
 * a one-shot layout listener, which calls updatePosition once the view widths are known.
 * setFragmentInstanceCallback only takes effect when it is called before onCreate.
 */
package yz.rqg.ppdf

import android.app.Dialog
import android.content.res.Resources
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.RotateDrawable
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.Window
import android.view.WindowManager
import android.widget.FrameLayout

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

class PPDialogFragment : DialogFragment(), ViewTreeObserver.OnGlobalLayoutListener {
    /**
     * Set only when null, so a content instance that already exists on this object is reused
     * instead of being reloaded.
     */
    private var content: Fragment? = null
    /**
     * Receives the content right after its transaction is committed.
     */
    private var fragmentCallback: ((Fragment) -> Unit)? = null
    private var backgroundColor: Int = 0
    /**
     * Both sizes stay 0 until onActivityCreated reads them from dimension resources.
     */
    private var triangleSize: Int = 0
    private var shadowMargin: Int = 0

    /**
     * Top of the visible display frame, subtracted from the window-space attach Y in
     * updatePosition.
     */
    private val windowTop: Int
        get() {
            val r = Rect()
            // Throws if the dialog or its window does not exist yet.
            val window = dialog!!.window!!
            window.decorView.getWindowVisibleDisplayFrame(r)
            return r.top
        }

    // Places the dialog below the attach point, kept on screen, and aligns the triangle with that point
    private fun updatePosition() {
        // Falls back to 0 when showBelow was never called.
        val attachX = arguments?.getInt("PP_ATTACH_X") ?: 0
        val attachY = arguments?.getInt("PP_ATTACH_Y") ?: 0

        // Centres the root view on the attach X, e.g. attachX 500 with width 300 gives left 350.
        val left = attachX - requireView().findViewById<FrameLayout>(R.id.pp_root_view).width / 2
        // E.g. attachY 400, windowTop 60 and triangleSize 20 give top 330.
        val top = attachY - windowTop - triangleSize / 2

        // Clamps to the system screen width, e.g. screen 1080, width 300 and left 900 give x 780.
        val x = if (left < 0) 0
        else if (left + requireView().findViewById<FrameLayout>(R.id.pp_root_view).width > Resources.getSystem().displayMetrics.widthPixels)
            Resources.getSystem().displayMetrics.widthPixels - requireView().findViewById<FrameLayout>(R.id.pp_root_view).width
        else left

        val window = dialog!!.window!!
        val wlp = window.attributes
        wlp.x = x
        wlp.y = top
        window.attributes = wlp

        // Triangle offset inside the root, e.g. attachX 1000, x 780 and triangle width 40 give
        // 200, then it is kept between shadowMargin and rootWidth minus shadowMargin minus
        // triangle width.
        var triangleLeft = (attachX - (x + requireView().findViewById<View>(R.id.pp_triangle).width / 2))
        if (triangleLeft < shadowMargin) {
            triangleLeft = shadowMargin
        } else if (triangleLeft + requireView().findViewById<View>(R.id.pp_triangle).width > requireView().findViewById<FrameLayout>(R.id.pp_root_view).width - shadowMargin) {
            triangleLeft = (requireView().findViewById<FrameLayout>(R.id.pp_root_view).width - shadowMargin) - requireView().findViewById<View>(R.id.pp_triangle).width
        }
        (requireView().findViewById<View>(R.id.pp_triangle).layoutParams as FrameLayout.LayoutParams).leftMargin = triangleLeft
        // Needed so the new left margin takes effect.
        requireView().findViewById<View>(R.id.pp_triangle).requestLayout()
    }

    /**
     * Stops at the first parent that is not a View; any view on the way with null layoutParams
     * would throw.
     */
    protected fun forceWrapContent(v: View?) {
        // Start with the provided view
        var current = v

        // Travel up the tree, setting the width of each view to WRAP_CONTENT
        while (current != null) {
            current.layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
            current = current.parent as? View
        }

        // Request a layout to be re-done
        v?.requestLayout()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        triangleSize = requireContext().resources.getDimensionPixelSize(R.dimen.pp_triangle_size)
        shadowMargin = requireContext().resources.getDimensionPixelSize(R.dimen.pp_shadow_margin)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A null or unknown class name makes loadClass throw, which the catch below handles.
        val contentClazz = arguments?.getString("PP_CONTENT_CLAZZ")
        try {
            if (content == null) {
                @Suppress("UNCHECKED_CAST")
                content = (PPDialogFragment::class.java.classLoader.loadClass(contentClazz) as? Class<Fragment>)?.newInstance()
                content!!.arguments = arguments?.getBundle("PP_CONTENT_ARGS")
            }

            // Throws when arguments are missing, which also ends in the catch.
            backgroundColor = arguments!!.getInt("PP_BACKGROUND_COLOR")

            // commit() is asynchronous, so the content is only attached later, into the inflated
            // container.
            childFragmentManager.beginTransaction().replace(
                R.id.content_container,
                content!!
            ).commit()
            fragmentCallback?.let { it(content!!) }
        } catch (e: Exception) {
            Log.e("PPDialogFragment", "onCreate ", e)
            dismissAllowingStateLoss()
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = Dialog(activity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)

        val window = dialog.window!!
        val wlp = window.attributes
        // With no dim and a transparent background, only the layout's own drawables are visible.
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        wlp.dimAmount = 0f
        // TOP|LEFT makes wlp.x and wlp.y offsets from the top-left, which updatePosition relies
        // on.
        wlp.gravity = Gravity.TOP or Gravity.LEFT

        wlp.width = WindowManager.LayoutParams.WRAP_CONTENT
        wlp.height = WindowManager.LayoutParams.WRAP_CONTENT

        dialog.window!!.attributes = wlp

        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_pp_dialog, container, false)
    }

    /**
     * Runs after the first layout, when widths are known, then removes itself so later layouts do
     * not move the window again.
     */
    override fun onGlobalLayout() {
        updatePosition()
        requireView().findViewById<FrameLayout>(R.id.content_container).viewTreeObserver
            .removeOnGlobalLayoutListener(this)
    }

    override fun onStart() {
        super.onStart()
        // Applies WRAP_CONTENT to the view and its ancestors once the dialog has started.
        view?.let{ forceWrapContent(it) }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<FrameLayout>(R.id.content_container).viewTreeObserver
            .addOnGlobalLayoutListener(this)

        (requireView().findViewById<FrameLayout>(R.id.content_container).background as? GradientDrawable)?.setColor(backgroundColor)
        ((requireView().findViewById<View>(R.id.pp_triangle).background as? LayerDrawable)?.findDrawableByLayerId(R.id.shape_triangle) as? RotateDrawable)?.drawable?.let {
            (it as? GradientDrawable)?.setColor(backgroundColor)
        }
    }

    /**
     * Must be set before onCreate runs, or it is never called.
     */
    fun setFragmentInstanceCallback(body: (Fragment) -> Unit) {
        fragmentCallback = body
    }

    fun showBelow(attachView: View, manager: FragmentManager, tag: String?, offsetX: Int = 0, offsetY: Int = 0) {
        val loc = IntArray(2)
        attachView.getLocationInWindow(loc)
        // Bottom-centre of the anchor, e.g. location (100,200) and size 80x40 give (140,240)
        // before the offsets are added.
        val attachX = loc[0] + attachView.width / 2 + offsetX
        val attachY = loc[1] + attachView.height + offsetY

        // Keeps the arguments from newInstance and adds the attach point to them.
        val bundle = arguments ?: Bundle()
        bundle.putInt("PP_ATTACH_X", attachX)
        bundle.putInt("PP_ATTACH_Y", attachY)
        arguments = bundle

        show(manager, tag)
    }

    companion object {
        /**
         * The class is stored by name so onCreate can instantiate it again; the defaults are an
         * empty bundle and white.
         */
        fun newInstance(contentClazz: Class<out Fragment>, arguments: Bundle = Bundle(), backgroundColor: Int = Color.WHITE): PPDialogFragment {
            val fragment = PPDialogFragment()
            val args = Bundle()
            args.putString("PP_CONTENT_CLAZZ", contentClazz.name)
            args.putBundle("PP_CONTENT_ARGS", arguments)
            args.putInt("PP_BACKGROUND_COLOR", backgroundColor)
            fragment.arguments = args
            return fragment
        }
    }
}

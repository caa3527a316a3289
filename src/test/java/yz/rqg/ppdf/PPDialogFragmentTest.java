/*
 * Shows a PPDialogFragment below an 80x40 anchor placed at margins 100 and 200, using a Content
 * fragment as its body. The test checks that the body is hosted in the content container. It also
 * checks that the dialog window is centred horizontally on the anchor's middle and placed half a
 * triangle above the anchor's bottom edge, with the triangle's centre on the anchor's middle.
 */
package yz.rqg.ppdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PPDialogFragmentTest {

    /**
     * Shows the required title argument; requireArguments throws if none were given. The minimum
     * width gives the dialog root a non-zero width to centre.
     */
    public static class Content extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            TextView text = new TextView(inflater.getContext());
            text.setText(requireArguments().getString("title"));
            text.setMinWidth(160);
            return text;
        }
    }

    @Test
    public void showsTheContentBelowTheAnchorWithTheTriangleOnIt() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        View anchor = new View(activity);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(80, 40);
        params.leftMargin = 100;
        params.topMargin = 200;
        activity.setContentView(anchor, params);
        // The anchor has a position only after layout has run, so its location is read after
        // idling.
        shadowOf(Looper.getMainLooper()).idle();
        int[] location = new int[2];
        anchor.getLocationInWindow(location);

        Bundle args = new Bundle();
        args.putString("title", "Sort by price");
        PPDialogFragment dialog = PPDialogFragment.Companion.newInstance(Content.class, args, 0xFFFF0000);
        dialog.showBelow(anchor, activity.getSupportFragmentManager(), "pp", 0, 0);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(dialog.getDialog().isShowing());
        Fragment content = dialog.getChildFragmentManager().findFragmentById(R.id.content_container);
        assertEquals("Sort by price", ((TextView) content.requireView()).getText().toString());
        View root = dialog.requireView().findViewById(R.id.pp_root_view);
        View triangle = dialog.requireView().findViewById(R.id.pp_triangle);
        // Half of the anchor's 80-pixel width is 40, so this is the anchor's horizontal centre in
        // window coordinates.
        int attachX = location[0] + 40;
        int triangleSize = activity.getResources().getDimensionPixelSize(R.dimen.pp_triangle_size);
        WindowManager.LayoutParams window = dialog.getDialog().getWindow().getAttributes();
        // The window's left edge is half the root width left of the anchor centre. For example, an
        // anchor centre of 140 and a root 200 wide gives x = 40.
        assertEquals(attachX - root.getWidth() / 2, window.x);
        // The anchor's bottom is its top plus 40. The window starts half a triangle above that, so
        // the triangle overlaps the anchor's edge.
        assertEquals(location[1] + 40 - triangleSize / 2, window.y);
        // The triangle's centre, in window terms, falls exactly on the anchor's centre.
        assertEquals(attachX, window.x + triangle.getLeft() + triangle.getWidth() / 2);
    }
}

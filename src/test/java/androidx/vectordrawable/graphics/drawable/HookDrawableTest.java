/*
 * Robolectric tests of HookDrawable recolouring a path by name. One checks that setPathColor
 * changes the named path's fill and that an unknown name neither throws nor touches it. The other
 * checks that a recolour reaches the renderer's fill paint after the drawable has already drawn
 * once. Both read private members by reflection.
 */
package androidx.vectordrawable.graphics.drawable;

import static org.junit.Assert.assertEquals;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.youzan.i18n.shop.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

@RunWith(RobolectricTestRunner.class)
public class HookDrawableTest {

    @Test
    public void recoloursANamedPath() throws Exception {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        HookDrawable drawable = HookDrawable.Companion.create(res, R.drawable.material_ic_clear_black_24dp, null);
        Object path = drawable.getTargetByName("path");
        Method fillColor = path.getClass().getDeclaredMethod("getFillColor");
        fillColor.setAccessible(true);
        // The path starts black, so the red checked below can only come from setPathColor.
        assertEquals(Color.BLACK, fillColor.invoke(path));

        drawable.setPathColor("path", Color.RED);
        // This runs after the red call: if an unknown name reached the same path, blue would
        // replace red and the check below would fail.
        drawable.setPathColor("missing", Color.BLUE);

        assertEquals(Color.RED, fillColor.invoke(path));
    }

    @Test
    public void aRecolourShowsOnTheNextDraw() throws Exception {
        HookDrawable drawable = HookDrawable.Companion.create(
                RuntimeEnvironment.getApplication().getResources(), R.drawable.material_ic_clear_black_24dp, null);
        drawable.setBounds(0, 0, 24, 24);
        Canvas canvas = new Canvas(Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888));
        // A first draw in black comes before the recolour, so the test covers a drawable that has
        // already rendered.
        drawable.draw(canvas);

        drawable.setPathColor("path", Color.RED);
        drawable.draw(canvas);

        // The paint the cached bitmap was last drawn with.
        Field renderer = drawable.getConstantState().getClass().getDeclaredField("mVPathRenderer");
        renderer.setAccessible(true);
        Field fillPaint = renderer.getType().getDeclaredField("mFillPaint");
        fillPaint.setAccessible(true);
        assertEquals(Color.RED, ((Paint) fillPaint.get(renderer.get(drawable.getConstantState()))).getColor());
    }
}

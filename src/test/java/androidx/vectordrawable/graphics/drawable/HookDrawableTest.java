package androidx.vectordrawable.graphics.drawable;

import static org.junit.Assert.assertEquals;

import android.content.res.Resources;
import android.graphics.Color;

import com.youzan.i18n.shop.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
        assertEquals(Color.BLACK, fillColor.invoke(path));

        drawable.setPathColor("path", Color.RED);
        drawable.setPathColor("missing", Color.BLUE);

        assertEquals(Color.RED, fillColor.invoke(path));
    }
}

/*
 * Exercises the permission helper through a Robolectric activity that records each callback it
 * gets. The host activity implements PermissionCallbacks and has a private method annotated
 * @AfterPermissionGranted(7), so the tests can check which entries run for request code 7 and in
 * what order. One test feeds a request and two results by hand. Another shows the rationale dialog
 * fragment and presses each of its buttons. The last builds the app-settings dialog, once with
 * rationale callbacks and once without.
 */
package com.youzan.mobile.zanpermissions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.youzan.i18n.shop.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ZanPermissionsTest {
    private static final String CAMERA = Manifest.permission.CAMERA;

    public static class HostActivity extends AppCompatActivity implements PermissionCallbacks {
        /**
         * Callback names in arrival order; the tests compare the whole list, so an extra or
         * reordered call fails them.
         */
        final List<String> calls = new ArrayList<>();

        /**
         * Private and taking no arguments, yet the test expects it to run right after the granted
         * callback for code 7.
         */
        @AfterPermissionGranted(7)
        private void openCamera() {
            calls.add("openCamera");
        }

        @Override
        public void onPermissionsGranted(int requestCode, List<String> perms) {
            calls.add("granted " + requestCode + " " + perms);
        }

        @Override
        public void onPermissionsDenied(int requestCode, List<String> perms) {
            calls.add("denied " + requestCode + " " + perms);
        }
    }

    private HostActivity activity;

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume, so it has a working
        // fragment manager and can show dialogs.
        activity = Robolectric.buildActivity(HostActivity.class).setup().get();
    }

    @Test
    public void requestsPermissionsAndDispatchesTheResult() {
        // No grant has been made yet, so the check starts out false.
        assertFalse(ZanPermissions.hasPermissions(activity, CAMERA));
        // The cast to Object only affects which overload is chosen. The shadow records the request
        // instead of showing a system prompt.
        ZanPermissions.requestPermissions((Object) activity, 7, CAMERA);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(7, request.requestCode);

        // A denied result comes first; only onPermissionsDenied may run for it, not the annotated
        // method.
        ZanPermissions.onRequestPermissionsResult(7, new String[]{CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED}, activity);
        // The grant is made before the granted result, so the live permission check agrees with
        // the result array.
        shadowOf(activity.getApplication()).grantPermissions(CAMERA);
        assertTrue(ZanPermissions.hasPermissions(activity, CAMERA));
        ZanPermissions.onRequestPermissionsResult(7, new String[]{CAMERA},
                new int[]{PackageManager.PERMISSION_GRANTED}, activity);

        // Expected order for code 7: denied, then granted, then the annotated method.
        assertEquals(List.of("denied 7 [" + CAMERA + "]", "granted 7 [" + CAMERA + "]", "openCamera"), activity.calls);
    }

    @Test
    public void rationaleDialogAsksAgainOrReportsTheDenial() {
        // showNow commits the fragment at once, so the dialog already exists when the next line
        // reads it.
        RationaleDialogFragmentCompat.newInstance(android.R.string.ok, android.R.string.cancel, "The camera scans codes",
                7, new String[]{CAMERA}).showNow(activity.getSupportFragmentManager(), RationaleDialogFragmentCompat.TAG);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("The camera scans codes", shadowOf(dialog).getMessage().toString());
        // The dialog must not be cancelable, so the user can leave it only through one of its
        // buttons.
        assertFalse(shadowOf(dialog).isCancelable());

        // The negative button is expected to report a denial for code 7 to the host activity.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Runs the click work posted to the main looper before the calls are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("denied 7 [" + CAMERA + "]"), activity.calls);

        // A second instance under another tag and with code 8, so the request it makes can be told
        // apart from the first dialog.
        RationaleDialogFragmentCompat.newInstance(android.R.string.ok, android.R.string.cancel, "again",
                8, new String[]{CAMERA}).showNow(activity.getSupportFragmentManager(), "again");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button asks again: the last recorded request now carries code 8.
        assertEquals(8, shadowOf(activity).getLastRequestedPermission().requestCode);
    }

    @Test
    public void settingsDialogOpensTheAppDetailsScreen() {
        List<String> answers = new ArrayList<>();
        // With rationale callbacks set, the positive button should call onRationalePositive and
        // also start the settings screen from this activity.
        new AppSettingsDialog.Builder(activity).setRationaleCallbacks(new RationaleCallbacks() {
            @Override
            public void onRationalePositive() {
                answers.add("positive");
            }

            @Override
            public void onRationaleNegative() {
                answers.add("negative");
            }
        }).build().show();
        // This dialog is the AppCompat AlertDialog type, unlike the framework one used by the
        // rationale fragment, so it is looked up through ShadowDialog.
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.rationale_ask_again),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // The started intent opens the app-details settings page for this package, for a result
        // with the default request code.
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", started.intent.getAction());
        assertEquals("package:com.youzan.i18n.shop", started.intent.getData().toString());
        assertEquals(AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE, started.requestCode);
        assertEquals(List.of("positive"), answers);

        // Without callbacks the dialog goes through the holder activity.
        new AppSettingsDialog.Builder(activity).setRequestCode(5).build().show();
        ShadowActivity.IntentForResult holder = shadowOf(activity).getNextStartedActivityForResult();
        // The started intent targets the holder activity and uses the request code set on the
        // builder.
        assertEquals(AppSettingsDialogHolderActivity.class.getName(), holder.intent.getComponent().getClassName());
        assertEquals(5, holder.requestCode);
        Intent intent = holder.intent;
        // Launching the holder with the recorded intent should show the dialog by itself.
        Robolectric.buildActivity(AppSettingsDialogHolderActivity.class, intent).setup();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}

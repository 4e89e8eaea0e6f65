/*
 * Covers ProductActivity's first and later starts. The start screen's labels follow the language
 * saved under language_key, or the system locale on a first start, which then saves it. The hint
 * image shows only until the first pause and resume. The authorization dialog appears 600 ms after
 * start. Agreeing stores 40 under auth_user and requests location, and a refusal then shows a hint
 * with only an OK button. Disagreeing stores -1, so the dialog is skipped at the next start, but
 * the devices button asks again.
 */
package com.welvivel.fishfinder.hyfg;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.view.View;

import com.welvivel.fishfinder.hyfg.dialog.AuthorizationDialog;
import com.welvivel.fishfinder.hyfg.dialog.ConfirmDialog;
import com.welvivel.fishfinder.hyfg.tools.SharePreference;
import com.welvivel.fishfinder.hyfg.ui.ProductActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

public class StartScreenTest extends AppTest {
    /**
     * assertArrayEquals compares order as well, so the activity must request coarse before fine
     * location.
     */
    private static final String[] LOCATION = {
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};

    @Test
    public void firstStartShowsButtonsAndTheHintOnce() {
        authorize();
        ActivityController<ProductActivity> controller = Robolectric.buildActivity(ProductActivity.class).setup();
        ProductActivity activity = controller.get();
        assertEquals("Fish finding", label(activity, R.id.devices_btn));
        assertEquals("Demo", label(activity, R.id.demo_btn));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.user_hint_img).getVisibility());
        // Pausing and resuming the same activity hides the hint, so the hint appears only on the
        // first resume.
        controller.pause().resume();
        assertEquals(View.GONE, activity.findViewById(R.id.user_hint_img).getVisibility());
    }

    @Test
    @Config(qualifiers = "zh")
    public void firstStartFollowsTheSystemLocale() {
        ProductActivity activity = start();
        assertEquals("探鱼", label(activity, R.id.devices_btn));
        assertEquals("演示", label(activity, R.id.demo_btn));
        assertEquals(1, SharePreference.getOb().getIntConfig("language_key", 0));
    }

    @Test
    public void laterStartKeepsTheSavedLanguage() {
        // Setting frist_lan makes this a later start, so the saved language_key of 1 wins over the
        // default locale.
        SharePreference.getOb().setIntConfig("frist_lan", 1);
        SharePreference.getOb().setIntConfig("language_key", 1);
        assertEquals("探鱼", label(start(), R.id.devices_btn));
    }

    @Test
    public void agreeAsksForLocationAndRefusalShowsTheHint() {
        ProductActivity activity = start();
        // Just after start the authorization dialog has not appeared yet; it needs 600 ms.
        assertFalse(latestDialog() instanceof AuthorizationDialog);
        idle(600);
        Dialog auth = latestDialog();
        assertTrue(auth instanceof AuthorizationDialog && auth.isShowing());
        auth.findViewById(R.id.ok_btn).performClick();
        idle(0);
        assertFalse(auth.isShowing());
        assertEquals(40, SharePreference.getOb().getIntConfig("auth_user", 0));
        assertArrayEquals(LOCATION, shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        // The test answers the permission request itself with request code 0 and both permissions
        // denied.
        activity.onRequestPermissionsResult(0, LOCATION,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        ConfirmDialog hint = (ConfirmDialog) latestDialog();
        assertTrue(hint.isShowing());
        assertEquals(activity.getString(R.string.permisson_hint), text(hint, R.id.tip_txt));
        // The refusal hint hides its cancel button, so OK is the only way to close it.
        assertEquals(View.GONE, hint.findViewById(R.id.cancel_btn).getVisibility());
        hint.findViewById(R.id.ok_btn).performClick();
        assertFalse(hint.isShowing());
    }

    @Test
    public void disagreeSkipsTheNextStartButDevicesAsksAgain() {
        start();
        idle(600);
        Dialog auth = latestDialog();
        auth.findViewById(R.id.cancel_btn).performClick();
        assertEquals(-1, SharePreference.getOb().getIntConfig("auth_user", 0));

        ProductActivity activity = start();
        idle(600);
        // The same dialog is still the latest, so no authorization dialog opened at this start
        // after the refusal.
        assertSame(auth, latestDialog());
        activity.findViewById(R.id.devices_btn).performClick();
        assertTrue(latestDialog() instanceof AuthorizationDialog && latestDialog().isShowing());
        // While the authorization dialog is asking again, the connection progress stays invisible.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.conn_progress).getVisibility());
    }
}

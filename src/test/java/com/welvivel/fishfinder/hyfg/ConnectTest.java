/*
 * Connection tests driven from ProductActivity. Each starts with consent stored and location
 * granted. They check which dialog or activity follows the Devices and Demo buttons when no sonar
 * is chosen, when the chosen sonar connects or fails, when no answer comes, and when the back key
 * is pressed.
 */
package com.welvivel.fishfinder.hyfg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.view.KeyEvent;

import com.welvivel.fishfinder.hyfg.dialog.MasterSettingDialog;
import com.welvivel.fishfinder.hyfg.dialog.NetOpenDialog;
import com.welvivel.fishfinder.hyfg.dialog.NetSettingDialog;
import com.welvivel.fishfinder.hyfg.ui.MainActivity;
import com.welvivel.fishfinder.hyfg.ui.ProductActivity;

import org.junit.Before;
import org.junit.Test;

public class ConnectTest extends AppTest {
    private ProductActivity activity;

    /**
     * JUnit runs AppTest.newProcess first, so the activity starts over fresh singletons.
     */
    @Before
    public void startAuthorized() {
        authorize();
        activity = start();
    }

    /** Chooses a sonar in the settings dialog, closes the dialog and taps Devices. */
    private BluetoothDevice connectChosenSonar() {
        Dialog settings = openBtTab(activity);
        // The only device reported, so it is expected to be row 0 of the list.
        BluetoothDevice device = report("00:11:22:33:44:55", "Joylog-01");
        tapRow(settings, 0);
        settings.findViewById(R.id.close_btn).performClick();
        activity.findViewById(R.id.devices_btn).performClick();
        return device;
    }

    private void assertTimedOutDialog() {
        Dialog dialog = latestDialog();
        assertTrue(dialog instanceof NetOpenDialog && dialog.isShowing());
        // The texts are English because language_key is unset and LanguageMg then applies id 0.
        assertEquals("Connection timed out", text(dialog, R.id.tip_txt));
        assertEquals("Bluetooth setting", text(dialog, R.id.ok_btn));
    }

    @Test
    public void devicesWithNoSonarChosenOpensTheSettings() {
        activity.findViewById(R.id.devices_btn).performClick();
        // Runs posted main-thread work, such as UINotice deliveries, before the check.
        idle(0);
        assertTrue(latestDialog() instanceof MasterSettingDialog && latestDialog().isShowing());
    }

    @Test
    public void devicesOpensTheSonarScreenWhenTheChosenSonarConnects() {
        BluetoothDevice device = connectChosenSonar();
        // Simulates the device accepting the connection; MainActivity is then expected to be
        // started.
        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        idle(0);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void aFailedConnectionOffersTheBluetoothSettings() {
        BluetoothDevice device = connectChosenSonar();
        // An error status with a disconnected state; the test expects the same dialog as when no
        // answer comes.
        shadowOf(device).simulateGattConnectionChange(133, BluetoothProfile.STATE_DISCONNECTED);
        idle(0);
        assertTimedOutDialog();
        // OK on that dialog is expected to open the settings dialog.
        latestDialog().findViewById(R.id.ok_btn).performClick();
        assertTrue(latestDialog() instanceof NetSettingDialog && latestDialog().isShowing());
    }

    @Test
    public void noAnswerTimesOutAndCancelCloses() {
        connectChosenSonar();
        // 9999 ms is one short of FishService's 10000 ms timeout, so no dialog yet; the next 1 ms
        // reaches it.
        idle(9999);
        assertFalse(latestDialog() instanceof NetOpenDialog);
        idle(1);
        assertTimedOutDialog();
        Dialog dialog = latestDialog();
        dialog.findViewById(R.id.cancel_btn).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void demoOpensTheSonarScreen() {
        activity.findViewById(R.id.demo_btn).performClick();
        idle(0);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void backEndsThePendingConnectionAndFinishes() {
        connectChosenSonar();
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
        // Runs past the 10000 ms timeout; since no NetOpenDialog appears, the pending attempt sent
        // no answer.
        idle(10000);
        assertFalse(latestDialog() instanceof NetOpenDialog);
    }
}

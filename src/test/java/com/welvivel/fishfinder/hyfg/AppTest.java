/*
 * Shared Robolectric base for the app tests. Before each test it clears selected singletons. Its
 * helpers advance the main looper and the settings dialog's BTScan threads, start ProductActivity,
 * feed fake Bluetooth scan results and tap list rows.
 */
package com.welvivel.fishfinder.hyfg;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.HandlerThread;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.welvivel.fishfinder.hyfg.dialog.NetSettingDialog;
import com.welvivel.fishfinder.hyfg.net.bt.BtMg;
import com.welvivel.fishfinder.hyfg.tools.LanguageMg;
import com.welvivel.fishfinder.hyfg.tools.SharePreference;
import com.welvivel.fishfinder.hyfg.tools.UINotice;
import com.welvivel.fishfinder.hyfg.ui.ProductActivity;
import com.welvivel.fishfinder.ndk.FishService;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;

/**
 * Each test starts as a new process would: the app's singletons are dropped, so the saved settings
 * are read again.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    @Before
    public void newProcess() throws Exception {
        // SharePreference holds no state of its own and reads its file on each call, so it needs
        // no reset here.
        for (Class<?> c : new Class<?>[]{LanguageMg.class, UINotice.class, BtMg.class, FishService.class}) {
            Field field = c.getDeclaredField("ob");
            field.setAccessible(true);
            // A null receiver works for static fields; the next getOb call builds a fresh
            // instance, so LanguageMg reads language_key again.
            field.set(null, null);
        }
    }

    protected static void idle(long millis) {
        // Advances the paused main looper's clock by millis and runs every task due by then, such
        // as FishService's 10000 ms timeout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Lets the settings dialog's "BTScan" threads handle what is due. */
    protected static void idleScan() {
        // The threads are found by name because the dialog creates them and the test holds no
        // reference to them.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof HandlerThread && thread.getName().equals("BTScan") && thread.isAlive()) {
                shadowOf(((HandlerThread) thread).getLooper()).idle();
            }
        }
        // Then runs on the main thread anything the scan threads posted there.
        idle(0);
    }

    protected static void authorize() {
        // Stored before start, so the activity sees consent already given; both location
        // permissions are granted as well.
        SharePreference.getOb().setIntConfig("auth_user", 40);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    protected static ProductActivity start() {
        // setup takes the activity through create, start and resume, so its views exist.
        return Robolectric.buildActivity(ProductActivity.class).setup().get();
    }

    protected static String label(ProductActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    protected static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Opens the Bluetooth tab of the settings dialog, with the scan running. */
    protected static NetSettingDialog openBtTab(ProductActivity activity) {
        activity.findViewById(R.id.net_setting_btn).performClick();
        NetSettingDialog dialog = (NetSettingDialog) latestDialog();
        dialog.findViewById(R.id.wifi_tag).performClick();
        // The main looper and the scan loopers are advanced in turn, twice, so work each posts to
        // the other runs before the dialog is returned.
        idle(100);
        idleScan();
        idle(5);
        idleScan();
        return dialog;
    }

    /** The Bluetooth host reports a device to the running scan. */
    protected static BluetoothDevice report(String mac, String name) {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
        shadowOf(device).setName(name);
        for (BluetoothAdapter.LeScanCallback callback
                : shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks()) {
            // Each registered LE scan callback gets the device with RSSI -50 and an empty scan
            // record.
            callback.onLeScan(device, -50, new byte[0]);
        }
        idle(0);
        return device;
    }

    /** Taps a row of the dialog's list. */
    protected static void tapRow(Dialog dialog, int position) {
        ListView list = dialog.findViewById(R.id.list_view);
        // getChildAt(position) takes the visible child, so it matches the row only while the list
        // is unscrolled; the position doubles as the id, as NetListAdapter.getItemId returns it.
        list.performItemClick(list.getChildAt(position), position, position);
        idleScan();
    }
}

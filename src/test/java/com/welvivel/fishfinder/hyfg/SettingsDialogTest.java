/*
 * Checks the settings dialog that the start screen's net-setting button opens. Its language tab
 * relabels the dialog and the activity and saves the choice as soon as a row is tapped. Its
 * Bluetooth tab scans in repeated rounds, lists the found sonars, marks the chosen one and
 * connects it over GATT. Each test starts from a fresh authorized ProductActivity. Robolectric
 * shadows supply scan results and connection answers, and idle moves time forward so that posted
 * UI work runs. The rows helper flattens the whole list into one string so that a single
 * assertEquals checks names, hints, marks and order.
 */
package com.welvivel.fishfinder.hyfg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothProfile;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.welvivel.fishfinder.hyfg.adapter.NetListAdapter;
import com.welvivel.fishfinder.hyfg.tools.SharePreference;
import com.welvivel.fishfinder.hyfg.ui.ProductActivity;

import org.junit.Before;
import org.junit.Test;

import java.util.Set;

public class SettingsDialogTest extends AppTest {
    /**
     * Reassigned before every test, so no activity or dialog state is carried from one test to the
     * next.
     */
    private ProductActivity activity;

    @Before
    public void startAuthorized() {
        authorize();
        activity = start();
    }

    /** Each row as "name|hint|marked". */
    private static String rows(Dialog dialog) {
        ListView list = dialog.findViewById(R.id.list_view);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter build a fresh row, so the text and background
            // show the adapter's current data rather than a recycled view.
            View row = list.getAdapter().getView(i, null, list);
            // Every row background must be a ColorDrawable or the cast throws; a row counts as
            // marked only when its color equals NetListAdapter.MARK_COLOR exactly.
            boolean marked = ((ColorDrawable) row.getBackground()).getColor() == NetListAdapter.MARK_COLOR;
            rows.append(((TextView) row.findViewById(R.id.item_name)).getText()).append('|')
                    .append(((TextView) row.findViewById(R.id.item_hint)).getText()).append('|')
                    .append(marked).append(' ');
        }
        // Trimming drops the space after the last row, so two rows read "English||true 中文||false"
        // and an empty list gives an empty string.
        return rows.toString().trim();
    }

    @Test
    public void languageTabSwitchesTheLanguageAtOnce() {
        activity.findViewById(R.id.net_setting_btn).performClick();
        Dialog dialog = latestDialog();
        idle(0);
        // The language rows have no hint, hence the empty middle field, and English starts marked.
        assertEquals("English||true 中文||false", rows(dialog));
        assertEquals("Language : English", text(dialog, R.id.lan_txt));

        // Tapping row 1 changes labels in both the dialog and the activity without restarting it,
        // and stores 1 under language_key.
        tapRow(dialog, 1);
        assertEquals("English||false 中文||true", rows(dialog));
        assertEquals("语言", text(dialog, R.id.lan_tag));
        assertEquals("蓝牙", text(dialog, R.id.wifi_txt));
        assertEquals("探鱼", label(activity, R.id.devices_btn));
        assertEquals(1, SharePreference.getOb().getIntConfig("language_key", 0));
    }

    @Test
    public void bluetoothTabListsSonarsAndConnectsTheTappedOne() {
        Dialog dialog = openBtTab(activity);
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
        report("00:11:22:33:44:01", "Joylog-01");
        BluetoothDevice blu = report("00:11:22:33:44:02", "BLU-7");
        report("00:11:22:33:44:03", "Phone");
        // Three devices are reported but only the first two are listed, in report order; the one
        // named Phone is left out.
        assertEquals("Joylog-01|Paired|false BLU-7|Paired|false", rows(dialog));

        tapRow(dialog, 1);
        // The tap starts a GATT connection, and the shadow then answers with success and
        // connected. The adapter posts that answer to the main looper, so idle(10) must run before
        // the row can show Connect and the mark.
        shadowOf(blu).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        idle(10);
        assertEquals("Joylog-01|Paired|false BLU-7|Connect|true", rows(dialog));

        dialog.findViewById(R.id.close_btn).performClick();
        // An empty list of LE scan callbacks means closing the dialog stopped the running scan.
        assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty());
    }

    @Test
    public void scanningRepeatsAndListsEachSonarOnce() {
        Dialog dialog = openBtTab(activity);
        report("00:11:22:33:44:02", "BLU-7");
        // The adapter scans for 4000 ms, so by now the first round has ended.
        idle(4000);
        assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty());
        // After a further 500 ms and idleScan a new round runs. Reporting the same address again
        // must not add a second row.
        idle(500);
        idleScan();
        report("00:11:22:33:44:02", "BLU-7");
        assertEquals("BLU-7|Paired|false", rows(dialog));
    }

    @Test
    public void aFailedConnectionClearsTheMarkAndTheChosenSonarIsMarkedWhenFoundAgain() {
        Dialog dialog = openBtTab(activity);
        BluetoothDevice blu = report("00:11:22:33:44:02", "BLU-7");
        tapRow(dialog, 0);
        // Any status other than GATT_SUCCESS is reported as a failed connection, which keeps the
        // Connect hint but clears the mark.
        shadowOf(blu).simulateGattConnectionChange(133, BluetoothProfile.STATE_DISCONNECTED);
        idle(10);
        assertEquals("BLU-7|Connect|false", rows(dialog));
        dialog.findViewById(R.id.close_btn).performClick();

        // After reopening the tab, the sonar tapped before is marked again as soon as it is found,
        // although its connection failed.
        dialog = openBtTab(activity);
        report("00:11:22:33:44:02", "BLU-7");
        idle(10);
        assertEquals("BLU-7|Connect|true", rows(dialog));
    }

    @Test
    public void backOnTheLanguageTabTheScanStops() {
        Dialog dialog = openBtTab(activity);
        dialog.findViewById(R.id.lan_tag).performClick();
        // 5000 ms covers more than one 4000 ms round, so an empty callback list shows that no new
        // round started after leaving the tab.
        idle(5000);
        idleScan();
        assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty());
    }

    @Test
    public void closingEndsTheScanThread() throws InterruptedException {
        // Threads alive before the dialog opens are recorded, so the check below looks only at a
        // BTScan thread started by this dialog. If no such thread exists, the test passes without
        // any check.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        openBtTab(activity).findViewById(R.id.close_btn).performClick();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("BTScan") && !before.contains(thread)) {
                thread.join(1000);
                assertFalse(thread.isAlive());
            }
        }
    }
}

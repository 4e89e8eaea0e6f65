/*
 * Shows a two-tab settings dialog whose list holds either language choices or nearby Bluetooth
 * devices, both kept in one shared row list that the adapter draws. Clicks and Bluetooth events
 * come in on the UI thread, while scanning, setup and connecting run as messages on a private
 * BTScan handler thread. Opening the Bluetooth tab posts an init that registers the event receiver
 * and starts a scan, and each finished discovery queues the next scan. Row state changes are
 * followed by a type 7 message through HandlerMg, which calls back into iCall to redraw the list.
 * Dismissing stops the scan loop, quits the thread and detaches the receiver.
 */
package com.welvivel.fishfinder.hyfg.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ivt.bluetooth.ibridge.BluetoothIBridgeAdapter;
import com.ivt.bluetooth.ibridge.BluetoothIBridgeDevice;
import com.welvivel.fishfinder.hyfg.R;
import com.welvivel.fishfinder.hyfg.adapter.NetListAdapter;
import com.welvivel.fishfinder.hyfg.enums.EConnType;
import com.welvivel.fishfinder.hyfg.net.bt.BtMg;
import com.welvivel.fishfinder.hyfg.tools.ContextUtil;
import com.welvivel.fishfinder.hyfg.tools.HandlerMg;
import com.welvivel.fishfinder.hyfg.tools.LanguageMg;
import com.welvivel.fishfinder.hyfg.tools.SharePreference;
import com.welvivel.fishfinder.info.ConfigInfo;
import com.welvivel.fishfinder.info.NetItemInfo;

import java.util.ArrayList;

public class NetSettingDialog extends Dialog {
    private Window window;
    /**
     * Dialog height in pixels, worked out from the screen size in initView and applied in
     * showDialog.
     */
    private int nHeight;
    /**
     * Dialog base width in pixels; showDialog trims a twelfth off it.
     */
    private int nWidth;
    private ListView mListView;
    private View mView;
    private NetListAdapter mListAdapter;
    /**
     * Rows shared with mListAdapter; language rows and device rows both live here, and the list is
     * cleared when the tab changes.
     */
    private ArrayList<NetItemInfo> mList;

    private TextView mLanTag;
    private TextView mLanText;

    private RelativeLayout mBtTag;
    private TextView mBtTxt;
    private ImageButton mCloseBtn;
    private static final String TAG = "NetSettingDialog";

    /**
     * Current tab: 1 is the language list and 2 is the Bluetooth list; the click handlers branch
     * on it.
     */
    private int nViewType;

    /**
     * Message codes for BHandler; START_SCAN, CONN_BT and INIT_BT are each handled on the BTScan
     * thread.
     */
    private static final int START_SCAN = 0;

    private static final int CONN_BT = 1;

    private static final int INIT_BT = 2;

    private static final int SCAN_WIFI = 3;

    /**
     * Bound to the BTScan looper, so work posted here does not run on the UI thread.
     */
    private BHandler mHandler;

    private HandlerThread mHandlerThread;

    public NetSettingDialog(Context context) {
        super(context, R.style.dialog_style);
        initView();
    }

    private void initView() {
        // The thread and its handler are created first, so the click listeners set up below can
        // post to mHandler.
        mHandlerThread = new HandlerThread("BTScan");
        mHandlerThread.start();
        mHandler = new BHandler(mHandlerThread.getLooper());
        mView = LayoutInflater.from(getContext()).inflate(
                R.layout.net_setting_view, null);

        mLanTag = mView.findViewById(R.id.lan_tag);
        mBtTag = mView.findViewById(R.id.wifi_tag);
        mBtTxt = mView.findViewById(R.id.wifi_txt);
        mCloseBtn = mView.findViewById(R.id.close_btn);
        mListView = mView.findViewById(R.id.list_view);
        mLanText = mView.findViewById(R.id.lan_txt);
        mLanTag.setOnClickListener(listener);
        mBtTag.setOnClickListener(listener);
        mCloseBtn.setOnClickListener(listener);

        nHeight = ContextUtil.getHeight();
        nWidth = ContextUtil.getWidth();
        // Landscape example: 1920x1080 gives nWidth 1080 and nHeight 864. Portrait 1080x1920 keeps
        // nWidth 1080 and gives nHeight 960.
        if (nHeight < nWidth) {
            nWidth = nHeight;
            nHeight = nHeight * 4 / 5;
        } else {
            nHeight = nHeight / 2;
        }
        mList = new ArrayList<NetItemInfo>();
        mListAdapter = new NetListAdapter(getContext(), mList, listener);
        mListView.setAdapter(mListAdapter);
        mListView.setOnItemClickListener(itemListener);

        // Saved language index, default 0, so the adapter can mark the chosen language row.
        int languageKey = SharePreference.getOb().getIntConfig(
                "language_key", 0);
        mListAdapter.nLanId = languageKey;

        // The dialog always opens on the language tab, while the connection type is set to
        // Bluetooth.
        nViewType = 1;
        ConfigInfo.eConnType = EConnType.bt;
        updateView(nViewType);
        loadLan();

        super.setContentView(mView);
    }

    AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
            // On the language tab the row position is the language index, and updateView(1)
            // redraws the tab labels in the new language.
            if (nViewType == 1) {
                LanguageMg.getOb().updateResources(position);
                updateView(1);
                mListAdapter.notifyDataSetChanged();
            } else{
                // The Bluetooth connect is sent to the BTScan thread with the row position in
                // arg1.
                mHandler.obtainMessage(CONN_BT, position, 0).sendToTarget();
            }
        }
    };

    /**
     * Dispatches clicks from the close button and the two tab headers; the adapter is given this
     * same listener as well.
     */
    private int nClickIndex = 0;
    View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Log.i("SonarView", "nViewType = " + nViewType);
            if (v.equals(mCloseBtn)) {
                dismiss();
            } else if (v.equals(mLanTag)) {
                if (nViewType == 1) {
                    return;
                }
                // The tab is switched before the handler is cleared, and loadLan then swaps the
                // device rows for language rows.
                nViewType = 1;
                // Drops the Bluetooth tab's queued work, stops its scan and detaches its receiver,
                // so no device reaches the language rows.
                mHandler.removeCallbacksAndMessages(null);
                BtMg.getBT().onClose();
                BtMg.getBT().setIBtReceive(null);
                updateView(1);
                loadLan();
            } else if (v.equals(mBtTag)) {
                if (nViewType == 2) {
                    return;
                }
                // Clearing the list and the view at once hides language rows, while device
                // discovery starts only after the delayed INIT_BT.
                nViewType = 2;
                mList.clear();
                updateView(2);
                // Removing a pending INIT_BT first keeps repeated taps from queuing more than one
                // init.
                mHandler.removeMessages(INIT_BT);
                mHandler.sendEmptyMessageDelayed(INIT_BT, 100);
            }
        }
    };

    /**
     * Runs on the BTScan thread. Every row is reset to paired and not highlighted, then the chosen
     * row is marked as connecting with level 1 and its device is handed to BtMg. A stale position
     * that is out of range throws inside the try, so the exception is printed and nothing changes.
     */
    private void connBt(int position) {
        try {
            NetItemInfo devInfo = mList.get(position);
            Log.d(TAG, "connect bt start ....");
            for (int i = 0; i < mList.size(); i++) {
                mList.get(i).nLevel = 0;
                mList.get(i).nConnState = 12;
                mList.get(i).sConnHint = LanguageMg.getOb().getString(R.string.paired);
            }
            devInfo.nConnState = 2;
            devInfo.sConnHint = LanguageMg
                    .getOb().getString(R.string.connect);
            devInfo.nLevel = 1;

            BtMg.getBT().setConnDev(devInfo.mBTDev);
            HandlerMg.getOb().sendUIMessage(7, 10, iCall);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Bluetooth callbacks for the device tab; it is registered in loadBt and removed on tab switch
     * or dismiss.
     */
    BluetoothIBridgeAdapter.EventReceiver receiver = new BluetoothIBridgeAdapter.EventReceiver() {
        @Override
        public void onBluetoothOff() {

        }

        @Override
        public void onBluetoothOn() {

        }

        @Override
        public void onWriteFailed(BluetoothIBridgeDevice ibt, String data) {

        }

        @Override
        public void onDiscoveryFinished() {
            // Replacing any pending START_SCAN and then rescanning after 500 ms keeps discovery
            // looping while this receiver is attached.
            mHandler.removeMessages(START_SCAN);
            mHandler.sendEmptyMessageDelayed(START_SCAN, 500);
        }

        @Override
        public void onDeviceFound(BluetoothIBridgeDevice mBTDev) {
            addBt(mBTDev);
        }

        @Override
        public void onDeviceBondNone(BluetoothIBridgeDevice ibt) {

        }

        @Override
        public void onDeviceBonding(BluetoothIBridgeDevice ibt) {

        }

        @Override
        public void onDeviceBonded(BluetoothIBridgeDevice ibt) {

        }

        @Override
        public void onDeviceConnected(BluetoothIBridgeDevice mIBt) {
            // The connected device's row gets level 1 and every other row gets 0, matched by MAC;
            // an empty or null address is ignored.
            String sMac = mIBt.getDeviceAddress();
            if (sMac == null || sMac.equals(""))
                return;
            for (int i = 0; i < mList.size(); i++) {
                NetItemInfo devInfo = mList.get(i);
                if (sMac.equals(devInfo.sMac)) {
                    devInfo.nLevel = 1;
                } else {
                    devInfo.nLevel = 0;
                }
            }
            HandlerMg.getOb().sendUIMessage(7, 10, iCall);
        }

        @Override
        public void onDeviceConnectFailed(BluetoothIBridgeDevice mIBt,
                                          String sMsg) {
            // The address is checked only to skip empty reports, because a failure clears the
            // highlight on every row.
            String sMac = mIBt.getDeviceAddress();
            if (sMac == null || sMac.equals(""))
                return;
            for (int i = 0; i < mList.size(); i++) {
                NetItemInfo devInfo = mList.get(i);
                devInfo.nLevel = 0;
            }
            HandlerMg.getOb().sendUIMessage(7, 10, iCall);
        }

        @Override
        public void onDeviceDisconnected(BluetoothIBridgeDevice mIBt,
                                         String sMsg) {

        }

        @Override
        public void onLeServiceDiscovered(BluetoothIBridgeDevice mIBt,
                                          String str) {

        }
    };

    /**
     * Redraws the list when HandlerMg delivers a type 7 message; the object variant ignores its
     * input.
     */
    HandlerMg.IMsgCall iCall = new HandlerMg.IMsgCall() {

        @Override
        public void onCall(int type, Object obj) {
        }

        @Override
        public void onCall(int type) {
            if (type == 7) {
                mListAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Turns on the adapter if it is off, then registers the receiver before onInit and the first
     * scan. This way scan callbacks reach this dialog. The scan starts 5 ms later on the BTScan
     * thread. Runs on the BTScan thread, so the status text is set on the UI thread.
     */
    private void loadBt() {
        BluetoothIBridgeAdapter mAdapter = BtMg.getBT().getIVTBluetoothAdapter();
        if (mAdapter.isEnabled() == false) {
            mAdapter.setEnabled(true);

            mLanText.post(() -> mLanText.setText("Ble disenable"));
        }
        if (BluetoothIBridgeAdapter.bleIsSupported() == false) {
            mLanText.post(() -> mLanText.setText("Ble is't supported "));
        }
        BtMg.getBT().setIBtReceive(receiver);
        BtMg.getBT().onInit();
        // The 5 ms delay sends the first scan through the handler queue rather than calling it
        // directly.
        mHandler.sendEmptyMessageDelayed(START_SCAN, 5);

        // Asks for a redraw so the list, cleared when the tab was opened, shows as empty until
        // devices arrive.
        HandlerMg.getOb().sendUIMessage(7, 10, iCall);
    }

    /**
     * MAC that BtMg reports as current, read again for each added device.
     */
    private String sPairBt = "";

    /**
     * Synchronized so device reports that arrive together cannot interleave the duplicate check
     * and the add. Devices with no name or address, and MACs already listed, are skipped.
     */
    private synchronized void addBt(BluetoothIBridgeDevice mBTDev) {
        if (mBTDev.getDeviceName() == null || mBTDev.getDeviceName().equals(""))
            return;
        if (mBTDev.getDeviceAddress() == null
                || mBTDev.getDeviceAddress().equals(""))
            return;
        for (int i = 0; i < mList.size(); i++) {
            NetItemInfo devInfo = mList.get(i);
            if (devInfo.sMac.equals(mBTDev.getDeviceAddress()))
                return;
        }
        // Only names that contain "Joylog" or "BLU", matched case-sensitively, become rows, but
        // mLanText shows the name of every new device found.
        int nJoylog = mBTDev.getDeviceName().indexOf("Joylog");

        int nBlue = mBTDev.getDeviceName().indexOf("BLU");
        mLanText.setText(mBTDev.getDeviceName());
        if (nJoylog > -1 || nBlue > -1) {
            String sMac = mBTDev.getDeviceAddress();
            NetItemInfo mNetInfo = new NetItemInfo();
            mNetInfo.mBTDev = mBTDev;
            // The row is added before its fields are filled, so it is already in the list that the
            // adapter reads.
            mList.add(mNetInfo);

            mNetInfo.nDisable = 1;
            mNetInfo.nType = 1;
            mNetInfo.sName = mBTDev.getDeviceName();
            mNetInfo.sMac = mBTDev.getDeviceAddress();


            mNetInfo.nConnState = 12;

            Context context = ContextUtil.getContext();
            String sConnHint = context.getString(R.string.unpaired);
            // Because nConnState was just set to 12, this chain yields the paired text.
            if (mNetInfo.nConnState == 10) {
                sConnHint = context.getString(R.string.unpaired);
            } else if (mNetInfo.nConnState == 11) {
                sConnHint = context.getString(R.string.paireing);
            } else if (mNetInfo.nConnState == 12) {
                sConnHint = context.getString(R.string.paired);
            }
            mNetInfo.sConnHint = sConnHint;

            sPairBt = BtMg.getBT().getCurrentMac();

            // A device whose MAC matches BtMg's current MAC is set as the connection target and
            // marked connecting, with every other row's highlight cleared.
            if (sMac.equals(sPairBt)) {
                for (int i = 0; i < mList.size(); i++) {
                    NetItemInfo devInfo = mList.get(i);
                    devInfo.nLevel = 0;
                }
                BtMg.getBT().setConnDev(mNetInfo.mBTDev);
                mNetInfo.sConnHint = LanguageMg.getOb().getString(R.string.connect);
                mNetInfo.nConnState = 2;
                mNetInfo.nLevel = 1;
            }
            HandlerMg.getOb().sendUIMessage(7, 10, iCall);
        }
    }

    /**
     * Builds one row per language option, with type 0 and the language name in SSID. When the
     * options are null the current rows stay as they are.
     */
    private void loadLan() {
        ArrayList<String> lanList = LanguageMg.getOb().getLanguageOptions();
        if (lanList != null) {
            mList.clear();
            for (int i = 0; i < lanList.size(); i++) {
                NetItemInfo info = new NetItemInfo();
                info.nType = 0;
                info.SSID = lanList.get(i);
                mList.add(info);
            }
            mListAdapter.notifyDataSetChanged();
            Log.i(TAG, "loadWifi size = " + mList.size());
        }
    }

    private void updateView(int nType) {
        String sLan = LanguageMg.getOb().getResources()
                .getString(R.string.switcher_language);
        mLanTag.setBackgroundResource(R.drawable.sonar_setting_btn_null);
        mLanTag.setTextColor(Color.BLACK);
        mLanTag.setText(sLan);

        mBtTag.setBackgroundResource(R.drawable.sonar_setting_btn_null);
        mBtTxt.setTextColor(Color.BLACK);
        mBtTxt.setText(LanguageMg.getOb().getResources()
                .getString(R.string.bt));

        if (nType == 1) {
            mLanTag.setBackgroundResource(R.drawable.sonar_setting_btn);
            mLanTag.setTextColor(Color.argb(0xFF, 0x0D, 0xAD, 0xDE));
            // The saved index picks both the language shown in the status text and the adapter's
            // marked row, so it must be within the options list.
            int nIndex = SharePreference.getOb().getIntConfig("language_key", 0);
            String sLanguage = LanguageMg.getOb().getLanguageOptions().get(nIndex);
            String sSet = sLan + " : " + sLanguage;
            mLanText.setText(sSet);
            mListAdapter.nLanId = nIndex;
        } else if (nType == 2) {
            mBtTag.setBackgroundResource(R.drawable.sonar_setting_btn);
            mBtTxt.setTextColor(Color.argb(0xFF, 0x0D, 0xAD, 0xDE));
            mLanText.setText("");
        }
    }

    public void showDialog() {
        window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        // With nWidth 1080 this sets width 990; height is nHeight as computed in initView.
        lp.width = nWidth - nWidth / 12;
        lp.height = nHeight;
        window.setAttributes(lp);
        show();
    }

    public void closeDialog() {
        dismiss();
    }

    /**
     * After the dialog closes, queued scans are cancelled, the BTScan thread quits and drops any
     * queued init or connect, BtMg is closed and the receiver detached, so later Bluetooth events
     * no longer touch this list.
     */
    @Override
    public void dismiss() {
        super.dismiss();

        Log.i(TAG, "net setting dialog dismiss ...");
        mHandler.removeMessages(START_SCAN);
        mHandler.removeMessages(SCAN_WIFI);
        mHandlerThread.quit();
        BtMg.getBT().onClose();
        BtMg.getBT().setIBtReceive(null);
    }

    /**
     * Runs scan, connect and init requests on the BTScan looper, one message at a time in queue
     * order.
     */
    class BHandler extends Handler{
        public BHandler(Looper looper){
            super(looper);
        }

        @Override
        public void handleMessage(Message message){
            super.handleMessage(message);
            switch (message.what){
                case START_SCAN: {
                    Log.i(TAG, "BT startDiscovery ......");
                    BtMg.getBT().bleScan();
                    break;
                }
                case CONN_BT: {
                    connBt(message.arg1);
                    break;
                }
                case INIT_BT: {
                    loadBt();
                    break;
                }
            }
        }
    }
}

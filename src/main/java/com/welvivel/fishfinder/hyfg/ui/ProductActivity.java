/*
 * The start screen sets up the language on first launch, wires three buttons and starts a
 * Bluetooth or demo connection through FishService. It turns the connection result codes that
 * UINotice delivers under "conn_dev" into either MainActivity or a dialog. The conn_state flag
 * stops a second device connection while one is pending: connDev sets it, and every notice and
 * every onResume clears it. A connection is gated by isShowAuth, and location permissions are
 * asked only after that gate passes. Notice listeners are registered in onResume and removed in
 * goMainActivity and onDestroy.
 */
package com.welvivel.fishfinder.hyfg.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.welvivel.fishfinder.hyfg.R;
import com.welvivel.fishfinder.hyfg.dialog.AuthorizationDialog;
import com.welvivel.fishfinder.hyfg.dialog.ConfirmDialog;
import com.welvivel.fishfinder.hyfg.dialog.MasterSettingDialog;
import com.welvivel.fishfinder.hyfg.dialog.NetOpenDialog;
import com.welvivel.fishfinder.hyfg.dialog.NetSettingDialog;
import com.welvivel.fishfinder.hyfg.enums.EConnState;
import com.welvivel.fishfinder.hyfg.enums.EConnType;
import com.welvivel.fishfinder.hyfg.net.wifi.WifiMg;
import com.welvivel.fishfinder.hyfg.tools.ContextUtil;
import com.welvivel.fishfinder.hyfg.tools.HandlerMg;
import com.welvivel.fishfinder.hyfg.tools.LanguageMg;
import com.welvivel.fishfinder.hyfg.tools.SharePreference;
import com.welvivel.fishfinder.hyfg.tools.UINotice;
import com.welvivel.fishfinder.hyfg.view.WelvivelProgressView;
import com.welvivel.fishfinder.info.ConfigInfo;
import com.welvivel.fishfinder.ndk.FishService;

import java.util.List;
import java.util.Locale;

public class ProductActivity extends Activity {
    private final static String TAG = "ProductActivity";

    private Button mDevicesBtn;
    private static final int APP_VERSION = 40; //版本号

    private Button mDemoBtn;
    private WelvivelProgressView mProgressView;
    private Button     mNetSettingBtn;
    private ImageView mUserHintImg;
    private NetOpenDialog mConfirmDialog;
    private NetSettingDialog mNetSettingDialog;
    private MasterSettingDialog mDialog;
    private ConfirmDialog mFDDevIdDialog;
    private ConfirmDialog mPermissionDialog;
    private AuthorizationDialog mAuthorizationDialog;
    /**
     * checkPermission needs every entry granted, and requestPermission asks for both entries in a
     * single request.
     */
    private static final String[] NEEDED_PERMISSIONS = new String[]{
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION
    };
    /**
     * onRequestPermissionsResult compares against this code, so results from any other request are
     * ignored.
     */
    private static final int PERMISSION_REQUEST_CODE = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A "frist_lan" value of 0 means no language has been applied yet. The locale's language
        // code is mapped to an id and applied once, then the flag is set to 1 so later launches
        // keep whatever LanguageMg holds.
        if(SharePreference.getOb().getIntConfig("frist_lan",0) == 0) {
            Locale locale = Locale.getDefault();
            String lan = locale.getLanguage();
            int id = LanguageMg.getOb().localeToId(lan);

            LanguageMg.getOb().updateResources(id);
            SharePreference.getOb().setIntConfig("frist_lan", 1);
        }
        this.setContentView(R.layout.product);
        super.onCreate(savedInstanceState);

        this.mDevicesBtn   = this.findViewById(R.id.devices_btn);
        this.mDemoBtn      = this.findViewById(R.id.demo_btn);

        this.mProgressView    = this.findViewById(R.id.conn_progress);
        this.mNetSettingBtn  = this.findViewById(R.id.net_setting_btn);
        this.mUserHintImg = this.findViewById(R.id.user_hint_img);

        this.mNetSettingBtn.setOnClickListener(listener);
        this.mDemoBtn.setOnClickListener(listener);
        this.mDevicesBtn.setOnClickListener(listener);
        // The global connection state is reset each time this screen is created, before any
        // connection starts.
        ConfigInfo.eConnState =  EConnState.disconnect;
        int auth = SharePreference.getOb().getIntConfig("auth_user",0);
        // Every stored value except -1 posts message 26, including the default 0. The handler then
        // runs isShowAuth(true), which shows a dialog only when the value differs from
        // versionCode.
        if(auth != -1) {
            // 26: show the authorization dialog
            HandlerMg.getOb().sendUIMessage(26, 600,call);
        }
    }
    /**
     * Returns false at the first permission that is not granted, so it is true only when all are
     * granted.
     */
    private boolean checkPermission() {
        for (String permission : NEEDED_PERMISSIONS) {
            if (ActivityCompat.checkSelfPermission(this, permission)
                    != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
    private void requestPermission() {
        ActivityCompat.requestPermissions(this, NEEDED_PERMISSIONS, PERMISSION_REQUEST_CODE);
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_REQUEST_CODE) {
            boolean permit = true;
            // An empty grantResults leaves permit true, so no permission dialog appears in that
            // case.
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    permit = false;
                    break;
                }
            }
            if (!permit) {
                showPermissionDialog();
            }
        }
    }
    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        UINotice.getOb().onRegister("conn_dev", iNotice);
        UINotice.getOb().onRegister("user_pro",iNotice);
        LanguageMg.getOb().setILanCall(iLanguageCall);
        // Clearing the flag here lets the buttons start a connection again after returning from
        // another screen.
        conn_state = false;
        // Must be set here: showNetSettingDialog and message 23 take the current activity from
        // ContextUtil.
        ContextUtil.setCurrentActivity(this);
        this.mProgressView.setVisibility(View.INVISIBLE);
        // Texts are read from LanguageMg's Resources rather than the activity's own, so a language
        // picked in the app is applied again on every resume.
        Resources res =  LanguageMg.getOb().getResources();
        this.mDevicesBtn.setText(res.getString(R.string.fish_finding));
        this.mDemoBtn.setText(res.getString(R.string.fish_demo));
        // "show_user_hint" defaults to 1 and is written to 0 right away, so the hint image appears
        // on the first resume only.
        int flag = SharePreference.getOb().getIntConfig("show_user_hint",1);
        if(flag == 1) {
            mUserHintImg.setVisibility(View.VISIBLE);
            SharePreference.getOb().setIntConfig("show_user_hint", 0);
        }else{
            mUserHintImg.setVisibility(View.GONE);
        }
        // No dialog is shown from here, but when authorization already matches, this call is where
        // a missing location permission is first requested.
        isShowAuth(false);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // onResume registered these; a finished screen must not get later notices.
        UINotice.getOb().unRegister("conn_dev");
        UINotice.getOb().unRegister("user_pro");
        LanguageMg.getOb().setILanCall(null);
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back or Home stops FishService, sets autoConn to true and finishes this screen, and the
        // key event is still passed on to super.
        if( keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME){
            FishService.getOb().exit();
            ConfigInfo.autoConn = true;
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
    /**
     * Called when the app language changes; it re-reads both button texts. onResume registers it
     * and onDestroy clears it.
     */
    LanguageMg.ILanguageCall iLanguageCall = new LanguageMg.ILanguageCall() {
        @Override
        public void onLanguage(int id) {
            Resources res =  LanguageMg.getOb().getResources();
            mDevicesBtn.setText(res.getString(R.string.fish_finding));
            mDemoBtn.setText(res.getString(R.string.fish_demo));
        }
    };
    /**
     * True from connDev until the next UINotice arrives or the next onResume; while true, the
     * device and demo buttons do nothing.
     */
    private boolean conn_state = false;
    HandlerMg.IMsgCall call = new HandlerMg.IMsgCall() {
        @Override
        public void onCall(int what) {
            if(what == 22){

            }else if(what == 23){
                Activity activity = ContextUtil.getCurrentActivity();
                activity.startActivity( new Intent(Settings.ACTION_WIFI_SETTINGS));
            }else if(what == 26 && !isFinishing()){
                isShowAuth(true);
            }
        }
        @Override
        public void onCall(int what, Object val) {

        }
    };
    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v.equals(mDevicesBtn)){
                connDev();
            }else if(v.equals(mDemoBtn)){
                // A pending device connection blocks the demo. The demo path itself never sets
                // conn_state; it loads demo data, records the demo type, then connects.
                if(conn_state){
                    return;
                }
                mProgressView.setVisibility(View.VISIBLE);
                FishService.getOb().setDemoData();
                ConfigInfo.eConnType = EConnType.demo;
                FishService.getOb().onConnect(EConnType.demo);
            }else if(v.equals(mNetSettingBtn)){
                showNetSettingDialog(0);
            }
        }
    };
    UINotice.IUINotice iNotice = new UINotice.IUINotice() {
        @Override
        public void onNotice(String key, int code)
        {
            Log.i("Sonar", "sonar rc="+code);
            // Each notice clears conn_state first, so any result, success or failure, re-enables
            // the buttons.
            conn_state = false;
            if(key.equals("conn_dev")){
                // For "conn_dev", codes -1, -2 and 2 open the connection-timeout dialog, 0 opens
                // MasterSettingDialog and 1 means connected. Other codes only clear conn_state.
                if(code == -1){
                    openNetDialog();
                }else if(code == 0){
                    // While a MasterSettingDialog is already showing, a repeated code 0 returns
                    // early, and the progress view is left as it was.
                    if(mDialog!=null && mDialog.isShowing()){
                        return;
                    }
                    mDialog = new MasterSettingDialog(ProductActivity.this,0);
                    mDialog.setCanceledOnTouchOutside(false);
                    mDialog.showDialog();
                    mProgressView.setVisibility(View.INVISIBLE);
                }else if(code == 1){
                    // connDev always sets the type to bt, so the SSID is stored only when the type
                    // was set to wifi_UDP elsewhere. Example: code 1 with type wifi_UDP saves the
                    // current SSID under "default_wifi" and then opens MainActivity.
                    if(ConfigInfo.eConnType == EConnType.wifi_UDP){
                        String name = WifiMg.getOb().getConnectWifiSsid();
                        SharePreference.getOb().setStringConfig("default_wifi",name);
                    }
                    goMainActivity();
                }else if(code == -2 || code == 2){
                   openNetDialog();
                }

            }else if(key.equals("user_pro")){
                requestPermission();
            }

        }
        @Override
        public void onNotice(String key, long id, double lat,String name) {

        }
        @Override
        public void onNotice(String key, Object rValue) {

        }
    };
    ConfirmDialog.IConfirmDialog fdConfirmDialog = new ConfirmDialog.IConfirmDialog() {
        @Override
        public void onConfirm() {
            // Confirming only stops FishService, and cancelling does nothing.
            FishService.getOb().exit();
        }
        @Override
        public void onCancel() {}
    };
    private void connDev(){
        // The checks run in order: a pending connection, then authorization. Only when both pass
        // are conn_state and autoConn changed and the Bluetooth connection started. The outcome
        // comes back through iNotice.
        if(conn_state){
            Log.e(TAG, "connDev conn_state==true ...");
            return;
        }
        if(isShowAuth(true)){
            return ;
        }
        conn_state = true;
        ConfigInfo.autoConn = false;
        mProgressView.setVisibility(View.VISIBLE);
        ConfigInfo.eConnType = EConnType.bt;
        FishService.getOb().onConnect(ConfigInfo.eConnType);
    }
    private void gotoWiFiSetting(){
        Activity activity = ContextUtil.getCurrentActivity();
        activity.startActivity( new Intent(Settings.ACTION_WIFI_SETTINGS));
    }

    private void goMainActivity(){
        Log.i(TAG, "sonar goMainActivity...");
        // Unregistering first keeps this screen from reacting to connection notices while
        // MainActivity runs. This activity is not finished, so its onResume registers them again
        // when the user comes back.
        UINotice.getOb().unRegister("conn_dev");
        UINotice.getOb().unRegister("user_pro");
        ConfigInfo.eConnState =  EConnState.connect;
        Intent intent = new Intent();
        intent.setClass(ProductActivity.this, MainActivity.class);
        startActivity(intent);
    }
    private void openNetDialog(){
        // Only one timeout dialog is kept; a second failure while it is showing is ignored.
        if(this.mConfirmDialog!=null && this.mConfirmDialog.isShowing()){
            return;
        }
        this.mProgressView.setVisibility(View.GONE);
        this.mConfirmDialog = new NetOpenDialog(this);
        String tip = LanguageMg.getOb().getString(R.string.conn_out_time);
        this.mConfirmDialog.setCanceledOnTouchOutside(false);
        // The OK label is built by joining the "bt" and "setting" strings in the current language.
        this.mConfirmDialog.setOkText(LanguageMg.getOb().getString(R.string.bt)+LanguageMg.getOb().getString(R.string.setting));
        this.mConfirmDialog.setCancelText(LanguageMg.getOb().getString(R.string.cancel));
        this.mConfirmDialog.showDialog(tip,iConfirmDialog);
    }
    private void showPermissionDialog() {
        // Only one permission dialog is kept. It has no cancel button and no listener, and is
        // sized to the screen width minus 150 and a quarter of the screen height.
        if(this.mPermissionDialog!=null && this.mPermissionDialog.isShowing()){
            return;
        }
        this.mPermissionDialog = new ConfirmDialog(this);
        this.mPermissionDialog.hideCancel();
        String tip = LanguageMg.getOb().getString(R.string.permisson_hint);
        this.mPermissionDialog.showDialog(tip, null,ContextUtil.getWidth()-150,ContextUtil.getHeight()/4);
    }
    /**
     * Every choice in the timeout dialog stops FishService first. Confirm then opens the network
     * settings dialog, and cancel dismisses the dialog.
     */
    NetOpenDialog.IConfirmDialog iConfirmDialog = new NetOpenDialog.IConfirmDialog(){
        @Override
        public void onConfirm() {
            FishService.getOb().exit();
            showNetSettingDialog(0);
        }

        @Override
        public void onCancel() {
            FishService.getOb().exit();
            mConfirmDialog.dismiss();
        }

        @Override
        public void onClose() {
            FishService.getOb().exit();
        }
    };

    private void showNetSettingDialog(int type){
        // Calling this while the dialog is showing closes it instead of opening another, so the
        // settings button toggles it.
        if(this.mNetSettingDialog!=null && this.mNetSettingDialog.isShowing()){
            this.mNetSettingDialog.cancel();
            return;
        }
        // The dialog is built on ContextUtil's current activity, which onResume sets to this
        // screen.
        this.mNetSettingDialog = new NetSettingDialog(ContextUtil.getCurrentActivity());
        this.mNetSettingDialog.showDialog();

    }
    /**
     * Returns true while the stored "auth_user" value differs from the installed versionCode, and
     * shows the authorization dialog only when showDialog is true. If the package lookup fails,
     * version stays 0, which equals the default of an unset "auth_user". Location permissions are
     * requested only once the values match, so no permission prompt appears before authorization.
     */
    private boolean isShowAuth(boolean showDialog){
        PackageManager manager = getPackageManager();
        int version  =0;
        try {
            PackageInfo packageInfo = manager.getPackageInfo(getPackageName(), 0);
            version = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        int auth =  SharePreference.getOb().getIntConfig("auth_user",0);
        if(auth!=version){
            if(showDialog){
                showAuthDialog();
            }
            return true;
        }
        if (!checkPermission()) {
            requestPermission();
        }
        return false;
    }
    private void showAuthDialog(){
        // Only one authorization dialog is kept. It cannot be closed by touching outside it, so
        // the user has to act on it.
        if(this.mAuthorizationDialog!=null && this.mAuthorizationDialog.isShowing()){
            return;
        }
        this.mAuthorizationDialog = new AuthorizationDialog(this);
        this.mAuthorizationDialog.showDialog();
        this.mAuthorizationDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Returns true only when the saved "default_wifi" SSID is non-empty and matches the SSID of a
     * scan result from WifiMg. Entries with a null or empty SSID are skipped. Example: with "A"
     * saved and a list of "" and "A", the first entry is skipped and the second matches, so the
     * result is true.
     */
    private boolean loadWifi(){
        String ssid = SharePreference.getOb().getStringConfig("default_wifi", "");
        if (ssid != null && !ssid.equals("")) {
            List<ScanResult> list = WifiMg.getOb().getWifiList();
            if (list != null) {
                for (int i = 0; i < list.size(); i++) {
                    ScanResult ap = list.get(i);
                    if (ap.SSID != null && !ap.SSID.equals("")) {
                        Log.i("Sonar", "Sonar ssid:" + ap.SSID + "," + ssid + ";");
                        if (ap.SSID.equals(ssid)) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }
}

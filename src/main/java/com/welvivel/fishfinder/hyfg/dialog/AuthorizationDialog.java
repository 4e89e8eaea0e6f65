/*
 * Turns the ConfirmDialog into a consent prompt whose two buttons record the user's choice under
 * auth_user.
 */
package com.welvivel.fishfinder.hyfg.dialog;

import android.content.Context;
import android.content.pm.PackageManager;

import com.welvivel.fishfinder.hyfg.R;
import com.welvivel.fishfinder.hyfg.tools.LanguageMg;
import com.welvivel.fishfinder.hyfg.tools.SharePreference;
import com.welvivel.fishfinder.hyfg.tools.UINotice;

/**
 * The user agreement. Agree stores the app's versionCode in "auth_user" and sends the UINotice
 * "user_pro"; Disagree stores -1.
 */
public class AuthorizationDialog extends ConfirmDialog {
    public AuthorizationDialog(Context context) {
        super(context);
        setOkText(LanguageMg.getOb().getString(R.string.agree));
        setCancelText(LanguageMg.getOb().getString(R.string.disagree));
    }

    public void showDialog() {
        // Passes the inner callback, so the outcome reaches the rest of the app only through the
        // stored setting and the notice.
        showDialog(LanguageMg.getOb().getString(R.string.auth_tip), iConfirmDialog);
    }

    IConfirmDialog iConfirmDialog = new IConfirmDialog() {
        @Override
        public void onConfirm() {
            // Stays 0 when the package lookup fails, so 0 is stored in that case rather than the
            // versionCode.
            int version = 0;
            try {
                version = getContext().getPackageManager()
                        .getPackageInfo(getContext().getPackageName(), 0).versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            SharePreference.getOb().setIntConfig("auth_user", version);
            // Posted to the main thread, where only a listener registered under user_pro receives
            // code 0.
            UINotice.getOb().sendNotice("user_pro", 0);
        }

        @Override
        public void onCancel() {
            SharePreference.getOb().setIntConfig("auth_user", -1);
        }
    };
}

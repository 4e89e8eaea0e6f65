package com.welvivel.fishfinder.hyfg.dialog;

import android.content.Context;

/**
 * The settings dialog, under the name the connect path opens it by.
 */
public class MasterSettingDialog extends NetSettingDialog {
    public MasterSettingDialog(Context context, int type) {
        super(context);
    }
}

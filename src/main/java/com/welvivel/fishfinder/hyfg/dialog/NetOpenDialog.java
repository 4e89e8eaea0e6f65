package com.welvivel.fishfinder.hyfg.dialog;

import android.content.Context;
import android.content.DialogInterface;

/**
 * The connection dialog: a ConfirmDialog whose callback also hears onClose when the dialog is
 * closed without a button (the back key).
 */
public class NetOpenDialog extends ConfirmDialog {
    public interface IConfirmDialog extends ConfirmDialog.IConfirmDialog {
        void onClose();
    }

    public NetOpenDialog(Context context) {
        super(context);
    }

    public void showDialog(String tip, final IConfirmDialog call) {
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                call.onClose();
            }
        });
        super.showDialog(tip, call);
    }
}

/*
 * Builds and shows a yes/no AlertDialog from a title, a message and a yes listener, with optional
 * overrides for the button labels, the no listener and cancelability. The setters only change
 * fields. The AlertDialog is created from those fields in buildDialog(), which
 * showBmcStyledDialog() calls each time, so all settings must be made before showing.
 */
package com.zaldetra.myit.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.zaldetra.myit.R;

public class ConformationDialogBuilder{

    private Context ctx;

    private String title;
    private String message;

    private String yesText;
    private String noText;

    private boolean isCancelable;

    private DialogInterface.OnClickListener noListener;
    private DialogInterface.OnClickListener yesListener;

    private AlertDialog dialog;



    private ConformationDialogBuilder(Context ctx) {
        this.ctx = ctx;

        // The default no action just cancels the dialog; setNoClickListener replaces it.
        noListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialogInterface, final int i) {
                dialogInterface.cancel();
            }
        };

        yesText = ctx.getString(R.string.yes);
        noText = ctx.getString(R.string.no);

        // Not cancelable by default, so the user must choose one of the two buttons.
        isCancelable = false;
    }

    public ConformationDialogBuilder(Context ctx, DialogInterface.OnClickListener yesListener, String title, String message) {
        this(ctx);
        this.yesListener = yesListener;
        this.title = title;
        this.message = message;
    }


    public ConformationDialogBuilder(Context ctx, DialogInterface.OnClickListener yesListener, int titleStrId, int messageStrId) {
        this(ctx);
        this.yesListener = yesListener;
        this.title = ctx.getString(titleStrId);
        this.message = ctx.getString(messageStrId);
    }

    /**
     * A null argument leaves that label unchanged: the yes/no strings from resources, or a label
     * set earlier.
     */
    public void setYesNoText(String yesText, String noText) {
        if (yesText != null)
            this.yesText = yesText;
        if (noText != null)
            this.noText = noText;
    }


    public void setNoClickListener(DialogInterface.OnClickListener noListener) {
        this.noListener = noListener;
    }

    public void setCancelable(boolean cancelable) {
        isCancelable = cancelable;
    }

    public ConformationDialogBuilder buildDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setCancelable(isCancelable);
        builder.setPositiveButton(yesText, yesListener);
        builder.setNegativeButton(noText, noListener);
        dialog = builder.create();
        return this;
    }

    private AlertDialog getDialog() {
        return dialog;
    }

    /**
     * Creates a fresh AlertDialog on every call, replacing the one held in dialog, then styles it
     * after show().
     */
    public void showBmcStyledDialog(){
        buildDialog();
        dialog.show();
        StyleUtils.applyBmcStyle(dialog);
    }
}

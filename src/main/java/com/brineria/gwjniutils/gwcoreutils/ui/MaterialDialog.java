/*
 * Wraps a platform AlertDialog in chainable setters for a title, a message, two buttons and a
 * dismiss listener. The button listeners are held aside and attached to the button views after
 * show(). They replace the dialog's own click handling, so a press leaves the dialog open until
 * the listener closes it.
 */
package com.brineria.gwjniutils.gwcoreutils.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * A confirm dialog on android.app.AlertDialog. Its buttons run their listeners and do not dismiss
 * the dialog by themselves: the listener calls dismiss().
 */
public class MaterialDialog {

    private final AlertDialog dialog;
    private View.OnClickListener positiveListener;
    private View.OnClickListener negativeListener;

    public MaterialDialog(Context context) {
        // create() builds the dialog without showing it, so the setters act on it before show().
        dialog = new AlertDialog.Builder(context).create();
    }

    public MaterialDialog setTitle(CharSequence title) {
        dialog.setTitle(title);
        return this;
    }

    public MaterialDialog setMessage(CharSequence message) {
        dialog.setMessage(message);
        return this;
    }

    public MaterialDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public MaterialDialog setPositiveButton(CharSequence text, View.OnClickListener listener) {
        // The null listener still creates the button; the cast picks the setButton overload that
        // takes a DialogInterface listener.
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, text, (DialogInterface.OnClickListener) null);
        // Stored rather than attached, because the button view exists only after show().
        positiveListener = listener;
        return this;
    }

    public MaterialDialog setNegativeButton(CharSequence text, View.OnClickListener listener) {
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, text, (DialogInterface.OnClickListener) null);
        negativeListener = listener;
        return this;
    }

    public MaterialDialog setOnDismissListener(DialogInterface.OnDismissListener listener) {
        dialog.setOnDismissListener(listener);
        return this;
    }

    public void show() {
        dialog.show();
        // The buttons exist once shown; their own listeners replace the dialog's, which dismiss.
        if (positiveListener != null) {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(positiveListener);
        }
        if (negativeListener != null) {
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(negativeListener);
        }
    }

    public void dismiss() {
        dialog.dismiss();
    }
}

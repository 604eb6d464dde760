/*
 * A blocking progress dialog built in code, with a spinner beside a localized loading text and no
 * layout resource. Callers show it before work and close it afterwards.
 */
package com.allemex.cygg.utils.widget.loading;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.allemex.cygg.mod.common.ResourceUtil;

public class LoadingDialog {
    private final Dialog dialog;
    private final TextView textView;

    public LoadingDialog(Context context) {
        LinearLayout layout = new LinearLayout(context);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.addView(new ProgressBar(context));
        textView = new TextView(context);
        // Reads the text through ResourceUtil, so Utils.init must have run before construction.
        textView.setText(ResourceUtil.getString("gcc_loading"));
        layout.addView(textView);
        dialog = new Dialog(context);
        // Back presses and taps outside do not close it, so only close() removes it.
        dialog.setCancelable(false);
        dialog.setContentView(layout);
    }

    public void setTextSize(int size) {
        // The int size is taken in scaled pixels, the unit TextView uses by default.
        textView.setTextSize(size);
    }

    public void show() {
        dialog.show();
    }

    public void close() {
        dialog.dismiss();
    }
}

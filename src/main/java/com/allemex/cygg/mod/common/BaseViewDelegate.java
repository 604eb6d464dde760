/*
 * The base class for the SDK's modal dialogs, each built from one layout resource found by name.
 */
package com.allemex.cygg.mod.common;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

/**
 * A dialog made of one layout; a subclass sets its fields before show(), which inflates the
 * layout and calls initView().
 */
public abstract class BaseViewDelegate {
    private final Context context;
    private View view;
    private Dialog dialog;

    public BaseViewDelegate(Context context) {
        this.context = context;
    }

    protected abstract String layoutIdentifier();

    protected abstract void initView();

    public void show() {
        // The layout is found by name through ResourceUtil, so the name returned by
        // layoutIdentifier must match a layout in the app's package.
        view = LayoutInflater.from(context).inflate(ResourceUtil.getLayout(layoutIdentifier()), null);
        // initView runs before the Dialog is created. Subclasses can use findViewById there, but
        // the dialog field is not yet set.
        initView();
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Back presses and taps outside do not close the dialog, so each subclass must offer its
        // own close control.
        dialog.setCancelable(false);
        dialog.setContentView(view);
        dialog.show();
    }

    public void dismiss() {
        // Does nothing if show() has not run yet.
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public View getView() {
        return view;
    }

    public View findViewById(int id) {
        // Works only after show(), because view stays null until then.
        return view.findViewById(id);
    }
}

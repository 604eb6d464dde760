/*
 * A dialog with three panels: a list of payment channels, an in-app web page for paying, and a tip
 * that offers to open a configured plugin URL. A start method stores its input and callback, sets
 * mLayout, then calls show. initView builds the views from those fields, and toggleLayout reveals
 * only the chosen panel. Each callback fires at most once and is then cleared. Every exit, whether
 * a choice, a close button, a cancel or a web result, ends in dismiss.
 */
package com.allemex.cygg.mod.pay;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.allemex.cygg.CyggSDK;
import com.allemex.cygg.mod.common.BaseViewDelegate;
import com.allemex.cygg.mod.common.ResourceUtil;
import com.allemex.cygg.struct.callback.Callback;
import com.allemex.cygg.struct.callback.Callback1;
import com.allemex.cygg.utils.common.ActivityUtils;

import java.util.ArrayList;
import java.util.List;

public class PayView extends BaseViewDelegate {

    private enum Layout {
        select, web, tip
    }

    /**
     * Set by each start method before show; toggleLayout reads it to decide which panel is
     * visible.
     */
    private Layout mLayout = Layout.select;

    private Callback1<PayType> selectCallback;
    /**
     * Holds the channels offered on the select panel. initView hides every row whose type is
     * absent, and ios has no row at all.
     */
    private List<PayType> payWays = new ArrayList<>();
    private ViewGroup ly_select_container;
    private ViewGroup ly_web_container;
    private ViewGroup ly_tip_container;

    /**
     * The web panel's completion callback. It is nulled after first use, so a later close tap or
     * JavaScript call cannot report a second result.
     */
    private Callback google1Callback;
    private String google1Url;
    private WebView wv_google1;

    public PayView(Context context) {
        super(context);
    }

    @Override
    protected String layoutIdentifier() {
        return "gcc_dialog_pay";
    }

    @Override
    protected void initView() {
        ly_select_container = getView().findViewById(ResourceUtil.getId("ly_select_container"));
        ly_web_container = getView().findViewById(ResourceUtil.getId("ly_web_container"));
        ly_tip_container = getView().findViewById(ResourceUtil.getId("ly_tip_container"));

        ViewGroup ly_pay_google2 = getView().findViewById(ResourceUtil.getId("ly_pay_google2"));
        ViewGroup ly_pay_google = getView().findViewById(ResourceUtil.getId("ly_pay_google"));
        ViewGroup ly_pay_google0 = getView().findViewById(ResourceUtil.getId("ly_pay_google0"));
        ViewGroup ly_pay_google1 = getView().findViewById(ResourceUtil.getId("ly_pay_google1"));

        // Closing the select panel reports a cancel only if the callback is still pending, then
        // always dismisses.
        getView().findViewById(ResourceUtil.getId("iv_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectCallback != null) {
                    selectCallback.failed(ResourceUtil.getString("gcc_cancel"));
                    selectCallback = null;
                }
                dismiss();
            }
        });

        // Row visibility follows payWays as it stands when initView runs, so the list must be
        // filled by startSelect before the view is built.
        ly_pay_google.setVisibility(payWays.contains(PayType.google) ? View.VISIBLE : View.GONE);
        ly_pay_google0.setVisibility(payWays.contains(PayType.google0) ? View.VISIBLE : View.GONE);
        ly_pay_google1.setVisibility(payWays.contains(PayType.google1) ? View.VISIBLE : View.GONE);
        ly_pay_google2.setVisibility(payWays.contains(PayType.google2) ? View.VISIBLE : View.GONE);

        ly_pay_google.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectOver(PayType.google);
            }
        });

        ly_pay_google0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectOver(PayType.google0);
            }
        });

        ly_pay_google1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectOver(PayType.google1);
            }
        });

        ly_pay_google2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectOver(PayType.google2);
            }
        });

        // The bar tracks page loading: it becomes visible while progress is below 100 and is
        // hidden again when it reaches 100.
        final ProgressBar pb_google1 = (ProgressBar) findViewById(ResourceUtil.getId("pb_google1"));
        pb_google1.setProgress(0);
        pb_google1.setMax(100);
        wv_google1 = getView().findViewById(ResourceUtil.getId("wv_google1"));
        wv_google1.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // JavaScript is enabled so the page can report its result through Google1WebInterface,
        // which is exposed to scripts under the name Google1.
        wv_google1.getSettings().setJavaScriptEnabled(true);
        wv_google1.addJavascriptInterface(new Google1WebInterface(), "Google1");
        // Loads whatever google1Url holds when the view is built; startCardPay sets it before
        // calling show.
        wv_google1.loadUrl(google1Url);
        wv_google1.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView webView, int newProgress) {
                if (newProgress < 100) {
                    if (pb_google1.getVisibility() == View.GONE)
                        pb_google1.setVisibility(View.VISIBLE);
                }
                pb_google1.setProgress(newProgress);
                if (newProgress == 100) {
                    pb_google1.setVisibility(View.GONE);
                }
            }
        });
        wv_google1.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                // A link with the same scheme and authority as the payment page stays in this
                // WebView, so another path on the payment host loads inline. Anything else, such
                // as a different host or scheme, is sent to an ACTION_VIEW intent from the top
                // activity. Returning true in both cases means the WebView never handles the
                // navigation itself.
                Uri page = Uri.parse(google1Url), next = Uri.parse(url);
                if (TextUtils.equals(page.getScheme(), next.getScheme()) && TextUtils.equals(page.getAuthority(), next.getAuthority())) {
                    wv_google1.loadUrl(url);
                } else {
                    ActivityUtils.getTopActivity().startActivity(new Intent(Intent.ACTION_VIEW, next));
                }
                return true;
            }
        });

        getView().findViewById(ResourceUtil.getId("iv_close_google1")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing the web panel is reported as a failed payment carrying the cancel
                // message.
                Google1Failed(ResourceUtil.getString("gcc_cancel"));
            }
        });

        getView().findViewById(ResourceUtil.getId("tv_tip_cancel")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel on the tip panel only dismisses; no callback is involved.
                dismiss();
            }
        });

        getView().findViewById(ResourceUtil.getId("tv_tip_sure")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the plugin URL from the CyggSDK config outside the dialog, then closes it.
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(CyggSDK.getConfig().getPluginUrl()));
                ActivityUtils.getTopActivity().startActivity(intent);
                dismiss();
            }
        });

        toggleLayout();
    }

    /**
     * All three panels are hidden first so that exactly one is visible after the switch.
     */
    private void toggleLayout() {
        ly_select_container.setVisibility(View.GONE);
        ly_web_container.setVisibility(View.GONE);
        ly_tip_container.setVisibility(View.GONE);
        switch (mLayout) {
            case select:
                ly_select_container.setVisibility(View.VISIBLE);
                break;
            case web:
                ly_web_container.setVisibility(View.VISIBLE);
                break;
            case tip:
                ly_tip_container.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Page scripts call Google1.success() or Google1.failed(msg). Both end the dialog through the
     * same once-only paths that the close button uses.
     */
    public class Google1WebInterface {
        @JavascriptInterface
        public void success() {
            Google1Success();
        }

        @JavascriptInterface
        public void failed(String msg) {
            Google1Failed(msg);
        }
    }

    /**
     * Reports the failure once and clears the callback. It dismisses even when no callback was
     * waiting.
     */
    private void Google1Failed(String msg) {
        if (google1Callback != null) {
            google1Callback.failed(msg);
            google1Callback = null;
        }
        dismiss();
    }

    private void Google1Success() {
        if (google1Callback != null) {
            google1Callback.success();
            google1Callback = null;
        }
        dismiss();
    }

    /**
     * Hands the chosen channel to selectCallback once, then dismisses; the caller of startSelect
     * starts the actual payment.
     */
    private void selectOver(PayType p) {
        if (selectCallback != null) {
            selectCallback.success(p);
            selectCallback = null;
        }
        dismiss();
    }

    /**
     * Copies ways into payWays instead of keeping the caller's list, so later changes to that list
     * do not affect the rows.
     */
    void startSelect(List<PayType> ways, Callback1<PayType> callback) {
        selectCallback = callback;
        payWays.clear();
        payWays.addAll(ways);
        mLayout = Layout.select;
        show();
    }

    /**
     * Both fields must be set before show, because initView loads google1Url and the web results
     * go to google1Callback.
     */
    public void startCardPay(String url, Callback callback) {
        google1Callback = callback;
        google1Url = url;
        mLayout = Layout.web;
        show();
    }

    /**
     * The tip panel has no callback; its buttons either just dismiss or open the plugin URL first.
     */
    public void startTip() {
        mLayout = Layout.tip;
        show();
    }

}

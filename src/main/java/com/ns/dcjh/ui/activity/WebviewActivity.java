/*
 * Shows one web page in an embedded WebView, with its title and address taken from the launching
 * Intent's "title" and "url" extras. initData reads the extras, attaches the two client callbacks,
 * applies the settings and loads the page. initView copies the resolved title into the nav bar.
 * The page client switches the progress bar on and off around each load. The chrome client sends
 * it percentage updates, replaces the nav title with the page's own title and shows JavaScript
 * alerts as native dialogs. The hardware Back key walks the WebView history before it leaves the
 * screen.
 */
package com.ns.dcjh.ui.activity;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.ns.dcjh.R;
import com.ns.dcjh.base.BaseActivity;

import org.apache.commons.lang3.StringUtils;

public class WebviewActivity extends BaseActivity {
    @BindView(R.id.txt_nav_title)
    TextView navTitle;
    @BindView(R.id.webview)
    WebView webView;
    @BindView(R.id.webview_progressbar)
    ProgressBar progressBar;


    /**
     * Both start empty and keep that value when the matching extra is missing or empty; if url
     * stays empty, no page is loaded at all.
     */
    private String title = "";
    private String url = "";

    /**
     * Shows the progress bar when any page load begins and hides it when that load finishes, so
     * each new navigation inside the page shows it again.
     */
    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onPageFinished(WebView view, String url) {
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            progressBar.setVisibility(View.VISIBLE);
        }
    };

    private WebChromeClient webChromeClient = new WebChromeClient() {
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            // Shows the alert text in a dialog that cannot be cancelled and whose only button just
            // closes it. The JavaScript result is confirmed at once rather than on tap, so the
            // page's script does not wait for the user. Returning true stops the WebView from
            // showing its own dialog.
            AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
            builder.setMessage(message).setPositiveButton("确定", null);
            builder.setCancelable(false);
            builder.create().show();
            result.confirm();
            return true;
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            // The page's own title replaces whatever initData set, including the loading fallback.
            super.onReceivedTitle(view, title);
            navTitle.setText(title);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            progressBar.setProgress(newProgress);
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_webview;
    }

    @Override
    protected void initListener() {
    }

    @Override
    protected void initData() {
        // Each extra is copied only when it is non-empty, so an empty string never overwrites the
        // defaults.
        if (StringUtils.isNotEmpty(getIntent().getStringExtra("title"))) {
            title = getIntent().getStringExtra("title");
        }
        if (StringUtils.isNotEmpty(getIntent().getStringExtra("url"))) {
            url = getIntent().getStringExtra("url");
        }
        // With no usable title, a loading placeholder is shown until the page reports its own
        // title through onReceivedTitle.
        title = StringUtils.isEmpty(title) ? "加载中..." : title;

        webView.setWebChromeClient(webChromeClient);
        webView.setWebViewClient(webViewClient);
        WebSettings webSettings = webView.getSettings();
        // Page scripts, and with them the alerts handled above, run only with JavaScript enabled.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setSupportZoom(false);//支持缩放，默认为true。是下面那个的前提。
        webSettings.setBuiltInZoomControls(false);//设置内置的缩放控件。若为false，则该WebView不可缩放
        if (StringUtils.isNotEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    @Override
    protected void initView() {
        navTitle.setText(title);
    }

    @Override
    protected void dataRequest() {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first steps back through the WebView's history. Only when there is no history left
        // does the key reach the activity's default handling.
        if (webView.canGoBack() && keyCode == KeyEvent.KEYCODE_BACK) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @OnClick(R.id.btn_nav_back)
    void btnNavBackOnClick() {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The WebView is destroyed and the field dropped after the base teardown, so the page's
        // resources are not kept past this screen.
        webView.destroy();
        webView = null;
    }

}

/*
 * Looks up WebviewX5Activity's web view, loading and error layouts, reload text and progress bar
 * in the given root view and stores them in its fields. The one-argument constructor searches the
 * activity window's decor view. Every lookup is required, so a layout that lacks any of these ids,
 * or holds a view of another type under one, fails at bind time. unbind clears all five fields and
 * the stored target, and a second call throws.
 */
package com.ns.dcjh.ui.activity;

import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ns.dcjh.R;

public class WebviewX5Activity_ViewBinding implements Unbinder {
  private WebviewX5Activity target;

  public WebviewX5Activity_ViewBinding(WebviewX5Activity target) {
    this(target, target.getWindow().getDecorView());
  }

  public WebviewX5Activity_ViewBinding(WebviewX5Activity target, View source) {
    this.target = target;

    // The web view is found under the container id and is typed as the platform WebView class.
    target.webView = Utils.findRequiredViewAsType(source, R.id.webview_container, "field 'webView'", WebView.class);
    target.layoutLoading = Utils.findRequiredViewAsType(source, R.id.layout_loading, "field 'layoutLoading'", RelativeLayout.class);
    target.layoutError = Utils.findRequiredViewAsType(source, R.id.layout_error, "field 'layoutError'", RelativeLayout.class);
    target.btnReload = Utils.findRequiredViewAsType(source, R.id.btn_reload, "field 'btnReload'", TextView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    WebviewX5Activity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.webView = null;
    target.layoutLoading = null;
    target.layoutError = null;
    target.btnReload = null;
    target.progressBar = null;
  }
}

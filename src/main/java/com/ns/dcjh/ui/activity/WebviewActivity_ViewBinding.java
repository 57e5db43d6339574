/*
 * Fills WebviewActivity's three view fields from the given root view and sends clicks on the nav
 * back button to btnNavBackOnClick. The one-argument constructor uses the activity window's decor
 * view as that root. Every lookup is required, so a missing id or a view of another type fails at
 * bind time. unbind undoes all of this exactly once. It also removes the click listener, which is
 * the only reason btnNavBackView is kept.
 */
package com.ns.dcjh.ui.activity;

import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ns.dcjh.R;

public class WebviewActivity_ViewBinding implements Unbinder {
  private WebviewActivity target;

  private View btnNavBackView;

  public WebviewActivity_ViewBinding(WebviewActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public WebviewActivity_ViewBinding(final WebviewActivity target, View source) {
    this.target = target;

    View view;
    target.navTitle = Utils.findRequiredViewAsType(source, R.id.txt_nav_title, "field 'navTitle'", TextView.class);
    target.webView = Utils.findRequiredViewAsType(source, R.id.webview, "field 'webView'", WebView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.webview_progressbar, "field 'progressBar'", ProgressBar.class);
    view = Utils.findRequiredView(source, R.id.btn_nav_back, "method 'btnNavBackOnClick'");
    btnNavBackView = view;
    // The debouncing listener ignores repeated taps that arrive before the first one is handled,
    // so a quick double tap runs the handler only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.btnNavBackOnClick();
      }
    });
  }

  @Override
  public void unbind() {
    WebviewActivity target = this.target;
    // Calling unbind a second time throws rather than doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.navTitle = null;
    target.webView = null;
    target.progressBar = null;

    btnNavBackView.setOnClickListener(null);
    btnNavBackView = null;
  }
}

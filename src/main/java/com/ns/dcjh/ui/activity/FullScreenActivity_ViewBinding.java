/*
 * Connects a FullScreenActivity to the views of its layout and later breaks that link. Either
 * constructor looks up each of twelve view ids inside a source view, checks that the view has the
 * expected class, and stores it in the matching field of the activity; the one-argument form
 * searches the window's decor view. unbind drops the held activity first and then nulls every one
 * of those fields, so it can succeed only once per binding.
 */
package com.ns.dcjh.ui.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ns.dcjh.R;
import com.ns.dcjh.ui.widget.MyScrollLinearLayout;

public class FullScreenActivity_ViewBinding implements Unbinder {
  /**
   * Set only between binding and unbind; null marks a binding that has already been cleared.
   */
  private FullScreenActivity target;

  public FullScreenActivity_ViewBinding(FullScreenActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public FullScreenActivity_ViewBinding(FullScreenActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws an exception that names the field when the id is missing or
    // the view has another class, so a layout that drops or retypes one of these views fails at
    // bind time instead of leaving a null field.
    target.rootView = Utils.findRequiredViewAsType(source, R.id.rootView, "field 'rootView'", RelativeLayout.class);
    target.fullScreenContentRoot = Utils.findRequiredViewAsType(source, R.id.fullScreenContentRoot, "field 'fullScreenContentRoot'", MyScrollLinearLayout.class);
    target.displayContent = Utils.findRequiredViewAsType(source, R.id.displayContent, "field 'displayContent'", TextView.class);
    target.statusBarRoot = Utils.findRequiredViewAsType(source, R.id.statusBarRoot, "field 'statusBarRoot'", LinearLayout.class);
    target.btnRoot = Utils.findRequiredViewAsType(source, R.id.btnRoot, "field 'btnRoot'", RelativeLayout.class);
    target.btnBack = Utils.findRequiredViewAsType(source, R.id.btnBack, "field 'btnBack'", ImageView.class);
    target.btnSetting = Utils.findRequiredViewAsType(source, R.id.btnSetting, "field 'btnSetting'", ImageView.class);
    target.btnRefresh = Utils.findRequiredViewAsType(source, R.id.btnRefresh, "field 'btnRefresh'", ImageView.class);
    target.fullScreenFinishScrollTxt = Utils.findRequiredViewAsType(source, R.id.fullScreenFinishScrollTxt, "field 'fullScreenFinishScrollTxt'", TextView.class);
    target.fullScreenImagePlay = Utils.findRequiredViewAsType(source, R.id.fullScreenImagePlay, "field 'fullScreenImagePlay'", ImageView.class);
    target.fullScreenCutDownRoot = Utils.findRequiredViewAsType(source, R.id.fullScreenCutDownRoot, "field 'fullScreenCutDownRoot'", RelativeLayout.class);
    target.displayCutDownText = Utils.findRequiredViewAsType(source, R.id.displayCutDownText, "field 'displayCutDownText'", TextView.class);
  }

  @Override
  public void unbind() {
    FullScreenActivity target = this.target;
    // A second call throws here instead of quietly doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rootView = null;
    target.fullScreenContentRoot = null;
    target.displayContent = null;
    target.statusBarRoot = null;
    target.btnRoot = null;
    target.btnBack = null;
    target.btnSetting = null;
    target.btnRefresh = null;
    target.fullScreenFinishScrollTxt = null;
    target.fullScreenImagePlay = null;
    target.fullScreenCutDownRoot = null;
    target.displayCutDownText = null;
  }
}

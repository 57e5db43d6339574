/*
 * Connects UserPrivacyPolicyDialogActivity to its layout: it finds the txt_tip text view and
 * attaches debounced click listeners to the reject and agree buttons, which call btnRejectOnClick
 * and btnAgreeOnClick. The two button views are kept so unbind can detach their listeners and
 * clear txtTip. A second unbind throws.
 */
package com.ns.dcjh.ui.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ns.dcjh.R;

public class UserPrivacyPolicyDialogActivity_ViewBinding implements Unbinder {
  private UserPrivacyPolicyDialogActivity target;

  /**
   * Kept only so unbind can remove the listeners; the activity has no fields for these buttons.
   */
  private View btnRejectView;
  private View btnAgreeView;

  public UserPrivacyPolicyDialogActivity_ViewBinding(UserPrivacyPolicyDialogActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public UserPrivacyPolicyDialogActivity_ViewBinding(final UserPrivacyPolicyDialogActivity target,
      View source) {
    this.target = target;

    View view;
    target.txtTip = Utils.findRequiredViewAsType(source, R.id.txt_tip, "field 'txtTip'", TextView.class);
    // findRequiredView throws an exception that names the handler method when the button id is
    // missing from the layout.
    view = Utils.findRequiredView(source, R.id.btn_reject, "method 'btnRejectOnClick'");
    btnRejectView = view;
    // DebouncingOnClickListener drops taps that arrive before the previous tap's reset has run on
    // the main thread, so a quick double tap calls the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.btnRejectOnClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_agree, "method 'btnAgreeOnClick'");
    btnAgreeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.btnAgreeOnClick();
      }
    });
  }

  @Override
  public void unbind() {
    UserPrivacyPolicyDialogActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.txtTip = null;

    // Removing the listeners stops the buttons from holding the activity through these anonymous
    // classes.
    btnRejectView.setOnClickListener(null);
    btnRejectView = null;
    btnAgreeView.setOnClickListener(null);
    btnAgreeView = null;
  }
}

/*
 * Full-screen consent dialog shown before the app starts its third-party SDKs. initView builds the
 * notice as HTML, and interceptHyperLink turns its web links into spans that open in
 * WebviewActivity in the primary colour. Back is ignored, so the user can leave only through the
 * two buttons. Reject turns off JCollectionAuth collection and exits the process. Agree stores
 * "YES" under the consent key that SplashActivity checks, opens WebviewX5Activity, starts the SDKs
 * and closes the dialog.
 */
package com.ns.dcjh.ui.activity;

import android.content.Context;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.OnClick;

import cn.jiguang.api.utils.JCollectionAuth;

import com.ns.dcjh.MyApplication;
import com.ns.dcjh.R;
import com.ns.dcjh.base.BaseActivity;
import com.ns.dcjh.constant.Constant;
import com.ns.dcjh.utils.IntentUtils;
import com.ns.dcjh.utils.SharedPreferencesUtils;
import com.ns.dcjh.utils.StatusBarUtils;
import com.orhanobut.logger.Logger;

public class UserPrivacyPolicyDialogActivity extends BaseActivity {
    @BindView(R.id.txt_tip)
    TextView txtTip;

    @Override
    protected void initListener() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_user_privacy_policy_dialog;
    }

    @Override
    protected void initStatusBar() {
        StatusBarUtils.setTranslucentStatusAndDark(mContext);
    }

    @Override
    protected void initTransition() {
        // Slides in from the top while the screen behind stays put; finish mirrors this with
        // up_out.
        overridePendingTransition(R.anim.down_in, R.anim.at_rest);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.at_rest, R.anim.up_out);
    }

    @Override
    protected void initView() {

        // The two anchors carry the Constant agreement and policy URLs, and the br tags become
        // line breaks when Html.fromHtml parses the text.
        String tipStr = "感谢您信任并选择有好房AJYApp，我们非常重视您的个人信息与隐私！依据最新的监管要求，我们特向您说明如下：<br/>" +
                "1、为向您提供房源管理等服务，我们将依据法律及<a href='" + Constant.URL_PROTOCOL + "'>《用户协议》</a>和" +
                "<a href='" + Constant.URL_PRIVACY_POLICY + "'>《隐私声明》</a>收集、使用提供服务所必须的个人信息；<br />" +
                "2、基于您的使用授权，我们可能会调取您的相机、存储空间等设备权限，您有权拒绝或取消授权；<br />" +
                "3、我们会采取严格的技术措施和管理措施以保护您的信息安全；<br />" +
                "4、未经您同意，我们不会向第三方共享您的个人信息；<br />";
        interceptHyperLink(txtTip, tipStr);
    }

    /**
     * Puts a ClickableSpan that only logs the URL over every URLSpan, and leaves the URLSpans in
     * place.
     */
    private CharSequence getClickableHtml(String html) {
        Spanned spannedHtml = Html.fromHtml(html);
        SpannableStringBuilder clickableHtmlBuilder = new SpannableStringBuilder(spannedHtml);
        URLSpan[] urls = clickableHtmlBuilder.getSpans(0, spannedHtml.length(), URLSpan.class);
        for (final URLSpan span : urls) {
            setLinkClickable(clickableHtmlBuilder, span);
        }
        return clickableHtmlBuilder;
    }



    private void setLinkClickable(final SpannableStringBuilder clickableHtmlBuilder,
                                  final URLSpan urlSpan) {
        int start = clickableHtmlBuilder.getSpanStart(urlSpan);
        int end = clickableHtmlBuilder.getSpanEnd(urlSpan);
        // Copies the original span's flags so the new span grows the same way at its edges.
        int flags = clickableHtmlBuilder.getSpanFlags(urlSpan);
        ClickableSpan clickableSpan = new ClickableSpan() {
            public void onClick(View view) {
                Logger.d(urlSpan.getURL());
            }
        };
        clickableHtmlBuilder.setSpan(clickableSpan, start, end, flags);
    }

    // 拦截HyperLink
    private void interceptHyperLink(TextView textView, String html) {
        CharSequence text = Html.fromHtml(html);
        // If the parsed text is not Spannable, nothing is set on the TextView.
        if (text instanceof Spannable) {
            int end = text.length();
            Spannable sp = (Spannable) text;
            URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
            SpannableStringBuilder style = new SpannableStringBuilder(text);
            for (URLSpan urlSpan : urls) {
                String urlPath = urlSpan.getURL();
                // indexOf equal to 0 is a prefix test; links of any other scheme keep their
                // URLSpan and its default click handling.
                if (0 == (urlPath.indexOf("http://"))
                        || 0 == (urlPath.indexOf("https://"))) {
                    CustomUrlSpan customUrl = new CustomUrlSpan(mContext, urlPath);
                    // Start and end are read from the copy, which carries the same spans at the
                    // same positions as the parsed text.
                    style.setSpan(customUrl, style.getSpanStart(urlSpan), style.getSpanEnd(urlSpan),
                            Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    // Without this removal, a tap would also fire the URLSpan's own open action as
                    // well as CustomUrlSpan's.
                    style.removeSpan(urlSpan);
                }
            }
            textView.setText(style);
            // ClickableSpans respond to taps only when the TextView has LinkMovementMethod.
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    /**
     * Colours and navigation use the outer activity's mContext, not the context field.
     */
    private class CustomUrlSpan extends ClickableSpan {
        private Context context;
        private String url;
        public CustomUrlSpan(Context context, String url) {
            this.context = context;
            this.url = url;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            // super keeps the default underline; only the colour is replaced.
            ds.setColor(ContextCompat.getColor(mContext, R.color.color_primary));
        }

        @Override
        public void onClick(View widget) {
            // Hands the link to WebviewActivity as the "url" extra.
            IntentUtils.showIntent(mContext, WebviewActivity.class, new String[]{"url"}, new String[]{url});
        }
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void dataRequest() {

    }

    /**
     * Left empty so back cannot dismiss the dialog without a choice.
     */
    @Override
    public void onBackPressed() {

    }

    String regId = "";

    @OnClick(R.id.btn_reject)
    public void btnRejectOnClick() {
        // Collection is switched off before the process ends.
        JCollectionAuth.setAuth(getApplicationContext(), false);
        // Ends the whole process at once, not just this activity, so normal lifecycle callbacks
        // may not run.
        System.exit(0);
    }

    @OnClick(R.id.btn_agree)
    public void btnAgreeOnClick() {
        SharedPreferencesUtils sp = SharedPreferencesUtils.getInstance(mContext);
        // Any non-empty value satisfies SplashActivity's check; "YES" is what is stored.
        sp.setObject(Constant.SP_KEY_USER_AGREE_PRIVACY_POLICY, "YES");
        IntentUtils.showIntent(mContext, WebviewX5Activity.class);
        MyApplication application = (MyApplication) getApplication();
        // SDKs start only after the consent has been saved.
        application.initThirdSdk();
        finish();
    }
}

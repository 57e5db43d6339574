/*
 * Start screen that sends the user either to the privacy dialog or, after a short splash, to the
 * main web view screen. onCreate stops early when the activity is already finishing. Otherwise it
 * reads a stored consent value: if none is stored it opens UserPrivacyPolicyDialogActivity. If
 * consent is stored it shows a stored splash image, starts third-party SDKs, and after 2000 ms
 * opens WebviewX5Activity and finishes. Coming back to this screen through onRestart closes it.
 */
package com.ns.dcjh.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import butterknife.BindView;

import com.bumptech.glide.Glide;
import com.ns.dcjh.MyApplication;
import com.ns.dcjh.R;
import com.ns.dcjh.base.BaseActivity;
import com.ns.dcjh.constant.Constant;
import com.ns.dcjh.utils.BitmapUtils;
import com.ns.dcjh.utils.IntentUtils;
import com.ns.dcjh.utils.SharedPreferencesUtils;

import org.apache.commons.lang3.StringUtils;

public class SplashActivity extends BaseActivity {
    @BindView(R.id.img_splash)
    ImageView imageViewSplash;
    private SharedPreferencesUtils sp;

    @Override
    public void finish() {
        super.finish();
        // Stays in place and fades out instead of using the default exit animation.
        overridePendingTransition(R.anim.at_rest, R.anim.fade_out);
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_splash;
    }

    @Override
    protected void initView() {
        // Only a splash that starts its own task goes on; one opened on top of an existing task
        // closes at once.
        if (!isTaskRoot()) {
            finish();
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isFinishing()) {
            return; // initView closed a splash that is not the task's root
        }
         sp = SharedPreferencesUtils.getInstance(mContext);
        // The splash image and SDK start run only when consent is already stored; otherwise the
        // dialog handles both.
        if (!setAgreePolicy()) {
            setImage();
        }
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void dataRequest() {

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // A splash that was stopped, for example by the dialog opening over it, closes when the
        // user returns instead of showing again.
        finish();
    }

    private boolean setAgreePolicy() {
        // Any non-empty stored value counts as consent; a missing key falls back to "", which
        // means not yet agreed.
        String agreePrivacyPolicy = String.valueOf(sp.objectForKey(Constant.SP_KEY_USER_AGREE_PRIVACY_POLICY, ""));
        if (StringUtils.isEmpty(agreePrivacyPolicy)) {
            IntentUtils.showIntent(mContext, UserPrivacyPolicyDialogActivity.class);
            return true;
        }
        return false;
    }

    private void setImage() {
        // The image is stored as Base64 text; an empty value keeps the layout's own image.
        String base64Image = String.valueOf(sp.objectForKey(Constant.SP_KEY_SPLASH_IMG, ""));
        if (StringUtils.isNotEmpty(base64Image)) {
            Glide.with(mContext).load(BitmapUtils.base64ToBitmap(base64Image, this)).dontAnimate().into(imageViewSplash);
        }
        MyApplication application = (MyApplication) getApplication();
        // SDKs start only once consent is known, either here or in the dialog's agree handler.
        application.initThirdSdk();
        // Opens the main screen after a fixed 2000 ms delay on the thread that created the
        // Handler.
        new Handler().postDelayed(() -> {
            IntentUtils.showIntent(mContext, WebviewX5Activity.class);
            finish();
        }, 2000);
    }
}

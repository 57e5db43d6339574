package com.ns.dcjh;

import android.app.Application;

import cn.jiguang.api.utils.JCollectionAuth;
import cn.jpush.android.api.JPushInterface;

import com.bytedance.sdk.open.douyin.DouYinOpenApiFactory;
import com.bytedance.sdk.open.douyin.DouYinOpenConfig;
import com.ns.dcjh.constant.Constant;
import com.ns.dcjh.utils.CrashHandler;
import com.ns.dcjh.utils.SharedPreferencesUtils;
import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.Logger;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.socialize.PlatformConfig;

import java.util.ArrayList;

public class MyApplication extends Application {
    private static MyApplication instance;
    /** 微信分享时生成的临时图片，回到首页时删除 */
    private final ArrayList<String> wxShareImageList = new ArrayList<>();

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        Logger.addLogAdapter(new AndroidLogAdapter());
    }

    /**
     * 第三方 SDK 只在用户同意隐私政策后启动
     */
    public void initThirdSdk() {
        CrashHandler.init(this);
        JCollectionAuth.setAuth(this, true);
        JPushInterface.init(this);
        SharedPreferencesUtils.getInstance(this).setObject(Constant.SP_KEY_REGISTRATION_ID, JPushInterface.getRegistrationID(this));
        UMConfigure.init(this, Constant.UMENG_APP_KEY, "official", UMConfigure.DEVICE_TYPE_PHONE, "");
        PlatformConfig.setWeixin(Constant.WECHAT_APP_ID, Constant.WECHAT_APP_SECRET);
    }

    public void initDouYin() {
        DouYinOpenApiFactory.init(new DouYinOpenConfig(Constant.DOUYIN_CLIENT_KEY));
    }

    public ArrayList<String> getWxShareImageList() {
        return wxShareImageList;
    }

    public void clearWxShareImageList() {
        wxShareImageList.clear();
    }
}

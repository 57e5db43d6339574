package com.ns.dcjh.constant;

/**
 * 常量。每个对外地址都可由同名的 Java 系统属性（"dcjh." 开头）改指向别处，默认值为正式地址。
 */
public class Constant {
    private static String setting(String name, String defaultValue) {
        return System.getProperty("dcjh." + name, defaultValue);
    }

    /* 地址 */
    public static final String PORTAL_URL = setting("portal_url", "https://www.portal.example/");
    public static final String HOME_URL = setting("home_url", PORTAL_URL + "wap/");
    public static final String MAP_KEY_URL = PORTAL_URL + "index-tool-getMapKey.html?client=android";
    public static final String FRONTEND_RESOURCE_URL = PORTAL_URL + "index-tool-getFrontendResource.html";
    public static final String FRONTEND_RESOURCE_FALLBACK_URL = setting("frontend_host_url", "http://www.frontend-host.example/") + "index-tool-getFrontendResource.html";
    public static final String URL_PROTOCOL = HOME_URL + "protocol.html";
    public static final String URL_PRIVACY_POLICY = HOME_URL + "privacy.html";

    /* 又拍云存储（视频、崩溃日志） */
    public static final String UPYUN_API_DOMAIN = setting("upyun_api_domain", "https://v0.api.upyun.com");
    public static final String UPYUN_FILE_DOMAIN = setting("upyun_file_domain", "https://dcjh-video.test.upcdn.net");
    public static final String UPYUN_BUCKET = "dcjh-video";
    public static final String UPYUN_OPERATOR = "dcjh";
    public static final String UPYUN_PASSWORD = "dcjh-upyun-password";

    /* 阿里云 OSS（图片、视频） */
    public static final String OSS_ENDPOINT = setting("oss_endpoint", "https://oss-cn-hangzhou.aliyuncs.com");
    public static final String OSS_BUCKET = "dcjh-media";
    public static final String OSS_ACCESS_KEY_ID = "dcjh-access-key-id";
    public static final String OSS_ACCESS_KEY_SECRET = "dcjh-access-key-secret";

    /* JS 桥 */
    public static final String JS_INTERFACE_NAME = "dcjhApp";
    public static final String JS_SIGN_KEY = "dcjh-sign-key";

    /* 微信 */
    public static final String WECHAT_APP_ID = "wx0000000000000000";
    public static final String WECHAT_MP_ID = "gh_000000000000";
    public static final String WECHAT_MP_URL = HOME_URL;
    public static final String WECHAT_APP_SECRET = "";

    /* 友盟 */
    public static final String UMENG_APP_KEY = "000000000000000000000000";

    /* 抖音 */
    public static final String DOUYIN_CLIENT_KEY = "aw0000000000000000";

    /* 海报下载类型 */
    public static final String DOWNLOAD_POSTER_TYPE_IMAGE = "image";
    public static final String DOWNLOAD_POSTER_TYPE_VIDEO = "video";

    /* SharedPreferences 键 */
    public static final String SP_KEY_PREVIOUS_CRASH = "previous_crash";
    public static final String SP_KEY_REGISTRATION_ID = "registration_id";
    public static final String SP_KEY_SPLASH_URL = "splash_url";
    public static final String SP_KEY_SPLASH_IMG = "splash_img";
    public static final String SP_KEY_SPLASH_DURATION = "splash_duration";
    public static final String SP_KEY_USER_AGREE_PRIVACY_POLICY = "user_agree_privacy_policy";

    /* EventBus 消息 */
    public static final int MSG_EVENT_URL_IS_HOME = 1001;
    public static final int MSG_EVENT_COMMAND_SENDMESSAGE_TO_WX = 1002;
    public static final int MSG_EVENT_COMMAND_LAUNCH_WX_MINIPROGRAM = 1003;
    public static final int MSG_EVENT_GET_LOCATION = 1004;
    public static final int MSG_EVENT_APP_UPGRADE = 1005;
    public static final int MSG_EVENT_SHARE_CONTENT_TO_TT_RESP = 1006;
    public static final int MSG_EVENT_RECEIVED_MSG = 1007;
    public static final int MSG_EVENT_PROMPT_EXIT = 1008;
    public static final int MSG_EVENT_FLOAT_SETTING = 1009;
    public static final int MSG_EVENT_AUTH_DOUYIN_RESP = 1010;
    public static final int MSG_EVENT_SHARE_KUAISHOU_RESP = 1011;
    public static final int MSG_EVENT_SHARE_XIAOHONGSHU_RESP = 1012;
    public static final int MSG_EVENT_REQUEST_CAMERA_PERMS = 1013;
    public static final int MSG_EVENT_REQUEST_SCAN_SUCCESS = 1014;
    public static final int MSG_EVENT_REQUEST_VIBRATOR = 1015;
    public static final int MSG_EVENT_REQUEST_BROWSER = 1016;
    public static final int MSG_EVENT_CALL_PHONE = 1017;
    public static final int MSG_EVENT_LOADED_NOTIFY = 1018;
    public static final int MSG_OFFLINE_PACKAGE_DOWNLOAD = 1019;
    public static final int STATUS_UI_UPDATE = 1020;
}

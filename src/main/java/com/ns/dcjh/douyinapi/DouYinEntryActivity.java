/*
 * Receives the result intent that Douyin sends back to this app, turns share and authorization
 * results into JSON, and hands them to the rest of the app. onCreate builds a DouYinOpenApi bound
 * to this activity and passes the launching intent to it, with this activity as the handler. The
 * SDK then calls onResp, which builds a JSON object with errorCode and errorMsg, posts it on the
 * default EventBus as a MessageEvent and finishes. authErrorCode and shareErrorCode map numeric
 * codes to Chinese explanation text, with a fallback that includes the number.
 */
package com.ns.dcjh.douyinapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.bytedance.sdk.open.aweme.authorize.model.Authorization;
import com.bytedance.sdk.open.aweme.common.handler.IApiEventHandler;
import com.bytedance.sdk.open.aweme.common.model.BaseReq;
import com.bytedance.sdk.open.aweme.common.model.BaseResp;
import com.bytedance.sdk.open.aweme.share.Share;
import com.bytedance.sdk.open.douyin.DouYinOpenApiFactory;
import com.bytedance.sdk.open.douyin.api.DouYinOpenApi;
import com.ns.dcjh.bean.MessageEvent;
import com.ns.dcjh.constant.Constant;

import org.greenrobot.eventbus.EventBus;

public class DouYinEntryActivity extends Activity implements IApiEventHandler {

    /**
     * Only set and used inside onCreate; no other method reads it.
     */
    private DouYinOpenApi douYinOpenApi;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The null check decides whether the intent is handled at all; in the null branch only a
        // toast asking the user to reopen the app is shown and finish is not called.
        douYinOpenApi = DouYinOpenApiFactory.create(this);
        if (douYinOpenApi != null) {
            // Parses the incoming intent and calls back onReq, onResp or onErrorIntent on this
            // activity.
            douYinOpenApi.handleIntent(getIntent(), this);
        } else {
            Toast.makeText(this, "抖音初始化失败，请重新打开该APP", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Incoming requests are ignored; only responses are acted on.
     */
    @Override
    public void onReq(BaseReq req) {

    }

    @Override
    public void onResp(BaseResp resp) {
        // A response of type 4 is cast to Share.Response; the cast relies on the type value
        // matching that class.
        if (resp.getType() == 4) {
            Share.Response shareResponse = (Share.Response) resp;
            JSONObject shareData = new JSONObject();
            // A nonzero sub error code takes precedence over the top-level one. For example,
            // errorCode -1 with subErrorCode 20013 reports 20013 and "用户手动取消发布". When the sub code
            // is 0, the top-level code is used, and since shareErrorCode has no case for 0, that
            // gives the default "未知错误码..." text ending in 0.
            if (shareResponse.subErrorCode != 0){
                shareData.put("errorCode", shareResponse.subErrorCode);
                shareData.put("errorMsg", shareErrorCode(shareResponse.subErrorCode));
            } else{
                shareData.put("errorCode", shareResponse.errorCode);
                shareData.put("errorMsg", shareErrorCode(shareResponse.errorCode));
            }
            // Posting on the default EventBus is the only way the result leaves this activity, so
            // subscribers must be registered for this event constant to see it.
            MessageEvent messageEvent = new MessageEvent(Constant.MSG_EVENT_SHARE_CONTENT_TO_TT_RESP);
            messageEvent.setExtras(shareData);
            EventBus.getDefault().post(messageEvent);
        }

        // This is a separate if rather than an else, so each response is checked against both
        // types; type 2 is cast to Authorization.Response.
        if (resp.getType() == 2) {
            Authorization.Response authResponse = (Authorization.Response) resp;
            JSONObject authData = new JSONObject();
            // Unlike the share branch there is no sub code here; errorCode 0 also maps to the
            // default "未知错误码" text because authErrorCode has no case for it.
            authData.put("errorCode", authResponse.errorCode);
            authData.put("errorMsg", authErrorCode(authResponse.errorCode));
            authData.put("authCode", authResponse.authCode);
            // grantedPermissions is stored as-is under the key "scope", which is the name
            // subscribers must read.
            authData.put("scope", authResponse.grantedPermissions);
            MessageEvent messageEvent = new MessageEvent(Constant.MSG_EVENT_AUTH_DOUYIN_RESP);
            messageEvent.setExtras(authData);
            EventBus.getDefault().post(messageEvent);
        }

        // Runs for every response, including types matching neither branch, so the activity always
        // closes after onResp.
        finish();
    }

    // Intent不合法等错误
    @Override
    public void onErrorIntent(Intent intent) {
        // Only shows a toast; the activity is not finished here.
        Toast.makeText(this, "Intent出错", Toast.LENGTH_LONG).show();
    }

    /*
    *   授权错误码转为说明文字
    */
    public String authErrorCode(int errorCode) {

        // Starts as an empty string but every path assigns it, so the method never returns "".
        // Unlisted codes reach the default branch: authErrorCode(10016) returns "未知错误码,
        // authErrorCode错误码为: 10016".
        String reason = "";
        switch (errorCode) {
            // The negative cases cover client-side conditions such as network failures and
            // cancellation; -1 returns a fixed "未知错误" without the number, unlike the default
            // branch.
            case -21:
                // [-21]网络ssl错误
                reason = "网络ssl错误";
                break;
            case -16:
                // [-16]网络未知host错误
                reason = "网络未知host错误";
                break;
            case -15:
                // [-15]网络io错误
                reason = "网络io错误";
                break;
            case -14:
                // [-14]网络超时
                reason = "网络超时";
                break;
            case -13:
                // [-13]网络连接超时
                reason = "网络连接超时";
                break;
            case -12:
                // [-12]网络未连接
                reason = "网络未连接";
                break;
            case -3:
                // [-3]网络异常
                reason = "网络异常";
                break;
            case -2:
                // [-2]用户手动取消
                reason = "用户手动取消";
                break;
            case -1:
                // [-1]未知错误
                reason = "未知错误";
                break;
            // 7 and the 10001–10017 range are kept separate from the negative codes; 10016 is not
            // listed and falls to the default.
            case 7:
                // [7]访问频繁，命中风控
                reason = "访问频繁，命中风控";
                break;
            case 10001:
                // [10001]系统异常
                reason = "系统异常";
                break;
            case 10002:
                // [10002]参数错误
                reason = "参数错误";
                break;
            case 10003:
                // [10003]非法的配置（partner_client）
                reason = "非法的配置（partner_client）";
                break;
            case 10004:
                // [10004]授权域配置错误
                reason = "授权域配置错误";
                break;
            case 10005:
                // [10005]缺少参数
                reason = "缺少参数";
                break;
            case 10006:
                // [10006]非法重定向url
                reason = "非法重定向url";
                break;
            case 10007:
                // [10007]Authorization code 失效
                reason = "Authorization code 失效";
                break;
            case 10008:
                // [10008]Access_Token 无效
                reason = "Access_Token 无效";
                break;
            case 10009:
                // [10009]非法参数
                reason = "非法参数";
                break;
            case 10010:
                // [10010]refresh token 过期
                reason = "refresh token 过期";
                break;
            case 10011:
                // [10011]应用标识有误，配置的包名和实际的包名不符
                reason = "应用标识有误，配置的包名和实际的包名不符";
                break;
            case 10012:
                // [10012]应用审核中，无法使用，联系运营同学
                reason = "应用审核中，无法使用，联系运营同学";
                break;
            case 10013:
                // [10013]client_key或者client_secret错误
                reason = "client_key或者client_secret错误";
                break;
            case 10014:
                // [10014]客户端携带的client_key不一致
                reason = "客户端携带的client_key不一致";
                break;
            case 10015:
                // [10015]应用类型错误，检查是否混用APP/WEB 类型的client_key
                reason = "应用类型错误，检查是否混用APP/WEB 类型的client_key";
                break;
            case 10017:
                // [10017]授权鉴权失败，需要补全签名信息。查看详情 请将您的线上包（发布的应用市场的包）应用安装到手机上之后，再使用签名工具生成签名。
                reason = "授权鉴权失败，需要补全签名信息。查看详情 请将您的线上包（发布的应用市场的包）应用安装到手机上之后，再使用签名工具生成签名。";
                break;
            default:
                reason = "未知错误码, authErrorCode错误码为: " + errorCode;
        }
        return reason;
    }

    /*
     *   分享错误码转为说明文字
     */
    public String shareErrorCode(int errorCode) {

        // Uses the same pattern as authErrorCode. The default message has no space after the
        // colon, so shareErrorCode(20009) gives "未知错误码, shareErrorCode错误码为:20009".
        String reason = "";
        switch (errorCode) {
            // -2 maps to the same "用户手动取消" text as in authErrorCode, so the errorMsg alone does
            // not show which flow produced it.
            case -5:
                // [-5]文件解析错误
                reason = "文件解析错误";
                break;
            case -4:
                // [-4]第三方未获取分享权限或获取权限失败
                reason = "第三方未获取分享权限或获取权限失败";
                break;
            case -3:
                // [-3]发送失败
                reason = "发送失败";
                break;
            case -2:
                // [-2]用户手动取消
                reason = "用户手动取消";
                break;
            case -1:
                // [-1]未知错误
                reason = "未知错误";
                break;
            // Gaps such as 20009, 20016 and 20019–20028 are not listed and fall to the default
            // text.
            case 20002:
                // [20002]无效请求参数
                reason = "无效请求参数";
                break;
            case 20003:
                // [20003]应用包名与官网填写不对应或者无 aweme.share 权限。请检查应用是否正常或者包名是否匹配。
                reason = "应用包名与官网填写不对应或者无 aweme.share 权限。请检查应用是否正常或者包名是否匹配。";
                break;
            case 20004:
                // [20004]用户手动取消登录
                reason = "用户手动取消登录";
                break;
            case 20005:
                // [20005]用户未授权使用相册
                reason = "用户未授权使用相册";
                break;
            case 20006:
                // [20006]网络出错
                reason = "网络出错";
                break;
            case 20007:
                // [20007]视频格式或长度不支持
                reason = "视频格式或长度不支持";
                break;
            case 20008:
                // [20008]图文格式不支持
                reason = "图文格式不支持";
                break;
            case 20010:
                // [20010]解析媒体资源失败
                reason = "解析媒体资源失败";
                break;
            case 20011:
                // [20011]视频尺寸或比例不支持
                reason = "视频尺寸或比例不支持";
                break;
            case 20012:
                // [20012]视频格式不支持（要求 mp4）
                reason = "视频格式不支持（要求 mp4）";
                break;
            case 20013:
                // [20013]用户手动取消发布
                reason = "用户手动取消发布";
                break;
            case 20014:
                // [20014]有正在上传的作品，需要发布完成后才能下一次发布
                reason = "有正在上传的作品，需要发布完成后才能下一次发布";
                break;
            case 20015:
                // [20015]用户存为草稿
                reason = "用户存为草稿";
                break;
            case 20017:
                // [20017]无效的链接
                reason = "无效的链接";
                break;
            case 20018:
                // [20018]无效的用户
                reason = "无效的用户";
                break;
            case 20029:
                // [20029]当前为基本模式
                reason = "当前为基本模式";
                break;
            case 20030:
                // [20030]当前处于防沉迷时间锁阻断状态
                reason = "当前处于防沉迷时间锁阻断状态";
                break;
            case 20031:
                // [20031]当前处于防沉迷蒙层展示状态
                reason = "当前处于防沉迷蒙层展示状态";
                break;
            case 20035:
                // [20035]视频状态非公开
                reason = "视频状态非公开";
                break;
            case 20036:
                // [20036]当前抖音版本不支持，请升级到最新抖音版本
                reason = "当前抖音版本不支持，请升级到最新抖音版本";
                break;
            case 20037:
                // [20037]内部异常
                reason = "内部异常";
                break;
            case 20041:
                // [20041]请检查应用包名是否匹配
                reason = "请检查应用包名是否匹配";
                break;
            case 22001:
                // [22001]不支持的分辨率 android 独有
                reason = "不支持的分辨率 android 独有";
                break;
            // Also reached for 0, so a share reported with both codes at 0 still carries this
            // "未知错误码" message.
            default:
                reason = "未知错误码, shareErrorCode错误码为:" + errorCode;
        }
        return reason;
    }
}

/*
 * Test screen that shows activity_test through data binding and whose onClick passes one fixed
 * text literal to CameraActivity.start. The activity is handed to the binding in initView, so
 * layout expressions can reach its public members, such as onClick.
 */
package com.ns.dcjh.ui.activity

import com.ns.dcjh.R
import com.ns.dcjh.base.BaseNextActivity
import com.ns.dcjh.databinding.ActivityTestBinding

class TestActivity: BaseNextActivity<ActivityTestBinding>(){
    override fun getLayoutId(): Int {
        return R.layout.activity_test
    }

    override fun initView() {
        // Sets the layout's context variable to this activity; mDatabind is filled only by
        // initContentView, so it must already have run here or the non-null assertion throws.
        mDatabind.context=this
    }

    fun onClick(){
        // The second argument is a single constant string joined with + from the pieces below. It
        // holds only fixed placeholder text, nothing from this screen, and is passed on unchanged.
        CameraActivity.start(this,
            "manifestPlaceholders = [\n" +
                "                JPUSH_PKGNAME : applicationId,\n" +
                "                JPUSH_APPKEY  : \"YOUR_JPUSH_APPKEY\", //JPush \u4e0a\u6ce8\u518c\u7684\u5305\u540d\u5bf9\u5e94\u7684 Appkey.\n" +
                "                JPUSH_CHANNEL : \"developer-default\", //\u6682\u65f6\u586b\u5199\u9ed8\u8ba4\u503c\u5373\u53ef.\n\n" +
                "//            XIAOMI_APPKEY : \"YOUR_XIAOMI_APPKEY\",// \u5c0f\u7c73\u5e73\u53f0\u6ce8\u518c\u7684appkey\n" +
                "//            XIAOMI_APPID : \"YOUR_XIAOMI_APPID\", // \u5c0f\u7c73\u5e73\u53f0\u6ce8\u518c\u7684appid\n\n" +
                "                MEIZU_APPKEY  : \"YOUR_MEIZU_APPKEY\", // \u9b45\u65cf\u5e73\u53f0\u6ce8\u518c\u7684appkey\n" +
                "                MEIZU_APPID   : \"YOUR_MEIZU_APPID\", // \u9b45\u65cf\u5e73\u53f0\u6ce8\u518c\u7684appid\n\n" +
                "                VIVO_APPKEY   : \"YOUR_VIVO_APPKEY\", // VIVO\u5e73\u53f0\u6ce8\u518c\u7684appkey\n" +
                "                VIVO_APPID    : \"YOUR_VIVO_APPID\", // VIVO\u5e73\u53f0\u6ce8\u518c\u7684appid\n\n" +
                "                OPPO_APPKEY   : \"YOUR_OPPO_APPKEY\", // OPPO\u5e73\u53f0\u6ce8\u518c\u7684appkey\n" +
                "                OPPO_APPID    : \"YOUR_OPPO_APPID\", // OPPO\u5e73\u53f0\u6ce8\u518c\u7684appid\n" +
                "                OPPO_APPSECRET: \"YOUR_OPPO_APPSECRET\",//OPPO\u5e73\u53f0\u6ce8\u518c\u7684appsecret\n\n" +
                "                HONOR_APPID   : \"YOUR_HONOR_APPID\", // Honor\u5e73\u53f0\u6ce8\u518c\u7684APP ID\n\n\n" +
                "                \"KWAI_APP_ID\" : \"YOUR_KWAI_APP_ID\", // \u7533\u8bf7\u5206\u914d\u7684appId\n" +
                "                \"KWAI_SCOPE\"  : \"user_info\" // \u8d26\u53f7\u6388\u6743\u9700\u8981\u7533\u8bf7\u7684scope\u6743\u9650\uff0c\u591a\u4e2ascope\u53ef\u4ee5\u4f7f\u7528\",\"\u5206\u5272\uff0c\u4ee3\u8868\u9700\u8981\u7528\u6237\u6388\u6743\u4ec0\u4e48\u80fd\u529b\n" +
                "        ]")
    }


}

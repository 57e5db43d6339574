// Stand-in for the DouYin open SDK (com.bytedance.sdk.open, not served): base of the requests.
package com.bytedance.sdk.open.aweme.common.model;

public abstract class BaseReq {
}

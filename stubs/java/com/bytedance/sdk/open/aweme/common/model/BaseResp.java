// Stand-in for the DouYin open SDK (com.bytedance.sdk.open, not served): base of the responses;
// getType() is 4 for a share and 2 for an authorization, errorCode 0 means success.
package com.bytedance.sdk.open.aweme.common.model;

public abstract class BaseResp {
    public int errorCode;

    public abstract int getType();
}

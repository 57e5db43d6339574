// Stand-in for the DouYin open SDK (com.bytedance.sdk.open, not served): what a share carries, an
// ImageObject or a VideoObject.
package com.bytedance.sdk.open.aweme.base;

public class MediaContent {
    public Object mMediaObject;
}

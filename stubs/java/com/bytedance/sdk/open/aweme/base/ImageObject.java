// Stand-in for the DouYin open SDK (com.bytedance.sdk.open, not served): images to share (paths or
// content URIs).
package com.bytedance.sdk.open.aweme.base;

import java.util.ArrayList;

public class ImageObject {
    public ArrayList<String> mImagePaths;
}

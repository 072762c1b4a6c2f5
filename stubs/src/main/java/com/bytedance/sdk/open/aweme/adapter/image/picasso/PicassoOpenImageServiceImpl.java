// Stand-in for the Douyin OpenSDK's Picasso image adapter: the SDK's own pages load no image here.
package com.bytedance.sdk.open.aweme.adapter.image.picasso;

public class PicassoOpenImageServiceImpl {
}

// Stand-in for the Weibo SDK's WeiboMultiMessage: everything one Weibo share carries.
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
    public TextObject textObject;
    public ImageObject imageObject;
    public WebpageObject mediaObject;
    public MultiImageObject multiImageObject;
    public VideoSourceObject videoSourceObject;
    public SuperGroupObject superGroupObject;

    @Override
    public String toString() {
        return "{text:" + (textObject != null ? textObject.text : null)
                + ", image:" + (imageObject != null && imageObject.imageData != null ? imageObject.imageData.length + "b" : null)
                + ", webpage:" + (mediaObject != null ? mediaObject.title + " " + mediaObject.actionUrl : null)
                + ", images:" + (multiImageObject != null ? multiImageObject.imageList : null)
                + ", video:" + (videoSourceObject != null ? videoSourceObject.videoPath : null)
                + ", superGroup:" + (superGroupObject != null ? superGroupObject.sgName : null) + "}";
    }
}

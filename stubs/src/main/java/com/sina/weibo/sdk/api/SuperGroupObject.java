// Stand-in for the Weibo SDK's SuperGroupObject: the super group (topic) a Weibo share goes to.
package com.sina.weibo.sdk.api;

public class SuperGroupObject {
    public String sgName;
    public String secName;
    public String sgExtParam;
}

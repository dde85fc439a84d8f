package com.umeng.socialize.bean;

/**
 * Stand-in for the UMeng social SDK (sign-in service, not served): the platforms the app signs in with.
 */
public enum SHARE_MEDIA {
    /**
     * Just these two, unlike the SDK's longer list.
     */
    WEIXIN, QQ
}

/*
 * Stand-in for the UMeng share SDK (com.umeng.socialize), a share/sign-in service that no registry
 * serves: a plain stand-in for a service this machine lacks. The platforms the app names.
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN, WEIXIN_CIRCLE, SINA, QQ, QZONE,
    MORE, SMS, EMAIL, FLICKR, FOURSQUARE, TUMBLR, POCKET, PINTEREST, INSTAGRAM, GOOGLEPLUS, YNOTE,
    EVERNOTE
}

/*
 * Declares, without implementing, the methods page script is meant to call through a WebView
 * bridge. Every parameter is a String, int or boolean, and every result is void, String or int.
 * Several names are overloaded by argument list.
 */
package com.braberen.health.pojo;

/**
 * 此类定义js供WebView调用
 */
interface WebViewJavaScript
{
	/**
	 * 定义一个js供WebView调用此返回物理返回键功能
	 */
	void backPress();

	/**
	 * 获取AppId
	 */
	String getAppId();

	/**
	 * 定义一个js供WebView调用此获取百川广告状态
	 */
	void H5AdStatus(String adStatus);

	/**
	 * No-argument overload that returns a String, paired with the void H5AdStatus(String) above.
	 */
	String H5AdStatus();

	/**
	 * android版本大于23使用
	 */
	void appSetAdjustPan();

	/**
	 * android版本小于23使用
	 */
	void appSetAdjustResize();

	void removeCookie();

	/**
	 * return_url comes last here, as in appWXPay, appYiBaoPay and both appAliPay forms;
	 * appAndroidPay places payType after it.
	 */
	void appUnionPay(String tn, String return_url);

	/**
	 * Every value, timestamp included, is passed as a string.
	 */
	void appWXPay(String appid, String prepayid, String partnerid,
	              String noncestr, String timestamp,
	              String packages, String sign,
	              String return_url);

	/**
	 * Unlike the other pay methods it takes no return_url, only appId and a url.
	 */
	void appWXPayMedical(String appId, String url);

	void appYiBaoPay(String signStr, String return_url);

	/**
	 * The two-argument form; the four-argument overload below adds sign and sign_type.
	 */
	void appAliPay(String orderInfo, String return_url);

	/**
	 * 百川收银台支付
	 */
	void appAliPay(String orderInfo, String sign, String sign_type, String return_url);

	/**
	 * 分享指定好友
	 */
	void appShareMessage(String shareTitle, String shareContent, String shareImgUrl, String shareTargetUrl);

	void showShareButton(String callbackMethod);

	/**
	 * Like showShareButton and getSEPayInfoV2, takes a callback method name as a String and
	 * returns nothing.
	 */
	void appState(String appStateCallbackMethod);

	void appCallOtherApp(String packageName);


	/**
	 * app获取DeviceID:（即设备标识）的值
	 */
	String appDevice();

	/**
	 * 监听百川webView的加载进度
	 */
	int getProgress();

	/**
	 * 在系统浏览器中打开H5页面
	 */
	void appToOutside();

	/**
	 * 从服务器上获取版本并获取app版本与服务器上版本对比
	 */
	int appGetVersion(String versionUrl);

	/**
	 * No-argument overload of appGetVersion(String versionUrl); both return an int.
	 */
	int appGetVersion();

	/**
	 * Single-argument overload of the two-argument form below.
	 */
	void appGoBackOrLoadWebPage(String data);

	/**
	 * Overload that also takes the appGoBack_backToData flag.
	 */
	void appGoBackOrLoadWebPage(String data, boolean appGoBack_backToData);

	/**
	 * 退出app
	 */
	void appExit();

	/**
	 * 给baichuan存储用户登陆Id
	 */
	void appSetUserId(String userId);

	void appSetbcUrl(String bcUrl);

	void appUpdate(String url);

	/**
	 * baichuan切换Tab时候，显示主页面的Tabs
	 */
	void appGotoViewShowTabs();

	/**
	 * baichuan切换Tab时候，隐藏主页面的Tabs
	 */
	void appGotoViewHideTabs();

	/**
	 * 监听百川webView在加载完毕之后设置选中Tab
	 */
	void appSetCheckTab(int index);

	/**
	 * 百川微信登录
	 */
	void appWeiXinLogin();

	void appStatisticalClick(String entryName);

	void appHideNavigationBar();

	void appLogout();

	void appDownLoadPic(String url);

	void enabledJSForBindCardViewPage();

	void getSEPayInfoV2(String callbackMethod);

	/**
	 * 显示VIP会员服务指引弹框
	 */
	void appShowVipDialog(String barcodeNo);

	/**
	 * 开启用户认证
	 */
	void appOpenFaceRecognition(String bcUrl, String idCard);

	/**
	 * 打开新页面
	 */
	void appOpenNewActivity(String url, String headerText, String rightText, String oldheaderColor);

	/**
	 * 开启定位
	 */
	void appStartLocate(int time);

	/**
	 * 开启定位
	 */
	void appStartLocate(String time, int time2);

	/**
	 * 获取地址经纬度
	 */
	String appSupplyLatitudeAndLongitude();

	/**
	 * 获取省市编号
	 */
	String appGetLocateValue();

	/**
	 * 调起扫一扫功能
	 */
	void appScan();

	/*
     * 获取地址位置信息
	 */
	String appDetailAddress();

	/*
         * 获取地址位置信息 0 => 四级地址 .... 4 => 街道
	 */
	String appDetailAddress(int level);

	void openMiniProgram(String originalId, String path);

	void appSetTitleColor(String headerColor, String backgroundColor);

	void appScanIDCard();

	/**
	 * showPoint is an int rather than a boolean.
	 */
	void appSetTabPoint(int tabIndex, int showPoint);

	/**
	 * pageType is a bare int; no constants for its values are declared here.
	 */
	void appBackPageType(int pageType);

	void openCMBApp(String cmbUrl);

	/**
	 * Like appCallOtherApp, names a target package, here together with a url.
	 */
	void callAnyApp(String url, String targetPackage);

	/**
	 * Overload of the no-argument appScan that adds a String type.
	 */
	void appScan(String type);

	String getIMEI();

	/**
	 * Takes longitude before latitude, then the address, and returns a String.
	 */
	String appOpenTheMap(String lng,String lat,String address);

	int getBuildVersion();

	void hideKeyboard();

	void showKeyboard();

	/**
	 * payType follows return_url, so return_url is not last here as it is in appUnionPay and
	 * appYiBaoPay.
	 */
	void appAndroidPay(String orderInfo, String return_url, String payType);

	String getAppCode();
}

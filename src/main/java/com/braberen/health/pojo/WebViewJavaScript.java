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
	 * Same name as the setter above; the two differ only in parameters and return type.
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

	void appUnionPay(String tn, String serverMode);

	/**
	 * Every value, timeStamp included, is passed as a string.
	 */
	void appWXPay(String appId, String partnerId, String prepayId,
	              String packageValue, String nonceStr,
	              String timeStamp, String sign,
	              String openId);

	void appWXPayMedical(String prepayId, String openId);

	void appYiBaoPay(String bindId, String openId);

	/**
	 * The two-argument form; the four-argument overload below adds trade_no and notify_url.
	 */
	void appAliPay(String orderStr, String openId);

	/**
	 * 百川收银台支付
	 */
	void appAliPay(String orderStr, String openId, String trade_no, String notify_url);

	/**
	 * 分享指定好友
	 */
	void appShareMessage(String title, String memo, String dst, String icon_url);

	void showShareButton(String url);

	void appState(String appState);

	void appCallOtherApp(String pageName);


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
	 * Overload without the version URL argument.
	 */
	int appGetVersion();

	void appGoBackOrLoadWebPage(String loadUrl);

	/**
	 * Overload that also takes a header refresh flag.
	 */
	void appGoBackOrLoadWebPage(String loadUrl, boolean refreshHeader);

	/**
	 * 退出app
	 */
	void appExit();

	/**
	 * 给baichuan存储用户登陆Id
	 */
	void appSetUserId(String userId);

	void appSetbcUrl(String bcUrl);

	void appUpdate(String jsonObject);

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

	void getSEPayInfoV2(String callBackUrl);

	/**
	 * 显示VIP会员服务指引弹框
	 */
	void appShowVipDialog(String phone);

	/**
	 * 开启用户认证
	 */
	void appOpenFaceRecognition(String bcUrl, String idCard);

	/**
	 * 打开新页面
	 */
	void appOpenNewActivity(String title, String url, String titleBarColor, String bg);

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

	void appSetTitleColor(String color, String title);

	void appScanIDCard();

	/**
	 * Both values are ints rather than booleans.
	 */
	void appSetTabPoint(int isHidden, int show);

	void appBackPageType(int pageType);

	void openCMBApp(String cmbUrl);

	void callAnyApp(String type, String token);

	/**
	 * Overload of appScan that takes a type argument.
	 */
	void appScan(String type);

	String getIMEI();

	/**
	 * Longitude comes before latitude in this signature.
	 */
	String appOpenTheMap(String lng,String lat,String address);

	int getBuildVersion();

	void hideKeyboard();

	void showKeyboard();

	void appAndroidPay(String partnerId, String prepayId, String nonceStr);

	String getAppCode();
}

/*
 * Builds every server address from one base taken from the backend.url system property, and holds
 * mutable static fields for the current city, location, community, shop, session cookie and push
 * channel. The base is read once, during class initialization, so setting the property afterwards
 * has no effect. IP_ADDRESS and IP1 are the base itself, and every other address appends a fixed
 * path, so one property value moves all endpoints together. The state fields are plain public
 * statics, so a value written anywhere is seen by every caller in the process.
 */
package com.brinetro.util;

/**
 * 全局常量与运行状态: 服务器地址、各接口地址、当前城市/位置/社区等.
 * 所有服务器地址都来自一个设置: 系统属性 backend.url (默认本机 http://127.0.0.1:8080/).
 */
public class Contacts {

	/** 服务器根地址, 以 "/" 结尾; 只读取一次 */
	private static final String BASE = base(System.getProperty("backend.url", "http://127.0.0.1:8080/"));

	/**
	 * Appends a slash only when it is missing, so a base given with or without one gives the same
	 * result and base + path never merges a segment. Example: a value ending in ":8080" becomes
	 * ":8080/", and one already ending in "/" passes through unchanged. BASE calls this in its
	 * initializer and must stay above the constants that read it, because a plain forward
	 * reference to a static field does not compile.
	 */
	private static String base(String url) {
		return url.endsWith("/") ? url : url + "/";
	}

	// ------------------------------ 地址 ------------------------------
	/** 接口地址, 以 "/" 结尾 */
	public static final String IP_ADDRESS = BASE;
	/** 文件地址, 不以 "/" 结尾 (后接 "/200" 等尺寸目录或以 "/" 开头的文件路径) */
	public static final String FILE_ADDRESS = BASE + "files";
	/** 详情网页地址, 后接详情页路径 */
	public static final String IP1 = BASE;
	/** 安装包地址, 后接 apkUrl */
	public static final String APK_ADDRESS = BASE + "apk/";
	/** 文件上传地址 (调用处可再接 "?rename=...") */
	public static final String UPFILL_ADDRESS = BASE + "fileUpload/upload.do";
	/** 酒店预订网页, 后接 "userId=..." */
	public static final String HOTEL = BASE + "web/hotel.jsp?";
	/** 机票预订网页, 后接 "userId=..." */
	public static final String AIR_TICKET = BASE + "web/airTicket.jsp?";

	/** 微信 AppID (由微信发放, 此处不设) */
	public static final String WXAppId = "";
	/** 银联支付模式: "00" 正式环境, "01" 测试环境 */
	public static final String mMode = "01";

	// ------------------------------ 首页/商家/商品 ------------------------------
	/** 广告 */
	public static final String ADVERT = IP_ADDRESS + "AppShop/advert.do";
	/** 城市列表 */
	public static final String CITY_LIST = IP_ADDRESS + "AppCity/cityList.do";
	/** 商家类型 (parentId) */
	public static final String SHOPTYPE = IP_ADDRESS + "shopapp/ShopType/showShopTypes.do";
	/** 商家特色类型 */
	public static final String SPETYPE_LIST = IP_ADDRESS + "AppShopType/speTypeList.do";
	/** 商家列表 */
	public static final String SHOP_LIST = IP_ADDRESS + "AppShop/shopList.do";
	/** 商家信息 */
	public static final String SHOP_INFO_BY_ID = IP_ADDRESS + "AppShop/getShopInfoById.do";
	/** 商家介绍 */
	public static final String SHOP_INTRODUCTION = IP_ADDRESS + "AppShop/getShopIntroduction.do";
	/** 关注商家 */
	public static final String SHOP_CONCERN = IP_ADDRESS + "AppShop/concernShop.do";
	/** 取消关注商家 */
	public static final String SHOP_CANCEL_CONCERN = IP_ADDRESS + "AppShop/cancelConcernShop.do";
	/** 商家商品类型 */
	public static final String SHOP_GOODSTYPE = IP_ADDRESS + "AppShop/getShopGoodTypes.do";
	/** 商家推荐商品 */
	public static final String SHOP_RECGOODS_GET = IP_ADDRESS + "AppShop/getRecGoods.do";
	/** 评价商家 */
	public static final String SHOP_SCORE = IP_ADDRESS + "AppShop/scoreShop.do";
	/** 商家评价列表 */
	public static final String SHOP_SCORE_GET = IP_ADDRESS + "AppShop/getShopScores.do";
	/** 商品列表 */
	public static final String GOODS_LIST = IP_ADDRESS + "AppGoods/goodsList.do";
	/** 商品详情 */
	public static final String GOODS_DETAIL = IP_ADDRESS + "AppGoods/getGoodsDetail.do";

	// ------------------------------ 购物车/订单/支付 ------------------------------
	/** 购物车商品 */
	public static final String CART_GOODS = IP_ADDRESS + "shopapp/Cart/getCartGoods.do";
	/** 加入购物车 */
	public static final String CART_ADD = IP_ADDRESS + "shopapp/Cart/addCart.do";
	/** 修改购物车数量 */
	public static final String CARTNUM_UPDATE = IP_ADDRESS + "shopapp/Cart/updateCartShopsNum.do";
	/** 删除购物车商品 */
	public static final String CARTNUM_DEL = IP_ADDRESS + "shopapp/Cart/delCart.do";
	/** 确认订单的商品 */
	public static final String ORDER_GOODS = IP_ADDRESS + "shopapp/Order/getOrderGoods.do";
	/** 下单 */
	public static final String ORDER_ADD = IP_ADDRESS + "shopapp/Order/addOrder.do";
	/** 支付方式 */
	public static final String ORDER_PAYWAY_LIST = IP_ADDRESS + "shopapp/Order/getPayWayList.do";
	/** 订单详情 */
	public static final String ORDER_DETAIL = IP_ADDRESS + "shopapp/Order/getOrderDetail.do";
	/** 删除订单 */
	public static final String ORDER_DEL = IP_ADDRESS + "shopapp/Order/delOrder.do";
	/** 申请退款 */
	public static final String ORDER_DRAWBACK = IP_ADDRESS + "shopapp/Order/drawback.do";
	/** 处理订单 */
	public static final String ORDER_PROCESS = IP_ADDRESS + "shopapp/Order/processOrder.do";
	/** 各状态订单数 */
	public static final String ORDER_COUNT = IP_ADDRESS + "shopapp/Order/getOrderCount.do";
	/** 订单列表 */
	public static final String ORDER_LIST = IP_ADDRESS + "shopapp/Order/getOrderList.do";
	/** 微信支付 */
	public static final String PAY_WX = IP_ADDRESS + "shopapp/WebPay/payByWX.do";
	/** 支付宝支付 */
	public static final String PAY_ALIPAY = IP_ADDRESS + "shopapp/WebPay/payByAlipay.do";
	/** 话费充值下单 */
	public static final String PHONE_CHARGE = IP_ADDRESS + "shop/Phone/phoneCharge.do";
	/** 话费充值信息 */
	public static final String PHONE_CHARGE_INFO = IP_ADDRESS + "shop/Phone/getPhoneChargeInfo.do";

	// ------------------------------ 用户 ------------------------------
	/** 登录 */
	public static final String LOGIN = IP_ADDRESS + "AppUser/login.do";
	/** 退出 */
	public static final String LOGOUT = IP_ADDRESS + "AppUser/logout.do";
	/** 是否登录 */
	public static final String IS_LOGIN = IP_ADDRESS + "AppUser/isLogin.do";
	/** 注册 */
	public static final String REGISTER = IP_ADDRESS + "AppUser/register.do";
	/** 注册验证码 */
	public static final String REG_SEND_CODE = IP_ADDRESS + "AppUser/sendRegCode.do";
	/** 手机号是否可用 */
	public static final String MOBILE_VALIDATE = IP_ADDRESS + "AppUser/validateMobile.do";
	/** 找回密码验证码 */
	public static final String FORGETPWD_CODE = IP_ADDRESS + "AppUser/sendForgetPwdCode.do";
	/** 校验找回密码验证码 */
	public static final String FORGETPWD_CODE_VALIDATE = IP_ADDRESS + "AppUser/validateForgetPwdCode.do";
	/** 重置密码 */
	public static final String FORGETPWD_RESET = IP_ADDRESS + "AppUser/resetPwd.do";
	/** 用户信息 */
	public static final String USER_INFO = IP_ADDRESS + "AppUser/getUserInfo.do";
	/** 收货地址列表 */
	public static final String ADDRESS_LIST = IP_ADDRESS + "AppAddress/addressList.do";
	/** 新增收货地址 */
	public static final String ADDRESS_ADD = IP_ADDRESS + "AppAddress/addAddress.do";
	/** 修改收货地址 */
	public static final String ADDRESS_UPDATE = IP_ADDRESS + "AppAddress/updateAddress.do";
	/** 删除收货地址 */
	public static final String ADDRESS_DEL = IP_ADDRESS + "AppAddress/delAddress.do";
	/** 收藏 */
	public static final String COLLECT = IP_ADDRESS + "AppCollect/collect.do";
	/** 取消收藏 */
	public static final String CANCEL_COLLECT = IP_ADDRESS + "AppCollect/cancelCollect.do";
	/** 我的收藏数 */
	public static final String MY_COLLECT_COUNT = IP_ADDRESS + "AppCollect/getCollectCount.do";
	/** 消息列表 */
	public static final String MESSAGE_LIST = IP_ADDRESS + "AppMessage/messageList.do";
	/** 修改消息状态 */
	public static final String MESSAGE_CHANGE_STATUS = IP_ADDRESS + "AppMessage/changeStatus.do";
	/** 积分明细 */
	public static final String CREDIT_JOURNAL = IP_ADDRESS + "AppCredits/creditJournal.do";
	/** 我的邀请奖励 */
	public static final String REWARD_MY = IP_ADDRESS + "AppReward/myReward.do";
	/** 邀请奖励排行 */
	public static final String REWARD_RANK = IP_ADDRESS + "AppReward/rewardRank.do";
	/** 摇一摇 */
	public static final String SHARK = IP_ADDRESS + "AppShake/shake.do";
	/** 摇一摇记录 */
	public static final String SHARK_LOG = IP_ADDRESS + "AppShake/getShakeLog.do";
	/** 绑定推送设备 */
	public static final String ADD_DEVICE = IP_ADDRESS + "AppPush/addDevice.do";
	/** 推送消息 */
	public static final String PUSH_MESSAGE = IP_ADDRESS + "AppPush/pushMessage.do";

	// ------------------------------ 社区 ------------------------------
	/** 社区列表 */
	public static final String COMMUNITY_LIST = IP_ADDRESS + "AppCommunity/communityList.do";
	/** 记录社区足迹 */
	public static final String COMMUNITY_FOOTPRINT = IP_ADDRESS + "AppCommunity/addFootprint.do";
	/** 最近的社区足迹 */
	public static final String COMMUNITY_FOOTPRINT_HIS = IP_ADDRESS + "AppCommunity/getFootprint.do";
	/** 社区首页 */
	public static final String COMMUNITY_DETAIL = IP_ADDRESS + "AppCommunity/getCommunityDetail.do";
	/** 社区资讯类型 */
	public static final String COMMUNITY_TYPE_LIST = IP_ADDRESS + "AppCommunity/informationTypeList.do";
	/** 社区资讯列表 */
	public static final String COMMUNITY_INFO_LIST = IP_ADDRESS + "AppCommunity/informationList.do";
	/** 社区资讯详情 */
	public static final String COMMUNITY_INFO_DETAIL = IP_ADDRESS + "AppCommunity/getInformationDetail.do";
	/** 社区活动报名 */
	public static final String COMMUNITY_SIGNUP = IP_ADDRESS + "AppCommunity/signUp.do";
	/** 周边机构列表 */
	public static final String COMMUNITY_ORG_LIST = IP_ADDRESS + "AppCommunity/orgList.do";
	/** 周边机构详情 */
	public static final String COMMUNITY_ORG_DETAIL = IP_ADDRESS + "AppCommunity/getOrgDetail.do";
	/** 物业详情 */
	public static final String COMMUNITY_PRO_DETAIL = IP_ADDRESS + "AppCommunity/getPropertyDetail.do";
	/** 顾问详情 */
	public static final String COMMUNITY_CONS_DETAIL = IP_ADDRESS + "AppCommunity/getConsDetail.do";
	/** 服务中心顾问列表 */
	public static final String COMMUNITY_SERVICE_ADVISOR_LIST = IP_ADDRESS + "AppCommunity/advisorList.do";
	/** 社区服务预订 */
	public static final String COMMUNITY_SERVICE_YU_DING = IP_ADDRESS + "AppCommunity/serviceYuding.do";
	/** 社区服务预约 */
	public static final String COMMUNITY_SERVICE_YU_YUE = IP_ADDRESS + "AppCommunity/serviceYuyue.do";

	// ------------------------------ 房产/家政 ------------------------------
	/** 房源配置 */
	public static final String HOUSE_ALLOCATION = IP_ADDRESS + "AppHouse/getAllocationList.do";
	/** 房源特色 */
	public static final String HOUSE_CHARA = IP_ADDRESS + "AppHouse/getCharaList.do";
	/** 房源编码 */
	public static final String HOUSE_CODE = IP_ADDRESS + "AppHouse/getHouseCode.do";
	/** 看房定金 */
	public static final String HOUSE_DEPOSIT = IP_ADDRESS + "AppHouse/deposit.do";
	/** 看房预约 */
	public static final String HOUSE_ORDER = IP_ADDRESS + "AppHouse/houseOrder.do";
	/** 发布出租 */
	public static final String HOUSE_RENT = IP_ADDRESS + "AppHouse/addRent.do";
	/** 发布出售 */
	public static final String HOUSE_SALE = IP_ADDRESS + "AppHouse/addSale.do";
	/** 家政/健康服务预订 */
	public static final String HOUSEKEEPING_HEALTH_YUDING = IP_ADDRESS + "AppHouseKeeping/yuding.do";

	// ------------------------------ 运行状态 ------------------------------
	/** 会话 cookie */
	public static String HTTP_SESSION_COOKIES = "";
	/** 选中的城市 */
	public static String cityName = "";
	/**
	 * Starts as an empty string rather than null, so concatenating it into a request or calling
	 * equals on it needs no null check.
	 */
	public static String cityId = "";
	/** 定位所在城市 */
	public static String currentCityName = "";
	/**
	 * Kept apart from cityId, so the located city and the chosen city can hold different values.
	 */
	public static String currentCityId = "";
	/** 选中的地址/街道与坐标 */
	public static String address = "";
	/**
	 * Empty until assigned, like the other text state here.
	 */
	public static String street = "";
	/**
	 * Coordinates default to 0 with no separate flag, so 0 is the only sign that a value was never
	 * set.
	 */
	public static double lat = 0;
	public static double lon = 0;
	/** 定位得到的地址/街道与坐标 */
	public static String curAddress = "";
	/**
	 * Separate from street, so the located street stays while a different one is chosen.
	 */
	public static String curStreet = "";
	/**
	 * Same 0 default as lat and lon, kept apart so the located point survives a different
	 * selection.
	 */
	public static double curLat = 0;
	public static double curLon = 0;
	/** 选中的社区 */
	public static String communityId = "";
	public static String communityName = "";
	/**
	 * Starts empty, like communityId and communityName above it.
	 */
	public static String streetId = "";
	/** 首页的商家 */
	public static String shopId = "";
	/** 推送 channelId */
	public static String channelId = "";
}

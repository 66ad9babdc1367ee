/*
 * Holds the app's fixed settings and the full server endpoint URLs, each formed as baseUrl plus a
 * path such as User/Service/Login. SplashActivity posts credentials to login, and ApplicationData
 * sends location reports to sendCurrentDot. The other endpoints cover registration, orders,
 * profile, skills, deposits and messages. startSerInfo and getOrdersList differ only in letter
 * case, and checkPoints ends at Home/Myinfo with no further segment. All fields are static and are
 * computed once, when the class is first loaded.
 */
package com.example.ec_service.utils;

/**
 * Only constants; nothing here is instantiated or changed at run time.
 */
public class Consts {
	/**
	 * Read from the ec_service.baseUrl system property, falling back to the built-in default. It
	 * is not a compile-time constant, so it must stay declared above the endpoint fields, whose
	 * initialisers read it when the class loads. Every path is appended without a separator, so
	 * the value must end with a slash.
	 */
	public final static String baseUrl = System.getProperty("ec_service.baseUrl", "https://api.repairapp.example/");
	/**
	 * Evaluates to 5000 at compile time; unlike baseUrl it is a constant, so its position in the
	 * class does not matter.
	 */
	public final static long HEARTBEAT_INTERVAL = 5 * 1000;
	public final static String APP_ID_FORWX = "YOUR_WX_APP_ID";
	public static final String PARTNER_ID = "YOUR_PARTNER_ID";
	public static final int NOTIFY_NEWS_ID = 0x1;

	// 登录
	public final static String login = baseUrl + "User/Service/Login";
	// 注册
	public final static String regist = baseUrl + "User/Service/Insert";
	// 获取验证码
	public final static String getCodeNum = baseUrl + "User/Service/Verify";
	// 忘记密码（取回密码）
	public final static String forgetPwd = baseUrl + "User/Service/forgetPwd";
	// 设置（忘记的）密码
	public final static String sendSetPwd = baseUrl + "User/Service/updatePwd";
	// 获取订单列表
	public final static String getOrdersList = baseUrl + "Home/Orders/OrderList";
	// 设置是否接单
	public final static String setReceiveOrderOrNot = baseUrl
			+ "Home/Myinfo/ReceiveOrder";
	// 刷新工作证信息
	public final static String refreshWorkCard = baseUrl
			+ "Home/Myinfo/getNewInfo";
	// 获取工作证信息
	public final static String getWorkCardInfo = baseUrl
			+ "Home/Myinfo/WorkerCard";
	// 设置接单距离
	public final static String setOrderDistance = baseUrl
			+ "Home/Myinfo/Distance";

	// 发送当前的定位信息
	public final static String sendCurrentDot = baseUrl
			+ "Home/Myinfo/report";
	// 获取城市列表
	public final static String getCityList = baseUrl + "Home/Myinfo/Area";
	// 抢单界面的基本信息
	public final static String startSerInfo = baseUrl + "Home/Orders/orderlist";
	// 师傅抢单
	public final static String offerMoneyInfo = baseUrl
			+ "Home/Orders/RushOrder";
	// 师傅提交报价信息
	public final static String submitOfferMoney = baseUrl
			+ "Home/Orders/price";
	// 开始服务
	public final static String startService = baseUrl + "Home/Orders/startService";
	// 结束服务
		public final static String finishService = baseUrl + "Home/Orders/finishService";
	// 放弃订单（取消服务）
	public final static String abandonOrder = baseUrl + "Home/Orders/giveOrder";
	// 投诉
	public final static String complainOrder = baseUrl + "Home/Orders/lodge";
	// 获取技能类型列表
	public final static String getSkillTypes = baseUrl + "Common/Index/getType";
	// 获取我的技能列表
	public final static String getMySkillsList = baseUrl
			+ "Home/Myinfo/Skill";
	// 添加技能
	public final static String addSkillItem = baseUrl
			+ "Home/Myinfo/SkillAdd";
	// 删除技能
	public final static String removeMySkillItem = baseUrl
			+ "Home/Myinfo/SkillUpate";
	// 改变上门价格
	public final static String setSmPrice = baseUrl + "Home/Myinfo/SmPrice";
	// 获取（新）订单数量
	public final static String getNewOrdersCount = baseUrl
			+ "Home/Orders/orderCounts";

	// 获取我的账号信息
	public final static String getMyInfo = baseUrl + "Home/Myinfo/MemberInfo";

	// 加入优先序列
	public final static String applyJoin = baseUrl
			+ "Home/Myinfo/WorkerCardComplete";

	// 修改头像
	public final static String changeHeader = baseUrl + "Home/Myinfo/EditAvatar";

	// 修改昵称
	public final static String changeNickName = baseUrl + "Home/Myinfo/EditName";

	// 修改密码
	public final static String changePwd = baseUrl + "Home/Myinfo/EditPassword";

	// 修改账号_发送验证码
	public final static String getChangeAccountCode = baseUrl
			+ "Home/Myinfo/sendCode";

	// 修改账号
	public final static String submitAccountCode = baseUrl
			+ "Home/Myinfo/Acount";

	// 修改手机号
	public final static String changePhoneNum = baseUrl
			+ "Home/Myinfo/EditMobile";

	// 点数查看
	public final static String checkPoints = baseUrl + "Home/Myinfo";

	// 获取保证金
	public final static String getDeposit = baseUrl
			+ "Home/Myinfo/getDeposit";

	// 修改保证金
	public final static String setDeposit = baseUrl + "Home/Myinfo/Deposit";

	// 充值
	public final static String recharge = baseUrl
			+ "Home/Myinfo/Predeposit";

	// 获取银行列表
	public final static String getBankList = baseUrl + "Common/Index/BankList";

	// 提现
	public final static String applyCashOut = baseUrl
			+ "Home/Myinfo/Apply";

	// 获取客服列表
	public final static String getCSList = baseUrl + "Home/Myinfo/KeFu";

	// 获取（未读的）消息数量
	public final static String getUnreadNewsCount = baseUrl
			+ "Home/Orders/msgCount";

	// 消息通知
	public final static String getNews = baseUrl + "Home/Orders/orderNotice";

	// 发送留言
	public final static String sendMsg2User = baseUrl
			+ "Home/Orders/Msg2User";

	// 获取余款
	public final static String getReMoney = baseUrl
			+ "Home/Orders/finishPrice";

	// 重新提交报价
	public final static String reSubmitMoney = baseUrl
			+ "Home/Orders/updatePrice";
	// 提交决算
	public final static String submitExpense = baseUrl
			+ "Home/Orders/submitExpense";
}

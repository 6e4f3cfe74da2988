package com.branozo.safety.utils;

public class CommonUtil {
	public static final String URL_PRM = "index?system=android";
	public static final String URL_INFO = "brandMsg?opt=items&typeId=7&flag=1&system=android";//资讯
	/**
	 * Ends with "typeId=", so the caller appends the type id.
	 */
	public static final String MSG_URL="brandMsg?opt=items&typeId=";//品牌消息
	/**
	 * This is not an address but the config key whose value is the server base address, e.g.
	 * FileUtil.getString(URL_REQ) + QUERY_CODE.
	 */
	public static final String URL_REQ = "URL_request";
	/**
	 * getCodeType compares the first seven characters of a scanned code against this prefix.
	 */
	public static final String HTTP = "http://";
	public static final String ELEC_URL="elecCard?opt=toCreate";//生成电子标签
	public static final String P_URL= "product?opt=rankingList";//更改用户产品
	public static final String T_URL="member?opt=discountTicketList";//更改用户优惠券
	public static final String C_URL="member?opt=entMemberList";//更改厂商用户关系
	public static final String U_URL="user?opt=login";//登陆验证
	public static final String E_URL="user?opt=entUserLogin";//企业主页验证
	public static final String M_URL="member?opt=info";//个人信息
	public static final String H_URL="user?opt=items";//历史用户
	public static final String D_URL="outsideAPI?opt=toQueryExpressDelivery";//快递公司列表
	public static final String FEEDBACK_SAVE = "feedback?opt=toSave";//反馈
	public static final String Q_URL="outsideAPI?opt=queryExpressDelivery&comId=";//物流信息
	/**
	 * delHistory appends a JSON parameter string directly after "json=".
	 */
	public static final String QUERY_CODE="device?json=";//查询验真结果
	public static final String ID_URL="outsideAPI?opt=toQueryId";//生日
	public static final String TEL_URL="outsideAPI?opt=toQueryTel";//电话
	public static final String POST_URL="outsideAPI?opt=toPostCode";//邮政编码
	public static final String HEIP_URL="file:///android_asset/help.html";//帮助
	public static final String ABOUUS_URL="file:///android_asset/abouus.html";//关于我们
	public static final String ERROR_URL="file:///android_asset/error.html";//错误提示
	public static final String MORE_URL="file:///android_asset/more.html";//更多
}

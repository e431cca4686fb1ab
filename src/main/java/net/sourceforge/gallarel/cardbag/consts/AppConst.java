package net.sourceforge.gallarel.cardbag.consts;

import net.sourceforge.gallarel.cardbag.bean.OrderSucBean;

/**
 * 应用运行期共享的常量与状态
 */
public class AppConst {
	/** 登录后台返回的传输密钥，用作报文 MAC 的密钥，登录前为空 */
	public static String transKey = "";
	/** 卡片的 ATS，未读到时为空串 */
	public static String ATS = "";
	/** 补登报文验签密钥 */
	public static String signKey = "5A2C7E19B04D83F6";
	/** 卡片电子钱包应用的 AID */
	public static final String CARD_APP_AID = "A00000000386980701";
	/** 微信支付发起时的订单信息，支付结果页无参数时使用 */
	public static OrderSucBean mOrderSucBean;
	/** 当前贴卡的卡号 */
	public static String cardNum = "";
	/** 日志前缀：手机号与卡号 */
	public static String phoneCardNumTag = "";
}

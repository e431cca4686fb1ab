/*
 * Defines two-digit string codes from 00 to 51 as constants, plus one shared map from code to a
 * readable message. The map is filled once in the static initializer when the class first loads.
 * It is a public mutable HashMap with no wrapper, so a put from any other code changes the message
 * that every later reader sees. Callers look up a message with map.get using one of the constants.
 */
package net.sourceforge.gallarel.cardbag.business.interfaces;

import java.util.HashMap;
import java.util.Map;

/**
 * 错误代码
 */
public class ErrorCode {
	/** 正常 */
	public static final String ERROR_00 = "00";
	/** 错误代码 */
	public static final String ERROR_01 = "01";
	/** 错误代码 */
	public static final String ERROR_02 = "02";
	/** 错误代码 */
	public static final String ERROR_03 = "03";
	/** 错误代码 */
	public static final String ERROR_04 = "04";
	/** 错误代码 */
	public static final String ERROR_05 = "05";
	/** 错误代码 */
	public static final String ERROR_06 = "06";
	/** 错误代码 */
	public static final String ERROR_07 = "07";
	/** 错误代码 */
	public static final String ERROR_08 = "08";
	/** 错误代码 */
	public static final String ERROR_09 = "09";
	/** 错误代码 */
	public static final String ERROR_10 = "10";
	/** 错误代码 */
	public static final String ERROR_11 = "11";
	/** 错误代码 */
	public static final String ERROR_12 = "12";
	/** 错误代码 */
	public static final String ERROR_13 = "13";
	/** 错误代码 */
	public static final String ERROR_14 = "14";
	/** 错误代码 */
	public static final String ERROR_15 = "15";
	/** 错误代码 */
	public static final String ERROR_16 = "16";
	/** 错误代码 */
	public static final String ERROR_17 = "17";
	/** 错误代码 */
	public static final String ERROR_18 = "18";
	/** 错误代码 */
	public static final String ERROR_19 = "19";
	/** 错误代码 */
	public static final String ERROR_20 = "20";
	/** 错误代码 */
	public static final String ERROR_21 = "21";
	/** 错误代码 */
	public static final String ERROR_22 = "22";
	/** 错误代码 */
	public static final String ERROR_23 = "23";
	/** 错误代码 */
	public static final String ERROR_24 = "24";
	/** 错误代码 */
	public static final String ERROR_25 = "25";
	/** 错误代码 */
	public static final String ERROR_26 = "26";
	/** 错误代码 */
	public static final String ERROR_27 = "27";
	/** 错误代码 */
	public static final String ERROR_28 = "28";
	/** 错误代码 */
	public static final String ERROR_29 = "29";
	/** 错误代码 */
	public static final String ERROR_30 = "30";
	/** 错误代码 */
	public static final String ERROR_31 = "31";
	/** 错误代码 */
	public static final String ERROR_32 = "32";
	/** 错误代码 */
	public static final String ERROR_33 = "33";
	/** 错误代码 */
	public static final String ERROR_34 = "34";
	/** 错误代码 */
	public static final String ERROR_35 = "35";
	/** 错误代码 */
	public static final String ERROR_36 = "36";
	/** 错误代码 */
	public static final String ERROR_37 = "37";
	/** 错误代码 */
	public static final String ERROR_38 = "38";
	/** 错误代码 */
	public static final String ERROR_39 = "39";
	/** 错误代码 */
	public static final String ERROR_40 = "40";
	/** 错误代码 */
	public static final String ERROR_41 = "41";
	/** 错误代码 */
	public static final String ERROR_42 = "42";
	/** 错误代码 */
	public static final String ERROR_43 = "43";
	/** 错误代码 */
	public static final String ERROR_44 = "44";
	/** 错误代码 */
	public static final String ERROR_45 = "45";
	/** 错误代码 */
	public static final String ERROR_46 = "46";
	/** 错误代码 */
	public static final String ERROR_47 = "47";
	/** 错误代码 */
	public static final String ERROR_48 = "48";
	/** 错误代码 */
	public static final String ERROR_49 = "49";
	/** 错误代码 */
	public static final String ERROR_50 = "50";
	/** 错误代码 */
	public static final String ERROR_51 = "51";
	/** 错误码集合, <错误代码, 错误描述> */
	public static final Map<String, String> map = new HashMap<String, String>();

	static {
		// Entries start at ERROR_03. ERROR_00 (normal), ERROR_01 and ERROR_02 have no entry, so
		// map.get on those codes returns null and any code building a message from them must
		// handle that.
		map.put(ERROR_03, "其他错误!");
		map.put(ERROR_04, "登录错误!");
		map.put(ERROR_05, "数据准备系统错误!");
		map.put(ERROR_06, "ACC系统连接失败!");
		// Codes 07 to 11 cover security domain operations in the order create, delete, lock,
		// unlock, personalize. Codes 12 to 14 then cover lock, unlock and terminate of the
		// security carrier.
		map.put(ERROR_07, "安全域创建失败!");
		map.put(ERROR_08, "安全域删除失败!");
		map.put(ERROR_09, "安全域锁定失败!");
		map.put(ERROR_10, "安全域解锁失败!");
		map.put(ERROR_11, "安全域个人化失败!");
		map.put(ERROR_12, "安全载体锁定失败!");
		map.put(ERROR_13, "安全载体解锁失败!");
		map.put(ERROR_14, "安全载体终止失败!");
		map.put(ERROR_15, "安全载体应用列表查询失败!");
		map.put(ERROR_16, "全局应用列表查询失败!");
		map.put(ERROR_17, "安全载体状态变更通知失败!");
		map.put(ERROR_18, "应用AID申请失败!");
		map.put(ERROR_19, "卡片信息同步失败!");
		// Codes 20 and 21 report a state check that was not met rather than a failed operation.
		// Codes 33, 36 and 41 likewise report a domain or application that is absent.
		map.put(ERROR_20, "安全域状态不满足要求或安全域上安装有应用!");
		map.put(ERROR_21, "安全载体状态不满足要求!");
		map.put(ERROR_22, "没有找到发布状态的应用版本!");
		map.put(ERROR_23, "关联的应用没有发布状态的应用版本!");
		map.put(ERROR_24, "关联的依赖包数据库中未找到!");
		// Codes 25 to 30 and 38 concern the card exchange: empty terminal response, external
		// authentication, missing secure channel protocol, InitializeUpdate, card space sync, and
		// APDU result and response data.
		map.put(ERROR_25, "终端响应数据为空!");
		map.put(ERROR_26, "外部认证错误!");
		map.put(ERROR_27, "安全通道协议为空!");
		map.put(ERROR_28, "InitializeUpdate出错!");
		map.put(ERROR_29, "卡片空间同步错误!");
		map.put(ERROR_30, "APDU指令执行结果错误!");
		map.put(ERROR_31, "卡上应用判断出错!");
		map.put(ERROR_32, "安全域权限判断出错!");
		map.put(ERROR_33, "卡片上没有安装该安全域!");
		map.put(ERROR_34, "卡片空间大小比较!");
		map.put(ERROR_35, "会话密钥生成失败!");
		map.put(ERROR_36, "卡片上没有安装该应用!");
		map.put(ERROR_37, "token生成失败!");
		map.put(ERROR_38, "APDU命令响应数据问题!");
		map.put(ERROR_39, "统一服务平台应用状态变更失败!");

		// Codes 40 to 51 continue the numbering with no gap. Each code from 03 to 51 gets exactly
		// one entry, so the map holds 49 entries in all.
		map.put(ERROR_40, "获取证书数据错误!");
		map.put(ERROR_41, "安全域不存在!");
		// Codes 39, 42, 43, 44 and 48 all report problems on the unified service platform: a
		// status change, a missing application, an empty AID, a missing carrier, or an application
		// that already exists.
		map.put(ERROR_42, "统一服务平台不存在该应用!");
		map.put(ERROR_43, "统一服务平台应用AID为空!");
		map.put(ERROR_44, "统一服务平台不存在该安全载体!");
		map.put(ERROR_45, "CA未成功返回请求的数据!");
		map.put(ERROR_46, "安全载体已注册!");
		map.put(ERROR_47, "select安全域失败!");
		map.put(ERROR_48, "统一服务平台已存在该应用!");
		map.put(ERROR_49, "应用授权失败!");
		map.put(ERROR_50, "安全载体已被激活过!");
		// put replaces the value on a duplicate key, so a second entry for an existing code would
		// silently change its message instead of failing.
		map.put(ERROR_51, "未找到安装参数!");
	}

}

/*
 * Gathers shared constant values as fields of an interface, which makes each one implicitly
 * public, static and final. They cover cache kinds, message map keys and source tags, card
 * response codes, placeholder tokens for command text, the logback and Spring configuration
 * locations, and SE operation codes. Only values are declared here; no behavior ties them
 * together.
 */
package net.sourceforge.gallarel.cardbag.business.interfaces;

import java.io.File;

public interface ServerConstants {

	public static final int CACHE_COMMAND = 1;
	public static final int CACHE_TASK = 2;
	public static final int CACHE_BUSINESS_PLATFORM = 3;

	public static final String MSG_CONTENT = "MSG_CONTENT";

	// 指令
	public static final String COMMAND_PREFIX = "COMMAND";

	// 消息来源
	public static final String MSG_SRC = "MSG_SRC";
	// 不通过tsm,卡厂自下发
	public static final String MSG_SRC_NON_TSM = "NON_TSM";
	// 短信来源
	public static final String MSG_SRC_SMS = "SMS";
	// 手机来源
	public static final String MSG_SRC_GPRS = "CARD_GPRS";

	// TSM来源
	public static final String MSG_SRC_TSM = "TSM";
	// TSM的web端手动执行
	public static final String MSG_SRC_TSM_WEB = "TSM-WEB";

	// 第一串的号码,tsm只会收到一个号码.
	public static final String CARD_NUM = "CARD_NUM";

	// 指令模板
	public static final String PATTERN_SSL = "SSL";
	public static final String PATTERN_SMS = "SMS";

	// 卡片返回响应代码
	public static final String code = "code";
	// 成功
	public static final String responseCodeSuccess = "000000";
	/**
	 * Six F digits mark an error, alongside the six zeros of success. Any other value stored under
	 * the code key matches neither.
	 */
	public static final String responseCodeError = "FFFFFF";

	// 指令内容变量名称定义
	public static final String replace_tocode = "#replace_tocode#";
	public static final String gl_tsm_code = "TSM_CODE_GL";
	public static final String tsm_code = "TSM_CODE";
	public static final String tsm_se_code = "TSM_CODE_SE";

	/**
	 * These placeholders use dollar-sign delimiters, while replace_tocode and the PROUD tokens use
	 * hash signs. Any replacement must match the exact delimiters.
	 */
	public static final String DOLLAR_FROM = "$from$";
	public static final String DOLLAR_TO = "$to$";

	public static final String PROUD_TSM = "#tsm#";
	public static final String PROUD_FROM = "#from#";
	

	// 日志文件
	/** logback 日志地址 */
	public static final String LOGBACK_LOCATION = "classpath:logback.xml";
	
	/** spring 配置文件 */
	public static final String[] SPRING_LOCATION = { "config" + File.separator
			+ "spring" + File.separator + "spring.xml" };

	// SE状态
	public static final String SE_OP_HOLD = "2";
	/**
	 * Codes do not follow the order of the names: hold is 2 and terminate is 1. Compare against
	 * the constants rather than assuming a sequence.
	 */
	public static final String SE_OP_TERM = "1";
	public static final String SE_OP_UNHD = "3";
	public static final String SE_OP_LOCK = "4";
	public static final String SE_OP_UNLK = "5";

	// 任务类别
	public static final String TSM_TASK_LIST = "TSM_TASK_LIST";

}

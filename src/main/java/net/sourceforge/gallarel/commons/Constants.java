/*
 * Shared app constants: handler message codes, card-issuing status codes, network timeouts and
 * HTTP status aliases, cache type tags, card application and security-domain command codes, server
 * endpoint settings, and file paths and extensions. The storage paths are computed from
 * Environment once, when the class loads, so they keep the external storage directory as it was at
 * that moment. Some fields are not final, and one holds a ProgressDialog, which makes them global
 * state that any code can change.
 */
package net.sourceforge.gallarel.commons;

import android.app.ProgressDialog;
import android.os.Environment;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

public final class Constants {

	public static final String TAG1 = "性能测试";

	/*NFC*/
	public static final int MSG_INIT_CARD_FAILURE = 0x1;
	public static final int MSG_GET_UID_FAILURE = 0x2;
	public static final int MSG_NETWORK_ERROR = 0x3;
	public static final int MSG_SERVER_BIZ_ERROR =0x4;
	public static final int MSG_APP_QUERY_SUCCESS = 0x5;
	public static final int MSG_TRANSACTION_SUCCESS = 0x6;
	public static final int MSG_INIT_CARD_SUCCESS = 0x7;
	public static final int MSG_GET_UID_SUCCESS = 0x8;
	public static final int MSG_SAVE_IMAGE_FAIL = 0x9;
	public static final int MSG_SAVE_IMAGE_SUCCESS = 0x83;
	
	/*一卡通*/
	public static ProgressDialog progressDialog;
	//发卡状态
	public static final int GET_SESSION_KEY_FAIL = 888;
	public static final int RESPONSE_NULL = 999;
	public static final String SHARED_PREFERENCE_NAME = "prefs";
	
	/*网络通信含义*/
	public static final int CONNECTIONTIMEOUT = 50000; 
	public static final int SOTIMEOUT = 100000;
	/**
	 * These alias HttpURLConnection's 200 OK and 302 temporary-redirect codes.
	 */
	public static final int RESPONSE_SUCCESS = HttpURLConnection.HTTP_OK;
	public static final int RESPONSE_REDIRECT = HttpURLConnection.HTTP_MOVED_TEMP;
	
	/*缓存类型*/
public static final int TYPE_INT=1;
/**
 * These tags run from 1 to 7 and must stay distinct, so that each tag names exactly one value
 * type.
 */
public static final int TYPE_STRING=2;
public static final int TYPE_BOOLEAN=3;
public static final int TYPE_DOUBLE=4;
public static final int TYPE_FLOAT=5;
public static final int TYPE_LONG=6;
public static final int TYPE_FIRSTSTART_BOOLEAN=7;

	
	// 存放入卡消息相应码,凡是在这个list里面的相应码都被解释为正常，不做异常处理
	public final static List<String> DEFAULT_NORMAL_RESPONSECODE_LIST = new ArrayList<String>();
	static {
		// This list is filled once in the static block but is still mutable, so an entry added or
		// removed anywhere affects every caller.
		DEFAULT_NORMAL_RESPONSECODE_LIST.add("9000");
		DEFAULT_NORMAL_RESPONSECODE_LIST.add("61xx");
		DEFAULT_NORMAL_RESPONSECODE_LIST.add("6cxx");
		DEFAULT_NORMAL_RESPONSECODE_LIST.add("9fxx");
	}
	
	//中文英文汉字都对出现的类型的标志
	public static final int MATCH_TYPE_CHNINA_ENGLISH = 0x2;
	
	//应用管理命令
	public final static int CMD_APP_QUERY = 0x1;
	/**
	 * Application management commands are numbered 1 to 6, and the security-domain commands go on
	 * from 7.
	 */
	public final static int CMD_APP_INSTALL = 0x2;
	public final static int CMD_APP_DELETE = 0x3;
	public final static int CMD_APP_LOCK = 0x4;
	public final static int CMD_APP_UNLOCK = 0x5;
	public final static int CMD_APP_PERSONALIZE = 0x6;
	
	//安全域命令
	public final static int CMD_SE_LOCK = 0x7;
	public final static int CMD_SE_UNLOCK = 0x8;
	public final static int CMD_SE_TERMINATE = 0x9;
	
	/**
	 * 0x13 is decimal 19, not 13.
	 */
	public final static int CMD_SE_ACTIVATE = 0x13;
	

	//数字与英文字母都匹配的标志
	public static final int MATCH_TYPE_NUM_ENGLSH = 0x1;
	
	//圈存最大金额
	public static final double MOST_QC_MONEY = 1000;
	
	//字节缓冲区大小
	public static final int BUFFER_LEN = 1024 * 3;
	
	/**
	 * These fields are not final, so they act as global state that can change at runtime.
	 */
	public static String LOAD_NICKNAME = "游客";
	public static String LOAD_NAME = "www.sample-host.example";
	public static boolean isLogin = true;
	public static String CARDNUMBER = "625*******378";
	// 个人用户IC卡卡内文件大小
	public static final long PERSON_EE_SIZE = 8 * 1024l;
	// 个人用户IC卡在Sdcard上的存储文件
	public static final long SDCARD_EE_SIZE = 0x36800l;

	/**
	 * The server host is shared by two ports, the main port and the one named RA_PORT.
	 */
	public static final String HOST = "10.8.11.150";
	public static final int PORT = 8091;
	public static final int RA_PORT = 8095;

	public static final String RSA_PUBLIC_KEY = "30818702818100c5615b1bc6cff3ad480f070b11251f28989e2c005c6970af80ecb1fbed4272e553f03b35215e44ec5df8a5f363c3ad4120ed17b831af0dd63d47b7d2bf16f5530830449b6cc4b02d352985437730471f8bc12dcbe24e763b9358e1d6952491296bedf1a5b57aa98cfb8b652feb5e10b4e3d4b2b377ceb30f9eddc748d8380127020103";
	public static final String KEY = "0123456789ABCDEFFEDCBA9876543210";

	/** SD在外存储路径 **/
	public static final String SDCARD_PATH = Environment
			.getExternalStorageDirectory().getPath();

	/** 数据库文件名称 */
	public static final String DATABASE_FILENAME = "xmytkClient.db";
	/** 该应用数据库存放位置 */
	public static final String DATABASE_DIR_PATH = "/data/data/com.whty.mics.hct/databases/";

	/** 下载文件到SDcard上位置 */
	public static final String DIR_DOWNLOAD = Environment
			.getExternalStorageDirectory().getAbsolutePath() + "/whty/";
	/** 开机启动参数数据获取位置 */
	public static final String XML_DIR = SDCARD_PATH + "/mics/";
	/** config文件所在路径 */
	public static final String XML_PATH = XML_DIR + "config.xml/";

	/** uri位置 */
	public static final String XML_PATH_URI = "file://" + XML_DIR
			+ "config.xml/";

	/**
	 * Each extension includes its leading dot, so it is added straight onto a base file name.
	 */
	public static final String APK_SAVE_TYPE = ".apk";
	public static final String CARD_IMAGE_SAVE_TYPE = ".png";
	/**
	 * 下载证书类型
	 */
	public static final String OPER_TYPE_DOWNLOAD = "download";
	/**
	 * 下载保存帐卡的路径
	 */
	public static final String CARD_IMAGE_SAVE_PATH = SDCARD_PATH + "/xmytk/";

	/**
	 * These are content-type strings, used as they stand.
	 */
	public static final String APPLICATION_JSON = "application/json";
	public static final String CONTENT_TYPE_TEXT_JSON = "text/json";

}

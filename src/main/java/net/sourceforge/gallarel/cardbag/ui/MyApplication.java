/*
 * Sets up process-wide state at startup: a static table from command codes to server request
 * paths, a static Context that points at the application, and a folder on external storage that is
 * handed to L. The table and the context are public static fields, so other classes read them
 * directly once onCreate has run.
 */
package net.sourceforge.gallarel.cardbag.ui;

import android.app.Application;
import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.HashMap;

import me.lorremex.libs.log.L;

public class MyApplication extends Application {
	
	private final static String TAG = "MyApplication";
	/**
	 * Keyed by command code such as "A0" or "B12", valued by the path appended to the server
	 * address for that request.
	 */
	public static HashMap<String, String>urlMap = new HashMap<String, String>();
	public static Context mContext; 
	@Override
	public void onCreate() {
		
		
		//初始化接口对应URL的Map, 将指令代码与URL以键值对的形式存储,方便网络请求
		initUrlMap();
		
		setContext();
	    // Prepending the empty string turns the File into its path string; the folder below is one
	    // level under that root.
	    String sdPadth = ""+Environment.getExternalStorageDirectory();
	    String path =sdPadth+"/budeng";//保存log文件的文件夹
	    File file = new File(path);
	    if(!file.exists()){
	    	// mkdir creates only this last level, under the existing storage root.
	    	file.mkdir();
	    }
		// The folder path, the flag true and this application are passed together to
		// L.setLogToFileEnable.
		L.setLogToFileEnable(true,this, path);
	}

	
	/**
	 * 初始化接口对应URL的Map, 将指令代码与URL以键值对的形式存储,方便网络请求
	 */
	private void initUrlMap(){
		// Clearing first drops any entry not put again below. Codes map many-to-one: B11 and B13
		// share /vgop/serviceReq, and B10 and B14 share /vgop/transStateQuery.
		urlMap.clear();
		urlMap.put("A0", "/order/create");  //微信下单接口
		urlMap.put("A8", "/order/list");  //订单接口
		urlMap.put("A01", "/order/getCredentials");  //订单接口 发票号码和订单号
		urlMap.put("A2", "/order/payResult");    //交易结果查询接口
		urlMap.put("A12", "/order/searchConsumerReturn");    //消费返回查询接口
		urlMap.put("A1", "/tenpay/tenpayRequest");  //财付通下单接口
		urlMap.put("A11", "/transferInfo/getRandom");  //获取随机数接口
		urlMap.put("A3", "/transferInfo/cpuCardApplyMacForRecharge");  //银行卡充值超时返回接口
		urlMap.put("A4", "/transferInfo/cpuCardApplyMacForPrepare");    //IC 卡预充值接口
		urlMap.put("A5", "/transferInfo/cardRecharge");       //IC 卡缴费充值
		urlMap.put("A00", "/transferInfo/testCardRecharge");
		urlMap.put("A6", "/transferInfo/confirm");                   //金融返回确认接口
		urlMap.put("A7", "/order/drawback");                  //交易退款接口
		urlMap.put("07", "/transferInfo/cpuCardBalanceQuery");  //查询用户卡内余额
		urlMap.put("A9", "/order/orderPay");                  //微信卡包接口
		urlMap.put("A10", "/order/cmbcSign");                  //获取招商银行随机串以及签名接口
		urlMap.put("B2", "/card/lock");
		urlMap.put("B3", "/card/unlock");
		urlMap.put("B7", "/card/setdefault");
		urlMap.put("B6", "/card/installApp");
		urlMap.put("B12", "/card/sale");	
		urlMap.put("B11", "/vgop/serviceReq");
		urlMap.put("B13", "/vgop/serviceReq");
		urlMap.put("B10", "/vgop/transStateQuery");
		urlMap.put("B14", "/vgop/transStateQuery");
		urlMap.put("B9", "/vgop/confirm");
		urlMap.put("B15", "/order/weixinShare");
	}
	
	public void setContext() {
		// Stores the application itself, which lives for the whole process, in the static field.
		mContext = this;
		
	}
}

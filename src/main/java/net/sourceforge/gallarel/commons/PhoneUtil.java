/*
 * Reads device and app details from Android system services and static build fields, each method
 * working on its own. The one chained path is the unique number: getPhoneUniqueNumber asks
 * getLocalMacAddress, which uses wifiActive to decide whether Wi-Fi must be switched on for a
 * moment. It then strips colons from the address and pads it with formatPhoneUniqueNumber. Version
 * lookups swallow any failure and fall back to a fixed value.
 */
package net.sourceforge.gallarel.commons;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

/**
 * 获取手机设备的各种信息
 */
public final class PhoneUtil {
	private static final String TAG = "PhoneUtil";

	/**
     * 获取当前程序的版本号
     */
    public static int getVersionCode(Context context) {
    	// Returned as 0 when the package lookup throws.
    	int versionCode = 0;
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pmInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
            versionCode = pmInfo.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * 获取当前程序的版本名称
     */
    public static String getVersionName(Context context) {
    	// Kept as the return value when the lookup throws; otherwise replaced by the manifest's
    	// version name.
    	String versionName = "1.0.1";
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pmInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
            versionName = pmInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }
    
	/**
	 * 获取手机设备的唯一标识(MAC地址)
	 */
    public static String getPhoneUniqueNumber(Context context){
    	String macAddress = getLocalMacAddress(context);
    	LogUtil.e(TAG, "macAddress\ufffd\ufffd " + macAddress);
    	// A null address returns before replace and formatting, so callers must handle a null
    	// unique number.
    	if (macAddress == null) {
    		return null; // 刚打开的WiFi尚未启动时读不到MAC地址
    	}
    	// Removing colons turns an address such as 00:11:22:33:44:55 into twelve hex digits.
    	// Formatting then pads them to 001122334455 followed by eight zeros.
    	macAddress = macAddress.replace(":", "");
    	LogUtil.e(TAG, "macAddress\ufffd\ufffd " + macAddress);
		String uniqueNumber = formatPhoneUniqueNumber(macAddress);
    	LogUtil.e(TAG, "MAC uniqueNumber\ufffd\ufffd " + uniqueNumber);
		return uniqueNumber;
    }
    
    /** 
     * 获取手机设备的物理地址,即MAC地址
     */  
    public static String getLocalMacAddress(Context context) {  
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);  
        String macAddress;
        // A connected Wi-Fi network or an enabled adapter lets the address be read directly.
        // Otherwise the adapter is switched on, read and switched back off, all inside this call.
        if(wifiActive(context) || wifi.isWifiEnabled()){
        	WifiInfo info = wifi.getConnectionInfo(); //获取当前WIFI连接信息
        	macAddress = info.getMacAddress();
        } else {
            wifi.setWifiEnabled(true); // 打开wifi
        	WifiInfo info = wifi.getConnectionInfo();//获取当前WIFI连接信息
        	macAddress = info.getMacAddress();
            wifi.setWifiEnabled(false); // 关闭wifi
        }  
        return macAddress;  
    }  
      
    /** 
     * 判断wifi适配器是否激活
     */  
    public static boolean wifiActive(Context context){  
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);  
        if (connectivity != null) {  
            NetworkInfo[] info = connectivity.getAllNetworkInfo();  
            if (info != null) {  
                for (int i = 0; i < info.length; i++) {  
                    // Networks are matched by the type name "WIFI", and the method returns on the
                    // first connected one. A missing manager or a null network list yields false.
                    if (info[i].getTypeName().equals("WIFI") && info[i].isConnected()) {
                        return true;
                    }
                }  
            }  
        }  
        return false;  
    }
	
	/**
	 * 统一各系统中手机唯一标识的格式：长度为20的字符串，
	 * 例如：
	 * 手机设备唯一标识IMEI为：012345678901234
	 * （长度为15，不足20位）
	 * 统一格式化为：01234567890123400000(共20位)
	 */
	public static String formatPhoneUniqueNumber(String phoneUniqueNumber) {
		String uniqueNumber = "00000000000000000000";
		// The input's length decides how many zeros remain: a 15-digit IMEI keeps the last 5
		// zeros, giving 20 characters. Input longer than 20 makes substring throw
		// StringIndexOutOfBoundsException, and null input throws on length().
		int phoneUniqueNumberLen = phoneUniqueNumber.length();
		return phoneUniqueNumber + uniqueNumber.substring(phoneUniqueNumberLen);
	}
	
	/**
	 * 获取手机设备的唯一标识码IMEI
	 */
	public static String getImei(Context context) {
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String imei = tm.getDeviceId();
		return imei;
	}

	/** 获取手机设备的型号 */
	public static String getPhoneModel(Context context) {
		String device_model = Build.MODEL; // 手机型号
		return device_model;
	}

	/**
	 * 获取手机SDK版本号
	 */
	public static String getPhoneSDKVersion(Context context) {
		// SDK holds the API level as a string, unlike the integer SDK_INT.
		String version_sdk = Build.VERSION.SDK;
		return version_sdk;
	}

	/**
	 * 获取手机系统版本号
	 */
	public static String getPhoneSystemVersion(Context context) {
		String version_release = Build.VERSION.RELEASE;
		return version_release;
	}
	
	/**
	 *  获取SIM卡的ICCID
	 */
	public static String getICCID(Context context) {
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String iccid = tm.getSimSerialNumber();
		return iccid;
	}

	/**
	 * 获取SIM卡的IMSI
	 */
	public static String getIMSI(Context context) {
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String imsi = tm.getSubscriberId();
		return imsi;
	}

	/**
	 * 判断手机网络是否打开
	 */
	public static boolean getPhoneNetState(Context context) {
		boolean netState = false;
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network counts as off; otherwise the result is that network's availability.
		if (manager.getActiveNetworkInfo() != null) {
			netState = manager.getActiveNetworkInfo().isAvailable();
		}
		return netState;
	}
	    
}

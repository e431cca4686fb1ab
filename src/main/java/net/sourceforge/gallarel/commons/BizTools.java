package net.sourceforge.gallarel.commons;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.util.List;
import java.util.Random;

public class BizTools {
	private static final String TAG = "BizTools";

	/**
	 * Builds four random digits, then the integer part, four more random digits, then the
	 * fraction. For example, "12.50" may become "4821"+"12"+"0937"+"50". Input without a '.'
	 * throws inside the try and is returned unchanged.
	 */
	public static String encryptMoney(String orignMoney) {
		try {
			String[] moneyArray = new String[2];
			moneyArray[0] = orignMoney.substring(0, orignMoney.indexOf('.'));
			moneyArray[1] = orignMoney
					.substring(orignMoney.indexOf('.') + 1);
			Random random = new Random();
			String str_1 = "";
			String str_2 = "";
			while (str_1.length() < 4) {
				str_1 += random.nextInt(10);
			}
			while (str_2.length() < 4) {
				str_2 += random.nextInt(10);
			}
			return str_1 + moneyArray[0] + str_2 + moneyArray[1];
		} catch (Exception e) {
			e.printStackTrace();
			return orignMoney;
		}
	}

	/**
	 * Reverses encryptMoney only when the fraction has exactly two digits. For example,
	 * "482112093750" drops "4821" and keeps end "50", then drops "0937" to give "12.50". A
	 * too-short input returns as far as it was trimmed before the exception.
	 */
	public static String deEncryptMoney(String orignMoney) {
		try {
			orignMoney = orignMoney.substring(4);
			String moneyEnd = orignMoney.substring(orignMoney.length() - 2);
			String moneyPre = orignMoney.substring(0,
					orignMoney.length() - 6);
			orignMoney = moneyPre + "." + moneyEnd;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return orignMoney;
	}

	// 判断当前应用是否处于前台
	public static boolean judgeCurrentTaskForground(Context context) {
		boolean result = false;
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		String packageName = context.getPackageName();
		// Only the top task is asked for. Any top activity whose component string contains the
		// package name counts as foreground.
		List<ActivityManager.RunningTaskInfo> appTask = activityManager.getRunningTasks(1);
		if (appTask != null && appTask.size() > 0) {
			if (appTask.get(0).topActivity.toString().contains(packageName)) {
				result = true;
			}
		}
		LogUtil.e(TAG, "judgeCurrentTaskForground result：" + result);
		return result;
	}

	// 格式化钱数，不足两位的，用0补齐
	public static String formatDouble(double money) {
		// The value is rounded half up to two places, then a lone fraction digit is padded, so 3.5
		// becomes "3.50". BigDecimal.valueOf rounds the decimal value, so 2.675 gives 2.68.
		double formatData = BigDecimal.valueOf(money).setScale(2,
				BigDecimal.ROUND_HALF_UP).doubleValue();
		String formatDataStr = formatData + "";
		int formatDataStrLen = formatDataStr.length();
		int pointIndex = formatDataStr.indexOf('.');
		if (formatDataStrLen - pointIndex == 2) {
			formatDataStr += "0";
		}
		LogUtil.e(TAG, "after format money is： " + formatDataStr);
		return formatDataStr;
	}

	/**
	 * 判断SD卡是否可用
	 */
	public static boolean isSDcardMounted() {
		String sdcardState = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(sdcardState))
			return true;
		return false;
	}

	/**
	 * 判断当前SD卡空间是否足够，如果SDk卡剩余空间小于卡内容的2倍，就返回false
	 * @param contentSize 卡内容的大小
	 * @return
	 */
	public static boolean isSDCardhasSize(long contentSize) {
		// Free space must be strictly greater than twice contentSize. An unmounted card always
		// gives false.
		if(isSDcardMounted()){
			String sdcardRootPath = Environment.getExternalStorageDirectory().getPath();
			StatFs statFs = new StatFs(sdcardRootPath);
			long blockSize = statFs.getBlockSize();  //单位字节
			long avaliableBlocks = statFs.getAvailableBlocks();
			long cacheSapce = 2*contentSize;
			long avaliableSpace = blockSize * avaliableBlocks; //可用空间，将所有的block乘起来
			if (avaliableSpace > cacheSapce) {
				return true;
			}
		}
		return false;
	}
	
	

	/**
	 * Decodes a hex string as UTF-16BE text after removing the "ff" padding.
	 * 
	 * @param str
	 *            hex data
	 * @return decoded text, or the stripped input if decoding fails
	 */
	public static String readHexInfo(String str) {
		String pin1;
		try {
			// Only the trailing "ff" padding bytes are removed, whole characters first, so an
			// "ff" inside the text (as in 4eff) keeps its digits.
			if (str.length() % 4 == 2 && str.endsWith("ff")) {
				str = str.substring(0, str.length() - 2);
			}
			while (str.endsWith("ffff")) {
				str = str.substring(0, str.length() - 4);
			}
			byte[] strByte = CommonMethods.str2bytes(str);
			// Each character is read from two bytes, high byte first.
			pin1 = new String(strByte, "UTF-16BE");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			pin1 = str;
		}
		return pin1;
	}
	
	/**
	 * 解析金额 默认int 防止金额前面全是0
	 * @param value
	 * @return
	 */
	public static String parseMoney(String value){
		// All leading zeros are removed, so "0050" becomes "50". An input of "000" or "" becomes
		// "0".
		while(value.startsWith("0")){
			value = value.substring(1);
		}
		if(value.length()==0){
			value = "0";
		}
		return value;
	}


	/**
	 * USER_INFO
	 * 
	 * @param userInfo
	 * @return
	 */
	public static String formatUserInfo(String userInfo) {// 证件号码格式化，
															// 只显示第一位，其余用*代替
		String formatUserInfo = "";
		if (null == userInfo || userInfo.length() == 0)// 结果与USER_INFO相同，直接返回USER_INFO
			return userInfo;
		// The first character is kept and every other one becomes '*', so the length is preserved:
		// "A1234" gives "A****". Null or empty input is returned as is.
		for (int i = 0, len = userInfo.length(); i < len; i++) {
			if (i == 0) {
				formatUserInfo += userInfo.substring(0, 1);
			} else {
				formatUserInfo += "*";
			}
		}
		return formatUserInfo;
	}
}

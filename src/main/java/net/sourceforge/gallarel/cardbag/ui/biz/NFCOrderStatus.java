/*
 * Checks whether the current user has an order in status "2" for a card, and reports it to the
 * caller's handler as MESSAGE_ORDER_UNQC. checkUnQcOrder starts a query through a
 * QcFragmentManager wired to the private mHandler. That handler takes what 80 with a count and a
 * JSON array, or what 81. On 80 with a positive count, it sets mTotalPage and passes the array to
 * parseOrderData. A zero count posts MESSAGE_ORDER_UNQC with no obj, and 81 is forwarded
 * unchanged.
 */
package net.sourceforge.gallarel.cardbag.ui.biz;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.ArrayList;

import net.sourceforge.gallarel.cardbag.bean.OrderBean;
import net.sourceforge.gallarel.cardbag.consts.LoginActivityConst;
import net.sourceforge.gallarel.commons.LogUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NFCOrderStatus{
	private static final String TAG = "NFCOrderStatus";
	public static final int MESSAGE_ORDER_UNQC = 10001;
	private Context mContext;
	private int mTotalPage;
	private int mCurrentPage;
	private QcFragmentManager qcFragmentManager;
	private Handler handler;
	
	/**
	 * Built with the no-argument Handler constructor, so it binds to the looper of the thread that
	 * creates this object, which must have one.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 80:
				Bundle bundle = msg.getData();
				String data_count = bundle.getString("data_count");
				String data = bundle.getString("data");
				// A missing or non-numeric data_count throws NumberFormatException here, and
				// nothing catches it.
				int count = Integer.parseInt(data_count);
				if (count > 0) {
					// The page count rounds count/10 up: 20 gives 2 and 25 gives 3.
					if (count%10 == 0) {
						mTotalPage = count/10;
					}else{
						mTotalPage = count/10+1;
					}
					parseOrderData(data);
				}else{
					Message msg1 = new Message();
					msg1.what = MESSAGE_ORDER_UNQC;
					handler.sendMessage(msg1);
				}
				break;
				
			case 81:
				Message msg2 = new Message();
				msg2.what = 81;
				handler.sendMessage(msg2);
				break;
			}
		};
	};
	
	public NFCOrderStatus(Context context,Handler mainHander){
		mContext = context;
		handler = mainHander;
	}
	/**
	 * 访问服务器，检测当前用户是否有未完成业务，结果通过 handler 返回
	 * @return 始终返回true
	 */
	public boolean checkUnQcOrder(String cardNumber){
		// Each call builds a new manager, replacing the previous one.
		qcFragmentManager = new QcFragmentManager(mContext, mHandler);
		// The user comes from the static LoginActivityConst.username, so it must be set before
		// this call.
		qcFragmentManager.queryOrders(LoginActivityConst.username, cardNumber, "1");
		return true;
	}
	
	/**
	 * Keeps only orders whose status is "2"; the other statuses are logged or skipped. If the JSON
	 * fails partway, the orders read so far are still used and the message is still sent.
	 */
	private void parseOrderData(String data){
		ArrayList<OrderBean> list1 = new ArrayList<OrderBean>();
		try {
			JSONArray array = new JSONArray(data);
			for (int i = 0; i < array.length(); i++) {
				OrderBean order = new OrderBean();
				JSONObject job = array.getJSONObject(i);
				order.setOrderNum(job.optString("order_num"));
				order.setAmount(job.optString("amount"));
				order.setDate(job.optString("order_date"));
				order.setPayType(job.optString("order_chanel"));
				order.setOrderStatus(job.optString("order_status"));
				String order_status = order.getOrderStatus();
				if ("1".equals(order_status)) {
					LogUtil.e(TAG, "order_status = "+order_status);
				}else if ("2".equals(order_status)) {
					list1.add(order);
				}else if ("3".equals(order_status)) {
					LogUtil.e(TAG, "order_status = "+order_status);
				}else if ("4".equals(order_status)) {
					LogUtil.e(TAG, "order_status = "+order_status);
				}else if ("5".equals(order_status)) {
					LogUtil.e(TAG, "order_status = "+order_status);
				}else if ("6".equals(order_status)) {
					LogUtil.e(TAG, "order_status = "+order_status);
				}else if ("7".equals(order_status)) {
					LogUtil.e(TAG, "order_status = "+order_status);
				}else if ("8".equals(order_status)) {
					LogUtil.e(TAG, "order_status = "+order_status);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		Log.e("====>wx", "list1 ="+list1.size());
		Message msg = new Message();
		// obj holds the first status-2 order, or stays null when there is none, which is how the
		// caller tells the two cases apart.
		if (list1.size()>0) {
			msg.obj = list1.get(0);
		}
		msg.what = MESSAGE_ORDER_UNQC;
		handler.sendMessage(msg);
	}
	
}

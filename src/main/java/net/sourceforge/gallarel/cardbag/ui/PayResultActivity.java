/*
 * Shows the outcome of a top-up order and lets the user ask for its payment status again. onCreate
 * takes the order fields from the launching intent's extras or, when there are none, from the
 * shared AppConst.mOrderSucBean. initViews then fills the labels and starts a status query through
 * QcFragmentManager. That manager is built with handler, and the status codes handled there decide
 * which of the two buttons appears. The refresh button repeats the same query, and the top-up
 * button hands the order on to NFCActivity.
 */
package net.sourceforge.gallarel.cardbag.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import net.sourceforge.gallarel.R;
import net.sourceforge.gallarel.cardbag.bean.OrderSucBean;
import net.sourceforge.gallarel.cardbag.consts.AppConst;
import net.sourceforge.gallarel.cardbag.consts.LoginActivityConst;
import net.sourceforge.gallarel.cardbag.ui.biz.QcFragmentManager;
import net.sourceforge.gallarel.cardbag.ui.dialog.DialogUtils;
import net.sourceforge.gallarel.commons.Constants;
import net.sourceforge.gallarel.commons.LogUtil;
import net.sourceforge.gallarel.commons.SharedPreferencesTools;

/**
 * 功能：充值结果页面
 */
public class PayResultActivity extends Activity {
	private static final String TAG = "PayResultActivity";

	private Button QcBtn;
	private QcFragmentManager qcFragmentManager;
	private String orderNum;
	private String amountMoney;
	private String order_date;
	private String payChanel;
	private String is_qc_test;
	private String chanelStr = "";
	private Dialog progressDialog;
	private Dialog progressDialogQc;
	private TextView navigation_tv;
	private TextView orderNumTV;
	private TextView orderMoneyTV;
	private TextView orderDateTV;
	private TextView orderTypeTV;
	private TextView orderStatusTV;
	private Button refreshOrderBtn;

	// 判断是否从手机圈存跳过来的
	private String action;
	
	/**
	 * Created on the main thread without a Looper argument, so handleMessage runs on the main
	 * thread and each case can change views directly. Every case first closes the loading dialog
	 * that was shown before the query.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {

			// 订单支付成功
			case 92:
				if(progressDialog != null){
					progressDialog.dismiss();
				}
				orderStatusTV.setText(R.string.order_status_pay_success);
				// The top-up button is offered only when action is "nfc". That includes every
				// launch without extras, because onCreate forces that action.
				if("nfc".equals(action)){
					QcBtn.setVisibility(View.VISIBLE);
					refreshOrderBtn.setVisibility(View.GONE);
				}else{
					QcBtn.setVisibility(View.GONE);
					refreshOrderBtn.setVisibility(View.GONE);
				}
				break;
			// 订单支付失败
			case 51:
				if(progressDialog != null){
					progressDialog.dismiss();
				}
				orderStatusTV.setText("支付失败");
				QcBtn.setVisibility(View.GONE);
				refreshOrderBtn.setVisibility(View.GONE);
				LogUtil.e(TAG, "订单支付失败!");
				break;

			// 订单等待支付
			case 53:
				if(progressDialog != null){
					progressDialog.dismiss();
				}
				orderStatusTV.setText(R.string.order_status_wait);
				QcBtn.setVisibility(View.GONE);
				// Only the refresh button is left, so the user can query the same order again.
				refreshOrderBtn.setVisibility(View.VISIBLE);
				break;

			// 查询订单支付结果请求失败
			case 93:
				if(progressDialog != null){
					progressDialog.dismiss();
				}
				// The status label is cleared and refresh stays visible, so the query can be
				// retried once the notice is closed.
				orderStatusTV.setText("");
				showMsgDialog2("查询订单支付状态失败!");
				QcBtn.setVisibility(View.GONE);
				refreshOrderBtn.setVisibility(View.VISIBLE);
				
				LogUtil.e(TAG, "查询订单支付结果请求失败!");
				break;

			default:
				break;
			}
		}

	};
	private Dialog noticeDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qc_pay_result);
		// Read before the extras are checked, because the no-extras branch below overwrites it.
		action = getIntent().getAction(); 
		qcFragmentManager = new QcFragmentManager(this, handler);

		progressDialog = DialogUtils.showLoadingDialog(PayResultActivity.this,
				R.string.loading_notice);
		progressDialogQc = DialogUtils.showLoadingDialog(PayResultActivity.this,
				R.string.qc_notice);
		Bundle bundle = getIntent().getExtras();	
		
		// Without extras the order comes from the static AppConst.mOrderSucBean, which must
		// already be set or getOrder_num fails. is_qc_test is fixed at "false" and action is
		// forced to "nfc", so initViews always takes the query path.
		if(bundle == null){
			OrderSucBean mOrderSucBean = AppConst.mOrderSucBean;
			
			orderNum = mOrderSucBean.getOrder_num();
			amountMoney = mOrderSucBean.getAmount();
			order_date = mOrderSucBean.getOrder_date();
			payChanel = mOrderSucBean.getPayChanel();
			is_qc_test = "false";
			action="nfc";
			
		}else{
			orderNum = bundle.getString("order_num");
			amountMoney = bundle.getString("amount");
			order_date = bundle.getString("order_date");
			payChanel = bundle.getString("payChanel");
			is_qc_test = bundle.getString("is_qc_test");
		}
		
		initViews();
	}

	private void initViews() {
		navigation_tv = (TextView) this.findViewById(R.id.navigationTv);
		orderNumTV = (TextView) this.findViewById(R.id.orderNumTV);
		orderMoneyTV = (TextView) this.findViewById(R.id.orderMoneyTV);
		orderDateTV = (TextView) this.findViewById(R.id.orderDateTV);
		orderTypeTV = (TextView) this.findViewById(R.id.orderTypeTV);
		orderStatusTV = (TextView) this.findViewById(R.id.orderStatusTV);
		QcBtn = (Button) this.findViewById(R.id.QcBtn);
		refreshOrderBtn = (Button) this.findViewById(R.id.refreshOrderBtn);

		navigation_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		QcBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The order number and amount are forwarded under the same keys this page reads,
				// with action "pay_result", and this page is then closed.
				if ("nfc".equals(action)) {
					Intent intent = new Intent(PayResultActivity.this, NFCActivity.class);
					intent.setAction("pay_result");
					intent.putExtra("order_num", orderNum);
					intent.putExtra("amount", amountMoney);
					startActivity(intent);
					finish();
				}
			}
		});

		refreshOrderBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The loading dialog is shown again because every handler case dismisses it when a
				// reply arrives.
				progressDialog.show();
				qcFragmentManager.queryPayResult(LoginActivityConst.username, orderNum);
			}
		});

		// Maps the channel code to a label; for example "2" gives R.string.pay_cmbc. Any other
		// value, including null, leaves chanelStr empty, so the type label stays blank.
		if ("1".equals(payChanel)) {
			chanelStr = getString(R.string.pay_wx);
		} else if ("2".equals(payChanel)) {
			chanelStr = getString(R.string.pay_cmbc);
		} else if ("3".equals(payChanel)) {
			chanelStr = getString(R.string.pay_card_amount);
		} else if ("4".equals(payChanel)) {
			chanelStr = getString(R.string.pay_bill);
		} else if ("5".equals(payChanel)) {
			chanelStr = getString(R.string.pay_mobile_integral);
		} else if ("6".equals(payChanel)) {
			chanelStr = getString(R.string.pay_mobile);
		} else if ("0".equals(payChanel)) {
			chanelStr = getString(R.string.pay_rebate);
		}

		orderNumTV.setText(orderNum);
		orderMoneyTV.setText(amountMoney + " 元");
		orderDateTV.setText(order_date);
		orderTypeTV.setText(chanelStr);

		// Both buttons start hidden, and only a reply handled by handler makes one of them
		// visible.
		QcBtn.setVisibility(View.GONE);
		refreshOrderBtn.setVisibility(View.GONE);
		if ("nfc".equals(action)) {
			progressDialog.show();
			qcFragmentManager.queryPayResult(LoginActivityConst.username, orderNum);
		} else {
			// 圈存测试开关：单独测试圈存功能使用
			String is_qc_test_value = SharedPreferencesTools
					.getPreferenceValue(PayResultActivity.this,
							"sim_qc_test", Constants.TYPE_BOOLEAN);
			
			// The payment query is skipped only when the stored sim_qc_test value reads "false"
			// and the caller sent is_qc_test "true"; in that case getRandom is called instead. Any
			// other combination, including a missing extra, falls through to the query.
			if("false".equals(is_qc_test_value) && "true".equals(is_qc_test)){
			
				handler.sendEmptyMessage(100);
				qcFragmentManager.getRandom(LoginActivityConst.username);

			}else{
			
				progressDialog.show();
				qcFragmentManager.queryPayResult(LoginActivityConst.username, orderNum);
				
			}

		}

	}
	public void showMsgDialog2(String msg) {
		
		 // Kept in a field so the click listener can dismiss it. It is made non-cancelable, so
		 // only the confirm button closes it.
		 noticeDialog = DialogUtils.getNoticeDialog(this,
				msg, "确定", null, 
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						noticeDialog.dismiss();
					}
				}, null);
		
		noticeDialog.show();
		noticeDialog.setCancelable(false);
		noticeDialog.setCanceledOnTouchOutside(false);
	}
}

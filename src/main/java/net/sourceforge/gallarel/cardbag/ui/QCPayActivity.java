/*
 * Shows a payment screen for one order, lets the user pick a payment channel, and sends the
 * payment request through QcFragmentManager, whose replies come back as messages to this
 * activity's Handler. onCreate reads the order number, date and amount from the launching intent,
 * fills the labels, and wires five option rows that each set payChanel, the code the pay button
 * branches on. The pay button either asks QcFragmentManager for WeChat parameters or calls its pay
 * method, sometimes after a confirmation or card-entry dialog, and shows progressDialog while
 * waiting. handleMessage closes that dialog and, by message code, opens PayResultActivity, shows
 * an error, or hands the returned parameters to the WeChat API. initPay shows or hides the fourth
 * row from the device's line number and SIM.
 */
package net.sourceforge.gallarel.cardbag.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import net.sourceforge.gallarel.R;
import net.sourceforge.gallarel.cardbag.bean.OrderSucBean;
import net.sourceforge.gallarel.cardbag.consts.AppConst;
import net.sourceforge.gallarel.cardbag.consts.LoginActivityConst;
import net.sourceforge.gallarel.cardbag.ui.biz.QcFragmentManager;
import net.sourceforge.gallarel.cardbag.ui.dialog.DialogUtils;
import net.sourceforge.gallarel.commons.Constants;
import net.sourceforge.gallarel.commons.SharedPreferencesTools;
import net.sourceforge.gallarel.commons.TelephoneUtils;
import net.sourceforge.gallarel.commons.ToastUtil;

/**
 * 支付页面
 */
public class QCPayActivity extends Activity {

	private TextView navigationTv;
	String order_num;
	/**
	 * Holds the amount already formatted to two decimals; the same string is shown, put in the
	 * result intent and stored in OrderSucBean.
	 */
	String amount;
	private TextView orderNumTV;
	private TextView amountTV;
	private TextView moneyTV;

	/**
	 * Channel code passed to QcFragmentManager: "1", "2", "3", "4" or "6". The row-to-code mapping
	 * is not in row order (row 3 gives "6", row 5 gives "3"), so check the row listeners before
	 * changing a code.
	 */
	String payChanel;
	private String payChanelStr;

	private ImageView payTypeImg;
	private TextView payTypeTV;
	
	private Button payBtn;

	private ImageView imgview1;
	private ImageView imgview2;
	private ImageView imgview3;
	private ImageView imgview4;
	private ImageView imgview5;

	QcFragmentManager qcFragmentManager;
	EditText accountNumET;
	EditText pwdET;

	/**
	 * Shown before each request and dismissed at the start of every handled message.
	 */
	Dialog progressDialog;
	/**
	 * Card-entry dialog for channel "3"; message 50 cancels it if it is still showing.
	 */
	AlertDialog dialog;
	/**
	 * One field shared by every notice dialog; each dismiss listener closes whichever dialog was
	 * assigned last, which is the one on screen.
	 */
	Dialog noticeDialog;
	IWXAPI api;

	private String order_date;
	/**
	 * Copied from the launching intent onto the intent that opens PayResultActivity.
	 */
	private String action = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qc_pay_layout);

		api = WXAPIFactory.createWXAPI(QCPayActivity.this,
				"YOUR_WX_APP_ID");
		payChanel = "1";
		payChanelStr = QCPayActivity.this.getString(R.string.pay_wx);

		// The handler field is initialized during construction, before onCreate runs, so the
		// manager receives a non-null Handler.
		qcFragmentManager = new QcFragmentManager(QCPayActivity.this, handler);

		progressDialog = DialogUtils.showLoadingDialog(
				QCPayActivity.this, R.string.loading_notice);

		Bundle bundle = getIntent().getExtras();
		action = getIntent().getAction();
		order_num = bundle.getString("order_num");
		order_date = bundle.getString("order_date");
		String money = bundle.getString("amount");
		// The "amount" extra must be a numeric string; a missing or non-numeric value throws here
		// and onCreate fails. Example: "12.5" parses to 12.5 and formats to "12.50".
		double moneyDouble = Double.parseDouble(money);
		amount = String.format("%.2f", moneyDouble);

		navigationTv = (TextView) findViewById(R.id.navigationTv);
		orderNumTV = (TextView) findViewById(R.id.orderNumTV);
		amountTV = (TextView) findViewById(R.id.amountTV);
		moneyTV = (TextView) findViewById(R.id.txt_pay_amount);
		orderNumTV.setText(order_num);
		amountTV.setText(amount + " 元");
		moneyTV.setText(amount + " 元");
		navigationTv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				QCPayActivity.this.finish();
			}
		});

		payBtn = (Button) findViewById(R.id.payBtn);
		payBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Branches on the code set by the selected row; only channels "4" and "6" ask for
				// confirmation first, and "3" asks for card details.
				if ("1".equals(payChanel)) {
					progressDialog.show();
					api.registerApp("YOUR_WX_APP_ID");
					// The WeChat channel does not call pay; the signed parameters come back as
					// message 90 and are sent to WeChat there.
					qcFragmentManager.getWxParam(
							LoginActivityConst.username, order_num);
				} else if ("2".equals(payChanel)) {
					progressDialog.show();
					qcFragmentManager.pay(LoginActivityConst.username,
							order_num, "2", "", "", "");
				} else if ("6".equals(payChanel)) {
					noticeDialog = DialogUtils.getNoticeDialog(
							QCPayActivity.this, "确认使用移动支付方式付款?",
							"取消", "确定", new OnClickListener() {
								@Override
								public void onClick(View v) {
									noticeDialog.dismiss();
								}
							}, new OnClickListener() {
								@Override
								public void onClick(View v) {
									noticeDialog.dismiss();
									progressDialog.show();
									qcFragmentManager.pay(
											LoginActivityConst.username,
											order_num, "6", "", "", "");
								}
							});
					noticeDialog.show();
				} else if ("4".equals(payChanel)) {
					// The confirmation text embeds the formatted amount, e.g. "12.50".
					noticeDialog = DialogUtils.getNoticeDialog(
							QCPayActivity.this, "您是否确认支付" + amount
									+ "元话费对移动e通卡进行储值?\n温馨提醒：通过话费方式进行储值，您需要额外支付1%的手续费!",
							"取消", "确定", new OnClickListener() {
								@Override
								public void onClick(View v) {
									noticeDialog.dismiss();
								}
							}, new OnClickListener() {
								@Override
								public void onClick(View v) {
									noticeDialog.dismiss();
									progressDialog.show();
									qcFragmentManager.pay(
											LoginActivityConst.username,
											order_num, "4", "", "", "");
								}
							});
					noticeDialog.show();
				} else if ("3".equals(payChanel)) {
					View view = LayoutInflater.from(QCPayActivity.this)
							.inflate(R.layout.account_info, null);
					accountNumET = (EditText) view
							.findViewById(R.id.accountNumET);
					// Prefills the card number from the stored "bankcardNum" preference and moves
					// the cursor to its end.
					String bankcardNum = SharedPreferencesTools
							.getPreferenceValue(QCPayActivity.this,
									"bankcardNum", Constants.TYPE_STRING);
					if (!TextUtils.isEmpty(bankcardNum)) {
						accountNumET.setText(bankcardNum);
						accountNumET.setSelection(bankcardNum.length());
					}
					pwdET = (EditText) view.findViewById(R.id.pwdET);
					Button btn = (Button) view.findViewById(R.id.confirmBtn);
					btn.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// 校验卡号和密码，未填写时提示
							String cardNum = accountNumET.getText().toString();
							// Card number is checked before password; each empty field shows a
							// notice and returns, so no progress dialog or request starts.
							if (TextUtils.isEmpty(cardNum)) {
								noticeDialog = DialogUtils.getNoticeDialog(
										QCPayActivity.this, "请填写银行卡号",
										"确定", null, new OnClickListener() {
											@Override
											public void onClick(View v) {
												noticeDialog.dismiss();
											}
										}, null);
								noticeDialog.show();
								return;
							}
							String password = pwdET.getText().toString();
							if (TextUtils.isEmpty(password)) {
								noticeDialog = DialogUtils.getNoticeDialog(
										QCPayActivity.this, "请填写银行卡密码",
										"确定", null, new OnClickListener() {
											@Override
											public void onClick(View v) {
												noticeDialog.dismiss();
											}
										}, null);
								noticeDialog.show();
								return;
							}
							progressDialog.show();
							// Only this channel passes card number and password as the fourth and
							// fifth arguments; the other channels pass empty strings.
							qcFragmentManager.pay(LoginActivityConst.username,
									order_num, "3", cardNum, password, "");
						}
					});
					dialog = new AlertDialog.Builder(QCPayActivity.this)
							.setView(view).create();
					// Outside touches do not close the form, so typed card details are not lost by
					// accident.
					dialog.setCanceledOnTouchOutside(false);
					dialog.show();
				}
			}
		});

		imgview1 = (ImageView) findViewById(R.id.img_select1);
		imgview2 = (ImageView) findViewById(R.id.img_select2);
		imgview3 = (ImageView) findViewById(R.id.img_select3);
		imgview4 = (ImageView) findViewById(R.id.img_select4);
		imgview5 = (ImageView) findViewById(R.id.img_select5);

		RelativeLayout rel1 = (RelativeLayout) findViewById(R.id.line_pay1);
		RelativeLayout rel2 = (RelativeLayout) findViewById(R.id.line_pay2);
		RelativeLayout rel3 = (RelativeLayout) findViewById(R.id.line_pay3);
		RelativeLayout rel4 = (RelativeLayout) findViewById(R.id.line_pay4);
		RelativeLayout rel5 = (RelativeLayout) findViewById(R.id.line_pay5);

		// Row 4 (channel "4") stays visible only when initPay classifies the number as type 1.
		initPay(rel4, LoginActivityConst.username);

		payTypeTV = (TextView) findViewById(R.id.tex_sel_pay);
		payTypeImg = (ImageView) findViewById(R.id.img_sel_pay1);
		// Initial selection matches row 5's listener: the same icon, label and channel code "3".
		payTypeImg.setBackgroundResource(R.drawable.img_pay_ytk);
		payChanelStr = QCPayActivity.this.getString(R.string.qc_paytype5);
		payTypeTV.setText(payChanelStr);
		payChanel = "3";

		// Each row listener marks its own indicator, clears the other four, updates the summary
		// icon and label, and sets the channel code.
		rel1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				imgview1.setBackgroundResource(R.drawable.xm_select_on);
				imgview2.setBackgroundResource(R.drawable.xm_select);
				imgview3.setBackgroundResource(R.drawable.xm_select);
				imgview4.setBackgroundResource(R.drawable.xm_select);
				imgview5.setBackgroundResource(R.drawable.xm_select);

				payTypeImg.setBackgroundResource(R.drawable.pay1);
				payChanelStr = QCPayActivity.this
						.getString(R.string.qc_paytype1);
				payTypeTV.setText(payChanelStr);
				payChanel = "1";
			}
		});

		rel2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				imgview1.setBackgroundResource(R.drawable.xm_select);
				imgview2.setBackgroundResource(R.drawable.xm_select_on);
				imgview3.setBackgroundResource(R.drawable.xm_select);
				imgview4.setBackgroundResource(R.drawable.xm_select);
				imgview5.setBackgroundResource(R.drawable.xm_select);

				payTypeImg.setBackgroundResource(R.drawable.pay2);
				payChanelStr = QCPayActivity.this
						.getString(R.string.qc_paytype2);
				payTypeTV.setText(payChanelStr);
				payChanel = "2";
			}
		});

		rel3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				imgview1.setBackgroundResource(R.drawable.xm_select);
				imgview2.setBackgroundResource(R.drawable.xm_select);
				imgview3.setBackgroundResource(R.drawable.xm_select_on);
				imgview4.setBackgroundResource(R.drawable.xm_select);
				imgview5.setBackgroundResource(R.drawable.xm_select);

				payTypeImg.setBackgroundResource(R.drawable.pay3);
				payChanelStr = QCPayActivity.this
						.getString(R.string.qc_paytype3);
				payTypeTV.setText(payChanelStr);
				// Row 3 maps to channel "6", the one confirmed through a notice dialog before
				// paying.
				payChanel = "6";
			}
		});

		rel4.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				imgview1.setBackgroundResource(R.drawable.xm_select);
				imgview2.setBackgroundResource(R.drawable.xm_select);
				imgview3.setBackgroundResource(R.drawable.xm_select);
				imgview4.setBackgroundResource(R.drawable.xm_select_on);
				imgview5.setBackgroundResource(R.drawable.xm_select);

				payTypeImg.setBackgroundResource(R.drawable.pay4);
				payChanelStr = QCPayActivity.this
						.getString(R.string.qc_paytype4);
				payTypeTV.setText(payChanelStr);
				payChanel = "4";
			}
		});

		rel5.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				imgview1.setBackgroundResource(R.drawable.xm_select);
				imgview2.setBackgroundResource(R.drawable.xm_select);
				imgview3.setBackgroundResource(R.drawable.xm_select);
				imgview4.setBackgroundResource(R.drawable.xm_select);
				imgview5.setBackgroundResource(R.drawable.xm_select_on);

				payTypeImg.setBackgroundResource(R.drawable.img_pay_ytk);
				payChanelStr = QCPayActivity.this
						.getString(R.string.qc_paytype5);
				payTypeTV.setText(payChanelStr);
				// Row 5 maps to channel "3", which opens the card-entry dialog.
				payChanel = "3";
			}
		});

	}

	/**
	 * Receives QcFragmentManager's replies; msg.what selects the outcome and msg.obj or
	 * msg.getData() carries the payload.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			// Dismissed before the switch so every reply, success or error, ends the loading
			// state.
			if (progressDialog != null) {
				progressDialog.dismiss();
			}

			switch (msg.what) {
			case 50:
			{
				
				// Closes the card-entry form so it is not left over the activity that is
				// finishing.
				if(dialog!=null&&dialog.isShowing())
				{
					dialog.cancel();
				}
               
				// The result screen receives the order number, formatted amount, order date,
				// channel code and the original action.
				Intent intent=new Intent(QCPayActivity.this,PayResultActivity.class);
				intent.setAction(action);
				Bundle bundle=new Bundle();
				bundle.putString("order_num", order_num);
				bundle.putString("amount", amount);
				bundle.putString("order_date", order_date);
				bundle.putString("payChanel", payChanel);
				intent.putExtras(bundle);
				startActivity(intent);
				finish();
			}
				
				break;
			case 51:
				noticeDialog = DialogUtils.getNoticeDialog(
						QCPayActivity.this, (String) msg.obj, "确定", null,
						new OnClickListener() {
							@Override
							public void onClick(View v) {
								noticeDialog.dismiss();
							}
						}, null);
				noticeDialog.show();
				break;
			case 53:
				// Opens the result screen with the same extras as case 50 but leaves this activity
				// running.
				Intent intent=new Intent(QCPayActivity.this,PayResultActivity.class);
				intent.setAction(action);
				Bundle bundle=new Bundle();
				bundle.putString("order_num", order_num);
				bundle.putString("amount", amount);
				bundle.putString("order_date", order_date);
				bundle.putString("payChanel", payChanel);
				intent.putExtras(bundle);
				startActivity(intent);
				break;
			case 56:
				noticeDialog = DialogUtils.getNoticeDialog(
						QCPayActivity.this, (String) msg.obj, "确定", null,
						new OnClickListener() {
							@Override
							public void onClick(View v) {
								noticeDialog.dismiss();
							}
						}, null);
				noticeDialog.show();
				break;
			case 90:
				// Copies the server-provided fields, keyed by name, into the WeChat PayReq.
				Bundle bundle1 = msg.getData();
				String appid = bundle1.getString("appid");
				String noncestr = bundle1.getString("noncestr");
				String packageStr = bundle1.getString("package");
				String timestamp = bundle1.getString("timestamp");
				String partnerid = bundle1.getString("partnerid");
				String prepayid = bundle1.getString("prepayid");
				String sign = bundle1.getString("sign");

				PayReq req = new PayReq();
				req.appId = appid;
				req.nonceStr = noncestr;
				req.packageValue = packageStr;
				req.timeStamp = timestamp;
				req.partnerId = partnerid;
				req.prepayId = prepayid;
				req.sign = sign;
				boolean isStartWx = api.sendReq(req);

				// A false return from sendReq shows a prompt to install the WeChat client;
				// otherwise the order details go into the static AppConst.mOrderSucBean, where
				// code outside this activity can read them.
				if (!isStartWx) {
					Toast.makeText(QCPayActivity.this, "请先安装微信客户端!",
							Toast.LENGTH_SHORT).show();
				} else {
					api.sendReq(req);
					OrderSucBean bean = new OrderSucBean();
					bean.setOrder_num(order_num);
					bean.setOrder_date(order_date);
					bean.setAmount(amount);
					bean.setPayChanel(payChanel);
					AppConst.mOrderSucBean = bean;
				}
				break;
			case 91:
				// Shows the message text carried in msg.obj as a toast.
				new ToastUtil(QCPayActivity.this).showToast((String) msg.obj);
				break;
			}
		}
	};

	/**
	 * Sets type to 1, 2 or 3 from the SIM's IMSI prefix or from TelephoneUtils.getTelCompany,
	 * leaving -1 when neither source applies.
	 */
	private void initPay(RelativeLayout rel4, String phoneNumber) {
		int type = -1;
		TelephonyManager tm = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		String localPhone = tm.getLine1Number();
		// Numbers longer than 11 characters lose their first three; e.g. a 14-character number
		// keeps its last 11 characters before the comparison.
		if (!TextUtils.isEmpty(localPhone) && localPhone.length() > 11) {
			localPhone = localPhone.substring(3, localPhone.length());
		}
		if (!TextUtils.isEmpty(localPhone)) {
			// The IMSI is consulted only when the device number equals the login number; a
			// different device number leaves type at -1 and hides the row.
			if (phoneNumber.equals(localPhone)) {
				String imsi = tm.getSubscriberId();
				if (imsi != null) {
					// 中国移动
					if (imsi.startsWith("46000") || imsi.startsWith("46002")) {
						type = 1;
					} else if (imsi.startsWith("46001")) {
						// 中国联通
						type = 2;
					} else if (imsi.startsWith("46003")) {
						// 中国电信
						type = 3;
					}
				}
				// Falls back to classifying the login number when the IMSI is null or has none of
				// the listed prefixes.
				if (type == -1 && !TextUtils.isEmpty(phoneNumber)) {
					type = TelephoneUtils.getTelCompany(phoneNumber);
				}
			}
		} else if (!TextUtils.isEmpty(phoneNumber)) {
			// When the device reports no line number, the login number alone decides the type.
			type = TelephoneUtils.getTelCompany(phoneNumber);
		}

		// Only type 1 keeps row 4 visible; types 2, 3 and -1 hide it, and a null row is skipped.
		switch (type) {
		case 1:
			if (rel4 != null) {
				rel4.setVisibility(View.VISIBLE);
			}
			break;
		default:
			if (rel4 != null) {
				rel4.setVisibility(View.GONE);
			}
			break;
		}
	}
}

/*
 * Runs an NFC card top-up screen. A first tap reads the card number and balance. A second tap
 * drives a chain of APDU exchanges with the card. Server calls go through QcFragmentManager and
 * NFCOrderStatus, and their replies arrive as messages on the handler. Each success case there
 * issues the next request, so a step-two tap runs 114, 94, 101 and 103 in order (test mode creates
 * an order first, case 60), and failure cases show the fail dialog. The NFC intents, the handler
 * and the dialogs share the fields step, tag, change, order_num, number and amount. While the
 * "qc_test" preference reads "false", a zero-amount test flow with three attempts replaces the
 * paid flow.
 */
package net.sourceforge.gallarel.cardbag.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.DialogInterface.OnShowListener;
import android.content.Intent;
import android.content.res.Resources;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.math.BigDecimal;
import java.text.DecimalFormat;

import net.sourceforge.gallarel.R;
import net.sourceforge.gallarel.cardbag.bean.OrderBean;
import net.sourceforge.gallarel.cardbag.consts.AppConst;
import net.sourceforge.gallarel.cardbag.consts.LoginActivityConst;
import net.sourceforge.gallarel.cardbag.nfc.pboc.PbocCard;
import net.sourceforge.gallarel.cardbag.ui.biz.CardManager;
import net.sourceforge.gallarel.cardbag.ui.biz.NFCOrderStatus;
import net.sourceforge.gallarel.cardbag.ui.biz.QcFragmentManager;
import net.sourceforge.gallarel.cardbag.ui.dialog.DialogUtils;
import net.sourceforge.gallarel.cardbag.ui.tech.Iso7816;
import net.sourceforge.gallarel.commons.Constants;
import net.sourceforge.gallarel.commons.LogUtil;
import net.sourceforge.gallarel.commons.SharedPreferencesTools;
import net.sourceforge.gallarel.commons.ToastUtil;

public class NFCActivity extends Activity implements OnClickListener {

	private static final String TAG = null;
	/**
	 * The value -1 makes the next tag read load the card number and balance, and 2 makes it start
	 * the top-up write chain. It is reset to -1 whenever the start layout is restored.
	 */
	private int step = -1;

	private ImageView mBtn_active;
	private ImageView mBtn_near;
	/**
	 * Card balance from the last successful read in showStep_1Data. onNewIntent treats an empty
	 * value as no card read yet.
	 */
	private String amount;
	private String number;
	private QcFragmentManager mQcManager;
	private Toast t;
	private Dialog dialog;
	private long exitTime;
	private TextView mTv_amount;
	private TextView mTv_no;
	private LinearLayout mLin_notice;
	private LinearLayout mLin_change;
	private TextView mBtn_layout;
	private RelativeLayout mBtn_layout2;
	private LinearLayout mLin_why;
	private TextView mRecord;
	private Button mWinxinChange;
	private RadioGroup mRadioGroup;
	private RadioGroup mRadioGroup2;
	/**
	 * Top-up amount as a decimal string. It is set by the radio groups, by an unfinished order or
	 * by a pay_result intent, and the test flow forces it to "0.00".
	 */
	private String change = "0.00";
	private Dialog noticeDialog;
	private Context mContext;
	private TextView mMoneyRecord;
	private String order_num;
	private NfcAdapter nfcAdapter;
	private PendingIntent pendingIntent;
	/**
	 * Last tag delivered by an NFC intent. Handler cases write to it after server replies arrive,
	 * so it must still refer to the card held to the reader.
	 */
	private Parcelable tag;
	private Resources res;
	private ToastUtil toast;
	private Dialog mNearDialog;
	private Dialog progressDialog;
	private Dialog mFailDialog;
	private Dialog successDialog;
	private String change_amount;
	/**
	 * Stays -1 until the test notice is confirmed, which sets it to 3. Each test-mode failure
	 * dialog decrements it.
	 */
	private int mTest_count = -1;

	private Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			// Codes 10 and 11 show and hide the loading dialog. The null check stops a repeated 10
			// from stacking dialogs, and 11 clears the field so the next 10 builds a new one.
			case 10:
				if (progressDialog == null) {
					progressDialog = DialogUtils.showLoadingDialog(
							NFCActivity.this, R.string.loading_notice);
					progressDialog.show();
				}
				break;
			case 11:
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
				break;
			case 1004:
				CardManager.close();
				showFailDialog((String) msg.obj);
				break;
			case NFCOrderStatus.MESSAGE_ORDER_UNQC:// 获取订单成功
				handler.sendEmptyMessage(11);
				OrderBean order = (OrderBean) msg.obj;
				// A non-null order is an unfinished paid order. Its first button jumps straight to
				// step two with that order's amount and skips payment, and its second opens the
				// card's order records. With no such order a new one is created, and the reply
				// comes back as 60 or 61.
				if (order != null) {
					order_num = order.getOrderNum();
					change = order.getAmount();
					dialog = DialogUtils
							.getNoticeDialog(
									NFCActivity.this,
									"您存在已支付未完成的订单,是否继续完成?",
									"确定",
									"充值记录",
									new OnClickListener() {

										@Override
										public void onClick(View v) {
											dialog.dismiss();
											step = 2;
											setContentView(R.layout.weixin_qc);
											TextView tv = (TextView) findViewById(R.id.tv_step);
											tv.setText("步骤二:已经收到您支付的"
													+ change
													+ "元人民币，请点击下方按钮在贴一次卡，并保持五秒左右直到出现提示为止!");
											mBtn_active = (ImageView) findViewById(R.id.active_nfc);
											mBtn_active
													.setOnClickListener(new OnClickListener() {

														@Override
														public void onClick(
																View v) {
															step = 2;
															showNfcDialog();
														}
													});

										}
									}, new OnClickListener() {

										@Override
										public void onClick(View arg0) {
											dialog.dismiss();
											if (!TextUtils.isEmpty(number)) {
												Intent intent = new Intent(
														NFCActivity.this,
														OrderNfcActivity.class);
												intent.putExtra("number",
														number);
												startActivity(intent);
											}

										}
									});
					dialog.show();
				} else {
					mQcManager.createOrder(LoginActivityConst.username, change,
							number);
				}
				break;
			case 81:// 获取订单记录失败
				handler.sendEmptyMessage(11);
				Toast.makeText(NFCActivity.this, "查询订单记录失败!",
						Toast.LENGTH_SHORT).show();
				break;
			case 60:// 获取订单成功
				order_num = msg.getData().getString("order_num");
				Log.e("=====>Qc", "Qc order_num =" + order_num);
				Log.e("=====>Qc", "Qc order_change =" + change);
				handler.sendEmptyMessage(11);
				// In test mode the zero-amount order goes straight to the card chain by requesting
				// random data. Otherwise payment is handed to QCPayActivity with the order date,
				// amount and number, and the action "nfc".
				if ("false".equals(SharedPreferencesTools.getPreferenceValue(
						NFCActivity.this, "qc_test", Constants.TYPE_BOOLEAN))) {
					mQcManager.getRandom(LoginActivityConst.username);
				} else {
					String order_date = msg.getData().getString("order_date");
					Intent intent = new Intent(NFCActivity.this,
							QCPayActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("order_date", order_date);
					bundle.putString("amount", change);
					bundle.putString("order_num", order_num);
					intent.putExtras(bundle);
					intent.setAction("nfc");
					startActivity(intent);
				}
				break;
			case 61:// 获取订单失败
				handler.sendEmptyMessage(11);
				showFailDialog("创建订单失败");
				toast.showToast((String) msg.obj);
				break;
			case 115:// 获取随机数失败
				showFailDialog("充值失败");
				Log.e("=====>Qc", "Qc random_apdu fail =");
				break;
			case 114:// 获取随机数成功
				String random_apdu = msg.getData().getString("apdu");
				Log.e("=====>Qc", "Qc random_apdu =" + random_apdu);
				// Spaces are stripped and the text is split on commas so that each element is one
				// command, e.g. "AA BB,CC DD" becomes {"AABB","CCDD"}.
				random_apdu = random_apdu.replace(" ", "");
				Log.e("=====>Qc", "Qc random_apdu replace =" + random_apdu);
				String[] apdus = random_apdu.split(",");
				// The card connection is opened before the first write of the chain and closed
				// after the final write in case 103, or when a step fails.
				CardManager.conection();
				String result_random = CardManager.Write(tag, res,
						0, apdus).toString();
				Log.e("=====>Qc", "Qc result_random =" + result_random);
				// Only a response ending in "9000", the ISO 7816 success status word, moves the
				// chain on. Anything else posts 1004, which closes the card and shows the fail
				// dialog.
				if (result_random.endsWith("9000")) {
					mQcManager.getQcMac(LoginActivityConst.username, order_num,
							PbocCard.get_0005(), PbocCard.get_0015(),
							result_random, change);
				} else {
					Message errorMsg = new Message();
					errorMsg.what = 1004;
					errorMsg.obj = "充值失败!";
					handler.sendMessage(errorMsg);
				}
				break;
			case 103:// 写卡并确认充值结果
				String apdu_qc = msg.getData().getString("apdu");
				Log.e("=====>Qc", "Qc qc^>^ apdu =" + apdu_qc);
				String[] apdu_qcs = new String[1];
				apdu_qcs[0] = apdu_qc.replace(" ", "");
				// The final command is sent alone, and the connection is closed before the result
				// is checked, so either outcome leaves the card closed.
				Iso7816.Response response = CardManager.Write(tag, res,
						3, apdu_qcs);
				CardManager.close();
				
				String qc_result = response.toString();
				Log.e("=====>Qc", "Qc qc^>^ qc_result =" + qc_result);
				String status;
				// qcConfirm reports "00" or "01" to the server whichever way the write went. In
				// test mode a success flips qc_test to "true", so the next top-up takes the paid
				// flow.
				if (qc_result.endsWith("9000")) {
					status = "00";
					if ("false".equals(SharedPreferencesTools.getPreferenceValue(
							NFCActivity.this, "qc_test", Constants.TYPE_BOOLEAN))) {
						SharedPreferencesTools.setPreferenceValue(
								NFCActivity.this, "qc_test", "true", Constants.TYPE_BOOLEAN);
						Toast.makeText(NFCActivity.this, "恭喜完成测试,可以进行充值了!",
								Toast.LENGTH_LONG).show();
						showTestResultDialog();
					} else {
						showResultDialog();
					}
				} else {
					status = "01";
					showFailDialog("充值失败");
				}
				mQcManager.qcConfirm(LoginActivityConst.username, order_num,
						status);
				break;
			// Cases 104, 102 and 95 are failure replies at later stages of the chain. Each closes
			// the card connection opened in case 114 before showing the dialog.
			case 104:
				CardManager.close();
				showFailDialog("充值失败");
				Log.e("=====>Qc", "Qc _apdu fail =");
				toast.showToast((String) msg.obj);
				break;
			case 102:
				CardManager.close();
				showFailDialog("充值失败");
				Log.e("=====>Qc", "Qc prepare_apdu fail =");
				toast.showToast((String) msg.obj);
				break;
			case 101:// 充值准备
				String apdu_prepare = msg.getData().getString("apdu");
				Log.e("=====>Qc", "Qc prepare apdu =" + apdu_prepare);
				// Unlike the mac and final replies, which are sent as a single command each, the
				// prepare reply may hold several comma-separated commands.
				String[] apdu_prepares = apdu_prepare.replace(" ", "").split(",");
				// Each stage passes its own third argument to Write: 0 for random, 1 for mac, 2
				// for prepare and 3 for the final command.
				String result = CardManager.Write(tag, res,
						2, apdu_prepares).toString();
				Log.e("=====>Qc", "Qc prepare result =" + result);
				if (result.endsWith("9000")) {
					mQcManager.qc_nfc(LoginActivityConst.username, order_num,
							PbocCard.get_0005(), PbocCard.get_0015(), result,
							change);
				} else {
					Message errorMsg = new Message();
					errorMsg.what = 1004;
					errorMsg.obj = "充值失败!";
					handler.sendMessage(errorMsg);
				}
				break;
			case 95:// 获取mac失败
				CardManager.close();
				showFailDialog("充值失败");
				Log.e("=====>Qc", "Qc mac_apdu fail =");
				toast.showToast((String) msg.obj);
				break;
			case 94:// 获取mac成功
				String mac_apdu = msg.getData().getString("apdu");
				mac_apdu = mac_apdu.replace(" ", "");
				Log.e("=====>Qc", "Qc mac apdu =" + mac_apdu);
				String[] maces = new String[1];
				maces[0] = mac_apdu;
				String result_mac = CardManager.Write(tag, res,
						1, maces).toString();
				Log.e("=====>Qc", "Qc mac result_mac =" + result_mac);
				if (result_mac.endsWith("9000")) {
					mQcManager.qcPrepare(AppConst.CARD_APP_AID, change,
							LoginActivityConst.username, order_num);
				} else {
					Message errorMsg = new Message();
					errorMsg.what = 1004;
					errorMsg.obj = "充值失败!";
					handler.sendMessage(errorMsg);
				}
				break;
			default:
				break;
			}
		};
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nfc_layout);

		initView();
		initNfc();
	}

	/**
	 * In test mode the count is decremented while the message is built, so from 3 the first
	 * failure reads "2 remaining". The OK button resets to the start layout only once the count
	 * reaches 0. Outside test mode the dialog shows card and balance, and OK always resets with
	 * step -1.
	 */
	protected void showFailDialog(String reason) {

		if ("false".equals(SharedPreferencesTools.getPreferenceValue(NFCActivity.this,
				"qc_test", Constants.TYPE_BOOLEAN))) {
			mFailDialog = DialogUtils
					.getNoticeDialog(
							this,
							"0元进行充值，充值测试失败，测试剩余" + (--mTest_count) + "次"+"\n"+
						    "充值失败原因：" + reason+"\n",
							"确定",
							null,
							new android.view.View.OnClickListener() {

								@Override
								public void onClick(View v) {
									mFailDialog.dismiss();
									if(mTest_count > 0){
										LogUtil.e("NFCActivity","mTest_count = "+mTest_count);
									}else{
										Toast.makeText(
												NFCActivity.this,
												"很遗憾，三次充值测试失败",
												Toast.LENGTH_LONG).show();
										if (mNearDialog != null) {
											if (mNearDialog.isShowing()) {
												mNearDialog.dismiss();
							
											}
										}
										// Restoring nfc_layout replaces the whole view tree, so
										// initView must run again to rebind every view field and
										// listener.
										setContentView(R.layout.nfc_layout);
										initView();
										step = -1;
									}
								}
							}, null);
			mFailDialog.show();
		} else {
			mFailDialog = DialogUtils
					.getNoticeDialog(
							this,
							"卡号：" + number + "\n充值前余额: " + amount + "\n充值失败原因："
									+ reason + "\n",
							"确定",
							null,
							new android.view.View.OnClickListener() {

								@Override
								public void onClick(View v) {
									mFailDialog.dismiss();
									if (mNearDialog != null) {
										if (mNearDialog.isShowing()) {
											mNearDialog.dismiss();

										}
									}
									setContentView(R.layout.nfc_layout);
									initView();
									step = -1;
								}
							}, null);
			mFailDialog.show();
		}
	}

	/**
	 * Re-run after each switch back to nfc_layout. Both radio groups share CheckListener, and the
	 * record, money-record and top-up buttons route to this activity's onClick.
	 */
	private void initView() {
		res = getResources();
		mBtn_near = (ImageView) findViewById(R.id.btn_near);
		mLin_notice = (LinearLayout) findViewById(R.id.lin_notice);
		mLin_change = (LinearLayout) findViewById(R.id.lin_change);
		mBtn_layout = (TextView) findViewById(R.id.button_layout);
		mBtn_layout2 = (RelativeLayout) findViewById(R.id.button_layout1);
		mTv_no = (TextView) findViewById(R.id.card_no);
		mTv_amount = (TextView) findViewById(R.id.amount);
		mRecord = (TextView) findViewById(R.id.record);
		mMoneyRecord = (TextView) findViewById(R.id.money_record);
		mWinxinChange = (Button) findViewById(R.id.winxin_change);
		mRadioGroup = (RadioGroup) findViewById(R.id.group);
		mRadioGroup2 = (RadioGroup) findViewById(R.id.group1);
		mRadioGroup.setOnCheckedChangeListener(new CheckListener());
		mRadioGroup2.setOnCheckedChangeListener(new CheckListener());
		mLin_why = (LinearLayout) findViewById(R.id.why);
		mLin_why.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				showWhyDialog();
			}
		});
		mRecord.setOnClickListener(this);
		mMoneyRecord.setOnClickListener(this);
		mWinxinChange.setOnClickListener(this);
		mBtn_near.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				showNfcDialog();
			}

		});
	}

	private void initNfc() {
		mContext = this;
		mQcManager = new QcFragmentManager(this, handler);
		toast = new ToastUtil(this);
		// The PendingIntent targets this activity with SINGLE_TOP, so tag intents under foreground
		// dispatch arrive in onNewIntent instead of starting a new instance. getDefaultAdapter
		// returns null on devices without NFC, and every use of the adapter checks for that.
		pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this,
				getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
		nfcAdapter = NfcAdapter.getDefaultAdapter(this);

	}

	/**
	 * Foreground dispatch is enabled once the prompt appears, and onNewIntent acts on tags only
	 * while this dialog is showing. Touches outside cannot dismiss it.
	 */
	protected void showNfcDialog() {
		mNearDialog = new Dialog(this, R.style.MyDialog);
		mNearDialog.setContentView(R.layout.dialog_near);
		mNearDialog.setCanceledOnTouchOutside(false);
		mNearDialog.setOnShowListener(new OnShowListener() {

			@Override
			public void onShow(DialogInterface arg0) {

				if (nfcAdapter != null) {
					nfcAdapter.enableForegroundDispatch(NFCActivity.this,
							pendingIntent, CardManager.FILTERS,
							CardManager.TECHLISTS);
				}
			}
		});
		mNearDialog.show();

		mNearDialog.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface arg0) {
			}
		});
	}

	protected void showWhyDialog() {
		noticeDialog = DialogUtils.getNoticeDialog(this,
				getString(R.string.msg_check_card), "确定", null,
				new android.view.View.OnClickListener() {

					@Override
					public void onClick(View v) {
						noticeDialog.dismiss();
					}
				}, null);
		noticeDialog.show();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (nfcAdapter != null) {
			nfcAdapter.disableForegroundDispatch(this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (nfcAdapter != null) {
			nfcAdapter.enableForegroundDispatch(this, pendingIntent,
					CardManager.FILTERS, CardManager.TECHLISTS);
		}

	}
	@Override
	protected void onNewIntent(Intent intent) {
		String action = intent.getAction();
		if ("pay_result".equals(action)) {
			setIntent(intent);
			Bundle bundle = getIntent().getExtras();
			if (bundle != null) {
				order_num = bundle.getString("order_num");
				change = bundle.getString("amount");
			}
			step = 2;
			setContentView(R.layout.weixin_qc);
			TextView tv = (TextView) findViewById(R.id.tv_step);
			tv.setText("步骤二:已经收到您支付的" + change
					+ "元人民币，请点击下方按钮再贴一次卡，并保持五秒左右直到出现提示为止!");
			mBtn_active = (ImageView) findViewById(R.id.active_nfc);
			mBtn_active.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					step = 2;
					showNfcDialog();
				}
			});

		} else {
			// When the near dialog is absent or hidden the tag is ignored. A hint appears only
			// when no card has been read yet or step two is pending.
			if ((mNearDialog != null && !mNearDialog.isShowing())
					|| mNearDialog == null) {
				if (TextUtils.isEmpty(number) || TextUtils.isEmpty(amount)
						|| step == 2) {
					Toast.makeText(NFCActivity.this,
							"请点击按钮,进行查询卡号和余额或者进行充值操作!", Toast.LENGTH_LONG)
							.show();
				}
			} else {
				// Tags are ignored while a fail or success dialog is open, so a card left on the
				// reader cannot start another read or chain before the user confirms.
				if ((mFailDialog == null || !mFailDialog.isShowing())
						&& (successDialog == null || !successDialog.isShowing())) {
					tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
					if (step == -1) {
						String loadData = null;
						if (tag != null) {
							loadData = CardManager.load(tag, res);
						}
						showStep_1Data(loadData);
					} else if (step == 2) {
						ShowStep_2acData(tag);
					}
				}
			}
		}
	}
	/**
	 * CardManager.init(tag) runs before any server request so that later handler cases can write
	 * to this card. Test mode forces the amount to "0.00" and creates a fresh order. Otherwise the
	 * paid order_num is reused and the chain starts at getRandom.
	 */
	private void ShowStep_2acData(Parcelable tag) {
		Log.e("===>acData", "ShowStep_2acDatae");
		CardManager.init(tag);
		if ("false".equals(SharedPreferencesTools.getPreferenceValue(NFCActivity.this,
				"qc_test", Constants.TYPE_BOOLEAN))) {
			change = "0.00";
			mQcManager.createOrder(LoginActivityConst.username, change, number);
		} else {
			mQcManager.getRandom(LoginActivityConst.username);
		}
	}
	/**
	 * 显示充值成功后的对话框
	 */
	private void showTestResultDialog() {
		// BigDecimal keeps the sum exact before it is formatted: "20.00" plus "5.30" gives
		// "25.30", and 0.5 shows as "0.50". Both fields
		// must be parseable decimal strings, or the constructor throws NumberFormatException.
		BigDecimal b1 = new BigDecimal(this.change);
		BigDecimal b2 = new BigDecimal(this.amount);
		// The exact sum becomes a double only for formatting, and DecimalFormat then rounds it to
		// two places.
		Double sum = b1.add(b2).doubleValue();
		DecimalFormat df = new DecimalFormat("0.00");
		change_amount = df.format(sum);
		successDialog = DialogUtils
				.getSuccessDialog(
						this,
						"充值成功" + "\n" + "卡号：" + number + "\n" + "充值前余额: "
								+ amount + "\n" + "充值金额：" + change + "\n" + "充值后余额："
								+ change_amount, "确定", null,
						new android.view.View.OnClickListener() {

							@Override
							public void onClick(View v) {
								successDialog.dismiss();
								if (mNearDialog != null) {
									if (mNearDialog.isShowing()) {
										mNearDialog.dismiss();

									}
								}
								setContentView(R.layout.nfc_layout);
								initView();
								step = -1;
							}
						});
		successDialog.show();
		// These are set after show. Back and outside touches cannot close the dialog, so only OK,
		// which also resets the layout, dismisses it.
		successDialog.setCancelable(false);
		successDialog.setCanceledOnTouchOutside(false);
	}
	/**
	 * 显示充值成功后的对话框
	 */
	private void showResultDialog() {
		BigDecimal b1 = new BigDecimal(this.change);
		BigDecimal b2 = new BigDecimal(this.amount);
		Double sum = b1.add(b2).doubleValue();
		DecimalFormat df = new DecimalFormat("0.00");
		change_amount = df.format(sum);
		successDialog = DialogUtils
				.getSuccessDialog(
						this,
						"充值成功" + "\n" + "卡号：" + number + "\n" + "充值前余额: "
								+ amount + "\n" + "充值金额：" + change + "\n" + "充值后余额："
								+ change_amount, "确定", null,
						new android.view.View.OnClickListener() {

							@Override
							public void onClick(View v) {
								successDialog.dismiss();
								if (mNearDialog != null) {
									if (mNearDialog.isShowing()) {
										mNearDialog.dismiss();

									}
								}
								setContentView(R.layout.nfc_layout);
								initView();
								step = -1;
							}
						});
		successDialog.show();
		successDialog.setCancelable(false);
		successDialog.setCanceledOnTouchOutside(false);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only logs; no request code or result data is read.
		Log.e("===>", "onActivityResult");
	}

	private void showStep_1Data(String data) {
		Log.e("DATE ====>", "showStep_1Data = " + data);
		// A null or empty load result means the read failed, and nothing else changes. The panel
		// switches only when PbocCard yields both a card id and a balance; otherwise the near
		// dialog stays open.
		if (data == null || data.length() == 0) {
			Toast.makeText(NFCActivity.this, "读卡信息失败", Toast.LENGTH_LONG)
					.show();
			return;
		}
		number = PbocCard.getCardId();
		amount = PbocCard.getCardCash();
		if (!TextUtils.isEmpty(number) && !TextUtils.isEmpty(amount)) {
			if (mNearDialog != null) {
				if (mNearDialog.isShowing()) {
					mNearDialog.dismiss();

				}
			}
			mLin_notice.setVisibility(View.GONE);
			mLin_change.setVisibility(View.VISIBLE);
			mBtn_layout.setVisibility(View.GONE);
			mBtn_layout2.setVisibility(View.VISIBLE);
			mTv_no.setText("卡号：" + number);
			mTv_amount.setText("余额：" + amount);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.record:
			startActivity(new Intent(this, RecordActivity.class));
			break;
		case R.id.money_record:
			if (!TextUtils.isEmpty(number)) {
				Intent intent = new Intent(this, OrderNfcActivity.class);
				intent.putExtra("number", number);
				startActivity(intent);
			}
			break;
		case R.id.winxin_change:
			// Every server call passes this username, so the top-up cannot start without it.
			if (TextUtils.isEmpty(LoginActivityConst.username)) {
				Toast.makeText(NFCActivity.this, "获取手机号失败，请稍后再试!",
						Toast.LENGTH_LONG).show();
				return;
			}
			if ("false".equals(SharedPreferencesTools.getPreferenceValue(
					NFCActivity.this, "qc_test", Constants.TYPE_BOOLEAN))) {
				noticeDialog = DialogUtils.getNoticeDialog(this,
						getString(R.string.msg_qc_test), "确定", null,
						new android.view.View.OnClickListener() {

							@Override
							public void onClick(View v) {
								noticeDialog.dismiss();
								step = 2;
								showNfcDialog();
								// Set after the prompt opens, but before any tag can arrive,
								// because tags come only through later intents.
								mTest_count  = 3;
							}
						}, null);
				noticeDialog.show();
			} else {
				handler.sendEmptyMessage(10);
				// If change is still "0.00", its initial value or the test amount, it falls back
				// to 20.00, the same amount as check1.
				if ("0.00".equals(change)) {
					change = "20.00";
				}
				NFCOrderStatus nfcOrder = new NFCOrderStatus(this, handler);
				nfcOrder.checkUnQcOrder(number);
			}
			break;
		case R.id.navigationTv:
			this.finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Makes the two radio groups act as one list of choices. Clearing the other group would fire
	 * its listener and run the other branch, so that listener is detached during clearCheck and
	 * reattached afterwards.
	 */
	private class CheckListener implements OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(RadioGroup arg0, int arg1) {
			if (arg0.getId() == R.id.group) {
				mRadioGroup2.setOnCheckedChangeListener(null);
				mRadioGroup2.clearCheck();
				mRadioGroup2.setOnCheckedChangeListener(new CheckListener());
				switch (arg1) {
				case R.id.check1:
					change = "20.00";
					break;
				case R.id.check2:
					change = "50.00";
					break;
				case R.id.check3:
					change = "100.00";
					break;
				default:
					break;
				}
				Log.e("====>choose", "change =" + change);
			} else if (arg0.getId() == R.id.group1) {
				mRadioGroup.setOnCheckedChangeListener(null);
				mRadioGroup.clearCheck();
				mRadioGroup.setOnCheckedChangeListener(new CheckListener());
				switch (arg1) {
				case R.id.check4:
					change = "200.00";
					break;
				case R.id.check5:
					change = "300.00";
					break;
				case R.id.check6:
					change = "500.00";
					break;
				default:
					break;
				}
				Log.e("====>choose", "change =" + change);
			}
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean handled = true;
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_UP) {
			LogUtil.e(TAG, " KeyEvent.KEYCODE_BACK");
			exit();
		} else {
			handled = super.dispatchKeyEvent(event);
		}
		return handled;
	}

	/**
	 * exitTime starts at 0, so the first press always shows the toast. A second press within 2000
	 * ms finishes and ends the process; e.g. presses at 0 and 1500 ms exit, while presses at 0 and
	 * 2500 ms only show the toast again and restart the window.
	 */
	private void exit() {
		if ((System.currentTimeMillis() - exitTime) > 2000) {
			t = Toast.makeText(this, "再按一次返回到e通卡", Toast.LENGTH_SHORT);
			t.show();
			exitTime = System.currentTimeMillis();
		} else {
			t.cancel();
			finish();
			System.exit(0);
		}
	}

}

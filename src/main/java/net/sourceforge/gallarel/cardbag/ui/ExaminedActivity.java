/*
 * Runs a contactless card top-up: a first NFC tap reads the card number and balance, the user
 * picks an amount, and a second tap drives a server-guided load. QcFragmentManager and
 * NFCOrderStatus report back through the handler, and each reply both writes the next APDU batch
 * to the card and asks the server for the next step: random, MAC, prepare, load, then confirm. The
 * fields step, number, amount, change, order_num and tag are shared across callbacks and carry the
 * flow between taps. A "qc_test" preference of "false" switches to a zero-amount test mode with
 * three attempts, which it sets to "true" once it succeeds.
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

/**
 * Also serves as the click listener for the record, money_record, winxin_change and navigationTv
 * views.
 */
public class ExaminedActivity extends Activity implements OnClickListener {

	private static final String TAG = null;
	private Context mContext;
	private Button mWinxinChange;
	private RadioGroup mRadioGroup,mRadioGroup2;
	private LinearLayout mLin_why,mLin_notice,mLin_change;
	private ImageView mBtn_near,mBtn_active;
	private Resources res;
	private NfcAdapter nfcAdapter;
	private Dialog mFailDialog, noticeDialog,progressDialog,successDialog;
	private PendingIntent pendingIntent;
	private Dialog mNearDialog;
	/**
	 * -1 means the next accepted tap reads the card; 2 means the next accepted tap runs the load.
	 * Any other value makes onNewIntent ignore the tag.
	 */
	private int step = -1;
	/**
	 * Filled by showStep_1Data from PbocCard after a read succeeds, and used for order creation,
	 * the record screen and the result dialogs.
	 */
	private String number,amount;
	private QcFragmentManager mQcManager;
	private TextView mBtn_layout;
	private String order_num;
	private Dialog dialog;
	private Parcelable tag;
	private TextView mTv_no;
	private TextView mTv_amount;
	private RelativeLayout mBtn_layout2;
	/**
	 * The top-up amount as a decimal string. It is set by the radio groups, by a resumed pending
	 * order or a pay_result intent, and forced to "0.00" in test mode. The result dialogs parse it
	 * with BigDecimal.
	 */
	private String change = "0.00";
	private TextView mRecord;
	private ToastUtil toast;
	/**
	 * Set to 3 when a test run starts and pre-decremented by each failure dialog, so three
	 * failures show 2, 1 and 0.
	 */
	private int mTest_count = -1;
	private String change_amount;
	private TextView mMoneyRecord;
	/**
	 * Created on the main thread with no explicit looper, so every reply, including the card
	 * writes it triggers, runs on the UI thread.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// order created
			case 60: {
				order_num = msg.getData().getString("order_num");
				Log.e("=====>Qc", "Qc order_num =" + order_num);
				Log.e("=====>Qc", "Qc order_change =" + change);
				// Sending 11 dismisses the loading dialog that 10 showed.
				handler.sendEmptyMessage(11);
				String qc_test = SharedPreferencesTools.getPreferenceValue(ExaminedActivity.this, "qc_test", Constants.TYPE_BOOLEAN);
				// In test mode the zero-amount load starts at once. Otherwise a payment screen is
				// opened, and onNewIntent later resumes at step 2 when it receives an intent with
				// action "pay_result".
				if ("false".equals(qc_test)) {		
					mQcManager.getRandom(LoginActivityConst.username);
				}else{				
					String order_date =  msg.getData().getString("order_date");
					Intent intent = new Intent(ExaminedActivity.this,QCPayActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("order_date", order_date);
					bundle.putString("amount", change);
					bundle.putString("order_num", order_num);
					intent.putExtras(bundle);
					intent.setAction("nfc");
					startActivity(intent);
				}

				break;
			}
			// order creation failed
			case 61:
				handler.sendEmptyMessage(11);
				showFailDialog("创建订单失败");
				toast.showToast((String)msg.obj);
				break;
			// show loading dialog
			case 10:
				if (progressDialog == null) {
					progressDialog = DialogUtils.showLoadingDialog(ExaminedActivity.this, R.string.loading_notice);
						progressDialog.show();
					}
				break;
			// dismiss loading dialog
			case 11:
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
				break;
			// random apdu received
			case 114:
				String apdu_random = msg.getData().getString("apdu");
				Log.e("=====>Qc", "Qc random_apdu =" + apdu_random);
				// The server sends several APDUs as one comma-separated string; spaces are
				// stripped before splitting.
				apdu_random = apdu_random.replace(" ", "");
				Log.e("=====>Qc", "Qc random_apdu replace =" + apdu_random);
				String[] apdus = apdu_random.split(",");
				// The card link is opened once here, before Write index 0. Indexes 1 to 3 reuse
				// it, and the load step or a failed step closes it.
				CardManager.conection();
				// Index 0 is the random step. Indexes 1, 2 and 3 are the MAC, prepare and load
				// writes in the cases below.
				String result_random = CardManager.Write(tag, res, 0, apdus).toString();
				Log.e("=====>Qc", "Qc result_random =" + result_random);
				// A step counts as passed only when the response text ends in status word 9000.
				// Any other ending goes to 1004, which closes the link and shows the failure
				// dialog.
				if (result_random.endsWith("9000")) {
					// The card's response is forwarded with the values from PbocCard.get_0005 and
					// get_0015 and the amount, so the server can compute the MAC.
					mQcManager.getQcMac(LoginActivityConst.username,order_num,PbocCard.get_0005(),PbocCard.get_0015(),result_random,change);
				}else{
					Message errorMsg = new Message();
					errorMsg.what = 1004;
					errorMsg.obj = "充值失败!";
					handler.sendMessage(errorMsg);
				}
				break;
			case 115:
				showFailDialog("充值失败");
				Log.e("=====>Qc", "Qc random_apdu fail =");
				break;
			// mac apdu received
			case 94:
				// The MAC reply is a single APDU, written as a one-element array.
				String apdu_mac = msg.getData().getString("apdu").replace(" ", "");
				Log.e("=====>Qc", "Qc mac apdu =" + apdu_mac);
				String[] apdu_macs = new String[]{apdu_mac};
				String result_mac = CardManager.Write(tag, res, 1, apdu_macs).toString();
				Log.e("=====>Qc", "Qc mac result_mac =" + result_mac);
				if (result_mac.endsWith("9000")) {
					// The prepare request names the card application through AppConst.CARD_APP_AID
					// together with the amount and order.
					mQcManager.qcPrepare(AppConst.CARD_APP_AID, change, LoginActivityConst.username, order_num);
				}else{
					Message errorMsg = new Message();
					errorMsg.what = 1004;
					errorMsg.obj = "充值失败!";
					handler.sendMessage(errorMsg);
				}
				break;
			// The card link opened in 114 is still open at this point, so it is closed before the
			// failure is shown.
			case 95:
				CardManager.close();
				showFailDialog("充值失败");
				Log.e("=====>Qc", "Qc mac_apdu fail =");
				toast.showToast((String)msg.obj);
				break;
				
			// prepare apdu received
			case 101:
				String apdu_prepare = msg.getData().getString("apdu");
				Log.e("=====>Qc", "Qc prepare apdu =" + apdu_prepare);
				// As with the random step, several APDUs may arrive comma-separated.
				String[] apdu_prepares = apdu_prepare.replace(" ", "").split(",");
				String result = CardManager.Write(tag, res, 2, apdu_prepares).toString();
				Log.e("=====>Qc", "Qc prepare result =" + result);
				if (result.endsWith("9000")) {
					mQcManager.qc_nfc(LoginActivityConst.username, order_num, PbocCard.get_0005(), PbocCard.get_0015(), result, change);
				}else{
					Message errorMsg = new Message();
					errorMsg.what = 1004;
					errorMsg.obj = "充值失败!";
					handler.sendMessage(errorMsg);
				}
				break;
			case 102:
				CardManager.close();
				showFailDialog("充值失败");
				Log.e("=====>Qc", "Qc prepare_apdu fail =");
				toast.showToast((String)msg.obj);
				break;
			// load apdu received
			case 103:
				String apdu_qc = msg.getData().getString("apdu");
				Log.e("=====>Qc", "Qc qc^>^ apdu =" + apdu_qc);
				String[] apdu_qcs = new String[]{apdu_qc.replace(" ", "")};
				// This is the last card write, so the link is closed right after it whatever the
				// response.
				Iso7816.Response response_qc = CardManager.Write(tag, res, 3, apdu_qcs);
				CardManager.close();
				String qc_result = response_qc.toString();
				Log.e("=====>Qc", "Qc qc^>^ qc_result =" + qc_result);
				// "00" for success and "01" for failure; qcConfirm reports it to the server in
				// both outcomes.
				String status;
				if (qc_result.endsWith("9000")) {
					status = "00";
					String qc_test = SharedPreferencesTools.getPreferenceValue(ExaminedActivity.this, "qc_test", Constants.TYPE_BOOLEAN);
					// The first success in test mode sets qc_test to "true", so later top-ups take
					// the paid path.
					if ("false".equals(qc_test)) {
						SharedPreferencesTools.setPreferenceValue(ExaminedActivity.this, "qc_test", "true", Constants.TYPE_BOOLEAN);
						Toast.makeText(ExaminedActivity.this, "恭喜完成测试,可以进行充值了!", Toast.LENGTH_LONG).show();
						showTestResultDialog();
					}else{
						showResultDialog();
					}
				}else{
					status = "01";
					showFailDialog("充值失败");
				}
				mQcManager.qcConfirm(LoginActivityConst.username, order_num, status);
				break;
			case 104:
				CardManager.close();
				showFailDialog("充值失败");
				Log.e("=====>Qc", "Qc _apdu fail =");
				toast.showToast((String)msg.obj);
				break;
			// generic error
			case 1004:
				CardManager.close();
				showFailDialog((String)msg.obj);
				break;	
			// result of the unfinished order check
			case NFCOrderStatus.MESSAGE_ORDER_UNQC:
				handler.sendEmptyMessage(11);
				OrderBean order = (OrderBean) msg.obj;
				if (order != null) {
					order_num = order.getOrderNum();
					change = order.getAmount();
					dialog = DialogUtils.getNoticeDialog(ExaminedActivity.this, "您存在已支付未完成的订单,是否继续完成?", "确定", "充值记录", new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							// Resuming skips payment: the load layout replaces the current one,
							// and its button opens the tap dialog with step 2.
							step = 2;
							setContentView(R.layout.weixin_qc);
							TextView tv = (TextView) findViewById(R.id.tv_step);
							tv.setText("步骤二:已经收到您支付的"+change+"元人民币，请点击下方按钮在贴一次卡，并保持五秒左右直到出现提示为止!");
							mBtn_active= (ImageView) findViewById(R.id.active_nfc);
							mBtn_active.setOnClickListener(new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									step = 2;
									showNfcDialog();
								}
							});
						}
					}, new OnClickListener() {

						@Override
						public void onClick(View view) {
							dialog.dismiss();
							if (!TextUtils.isEmpty(number)) {
								Intent intent = new Intent(ExaminedActivity.this,OrderNfcActivity.class);
								intent.putExtra("number", number);
								startActivity(intent);
							}
						}
					});
					dialog.show();
				}else{
					mQcManager.createOrder(LoginActivityConst.username, change, number);
				}
				break;
			// order record query failed
			case 81:
				handler.sendEmptyMessage(11);
				Toast.makeText(ExaminedActivity.this, "查询订单记录失败!", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		};
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.examined_layout);
		initView();
		initNfc();
	}
	
	/**
	 * In test mode the counter drops before the text is built. With mTest_count at 3, the first
	 * failure shows 2 and the third shows 0; dismissing at 0 resets to the read screen. Above 0
	 * the tap dialog stays open for another try. In paid mode any failure resets the screen.
	 */
	protected void showFailDialog(String reason) {		
		String qc_test = SharedPreferencesTools.getPreferenceValue(this, "qc_test", Constants.TYPE_BOOLEAN);
		
		if ("false".equals(qc_test)) {	
			mFailDialog = DialogUtils.getNoticeDialog(this, "0元进行充值，充值测试失败，测试剩余" + --mTest_count + "次\n充值失败原因：" + reason + "\n",
					"确定", null, new OnClickListener() {
						@Override
						public void onClick(View v) {
							mFailDialog.dismiss();
							if (mTest_count > 0) {								
								LogUtil.e("NFCActivity", "mTest_count = " + mTest_count);
							} else {
								Toast.makeText(ExaminedActivity.this, "很遗憾，三次充值测试失败", Toast.LENGTH_LONG).show();
								if (mNearDialog != null && mNearDialog.isShowing()) {								
									mNearDialog.dismiss();
								}
								// setContentView replaces every view, so initView must run again
								// to rebind the fields and listeners to the new layout.
								setContentView(R.layout.nfc_layout);
								initView();
								step = -1;
							}
						}
					}, null);
			mFailDialog.show();
			
		} else {	
			mFailDialog = DialogUtils.getNoticeDialog(this, "卡号：" + number + "\n充值前余额: " + amount + "\n充值失败原因：" + reason + "\n",
					"确定", null, new OnClickListener() {
						@Override
						public void onClick(View v) {
							mFailDialog.dismiss();
							if (mNearDialog != null && mNearDialog.isShowing()) {								
								mNearDialog.dismiss();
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
	 * Binds the view fields to whatever layout is current. Each layout set before a call must
	 * contain all of these ids.
	 */
	private void initView() {
		res = getResources();
		mBtn_near = (ImageView) findViewById(R.id.btn_near);
		mLin_notice = (LinearLayout) findViewById(R.id.lin_notice);
		mLin_change = (LinearLayout) findViewById(R.id.lin_change);
		mBtn_layout = (TextView) findViewById(R.id.button_layout);
		mBtn_layout2 = (RelativeLayout) findViewById(R.id.button_layout1);
		mTv_no = (TextView) findViewById(R.id.card_no);
		mTv_amount = (TextView)findViewById(R.id.amount);
		mRecord = (TextView) findViewById(R.id.record);
		mMoneyRecord = (TextView) findViewById(R.id.money_record);
		mWinxinChange = (Button) findViewById(R.id.winxin_change);
		mRadioGroup = (RadioGroup) findViewById(R.id.group);
		mRadioGroup2 = (RadioGroup) findViewById(R.id.group1);
		// One listener class on both groups, so that picking in one group clears the other.
		mRadioGroup.setOnCheckedChangeListener(new CheckListener());
		mRadioGroup2.setOnCheckedChangeListener(new CheckListener());
		mLin_why = (LinearLayout) findViewById(R.id.why);
		mLin_why.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				showWhyDialog();
			}
		});
		mRecord.setOnClickListener(this);
		mMoneyRecord.setOnClickListener(this);
		mWinxinChange.setOnClickListener(this);
		mBtn_near.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				showNfcDialog();
			}
		});
	}
	
	private void initNfc() {
		mContext = this;
		mQcManager = new QcFragmentManager(this, handler);
		toast = new ToastUtil(this);
		// FLAG_ACTIVITY_SINGLE_TOP delivers tag intents to this running instance through
		// onNewIntent instead of starting a new one.
		pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
		// Null on devices without NFC; every use below is guarded.
		nfcAdapter = NfcAdapter.getDefaultAdapter(this);
	}
	
	/**
	 * A fresh dialog is built on each call. onNewIntent accepts a tag only while this dialog is
	 * showing, and showing it turns foreground dispatch on.
	 */
	protected void showNfcDialog() {
		mNearDialog = new Dialog(this,R.style.MyDialog);
		mNearDialog.setContentView(R.layout.dialog_near);
		mNearDialog.setCanceledOnTouchOutside(false);
		mNearDialog.setOnShowListener(new OnShowListener() {
			@Override
			public void onShow(DialogInterface dialogInterface) {
				if (nfcAdapter != null) {
					nfcAdapter.enableForegroundDispatch(ExaminedActivity.this, pendingIntent, CardManager.FILTERS,CardManager.TECHLISTS);
				}
			}
		});
		mNearDialog.show();
		mNearDialog.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialogInterface) {
			}
		});
		
	}
	
	protected void showWhyDialog() {
		noticeDialog =
				DialogUtils.getNoticeDialog(this, getString(R.string.msg_check_card), "确定", null,
						new OnClickListener() {
							@Override
							public void onClick(View v) {
								noticeDialog.dismiss();
							}
						}, null);
		noticeDialog.show();
	}
	
	@Override
	protected void onPause() {
		// Android requires foreground dispatch to be disabled before the activity leaves the
		// foreground; onResume turns it back on.
		super.onPause();
		if (nfcAdapter != null) {
			nfcAdapter.disableForegroundDispatch(this);
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		if (nfcAdapter != null) {
			nfcAdapter.enableForegroundDispatch(this, pendingIntent, CardManager.FILTERS, CardManager.TECHLISTS);
		}
	}
	@Override
	protected void  onNewIntent(Intent intent) {
		// The checks run in order: a pay_result intent first; then any tag is ignored unless the
		// tap dialog is showing, or while a failure or success dialog is up. Only after that is
		// the tag handled by step.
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
			tv.setText("步骤二:已经收到您支付的"+change+"元人民币，请点击下方按钮再贴一次卡，并保持五秒左右直到出现提示为止!");
			mBtn_active= (ImageView) findViewById(R.id.active_nfc);
			mBtn_active.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					step = 2;
					showNfcDialog();
				}
			});
			return;
		}else if(mNearDialog!= null && !mNearDialog.isShowing() || mNearDialog == null){
			// The hint is shown only when no card has been read yet or a load is pending.
			if (TextUtils.isEmpty(number)||TextUtils.isEmpty(amount)||step==2) {
				Toast.makeText(this, "请点击按钮,进行查询卡号和余额或者进行充值操作!", Toast.LENGTH_LONG).show();
			}
			return;
		}else if(mFailDialog!= null && mFailDialog.isShowing() || successDialog!= null && successDialog.isShowing()){
			return;
		}
		tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
		if (step == -1) {
			// A missing tag gives null data, which showStep_1Data reports as a failed read.
			String data = tag != null ? CardManager.load(tag, res) : null;
			showStep_1Data(data);
		}else if (step == 2) {
			ShowStep_2acData(tag);
		}
	}


	
	/**
	 * CardManager.init(tag) must run before the first Write. Test mode forces a zero amount and
	 * creates an order, whose reply (60) calls getRandom. Paid mode already holds order_num, so it
	 * asks for the random step directly.
	 */
	private void ShowStep_2acData(Parcelable tag) {
		Log.e("===>acData", "ShowStep_2acDatae");
		CardManager.init(tag);
		String qc_test = SharedPreferencesTools.getPreferenceValue(this, "qc_test", Constants.TYPE_BOOLEAN);
		if ("false".equals(qc_test)) {
			change = "0.00";
			mQcManager.createOrder(LoginActivityConst.username, change, number);
		}else{
			mQcManager.getRandom(LoginActivityConst.username);
		}
		
	}
	private void showTestResultDialog() {
		// change and amount must be plain decimal strings or BigDecimal throws. Example: 20.00
		// plus 3.50 gives 23.5, printed as "23.50", and 0.5 as "0.50".
		BigDecimal b1  =new BigDecimal(change);
		BigDecimal b2  =new BigDecimal(amount);
		Double sum = b1.add(b2).doubleValue();
		DecimalFormat df = new DecimalFormat("0.00");
		change_amount = df.format(sum);
		// The dialog cannot be cancelled, so only its button resets the screen to the read layout
		// with step -1.
		successDialog = DialogUtils.getSuccessDialog(this, "充值成功" + "\n卡号：" + number + "\n充值前余额: " + amount + "\n充值金额：" + change + "\n充值后余额：" + change_amount,
				"确定", null, new OnClickListener() {
					@Override
					public void onClick(View v) {
						successDialog.dismiss();
						if (mNearDialog != null && mNearDialog.isShowing()) {								
							mNearDialog.dismiss();
						}
						setContentView(R.layout.nfc_layout);
						initView();
						step = -1;
					}
				});
		successDialog.show();
		// Making it non-cancellable keeps the back key and outside touches from leaving the result
		// screen without resetting.
		successDialog.setCancelable(false);
		successDialog.setCanceledOnTouchOutside(false);
		
	}
	private void showResultDialog() {
		// Same sum as the test dialog: change 50.00 and amount 12.30 give 62.3, printed as
		// "62.30".
		BigDecimal b1  =new BigDecimal(change);
		BigDecimal b2  =new BigDecimal(amount);
		Double sum = b1.add(b2).doubleValue();
		DecimalFormat df = new DecimalFormat("0.00");
		change_amount = df.format(sum);
		successDialog = DialogUtils.getSuccessDialog(this, "充值成功" + "\n卡号：" + number + "\n充值前余额: " + amount + "\n充值金额：" + change + "\n充值后余额：" + change_amount,
				"确定", null, new OnClickListener() {
					@Override
					public void onClick(View v) {
						successDialog.dismiss();
						if (mNearDialog != null && mNearDialog.isShowing()) {								
							mNearDialog.dismiss();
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
		Log.e("===>", "onActivityResult");
	}
	 
	/**
	 * CardManager.load fills PbocCard, and the number and balance are read back from it. The panel
	 * switches from the notice to the amount picker only when both values are non-empty.
	 */
	private void showStep_1Data(String data) {
		Log.e("DATE ====>", "showStep_1Data = " + data);
		if (data == null || data.length() == 0) {
			Toast.makeText(this, "读卡信息失败", Toast.LENGTH_LONG).show();
		} else {
			number = PbocCard.getCardId();
			amount = PbocCard.getCardCash();
			if (!TextUtils.isEmpty(number) && !TextUtils.isEmpty(amount)) {
				if (mNearDialog != null && mNearDialog.isShowing()) {
					mNearDialog.dismiss();	
				}
				mLin_notice.setVisibility(View.GONE);
				mLin_change.setVisibility(View.VISIBLE);
				mBtn_layout.setVisibility(View.GONE);
				mBtn_layout2.setVisibility(View.VISIBLE);
				mTv_no.setText("卡号：" + number);
				mTv_amount.setText("余额："+ amount);
			}
		}
	}
	/**
	 * Keeps one amount picked across the two groups. An id from neither switch leaves change as it
	 * was.
	 */
	private class CheckListener implements OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			if (group.getId() == R.id.group) {
				// clearCheck fires the cleared group's listener with id -1. Detaching the listener
				// first stops that callback from clearing this group back.
				mRadioGroup2.setOnCheckedChangeListener(null);
				mRadioGroup2.clearCheck();
				mRadioGroup2.setOnCheckedChangeListener(new CheckListener());
				switch (checkedId) {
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
			}else if (group.getId() == R.id.group1) {
				mRadioGroup.setOnCheckedChangeListener(null);
				mRadioGroup.clearCheck();
				mRadioGroup.setOnCheckedChangeListener(new CheckListener());
				switch (checkedId) {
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
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.record:
			startActivity(new Intent(this, RecordActivity.class));
			break;
		case R.id.money_record:
			if (!TextUtils.isEmpty(number)) {
				Intent intent = new Intent(this,OrderNfcActivity.class);
				intent.putExtra("number", number);
				startActivity(intent);
			}
			break;
		case R.id.winxin_change:
			// Both paths need the logged-in username for the server calls.
			if (TextUtils.isEmpty(LoginActivityConst.username)) {		
				Toast.makeText(this, "获取手机号失败，请稍后再试!", Toast.LENGTH_LONG).show();
			}else{
				String qc_test = SharedPreferencesTools.getPreferenceValue(this, "qc_test", Constants.TYPE_BOOLEAN);
				if ("false".equals(qc_test)) {
					noticeDialog =
							DialogUtils.getNoticeDialog(this, getString(R.string.msg_qc_test), "确定", null,
									new OnClickListener() {
										@Override
										public void onClick(View v) {
											noticeDialog.dismiss();
											// Test mode needs no amount choice and no payment; it
											// goes straight to the tap dialog with three attempts.
											step = 2;
											showNfcDialog();
											mTest_count = 3;
										}
									}, null);
					noticeDialog.show();
				}else{
					handler.sendEmptyMessage(10);
					// "0.00" here means no amount was picked, so 20.00 is used.
					if("0.00".equals(change)){
						change = "20.00";
					}
					NFCOrderStatus nfcOrder = new NFCOrderStatus(this,handler);
					// The reply arrives as MESSAGE_ORDER_UNQC or 81, and both dismiss the loading
					// dialog sent above.
					nfcOrder.checkUnQcOrder(number);
				}
			}
			break;
		case R.id.navigationTv:
			finish();
			break;
		default:
			break;
		}
	}
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Acting only on key-up handles each press once; returning true keeps the default back
		// action from running.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
			LogUtil.e(TAG, " KeyEvent.KEYCODE_BACK");
		     exit();
		     return  true;
			}
		return 	super.dispatchKeyEvent(event);
	}
	private long exitTime;
	private Toast t;
	/**
	 * Two back presses within 2000 ms leave the app. With a first press at t, a second at t+1500
	 * finishes the activity and ends the process, while one at t+2500 only shows the toast again.
	 * The first press always shows the toast because exitTime starts at 0, so t is set before
	 * cancel is called.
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

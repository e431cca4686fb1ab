/*
 * Checks whether an earlier top-up order really reached the card and reports the result to the
 * server. The order fields come from the launching intent's extras. On a tap, doNFCCallBack checks
 * them, checkRealSuccess requires the tapped card number to match the expected one, and
 * tryRealinCardFromTranid sends ISO 7816 commands, choosing success or failure from the status
 * word and the balance. Both outcomes, tagged 2703, go to BoardChargeManager.chargeConfirm. A
 * later 2704 callback stops tap handling, sends the logs and shows a dialog that closes the
 * activity.
 */
package net.sourceforge.gallarel.cardbag.model.budeng;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import me.lorremex.libs.log.L;
import me.whty.cn.SendService;

import net.sourceforge.gallarel.R;
import net.sourceforge.gallarel.cardbag.model.budeng.bean.CardInfo;
import net.sourceforge.gallarel.cardbag.ui.biz.BoardChargeManager;
import net.sourceforge.gallarel.cardbag.ui.biz.CardManager;
import net.sourceforge.gallarel.cardbag.ui.dialog.DialogUtils;
import net.sourceforge.gallarel.cardbag.ui.tech.Iso7816;
import net.sourceforge.gallarel.commons.BizTools;

public class TryActivity extends NFCActivity implements BoardChargeHander.StepCallbackUi{
	/**
	 * Card snapshot passed in the extras. Its balance is compared with the freshly read one when
	 * the card answers 9406.
	 */
	private CardInfo preInfo;
	private String loginName;
	private String cardNumber;
	private String orderCode;
	private String transId;
	/**
	 * Expected balance after the top-up. getDouble gives 0.0 when the extra is absent.
	 */
	private Double successMoney;
	
	private Dialog mFailDialog;
	private Handler handler;
	private BoardChargeManager chargeManager;
	/**
	 * Text shown by the closing dialog. It is set only once the card check has chosen an outcome.
	 */
	private String errorMessage1 = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nfc_layout_check);		
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		if(bundle != null){
			loginName = bundle.getString("loginName");
			cardNumber = bundle.getString("cardNumber");
			orderCode = bundle.getString("orderCode");
			transId = bundle.getString("transId");
			preInfo = (CardInfo) bundle.getSerializable("info");
			successMoney = bundle.getDouble("successMoney");
		}
		// This activity is the handler's StepCallbackUi, and chargeManager is built on that
		// handler.
		handler = new BoardChargeHander(getResources(), this, this);
		chargeManager = new BoardChargeManager(this,handler);
	}
	
	
	
	@Override
	public void doNFCCallBack(Parcelable parcelable) {
		// Binds CardManager to the tapped tag before tryRealinCardFromTranid sends any command.
		CardManager.init(parcelable);
		
		L.i("cardNumber = "+cardNumber+
				"transId = "+transId+
				"orderCode = "+orderCode+
				"loginName = "+loginName+
				"successMoney = "+successMoney);
		if (TextUtils.isEmpty(cardNumber) || TextUtils.isEmpty(transId)
				|| TextUtils.isEmpty(orderCode) || TextUtils.isEmpty(loginName)
				|| TextUtils.isEmpty("" + successMoney)){
			Toast.makeText(this, "参数异常", Toast.LENGTH_LONG).show();
		} else {
			checkRealSuccess(cardNumber);
		}
	}
	
	private void checkRealSuccess(String number){
		// info was filled by the base class on this tap. The expected cardNumber from the extras
		// must equal it exactly.
		if (TextUtils.isEmpty(info.cardNumber)){
			Toast.makeText(this, "卡号读取异常,请再次贴卡", Toast.LENGTH_LONG).show();
		} else if (!info.cardNumber.equals(number)){
			Toast.makeText(this, "卡号不一致，非法操作，请再次贴卡", Toast.LENGTH_LONG).show();
		} else {
			tryRealinCardFromTranid(transId);
		}
	}
	
	// 选择3F01后用805A按充值序号取交易认证，根据返回状态进行补登充值上送
	private void tryRealinCardFromTranid(String transId) {
		String jylx = "02";
		if (TextUtils.isEmpty(transId)) {
			Toast.makeText(this, "充值流水序号异常，异常操作", Toast.LENGTH_LONG).show();
		} else if (!TextUtils.isEmpty(transId)) {
			CardManager.conection();
			// Example: with transId 0005 this gives 805a000202000508, with jylx and transId placed
			// between the fixed parts.
			String str = String.format("805a00%s02%s08", jylx, transId);
			// There is no comma, so this yields the one-element array that xfWrite takes.
			String[] xfFileApdus = "00a40000023f01".split(",");

			Iso7816.Response response = CardManager.xfWrite(getResources(), xfFileApdus);
			// Responses are hex text whose last four characters are the ISO 7816 status word; 9000
			// means success.
			if (response == null || !response.toString().endsWith("9000")) {
				Toast.makeText(this, "选文件异常,请再次贴卡", Toast.LENGTH_LONG).show();
				CardManager.close();
			} else {
				String[] init = str.split(",");
				response = CardManager.xfWrite(getResources(), init);
				if (response != null && response.toString().endsWith("9000")) {
					// Characters 8 to 15 of the hex response, which are its fifth to eighth bytes.
					String emac = response.toString().substring(8, 16);
					// Success needs the balance read on this tap to equal successMoney after both
					// are formatted the same way. If they differ, nothing is reported and the card
					// is only closed.
					if(BizTools.formatDouble(successMoney).equals(BizTools.formatDouble(Double.parseDouble(info.balance)))){
						if(!TextUtils.isEmpty(emac)){
							// Passes the command and the response without its status word. Type
							// 2703 makes onSuccess send a confirmation with status 1.
							onSuccess(str,response.toString().substring(0, response.toString().length() - 4), "2703");
							errorMessage1 = "补登充值成功";
							L.e("防拔检测写卡成功");
						} else{
							Toast.makeText(this, "充值未知，如有问题请联系客服", Toast.LENGTH_LONG).show();
							L.e("1 防拔 金额异常 补登充值，写卡成功 并上送未知...response ="+response);
						}
					}
				} else if (response != null && response.toString().endsWith("9406")) {
					// A 9406 answer counts as a failed write only while the balance still equals
					// the one from before the top-up. Only then does onfail report status 0.
					if(preInfo.balance.equals(info.balance)){
						String errorDesc = response.toString();
						L.e("防拔充值失败" + str);
						errorMessage1 = " 充值失败，可以在订单列表重复充值";
						if(TextUtils.isEmpty(str)){
							errorDesc = "";
						}
						onfail("2703", errorDesc);
					} else {
						L.e("2 防吧检查 金额异常 补登充值，写卡失败 并上送未知...response ="+response);
					}
				} else {
					Toast.makeText(this, "充值未知，如有问题请联系客服", Toast.LENGTH_LONG).show();
					L.e("3"+"补登充值，写卡成功 并上送未知...response ="+response);
					finish();
				}
				// Runs after every 805A outcome. A failed select closes the card above.
				CardManager.close();
			}
		}
	}



	@Override
	public void onPrepare(String prepare, String type) {
		
	}

	@Override
	public void onfail(String type, String messsage) {
		if ("2703".equals(type)){
			String unit_code = "YOUR_UNIT_CODE";
			String channel_num = "YOUR_CHANNEL_NUM";
			// The logged counter is transId read as hex minus one; for example, 001A gives 25.
			L.e("防拔掉检测 ，补登写卡失败,进行补登充值上送  订单号 ="+orderCode+"\n"+info+"\n充值计数器 ="+(Integer.valueOf(transId,16)-1)+"\nstatus = 0");
			// Same call as in onSuccess, but with status 0.
			chargeManager.chargeConfirm(unit_code, channel_num, info, orderCode, "0");
		} else {
			// 2704 ends the flow. Taps are no longer passed on, the logs are sent under loginName,
			// and the dialog's button closes the activity.
			if("2704".equals(type)){
				L.i("======================================END====防拔补登充值上送失败======================");
				setNfcdispather(false);
				L.sendLogFiles(this, SendService.class, loginName);
				mFailDialog = DialogUtils.getNoticeDialog(this, "\n" + errorMessage1, "确定", null,
						new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							finish();
						}
					}, null);
				mFailDialog.setCancelable(true);
				mFailDialog.show();
			}
		}
		
	}

	@Override
	public void onSuccess(String apudXf, String tacMac, String type) {
		if ("2703".equals(type)){
			String unit_code = "YOUR_UNIT_CODE";
			String channel_num = "YOUR_CHANNEL_NUM";
			L.e("防拔掉检测、 补登写卡成功 上送成功中 =订单号 ="+orderCode+"\n"+info+"\n充值计数器 ="+Integer.valueOf(transId,16)+"\nstatus = 1");
			// Status 1 is sent only after the 805A check returned 9000 with the expected balance.
			chargeManager.chargeConfirm(unit_code, channel_num, info, orderCode, "1");
		} else {
			if ("2704".equals(type)){
				// Same closing steps as the 2704 branch in onfail, showing the success message set
				// earlier.
				setNfcdispather(false);
				L.i("======================================END====补登充值上送成功======================");
				L.sendLogFiles(this, SendService.class, loginName);
				mFailDialog = DialogUtils.getNoticeDialog(this, "\n" + errorMessage1, "确定", null,
						new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							finish();
						}
					}, null);
				mFailDialog.setCancelable(true);
				mFailDialog.show();
			}
		}
	}

	@Override
	public void fangba(String transindex) {
		
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissing here keeps the dialog from outliving the activity's window.
		if(mFailDialog!=null&&mFailDialog.isShowing()){
			mFailDialog.dismiss();
		}
	}
}

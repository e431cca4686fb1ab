/*
 * Catches NFC card taps while the activity is in the foreground, reads the card and hands the tag
 * to a subclass. initNfc in onCreate builds a single-top PendingIntent, so a tap while the
 * activity is shown comes back through onNewIntent; onResume and onPause turn foreground dispatch
 * on and off. onNewIntent stores the tag and its ID, loads the card through CardManager, and lets
 * parseCardInfo fill info from the static PbocCard getters. doNFCCallBack is called only when that
 * read succeeds and nfcdispather is still true.
 */
package net.sourceforge.gallarel.cardbag.model.budeng;

import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.NfcManager;
import android.nfc.Tag;
import android.nfc.tech.NfcA;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.Toast;

import me.lorremex.libs.log.L;

import net.sourceforge.gallarel.cardbag.consts.AppConst;
import net.sourceforge.gallarel.cardbag.consts.LoginActivityConst;
import net.sourceforge.gallarel.cardbag.model.budeng.bean.CardInfo;
import net.sourceforge.gallarel.cardbag.nfc.pboc.PbocCard;
import net.sourceforge.gallarel.cardbag.ui.biz.CardManager;
import net.sourceforge.gallarel.commons.NfcUtil;

public abstract class NFCActivity extends Activity{
	public static final String TAG = "NFCActivity";
	
	/**
	 * Built once in initNfc. It relaunches this same class with SINGLE_TOP, so taps arrive in
	 * onNewIntent instead of starting a new instance.
	 */
	private PendingIntent pendingIntent;
	protected NfcAdapter nfcAdapter;
	protected Dialog mNearDialog;
	
	/**
	 * These are filled on each tap in onNewIntent and read by subclasses. info is reused across
	 * taps, not rebuilt.
	 */
	protected String mTagID;
	protected Tag mTag;
	protected CardInfo info;
	
	/**
	 * When false, taps still update mTag and mTagID but doNFCCallBack is no longer called.
	 * Subclasses clear it once their flow has ended.
	 */
	protected boolean nfcdispather = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initNfc();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// nfcAdapter is null on devices without NFC. A disabled adapter is still non-null, so
		// dispatch is enabled for it too.
		if(nfcAdapter != null){
			nfcAdapter.enableForegroundDispatch(this, pendingIntent, CardManager.FILTERS, CardManager.TECHLISTS);
		}
	}

	@Override
    protected void onPause() {
        super.onPause();
        if(nfcAdapter != null){
        	nfcAdapter.disableForegroundDispatch(this);
        }
    }
	
	protected void showNfcDialog(){
	}
	
	/**
	 * Receives the tag only after parseCardInfo has returned true for it.
	 */
	public abstract void doNFCCallBack(Parcelable parcelable);
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (intent != null) {
			// Hex form of the tag ID bytes from the intent extra.
			mTagID = NfcUtil.bytesToHexString(intent
					.getByteArrayExtra(NfcAdapter.EXTRA_ID));
			L.i("=====================================mTagID ="+mTagID+"==========================================");
			mTag = (Tag) intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
			String str[] = mTag.getTechList();
			for (String string : str) {
				if (string.equals(NfcA.class.getName())) {
					NfcA.get((Tag) intent
							.getParcelableExtra(NfcAdapter.EXTRA_TAG));
				}
			}
		}
		String action = intent.getAction();
		// Only ACTION_TECH_DISCOVERED intents read the card. Any other action just leaves the tag
		// fields set above.
		if (!NfcAdapter.ACTION_TAG_DISCOVERED.equals(action)
				&& NfcAdapter.ACTION_TECH_DISCOVERED.equals(action)) {
			String sakStr = getCardInfo(mTag);
			if (nfcdispather && parseCardInfo(sakStr)) {
				doNFCCallBack(mTag);
			}
		}
	}
	
	/**
	 * Returns true only when the load result is non-empty and the card number, the balance and the
	 * 0005 and 0015 files from PbocCard are all non-empty. Card number and balance are written
	 * into info and AppConst before that check, so they change even when it fails; the two file
	 * fields then keep their earlier values.
	 */
	private boolean parseCardInfo(String sakStr){
		boolean states = true;
		if (sakStr != null && sakStr.length() != 0){
			if(info == null){
				info = new CardInfo();
			}
			info.cardNumber = PbocCard.getCardId();
			info.balance = PbocCard.getCardCash();
			// Shared through AppConst. phoneCardNumTag is the prefix ValidateActivity puts in its
			// error log.
			AppConst.cardNum = info.cardNumber;
			AppConst.phoneCardNumTag  = "手机号:"+LoginActivityConst.username+"卡号 :"+info.cardNumber + "错误信息:";
			String file0005 = PbocCard.get_0005(); 
			String file0015 = PbocCard.get_0015();
			if (TextUtils.isEmpty(file0005) || TextUtils.isEmpty(file0015) || TextUtils.isEmpty(info.balance) || TextUtils.isEmpty(info.cardNumber)){
				states = false;
			} else {
				info.file0005 = file0005;
				info.file0015 = file0015;
				L.i("card info = "+info.toString());
			}
		} else {
			Toast.makeText(this, "读卡信息失败", Toast.LENGTH_LONG).show();
			states = false;
		}
		return states;
	}
	
	protected void disMissDialog(){
		if(mNearDialog != null && mNearDialog.isShowing()){
			mNearDialog.dismiss();
		}
	}
	
	/**
	 * Reads from mTag, not from its argument. It returns null when no tag is stored, which
	 * parseCardInfo treats as a failed read.
	 */
	private String getCardInfo(Parcelable parcelable) {
		return mTag != null ? CardManager.load(mTag, getResources())
				: null;
	}
	
	private void initNfc(){
		pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, getClass())
        .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
        NfcManager nfcManager = (NfcManager) getSystemService(Context.NFC_SERVICE);
		nfcAdapter = nfcManager.getDefaultAdapter();
		// No adapter means no NFC hardware. Only a toast is shown, and the lifecycle methods skip
		// dispatch.
		if (nfcAdapter == null) {
			Toast.makeText(this, "您的手机不支持NFC功能", Toast.LENGTH_LONG).show();
		} else if (!nfcAdapter.isEnabled()) {
			
			Toast.makeText(this, "请进入系统设置开启NFC功能", Toast.LENGTH_LONG).show();
			// Opens the wireless settings so the user can turn NFC on; this activity stays
			// underneath.
			startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
		}
	}
	
	public boolean isNfcdispather() {
		return nfcdispather;
	}
	public void setNfcdispather(boolean nfcdispather) {
		this.nfcdispather = nfcdispather;
	}
}

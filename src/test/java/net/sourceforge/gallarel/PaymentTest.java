/*
 * Walks a paid top-up through NFCActivity, QCPayActivity and PayResultActivity, checking after
 * each step the order state that the server holds. orderFifty keeps the NFCActivity controller in
 * screen, so later steps can hand new intents (card taps, the pay result) to that same activity.
 * payIntent and payResult skip the card screen by building the extras the pay screens read for an
 * order made directly on the server with newOrder. An order only becomes paid when a test calls
 * markPaid or markPaymentFailed on the server.
 */
package net.sourceforge.gallarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

import net.sourceforge.gallarel.cardbag.ui.NFCActivity;
import net.sourceforge.gallarel.cardbag.ui.PayResultActivity;
import net.sourceforge.gallarel.cardbag.ui.QCPayActivity;
import net.sourceforge.gallarel.commons.Constants;
import net.sourceforge.gallarel.commons.SharedPreferencesTools;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Paid top-up: order, pay screen, pay result and the load of the paid order. */
public class PaymentTest extends AppTestBase {
	/**
	 * Set by orderFifty and reused by the tests that follow it, so it is null in tests that never
	 * call orderFifty.
	 */
	private ActivityController<NFCActivity> screen;

	/**
	 * Stores qc_test as boolean true in shared preferences before every test, so every activity
	 * starts with it set.
	 */
	@Before
	public void testDone() {
		SharedPreferencesTools.setPreferenceValue(RuntimeEnvironment.getApplication(), "qc_test", "true", Constants.TYPE_BOOLEAN);
	}

	private Intent waitForStarted() {
		// A one-element array lets the lambda hand out the intent it found, since a lambda cannot
		// assign a local variable.
		Intent[] started = new Intent[1];
		waitFor(() -> (started[0] = nextStartedActivity()) != null);
		return started[0];
	}

	/** Reads the card, chooses 50 yuan and asks for a top-up; returns the pay screen's intent. */
	private Intent orderFifty() {
		// The order of steps matters: the near-field button comes first, then the tap intent with
		// the card, then the amount choice check2, then the top-up button.
		screen = start(NFCActivity.class, new Intent());
		screen.get().findViewById(R.id.btn_near).performClick();
		screen.newIntent(card.tapIntent());
		((RadioGroup) screen.get().findViewById(R.id.group)).check(R.id.check2);
		screen.get().findViewById(R.id.winxin_change).performClick();
		return waitForStarted();
	}

	private Intent payIntent(String orderNum) {
		Bundle extras = new Bundle();
		extras.putString("order_num", orderNum);
		extras.putString("amount", "50.00");
		extras.putString("order_date", "2026-12-16 08:00:00");
		// The same three extras and the "nfc" action are reused by payResult, which only changes
		// the target class.
		return new Intent(RuntimeEnvironment.getApplication(), QCPayActivity.class).setAction("nfc").putExtras(extras);
	}

	private String newOrder() throws Exception {
		// A 50.00 order starts at status "1", because the server uses "2" only for amount "0.00".
		return server.answer(new JSONObject().put("tag", "A0").put("telephone", PHONE).put("amount", "50.00")
				.put("card_no", CARD_NO)).getString("order_num");
	}

	private PayResultActivity payResult(String orderNum) {
		return start(PayResultActivity.class, payIntent(orderNum).setClass(RuntimeEnvironment.getApplication(),
				PayResultActivity.class)).get();
	}

	@Test
	public void paidTopUpLoadsTheCard() {
		Intent pay = orderFifty();
		assertEquals(QCPayActivity.class.getName(), pay.getComponent().getClassName());
		String orderNum = pay.getStringExtra("order_num");
		// Status "1" means the order is waiting for payment.
		assertEquals("1", server.order(orderNum).status);

		QCPayActivity payScreen = start(QCPayActivity.class, pay).get();
		assertEquals("50.00 元", text(payScreen, R.id.amountTV));
		payScreen.findViewById(R.id.payBtn).performClick();
		// The pay button opens the bank card form as a dialog, whose fields are filled below.
		Dialog form = latestDialog();
		((EditText) form.findViewById(R.id.accountNumET)).setText("6222000011112222");
		((EditText) form.findViewById(R.id.pwdET)).setText("123456");
		form.findViewById(R.id.confirmBtn).performClick();
		PayResultActivity result = start(PayResultActivity.class, waitForStarted()).get();
		waitFor(() -> result.findViewById(R.id.refreshOrderBtn).getVisibility() == View.VISIBLE);
		// The server's A9 branch stores the request's pay_chanel as chanel and answers "03",
		// waiting for the payment result. That answer is why the refresh button appears rather
		// than the load button.
		assertEquals("3", server.order(orderNum).chanel);

		// Only this call moves the order to "2". A2 then answers "00" for it, where status "1"
		// gives "02" and "3" gives "01".
		server.markPaid(orderNum);
		result.findViewById(R.id.refreshOrderBtn).performClick();
		waitFor(() -> result.findViewById(R.id.QcBtn).getVisibility() == View.VISIBLE);
		assertEquals(result.getString(R.string.order_status_pay_success), text(result, R.id.orderStatusTV));
		result.findViewById(R.id.QcBtn).performClick();
		Intent back = nextStartedActivity();
		// The load button sends the app back to the card screen with the pay_result action, which
		// is handed to the same NFCActivity below.
		assertEquals("pay_result", back.getAction());

		screen.newIntent(back);
		screen.get().findViewById(R.id.active_nfc).performClick();
		screen.newIntent(card.tapIntent());
		// 62.30 after a 50.00 load means the card stood at 12.30 before, matching 6230 cents
		// below.
		waitForDialog("充值后余额：62.30");
		assertEquals(6230, card.getBalance());
		// The app's A6 report with status "00" makes the server set "6", loaded.
		waitFor(() -> "6".equals(server.order(orderNum).status));
	}

	@Test
	public void unfinishedPaidOrderIsOffered() {
		// The order is paid but never loaded, so the second top-up request is met by the offer to
		// finish it.
		server.markPaid(orderFifty().getStringExtra("order_num"));
		screen.get().findViewById(R.id.winxin_change).performClick();
		waitForDialog("您存在已支付未完成的订单,是否继续完成?");
		clickDialog(R.id.confirmBtn);
		// Confirming leads to the load step, whose tv_step view exists only then.
		assertNotNull(screen.get().findViewById(R.id.tv_step));
	}

	@Test
	public void rowChoiceSetsTheChannelAndWeChatNeedsItsClient() throws Exception {
		String orderNum = newOrder();
		QCPayActivity payScreen = start(QCPayActivity.class, payIntent(orderNum)).get();
		// This row chooses WeChat. WXAPIFactory answers false unless a test turns its client on,
		// so the pay button ends in the install-WeChat toast.
		payScreen.findViewById(R.id.line_pay1).performClick();
		assertEquals(payScreen.getString(R.string.qc_paytype1), text(payScreen, R.id.tex_sel_pay));
		payScreen.findViewById(R.id.payBtn).performClick();
		waitFor(() -> "请先安装微信客户端!".equals(ShadowToast.getTextOfLatestToast()));
		// The server's A1 branch sets chanel "1". The status stays "1" because only markPaid
		// changes it.
		assertEquals("1", server.order(orderNum).chanel);
		assertEquals("1", server.order(orderNum).status);
	}

	@Test
	public void bankCardFormNeedsNumberAndPassword() throws Exception {
		QCPayActivity payScreen = start(QCPayActivity.class, payIntent(newOrder())).get();
		payScreen.findViewById(R.id.payBtn).performClick();
		Dialog form = latestDialog();
		// With both fields empty, the card number is asked for first. The password prompt only
		// comes once a number is filled in.
		form.findViewById(R.id.confirmBtn).performClick();
		assertEquals("请填写银行卡号", dialogText());
		((EditText) form.findViewById(R.id.accountNumET)).setText("6222000011112222");
		form.findViewById(R.id.confirmBtn).performClick();
		assertEquals("请填写银行卡密码", dialogText());
	}

	@Test
	public void payResultShowsEachAnswer() throws Exception {
		// Three orders end in the server's three A2 answers: paid (status "2") gives "00", waiting
		// ("1") gives "02", and failed ("3") gives "01".
		String paid = newOrder(), waiting = newOrder(), failed = newOrder();
		server.markPaid(paid);
		server.markPaymentFailed(failed);

		PayResultActivity result = payResult(paid);
		waitFor(() -> result.findViewById(R.id.QcBtn).getVisibility() == View.VISIBLE);

		PayResultActivity wait = payResult(waiting);
		waitFor(() -> wait.findViewById(R.id.refreshOrderBtn).getVisibility() == View.VISIBLE);
		assertEquals(wait.getString(R.string.order_status_wait), text(wait, R.id.orderStatusTV));

		PayResultActivity fail = payResult(failed);
		waitFor(() -> "支付失败".equals(text(fail, R.id.orderStatusTV)));

		// An unknown number makes the server answer result "99", order not found, which the screen
		// shows as a failed status query.
		payResult("no-such-order");
		waitForDialog("查询订单支付状态失败!");
	}
}

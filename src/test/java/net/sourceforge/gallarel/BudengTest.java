/*
 * Runs the 补登 top-up screen, its anti-pull recovery through TryActivity, and the ValidateActivity
 * annual review against a SimCard. The card's balance, expiry and online counter show what reached
 * the card, and the server's order status shows what was reported. dropBefore and loseAnswerOf
 * choose the command at which the card stops answering.
 */
package net.sourceforge.gallarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import net.sourceforge.gallarel.cardbag.model.budeng.BoardChargeActivity;
import net.sourceforge.gallarel.cardbag.model.budeng.TryActivity;
import net.sourceforge.gallarel.cardbag.model.budeng.ValidateActivity;
import net.sourceforge.gallarel.cardbag.consts.NetWorkConst;
import net.sourceforge.gallarel.stubs.SimCard;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** 补登, its anti-pull check, and 年审补登. */
public class BudengTest extends AppTestBase {
	/** The 补登 order that stubs/budeng_orders.csv gives the back-end for this card. */
	private static final String CODE = "20150727000000000000000000000100";

	private ActivityController<BoardChargeActivity> charge(String amount) {
		Intent intent = new Intent().putExtra("orderCode", CODE).putExtra("loginName", PHONE)
				.putExtra("amount", amount).putExtra("cardpan", CARD_NO);
		ActivityController<BoardChargeActivity> screen = start(BoardChargeActivity.class, intent);
		screen.newIntent(card.tapIntent());
		return screen;
	}

	private static String nextYear() {
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.YEAR, 1);
		// Same yyyyMMdd form as the card's expiry, so a successful review is expected to set the
		// expiry to today plus one year.
		return new SimpleDateFormat("yyyyMMdd", Locale.US).format(cal.getTime());
	}

	@Test
	public void budengLoadsTheOrderAmount() {
		charge("50.00");
		waitForDialog("补登充值成功");
		// 1230 cents plus the 50.00 order, which is 5000 cents, gives 6230.
		assertEquals(6230, card.getBalance());
		assertEquals(nextYear(), card.getExpiry());
		waitFor(() -> "1".equals(server.budengOrder(CODE).status));
	}

	@Test
	public void amountAboveTheRoomLeftIsRefused() {
		charge("990.00");
		assertEquals("补登充值失败输入的金额不能超过可充值金额！", dialogText());
		// A counter still at 0 shows the refusal came before any load command reached the card.
		assertEquals(0, card.getOnlineCounter());
	}

	/** The card leaves at the credit step; the 防拔 dialog leads to TryActivity and a new tap. */
	private TryActivity antiPull() {
		ActivityController<BoardChargeActivity> screen = charge("50.00");
		waitForDialog("充值可能成功");
		clickDialog(R.id.confirmBtn);
		Intent check = nextStartedActivity();
		assertEquals(TryActivity.class.getName(), check.getComponent().getClassName());
		// BoardChargeHander's counter: the card's online counter 0000 plus one
		assertEquals("0001", check.getStringExtra("transId"));
		assertTrue(screen.get().isFinishing());
		ActivityController<TryActivity> tryScreen = start(TryActivity.class, check);
		tryScreen.newIntent(card.tapIntent());
		return tryScreen.get();
	}

	@Test
	public void antiPullConfirmsALoadThatReachedTheCard() {
		// The card carries out 8052 but its answer is lost, so the load did happen and the retry
		// must report success.
		card.loseAnswerOf("8052");
		antiPull();
		waitForDialog("补登充值成功");
		assertEquals(6230, card.getBalance());
		waitFor(() -> "1".equals(server.budengOrder(CODE).status));
	}

	@Test
	public void antiPullReportsALoadThatDidNotReachTheCard() {
		// Here the card stops answering before 8052, so the balance stays 1230 and the order is
		// reported back as status 0.
		card.dropBefore("8052");
		antiPull();
		waitForDialog("充值失败，可以在订单列表重复充值");
		assertEquals(1230, card.getBalance());
		waitFor(() -> "0".equals(server.budengOrder(CODE).status));
	}

	@Test
	public void failedRequestsEndInAFailureDialog() {
		// No server listens on this port, so every request fails.
		NetWorkConst.URL = "http://127.0.0.1:1/";
		charge("50.00");
		waitForDialog("补登充值失败服务器返回无效！");
		start(ValidateActivity.class, new Intent()).newIntent(card.tapIntent());
		waitForDialog("年审补登失败");
	}

	@Test
	public void aFailedConfirmShowsOneDialogThatGoesWithTheScreen() {
		ActivityController<BoardChargeActivity> screen = charge("50.00");
		// Counting from before the call isolates the dialogs made by onfail itself.
		int before = ShadowDialog.getShownDialogs().size();
		screen.get().onfail("2704", "上送失败");
		List<Dialog> shown = ShadowDialog.getShownDialogs().subList(before, ShadowDialog.getShownDialogs().size());
		assertEquals(1, shown.size());
		screen.destroy();
		// The dialog must close with the activity rather than outlive its window.
		assertFalse(shown.get(0).isShowing());
	}

	@Test
	public void annualReviewFailsWhenTheCardStopsAnswering() {
		// 0084 asks the card for a challenge. With no answer, the review fails and the expiry
		// stays as created.
		card.dropBefore("0084");
		start(ValidateActivity.class, new Intent()).newIntent(card.tapIntent());
		waitForDialog("年审补登失败");
		assertEquals("20251231", card.getExpiry());
		latestDialog().dismiss();
		// the challenge after the validity write: the back-end holds its answer until the
		// first challenge has been read
		SimCard second = new SimCard(CARD_NO, 1230, "20251231");
		// Holding the server's lock while the screen starts and the looper idles lets the first
		// challenge be answered before the second card is told to drop 0084. Only the challenge
		// after the validity write then fails, so the new expiry stays on the card.
		synchronized (server) {
			start(ValidateActivity.class, new Intent()).newIntent(second.tapIntent());
			shadowOf(Looper.getMainLooper()).idle();
			second.dropBefore("0084");
		}
		waitForDialog("年审补登失败");
		assertEquals(nextYear(), second.getExpiry());
	}

	@Test
	public void annualReviewExtendsTheValidity() {
		ActivityController<ValidateActivity> screen = start(ValidateActivity.class, new Intent());
		screen.newIntent(card.tapIntent());
		waitForDialog("年审补登成功");
		assertEquals(nextYear(), card.getExpiry());
	}
}

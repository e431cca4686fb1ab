/*
 * Drives NFCActivity through a card read, the zero-amount test top-up and the record list. It
 * checks both the screen text and the SimCard and server state behind it.
 */
package net.sourceforge.gallarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import net.sourceforge.gallarel.cardbag.ui.NFCActivity;
import net.sourceforge.gallarel.cardbag.ui.RecordActivity;
import net.sourceforge.gallarel.commons.Constants;
import net.sourceforge.gallarel.commons.SharedPreferencesTools;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The main card screen: read card, records, and the zero-amount test top-up. */
public class CardScreenTest extends AppTestBase {

	private ActivityController<NFCActivity> readCard() {
		ActivityController<NFCActivity> screen = start(NFCActivity.class, new Intent());
		screen.get().findViewById(R.id.btn_near).performClick();
		screen.newIntent(card.tapIntent());
		return screen;
	}

	/** Test top-up from the read card screen up to the success dialog. */
	private void testTopUp(ActivityController<NFCActivity> screen) {
		screen.get().findViewById(R.id.winxin_change).performClick();
		// The confirm dialog must show msg_qc_test before the second tap that carries out the
		// load.
		assertEquals(screen.get().getString(R.string.msg_qc_test), dialogText());
		clickDialog(R.id.confirmBtn);
		screen.newIntent(card.tapIntent());
	}

	@Test
	public void tapShowsCardNumberAndBalance() {
		NFCActivity screen = readCard().get();
		assertEquals("卡号：" + CARD_NO, text(screen, R.id.card_no));
		// 1230 cents shown with two decimals.
		assertEquals("余额：12.30", text(screen, R.id.amount));
	}

	@Test
	public void unreadableCardSaysSo() {
		// The card stops answering before the first SELECT, so no card data is read and only the
		// toast reports it.
		card.dropBefore("00A4");
		readCard();
		assertEquals("读卡信息失败", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void testTopUpLoadsZeroAndEndsTheTest() {
		ActivityController<NFCActivity> screen = readCard();
		testTopUp(screen);
		waitForDialog("充值成功");
		assertEquals("恭喜完成测试,可以进行充值了!", ShadowToast.getTextOfLatestToast());
		assertEquals("true", SharedPreferencesTools.getPreferenceValue(screen.get(), "qc_test", Constants.TYPE_BOOLEAN));
		// The online counter goes from 0 to 1 while the balance stays 1230, so a zero-amount load
		// still counts as a transaction on the card.
		assertEquals(1, card.getOnlineCounter());
		assertEquals(1230, card.getBalance());
		// On the server side, the order reaches status 6 with amount "0.00".
		waitFor(() -> "6".equals(server.orders().get(0).status));
		assertEquals("0.00", server.orders().get(0).amount);
	}

	@Test
	public void refusedTestStepCountsTheTriesDown() {
		ActivityController<NFCActivity> screen = readCard();
		// Dropping 0082 makes the test step fail before any load, leaving the counter at 0 and
		// counting one try down.
		card.dropBefore("0082");
		testTopUp(screen);
		waitForDialog("测试剩余2次");
		assertEquals(0, card.getOnlineCounter());
	}

	@Test
	public void recordsListTheCardLog() {
		ActivityController<NFCActivity> screen = readCard();
		testTopUp(screen);
		waitForDialog("充值成功");
		clickDialog(R.id.confirmBtn);
		// A second read refreshes the card data, so the log now holds the test load.
		readCard();
		screen.get().findViewById(R.id.record).performClick();
		Intent next = nextStartedActivity();
		assertEquals(RecordActivity.class.getName(), next.getComponent().getClassName());
		RecordActivity records = start(RecordActivity.class, next).get();
		ListView list = (ListView) records.findViewById(R.id.list_record);
		// One entry, the zero test load, shown as a top-up of 0.00.
		assertEquals(1, list.getAdapter().getCount());
		TextView type = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.type);
		assertEquals("充值", type.getText().toString());
		assertTrue(((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.amount)).getText()
				.toString().equals("0.00"));
	}
}

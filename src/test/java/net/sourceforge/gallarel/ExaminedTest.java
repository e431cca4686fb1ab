/*
 * Runs one read-and-test flow on ExaminedActivity using the same view ids as NFCActivity. Success
 * is judged by the dialog text and by the card's online counter rising from 0 to 1.
 */
package net.sourceforge.gallarel;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import net.sourceforge.gallarel.cardbag.ui.ExaminedActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

/** The examined card screen: the same read and test top-up on examined_layout. */
public class ExaminedTest extends AppTestBase {

	@Test
	public void readAndTestTopUp() {
		ActivityController<ExaminedActivity> screen = start(ExaminedActivity.class, new Intent());
		screen.get().findViewById(R.id.btn_near).performClick();
		screen.newIntent(card.tapIntent());
		assertEquals("卡号：" + CARD_NO, text(screen.get(), R.id.card_no));
		screen.get().findViewById(R.id.winxin_change).performClick();
		clickDialog(R.id.confirmBtn);
		screen.newIntent(card.tapIntent());
		waitForDialog("充值成功");
		assertEquals(1, card.getOnlineCounter());
	}
}

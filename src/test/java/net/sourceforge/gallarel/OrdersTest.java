/*
 * Drives OrderNfcActivity against the in-memory orders held by the server field. Each test first
 * creates orders for CARD_NO through order() with a forced status, then opens the screen for that
 * card and waits for the list to load. It then reads the rows through the ExpandableListView's
 * adapter, or clicks their buttons and watches the order's state on the server. Adapter and child
 * views are fetched again on every check because the list is filled and redrawn after the screen's
 * own requests come back.
 */
package net.sourceforge.gallarel;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.Button;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import net.sourceforge.gallarel.cardbag.ui.OrderNfcActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The order list: groups, refund and invoice. */
public class OrdersTest extends AppTestBase {

	/**
	 * Creates a 20.00 order by calling server.answer directly with tag A0, with no HTTP. It then
	 * overwrites the status the server chose and sets chanel to "1".
	 */
	private String order(String status) throws Exception {
		String num = server.answer(new JSONObject().put("tag", "A0").put("telephone", PHONE).put("amount", "20.00")
				.put("card_no", CARD_NO)).getString("order_num");
		server.order(num).status = status;
		server.order(num).chanel = "1";
		return num;
	}

	private OrderNfcActivity open() {
		return start(OrderNfcActivity.class, new Intent().putExtra("number", CARD_NO)).get();
	}

	private static ExpandableListAdapter adapter(OrderNfcActivity orders) {
		return ((ExpandableListView) orders.findViewById(R.id.ex_listview)).getExpandableListAdapter();
	}

	/**
	 * Asks the adapter for a fresh child view with no view to reuse, so it reflects the adapter's
	 * current data.
	 */
	private static View child(OrderNfcActivity orders, int group, int index) {
		ExpandableListView list = (ExpandableListView) orders.findViewById(R.id.ex_listview);
		return adapter(orders).getChildView(group, index, false, null, list);
	}

	@Test
	public void ordersAreGroupedByStatus() throws Exception {
		// One order per status 1 to 8. The asserts below fix how the screen sorts them: five into
		// group 0 and one each into groups 1, 2 and 3, with group 2's row showing the
		// refund-failed text.
		for (String status : new String[] { "1", "2", "3", "4", "5", "6", "7", "8" }) {
			order(status);
		}
		OrderNfcActivity orders = open();
		// The adapter can be null or empty until the order list has come back, so this waits for
		// at least one child in group 0.
		waitFor(() -> adapter(orders) != null && adapter(orders).getChildrenCount(0) > 0);
		assertEquals(5, adapter(orders).getChildrenCount(0));
		assertEquals(1, adapter(orders).getChildrenCount(1));
		assertEquals(1, adapter(orders).getChildrenCount(2));
		assertEquals(1, adapter(orders).getChildrenCount(3));
		assertEquals(orders.getString(R.string.order_status_refund_fail),
				((TextView) child(orders, 2, 0).findViewById(R.id.orderStatusTV)).getText().toString());
	}

	@Test
	public void refundOfAFailedLoad() throws Exception {
		// Status "4" is one of the two statuses ("4" and "8") that the server's A7 branch accepts
		// for a refund, which sets the status to "7".
		String failed = order("4");
		OrderNfcActivity orders = open();
		waitFor(() -> adapter(orders) != null);
		Button refund = (Button) child(orders, 0, 0).findViewById(R.id.refundBtn);
		assertEquals(View.VISIBLE, refund.getVisibility());
		ExpandableListView list = (ExpandableListView) orders.findViewById(R.id.ex_listview);
		list.expandGroup(0);
		refund.performClick();
		// Polls for up to 1500 × 10 ms, about 15 s, for the refund to reach the server.
		for (int i = 0; i < 1500 && !"7".equals(server.order(failed).status); i++) {
			Thread.sleep(10);
		}
		synchronized (server) {
			// the list is drawn again while the back-end holds the new list back
			waitFor(() -> "退款成功!".equals(ShadowToast.getTextOfLatestToast()));
			list.invalidateViews();
			// Measuring and laying out at a fixed 480×800 forces the list to rebuild its rows from
			// whatever data the adapter holds at that moment.
			list.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(800, MeasureSpec.EXACTLY));
			list.layout(0, 0, 480, 800);
		}
	}

	@Test
	public void invoiceOfALoadedOrder() throws Exception {
		// Status "6" with credentials "0" is the only state the server's A13 branch accepts for
		// handing out an invoice.
		String loaded = order("6");
		OrderNfcActivity orders = open();
		waitFor(() -> adapter(orders) != null);
		Button invoice = (Button) child(orders, 1, 0).findViewById(R.id.invoiceBtn);
		assertEquals("领取发票", invoice.getText().toString());
		invoice.performClick();
		waitForDialog("点击该按钮之前确认已领取到纸质发票?");
		// In this dialog, cancelBtn is the button that goes on with the claim: the server's
		// credentials turn to "1" after it.
		clickDialog(R.id.cancelBtn);
		waitFor(() -> "1".equals(server.order(loaded).credentials));
		// The child view is fetched again because the earlier button belongs to a view built
		// before the list was redrawn.
		waitFor(() -> "发票已领".equals(((Button) child(orders, 1, 0).findViewById(R.id.invoiceBtn)).getText().toString()));
	}

	@Test
	public void noOrders() {
		// No order is created for CARD_NO, so the list comes back empty and only the toast shows.
		open();
		waitFor(() -> "没有任何订单记录!".equals(ShadowToast.getTextOfLatestToast()));
	}
}

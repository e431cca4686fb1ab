/*
 * Shows the order history of one card number as an expandable list of four status groups, and from
 * each row lets the user refund, open the payment result or mark an invoice as collected. onCreate
 * reads the card number, asks QcFragmentManager for page 1 and builds the adapter. Row buttons,
 * and the managers handed mHandler, reach the screen through numbered messages, which mHandler
 * handles by parsing JSON into the shared children map and resetting the adapter. The adapter
 * reads children and groupTitles on every draw, and the refresh cases clear children and notify
 * adapterObservers so the list redraws empty before the new query returns.
 */
package net.sourceforge.gallarel.cardbag.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.sourceforge.gallarel.R;
import net.sourceforge.gallarel.cardbag.bean.OrderBean;
import net.sourceforge.gallarel.cardbag.consts.LoginActivityConst;
import net.sourceforge.gallarel.cardbag.ui.biz.GetInvoiceManager;
import net.sourceforge.gallarel.cardbag.ui.biz.QcFragmentManager;
import net.sourceforge.gallarel.cardbag.ui.dialog.DialogUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderNfcActivity extends Activity {

	private Dialog progressDialog;
	private Dialog noticeDialog;
	private Dialog refundDialog; //退款返回订单列表 显示的dialog
	public ArrayList<OrderBean> mOrders;
	/**
	 * Page number sent with each query, counted from 1 as the server expects; every query made in
	 * this class uses 1.
	 */
	public int mCurrentPage;
	/**
	 * Page count from the last result, at ten orders to a page; set in case 80 and reset to 0 on
	 * refresh.
	 */
	public int mTotalPage;
	private TextView navigation_tv;
	/**
	 * Taken from the launching intent's "number" extra; an empty value stops the refresh in cases
	 * 60 and 107 with a toast.
	 */
	private String cardNumber;  //卡号
	private QcFragmentManager qcFragmentManager;
	/**
	 * The group titles are also the keys into children, and their index is the group position.
	 * Reordering them changes both the display order and the status grouping in parseOrderData.
	 */
	private String[] groupTitles = { "未完成订单", "已完成订单", "待退款订单", "已退款订单" };
	/** Layout中的列表控件 **/
	private ExpandableListView elistView;
	/** 二级列表中的每项的内容list **/
	private Map<String, ArrayList<OrderBean>> children = new HashMap<String, ArrayList<OrderBean>>();
	/** 适配器 **/
	private ExpandableListAdapter adapter;
	/**
	 * Holds the observers the adapter registers; cases 60 and 107 call notifyChanged right after
	 * clearing children, so the list stops showing rows that no longer exist.
	 */
	private final DataSetObservable adapterObservers = new DataSetObservable();

	/**
	 * Created on the main thread with the activity, so every case may touch views. The shared
	 * loading dialog is dismissed on entry for every message, which is why case 62's confirm
	 * button shows it again.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			progressDialog.dismiss();
			switch (msg.what) {
			case 60: //查订单列表
				// Refresh: resets paging and data, then queries page 1 again for the same card.
				mCurrentPage = 1;
				mTotalPage = 0;
				mOrders.clear();
				children.clear();
				adapterObservers.notifyChanged();
				if (!"".equals(cardNumber)) { // 有cardNumber
					getOrderHistory(cardNumber, String.valueOf(mCurrentPage));
				} else {
					Toast.makeText(OrderNfcActivity.this, "读取卡号失败,无法查询订单!",
							Toast.LENGTH_SHORT).show();
				}
				break;
			case 61: // 网络异常
				Toast.makeText(OrderNfcActivity.this, "网络异常,请稍后再试!",
						Toast.LENGTH_SHORT).show();
				break;
			case 62: //发票 确认dialog
				// The order number travels in the message from the invoice button and is captured
				// for the confirm listener below.
				final String orderNum = (String)msg.obj;
				noticeDialog = DialogUtils.getNoticeDialog(OrderNfcActivity.this,
						"点击该按钮之前确认已领取到纸质发票?", "取消", "确定", new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								noticeDialog.dismiss();
								
							}
						}, new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								noticeDialog.dismiss();
								// Shown again because handleMessage dismissed it on entry; the
								// invoice request is sent with the logged-in username and this
								// order number.
								if (!progressDialog.isShowing()) {
									progressDialog.show();
								}
								GetInvoiceManager getInvoiceManager = new GetInvoiceManager(OrderNfcActivity.this, mHandler);
								getInvoiceManager.getInvoice(LoginActivityConst.username, orderNum);
							}
						});
				noticeDialog.show();
				break;
			case 80: //查询成功
				Bundle bundle = msg.getData();
				String data_count = bundle.getString("data_count");
				String data = bundle.getString("data");
				// Pages round up at ten orders each: 25 gives 25/10+1 = 3, while 20 gives exactly
				// 2. A count of 0 or less shows the no-orders toast instead, and a non-numeric
				// data_count throws from parseInt.
				int count = Integer.parseInt(data_count);
				if (count > 0) {
					if (count%10 == 0) { //总页数
						mTotalPage = count/10;
					} else {
						mTotalPage = count/10 + 1;
					}
					parseOrderData(data);
					// Setting the adapter again makes the list re-read children.
					elistView.setAdapter(adapter);
					// Group 1 is the completed group; expanding it collapses the others through
					// the expand listener set in onCreate.
					elistView.expandGroup(1);
				} else {
					Toast.makeText(OrderNfcActivity.this, "没有任何订单记录!", Toast.LENGTH_SHORT)
					.show();
				}
				break;
			case 81: //查询失败
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				Toast.makeText(OrderNfcActivity.this, "查询订单记录失败!",
						Toast.LENGTH_SHORT).show();
				break;
			case 107: //退款成功
				if (refundDialog != null && refundDialog.isShowing()) {
					refundDialog.dismiss();
				}
				Toast.makeText(OrderNfcActivity.this, "退款成功!", Toast.LENGTH_SHORT)
						.show();
				// Same reload as case 60, so every order's status is read again from the server
				// after the refund.
				mCurrentPage = 1;
				mTotalPage = 0;
				mOrders.clear();
				children.clear();
				adapterObservers.notifyChanged();
				if (!"".equals(cardNumber)) { // 有cardNumber
					getOrderHistory(cardNumber, String.valueOf(mCurrentPage));
				} else {
					Toast.makeText(OrderNfcActivity.this, "读取卡号失败,无法查询订单!",
							Toast.LENGTH_SHORT).show();
				}
				break;
			case 108: // 退款失败
				if (refundDialog != null && refundDialog.isShowing()) {
					refundDialog.dismiss();
				}
				Toast.makeText(OrderNfcActivity.this, "退款失败!", Toast.LENGTH_SHORT)
						.show();
				break;
			case 109: //退款发起dialog
				// Posted by a row's refund button just before the refund request; this separate
				// loading dialog is closed by case 107 or 108.
				refundDialog = DialogUtils.showLoadingDialog(
						OrderNfcActivity.this, R.string.refund_notice);
				refundDialog.show();
				break;
			default:
				break;
			}
		}

		/**
		 * 解析json, 加载数据
		 * @param data
		 */
		private void parseOrderData(String data) {
			try {
				JSONArray array = new JSONArray(data);
				ArrayList<OrderBean> unfinished = new ArrayList<OrderBean>();
				ArrayList<OrderBean> completed = new ArrayList<OrderBean>();
				ArrayList<OrderBean> awaitingRefund = new ArrayList<OrderBean>();
				ArrayList<OrderBean> refunded = new ArrayList<OrderBean>();
				for (int i = 0; i < array.length(); i++) {
					OrderBean order = new OrderBean();
					JSONObject job = array.getJSONObject(i);
					// optString gives an empty string for a missing key, so an order without
					// order_status matches no code and lands in no group.
					order.setOrderNum(job.optString("order_num"));
					order.setAmount(job.optString("amount"));
					order.setDate(job.optString("order_date"));
					order.setPayType(job.optString("order_chanel"));
					order.setOrderStatus(job.optString("order_status"));
					order.setCredentials(job.optString("credentials")); //增加凭据
					
					String order_status = order.getOrderStatus();
					if ("1".equals(order_status)) { //等待支付
						unfinished.add(order);
					} else if ("2".equals(order_status)) { //支付成功
						unfinished.add(order);
					} else if ("3".equals(order_status)) { //支付失败
						unfinished.add(order);
					} else if ("4".equals(order_status)) { //圈存失败
						unfinished.add(order);
					} else if ("5".equals(order_status)) { //圈存未知
						unfinished.add(order);
					} else if ("6".equals(order_status)) { //圈存成功
						completed.add(order);
					} else if ("7".equals(order_status)) { //退款成功
						refunded.add(order);
					} else if ("8".equals(order_status)) { //退款失败
						awaitingRefund.add(order);
					}
					
					children.put(groupTitles[0], unfinished);
					children.put(groupTitles[1], completed);
					children.put(groupTitles[2], awaitingRefund);
					children.put(groupTitles[3], refunded);
				}
			} catch (JSONException e) {
				// On malformed JSON, children keeps whatever groups were put before the failing
				// element.
				e.printStackTrace();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.order_activity);
		mOrders = new ArrayList<OrderBean>();
		Intent intent = getIntent();
		cardNumber = intent.getExtras().getString("number");
		// The manager and the loading dialog must exist before getOrderHistory below, which uses
		// both.
		qcFragmentManager = new QcFragmentManager(this, mHandler);
		
		progressDialog = DialogUtils.showLoadingDialog(this,
				R.string.loading_notice);
		
		elistView = (ExpandableListView) findViewById(R.id.ex_listview);
		
		mCurrentPage = 1;
		// Messages to mHandler run only after onCreate returns, so adapter is already assigned
		// when case 80 passes it to setAdapter.
		getOrderHistory(cardNumber, String.valueOf(mCurrentPage));
		navigation_tv = (TextView)findViewById(R.id.navigationTv);
		navigation_tv.setOnClickListener(new BtnClickListener());
		// 初始化 适配器
		adapter = new ExpandableListAdapter() {

			// 取出二级列表中的内容
			@Override
			public Object getChild(int groupPosition, int childPosition) {
				// A group with no entry in children yields no child and a count of 0.
				if (children.get(groupTitles[groupPosition]) != null) {
					return children.get(groupTitles[groupPosition]).get(childPosition);
				}
				return null;
			}

			// 获取当前组中子item的数量
			@Override
			public int getChildrenCount(int groupPosition) {
				if (children.get(groupTitles[groupPosition]) != null) {
					return children.get(groupTitles[groupPosition]).size();
				}
				return 0;
			}

			// 二级列表中每项的条目内容
			@Override
			public View getChildView(int groupPosition, int childPosition,
					boolean isLastChild, View convertView, ViewGroup parent) {
				// 此处采用ViewHolder 方法 ，提高效率
				String orderStatusStr = "";
				ChildViewHolder holder = null;
				// Rows are recycled: a row is inflated only when convertView is null, and its
				// views are cached in a ChildViewHolder set as the tag.
				if (convertView == null) {
					holder = new ChildViewHolder();
					convertView = LayoutInflater.from(OrderNfcActivity.this).inflate(
							R.layout.order_child_item, null);

					holder.tv_status = (TextView)convertView.findViewById(R.id.orderStatusTV);
					holder.tv_id = (TextView) convertView
							.findViewById(R.id.order_id);
					holder.tv_amount = (TextView) convertView
							.findViewById(R.id.order_amount);
					holder.tv_time = (TextView) convertView
							.findViewById(R.id.order_time);
					holder.refundBtn = (Button)convertView.findViewById(R.id.refundBtn);
					
					holder.qcBtn = (Button)convertView.findViewById(R.id.qcBtn);
					holder.invoiceBtn = (Button)convertView.findViewById(R.id.invoiceBtn);

					convertView.setTag(holder);
				} else {
					holder = (ChildViewHolder) convertView.getTag();
				}
				
				// Reads the list directly; the list asks for child views only below
				// getChildrenCount, which is 0 for a group with no list.
				final OrderBean order = children.get(groupTitles[groupPosition]).get(childPosition);
				final String order_status = order.getOrderStatus();

				final String order_chanel = order.getPayType();
				
				// Uses the same eight codes the parser groups by; an unknown code leaves the label
				// empty.
				if ("1".equals(order_status)) { //等待支付
					orderStatusStr = getString(R.string.order_status_wait);
				} else if ("2".equals(order_status)) { //支付成功
					orderStatusStr = getString(R.string.order_status_pay_success);
				} else if ("3".equals(order_status)) { //支付失败
					orderStatusStr = getString(R.string.order_status_pay_fail);
				} else if ("4".equals(order_status)) { //圈存失败
					orderStatusStr = getString(R.string.order_status_qc_fail);
				} else if ("5".equals(order_status)) { //圈存未知
					orderStatusStr = getString(R.string.order_status_qc_unknown);
				} else if ("6".equals(order_status)) { //圈存成功
					orderStatusStr = getString(R.string.order_status_qc_success);
				} else if ("7".equals(order_status)) { //退款成功
					orderStatusStr = getString(R.string.order_status_refund_success);
				} else if ("8".equals(order_status)) { //退款失败
					orderStatusStr = getString(R.string.order_status_refund_fail);
				}

				if (order != null) {
					holder.tv_id.setText("订单: " + order.getOrderNum());
					holder.tv_amount.setText("金额: " + order.getAmount());
					holder.tv_time.setText("时间: " + order.getDate());
					holder.tv_status.setText(orderStatusStr);
					
				}
				//设置退款按钮的显示隐藏和点击监听
				if ("4".equals(order_status) || "8".equals(order_status)) { //只有交易圈存失败,退款失败,才可以显示退款按钮
					if (!"3".equals(order_chanel)) { // 支付方式不为3时, 显示退款按钮
						holder.refundBtn.setVisibility(View.VISIBLE);
					} else {
						holder.refundBtn.setVisibility(View.GONE);
					}
				} else {
					// Each branch sets visibility explicitly, because a recycled row may still
					// carry the button state of the order it showed before.
					holder.refundBtn.setVisibility(View.GONE);
				}
				// Listeners are replaced on every bind so they capture this row's order, not the
				// one a recycled view last held. The click posts 109 to show the refund dialog,
				// then asks a new QcFragmentManager to refund the order for the logged-in user.
				holder.refundBtn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						QcFragmentManager qcFragmentManager = new QcFragmentManager(OrderNfcActivity.this, mHandler);
						mHandler.sendEmptyMessage(109);
						qcFragmentManager.refund(LoginActivityConst.username, order.getOrderNum());
					}
				});
				//交易圈存成功,且凭据为0 (未领取发票,才显示'领取发票'按钮)
				if ("6".equals(order_status)) {
					String orderCredentials = order.getCredentials();
					// Any value other than "0", including the empty string from a missing key,
					// gives the disabled, already-collected button.
					if ("0".equals(orderCredentials)) {
						holder.invoiceBtn.setVisibility(View.VISIBLE);
						holder.invoiceBtn.setBackgroundResource(R.drawable.login_btn);
						holder.invoiceBtn.setText("领取发票");
						holder.invoiceBtn.setEnabled(true);
					} else {
						holder.invoiceBtn.setVisibility(View.VISIBLE);
						holder.invoiceBtn.setBackgroundResource(R.drawable.regist_new_btn_down_bg);
						holder.invoiceBtn.setText("发票已领");
						holder.invoiceBtn.setEnabled(false);
					}
				} else {
					holder.invoiceBtn.setVisibility(View.GONE);
				}
				holder.invoiceBtn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The click only posts message 62 with the order number; the confirmation
						// dialog and the invoice request happen in handleMessage.
						Message msg = new Message();
						msg.what = 62;
						msg.obj = order.getOrderNum();
						mHandler.sendMessage(msg);
					}
				});
				
				if ("2".equals(order_status)) { //支付成功才显示查询按钮
					holder.qcBtn.setVisibility(View.VISIBLE);
				} else {
					holder.qcBtn.setVisibility(View.GONE);
				}
				holder.qcBtn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Opens PayResultActivity with action "nfc" and the order's number,
						// amount, date and pay channel as extras.
						Intent intent = new Intent(OrderNfcActivity.this, PayResultActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("order_num", order.getOrderNum());
						bundle.putString("amount", order.getAmount());
						bundle.putString("order_date", order.getDate());
						bundle.putString("payChanel", order.getPayType());
						intent.setAction("nfc");
						intent.putExtras(bundle);
						OrderNfcActivity.this.startActivity(intent);
					}
				});
				return convertView;
			}

			// 获取组的数量
			@Override
			public int getGroupCount() {
				// Always four groups, even before data arrives; a group without a list reports
				// zero children.
				return groupTitles.length;
			}

			@Override
			public long getGroupId(int groupPosition) {
				// Every group and child reports id 0 and hasStableIds is false, so the list cannot
				// use ids to track rows across refreshes.
				return 0l;
			}

			@Override
			public boolean hasStableIds() {
				return false;
			}

			// 组中包括的数据
			@Override
			public View getGroupView(int groupPosition, boolean isExpanded,
					View convertView, ViewGroup parent) {
				// 同理 在前者也加上了ViewHolder 方法提高效率
				ViewHolder holder = null;
				if (convertView == null) {
					holder = new ViewHolder();
					convertView = LayoutInflater.from(OrderNfcActivity.this).inflate(
							R.layout.order_group_item, null);
					holder.tv_title = (TextView) convertView
							.findViewById(R.id.group_title);
					holder.tv_count = (TextView) convertView
							.findViewById(R.id.group_count);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				holder.tv_title.setText(groupTitles[groupPosition]);
				// The count beside each title is the current list size, or 0 when the group has no
				// list yet.
				if (children.get(groupTitles[groupPosition]) != null) {
					holder.tv_count.setText("("
							+ children.get(groupTitles[groupPosition]).size() + ")");
				} else {
					holder.tv_count.setText("(0" +
							")");
				}
				return convertView;
			}

			@Override
			public boolean isChildSelectable(int groupPosition, int childPosition) {
				return true;
			}

			@Override
			public Object getGroup(int groupPosition) {
				return groupTitles[groupPosition];
			}

			@Override
			public boolean areAllItemsEnabled() {
				return false;
			}

			@Override
			public boolean isEmpty() {
				// Reports non-empty even with no orders, since the four group headers are always
				// drawn.
				return false;
			}

			@Override
			public void onGroupCollapsed(int groupPosition) {
			}

			@Override
			public void onGroupExpanded(int groupPosition) {
			}

			@Override
			public long getCombinedChildId(long groupId, long childId) {
				return 0;
			}

			@Override
			public long getCombinedGroupId(long groupId) {
				return 0;
			}

			// The list registers here, so that clearing children can tell it.
			@Override
			public void registerDataSetObserver(DataSetObserver observer) {
				adapterObservers.registerObserver(observer);
			}

			@Override
			public void unregisterDataSetObserver(DataSetObserver observer) {
				adapterObservers.unregisterObserver(observer);
			}

			@Override
			public long getChildId(int groupPosition, int childPosition) {
				return 0;
			}
		};
		elistView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			// 展开一组时收起其他组
			@Override
			public void onGroupExpand(int groupPosition) {
				// Collapses every other group, so at most one group is open at a time.
				for (int i = 0; i < groupTitles.length; i++) {
					if (groupPosition != i)
						elistView.collapseGroup(i);
				}
			}
		});
	}
	
	/**
	 * 查询历史订单
	 * @param cardNumber
	 * @param currentPage  后台接收的页码从1开始计算
	 */
	public void getOrderHistory(String cardNumber, String currentPage) {
		// Shows the shared loading dialog, which handleMessage dismisses when the next message
		// arrives.
		progressDialog.show();
		// Sends the logged-in username with the card number and page; the manager was built with
		// mHandler in onCreate.
		qcFragmentManager.queryOrders(LoginActivityConst.username, cardNumber, currentPage);
		
	}

	private class ViewHolder {
		TextView tv_title;
		TextView tv_count;
	}
	/**
	 * Caches one child row's views; getChildView shows or hides the three buttons per order status
	 * on each bind.
	 */
	private class ChildViewHolder {
		TextView tv_id;
		TextView tv_amount;
		TextView tv_time;
		
		TextView tv_status;
		
		Button refundBtn;
		Button qcBtn;
		Button invoiceBtn;
	}
	
	/**
	 * Acts on the navigation text view only: tapping it closes this screen.
	 */
	private class BtnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			int viewId = v.getId();
			switch (viewId) {
			case R.id.navigationTv:
				finish();
				break;
			default:
				break;
			}
		}
		
	}

}

/*
 * Lists card transactions taken from PbocCard.getRecord() when the page is created.
 * TradeRecordAdapter binds each ConsumeHistoryBean to one row showing its type, amount and
 * date-time, and the back label closes the page. The list is read only once, so later changes to
 * the records appear only if the adapter is notified.
 */
package net.sourceforge.gallarel.cardbag.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import net.sourceforge.gallarel.R;
import net.sourceforge.gallarel.cardbag.bean.ConsumeHistoryBean;
import net.sourceforge.gallarel.cardbag.nfc.pboc.PbocCard;

/**
 * 交易记录
 * 
 */
public class RecordActivity extends Activity implements View.OnClickListener{

    private ArrayList<ConsumeHistoryBean> record = null;
    private TradeRecordAdapter adapter;
    private ListView mListRecord;
    private TextView mTv_back;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.record_activity);

        mListRecord = (ListView) findViewById(R.id.list_record);
        mTv_back = (TextView) findViewById(R.id.navigationTv);

        // The adapter keeps this same list reference. It must not be null, because getCount calls
        // size() on it directly.
        record = PbocCard.getRecord();
        adapter = new TradeRecordAdapter(this, record);
        mListRecord.setAdapter(adapter);

        mTv_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.navigationTv:
            finish();
            break;
        }
    }
    public class TradeRecordAdapter extends BaseAdapter {
        private Context mContext;
        private ArrayList<ConsumeHistoryBean> mRecords;

        public TradeRecordAdapter(Context context, ArrayList<ConsumeHistoryBean> records) {
            mContext = context;
            mRecords = records;
        }

        @Override
        public int getCount() {
            return mRecords.size();
        }

        @Override
        public Object getItem(int position) {
            return mRecords.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids do not stay with a record if the list is
            // reordered or changed.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ConsumeHistoryBean bean = (ConsumeHistoryBean)getItem(position);
            // A recycled row is reused as it is. Its three text views are looked up again and all
            // overwritten below, so no text from an earlier row is left behind.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.record_item, null);
            }
            TextView typeTV = (TextView) convertView.findViewById(R.id.type);
            TextView dateTV = (TextView) convertView.findViewById(R.id.data_time);
            TextView amountTV = (TextView) convertView.findViewById(R.id.amount);
            String consumeType = bean.getConsumeType();
            String consumeTypeStr = "";
            // The sign stored in the bean picks the label: "+" shows 充值 and "-" shows 消费. Any
            // other value, or null, leaves the type blank.
            if ("+".equals(consumeType)) {
                consumeTypeStr = "充值";
            }
            else if("-".equals(consumeType)){
                consumeTypeStr = "消费";
            }

            typeTV.setText(consumeTypeStr);
            amountTV.setText(bean.getConsumeMoney());
            // Day and time are joined with a single space into one label.
            dateTV.setText(bean.getConsumeDay()+" "+bean.getConsumeTime());

            return convertView;
        }

    }
}

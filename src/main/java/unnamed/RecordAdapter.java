/*
 * Adapts a list of CashRecord objects for a list view. setRecords replaces the rows and addRecords
 * appends a further page. getView fills one row, recycled or new, with amount, account, time and a
 * status label taken from statusText.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telreno.dniu.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the user's withdrawal requests (CashGetListActivity).
 */
public class RecordAdapter extends BaseAdapter {

    public Context context;
    public LayoutInflater inflater;
    /**
     * Owned by the adapter: callers' lists are copied into it, never kept.
     */
    public List<CashRecord> records = new ArrayList<>();

    public RecordAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Null clears the list.
     */
    public void setRecords(List<CashRecord> records) {
        // The caller's list is copied rather than kept, so later changes to that list don't reach
        // the rows until it is set again.
        this.records.clear();
        if (records != null) {
            this.records.addAll(records);
        }
        notifyDataSetChanged();
    }

    public void addRecords(List<CashRecord> records) {
        // A null or empty page changes nothing and skips the refresh.
        if (records != null && records.size() > 0) {
            this.records.addAll(records);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return records.size();
    }

    @Override
    public CashRecord getItem(int position) {
        return records.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids change whenever rows are replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only missing rows are inflated. A recycled row gets all four texts set again, so none of
        // them keeps a former record's value.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_cash_record, parent, false);
        }
        CashRecord record = records.get(position);
        ((TextView) convertView.findViewById(R.id.record_amount)).setText("提现" + record.getAmount() + "元");
        ((TextView) convertView.findViewById(R.id.record_account)).setText("支付宝 " + record.getAccount());
        ((TextView) convertView.findViewById(R.id.record_time)).setText(record.getCreateTime());
        ((TextView) convertView.findViewById(R.id.record_status)).setText(statusText(record.getStatus()));
        return convertView;
    }

    /**
     * "0" pending, "1" paid, "2" refused; any other value is shown as it is.
     */
    public static String statusText(String status) {
        // Comparing from the literal side keeps a null status from throwing. It falls through
        // every check and is returned as null.
        if ("0".equals(status)) {
            return "审核中";
        } else if ("1".equals(status)) {
            return "已到账";
        } else if ("2".equals(status)) {
            return "已驳回";
        }
        return status;
    }
}

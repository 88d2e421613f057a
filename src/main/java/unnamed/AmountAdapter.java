/*
 * Binds the CashItem list into cells and tracks one selected item, matched by reference: the
 * selected cell gets c_dj2 and the rest get c_nc. Ordinary items use recycled item_cash_amount
 * cells that show the amount followed by 元. The item with id "-1" gets a single cached
 * item_cash_amount_edit cell whose text field writes into customItem. setItems drops that cached
 * cell, so a new list starts with an empty field.
 */
package unnamed;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.telreno.dniu.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of withdrawal amounts (CashGetActivity). The entry with id "-1" is a field: what the user
 * types there becomes that entry's amount, and touching it selects it.
 */
public class AmountAdapter extends BaseAdapter {

    public Context context;
    public LayoutInflater inflater;
    public List<CashItem> items = new ArrayList<>();
    public CashItem selected;

    public AmountAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    public void setItems(List<CashItem> items) {
        this.items.clear();
        // A new list gets a fresh custom cell, so the old typed text and the listeners tied to the
        // old cell are discarded.
        this.customView = null;
        if (items != null) {
            this.items.addAll(items);
        }
        notifyDataSetChanged();
    }

    public void select(CashItem item) {
        this.selected = item;
        notifyDataSetChanged();
    }

    public CashItem getSelected() {
        return selected;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public CashItem getItem(int position) {
        // Out-of-range positions return null instead of throwing.
        if (position >= 0 && position < items.size()) {
            return items.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final CashItem item = items.get(position);
        View view;
        if ("-1".equals(item.getId())) {
            // The custom cell is not recycled, so its field keeps the typed text across redraws.
            if (customView == null) {
                customView = inflater.inflate(R.layout.item_cash_amount_edit, parent, false);
                EditText amountEdit = customView.findViewById(R.id.amount_edit);
                amountEdit.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Writes into customItem, which the latest bind set, so the typed value
                        // lands on the current "-1" item; for example, " 50 " is stored as "50".
                        customItem.setAmount(s.toString().trim());
                    }
                });
                amountEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        // Focusing the field selects its item. The check skips a redundant select
                        // and redraw when the item is already selected.
                        if (hasFocus && selected != customItem) {
                            select(customItem);
                        }
                    }
                });
            }
            // Updated on every bind because setItems may have brought a new "-1" object.
            customItem = item;
            view = customView;
        } else {
            view = convertView != null ? convertView : inflater.inflate(R.layout.item_cash_amount, parent, false);
            ((TextView) view.findViewById(R.id.amount_text)).setText(item.getAmount() + "元");
        }
        // Applies to both kinds of cell. With ids "1", "2" and "-1" and the custom item selected,
        // only the third cell gets c_dj2.
        view.setBackgroundResource(item == selected ? R.drawable.c_dj2 : R.drawable.c_nc);
        return view;
    }

    public View customView;
    public CashItem customItem;

    @Override
    public int getItemViewType(int position) {
        // A separate view type keeps the custom cell from being passed as convertView to an amount
        // row, which has no amount_text to fill.
        return "-1".equals(items.get(position).getId()) ? 1 : 0;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }
}

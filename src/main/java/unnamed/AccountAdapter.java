/*
 * Keeps its own copy of the account list and binds item_account rows. minFans sets the row mode:
 * null means list mode, and any string, even an empty one, means picker mode. In list mode, the
 * edit button passes its click and row position to editListener. In picker mode, a click stores
 * the account in selected and redraws the list, so only that row shows icon_check. loadStatus
 * fetches the three platforms on a worker thread and hands the merged list to setData on the main
 * thread through handler.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telreno.dniu.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of bound platform accounts. Built with (Context) it is the account list of MyAccountActivity:
 * each row has a delete button reported through ItemEditListener. Built with (Context, minFans) it is
 * a picker: tapping a row selects it, and a row with fewer fans than minFans cannot be picked.
 */
public class AccountAdapter extends BaseAdapter {

    public Context context;
    public LayoutInflater inflater;
    public List<Account> accounts = new ArrayList<>();
    public Account selected;
    /** null for the account list; the fewest fans an account needs to be picked otherwise. */
    public String minFans;
    public ItemEditListener editListener;
    public Handler handler = new Handler(Looper.getMainLooper());

    public AccountAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    public AccountAdapter(Context context, String minFans) {
        this(context);
        // A null minFans becomes "", so this constructor always builds a picker, in that case one
        // with no fan minimum.
        this.minFans = minFans == null ? "" : minFans;
    }

    /**
     * Null clears the list.
     */
    public void setData(List<Account> accounts) {
        // The entries are copied, so later changes to the caller's list don't reach the adapter.
        this.accounts.clear();
        if (accounts != null) {
            this.accounts.addAll(accounts);
        }
        notifyDataSetChanged();
    }

    public Account getSelected() {
        return selected;
    }

    public void setOnClickEditListener(ItemEditListener listener) {
        this.editListener = listener;
    }

    public void removeItem(int position) {
        if (position >= 0 && position < accounts.size()) {
            // remove returns the removed account; if it was the selected one, the selection is
            // cleared. Out-of-range positions are ignored.
            if (accounts.remove(position) == selected) {
                selected = null;
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Reloads the user's bound accounts of every platform ("0" Douyin, "1" Xiaohongshu, "2" Channels)
     * from the server, off the main thread. The server keeps bound accounts in status "1" and answers
     * only those, so the list shows them all.
     */
    public void loadStatus(String status) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<Account> list = new ArrayList<>();
                // Platforms are fetched one after another. A platform whose call fails yields null
                // and is skipped, so the list can be partial.
                for (String platform : new String[]{"0", "1", "2"}) {
                    List<Account> accounts = AccountApi.getAccounts(platform);
                    if (accounts != null) {
                        list.addAll(accounts);
                    }
                }
                // setData notifies the list view, so the merged list is posted to the main looper
                // rather than set from the worker thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        setData(list);
                    }
                });
            }
        }).start();
    }

    public boolean enoughFans(Account account) {
        try {
            // Example: a fan count of "1200" against a minFans of "1000" passes, while "800"
            // fails. A null or empty minFans lets every account pass.
            return minFans == null || minFans.isEmpty()
                    || Double.parseDouble(account.getFansNum()) >= Double.parseDouble(minFans);
        } catch (Exception e) {
            // A fan count or minimum that isn't a number counts as not enough.
            return false;
        }
    }

    @Override
    public int getCount() {
        return accounts.size();
    }

    @Override
    public Account getItem(int position) {
        return accounts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Rows are recycled, so every visible state and listener below is set again on each bind.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_account, parent, false);
        }
        final Account account = accounts.get(position);
        ImageLoader.load(context, account.getHeadPicUrl(), (ImageView) convertView.findViewById(R.id.account_avatar));
        ((TextView) convertView.findViewById(R.id.account_name)).setText(account.getNickName());
        TextView fansText = convertView.findViewById(R.id.account_fans);
        ImageView checkImage = convertView.findViewById(R.id.account_check);
        View editButton = convertView.findViewById(R.id.account_edit);
        final boolean enough = enoughFans(account);
        // Below the minimum, the count gets a hint, for example 粉丝 800（需1000粉丝）.
        fansText.setText("粉丝 " + account.getFansNum() + (enough ? "" : "（需" + minFans + "粉丝）"));
        if (minFans == null) {
            checkImage.setVisibility(View.GONE);
            editButton.setVisibility(View.VISIBLE);
            editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (editListener != null) {
                        editListener.onItemEdit(v, position);
                    }
                }
            });
            // Clears any picker click listener a recycled row may still carry.
            convertView.setOnClickListener(null);
        } else {
            editButton.setVisibility(View.GONE);
            checkImage.setVisibility(View.VISIBLE);
            // Selection is matched by reference, so once setData replaces the accounts with new
            // objects, no row shows as checked.
            checkImage.setImageResource(account == selected ? R.drawable.icon_check : R.drawable.icon_uncheck);
            // Accounts below the minimum are dimmed to 40% opacity, and their clicks don't change
            // the selection.
            convertView.setAlpha(enough ? 1f : 0.4f);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (enough) {
                        selected = account;
                        notifyDataSetChanged();
                    }
                }
            });
        }
        return convertView;
    }

    public interface ItemEditListener {
        void onItemEdit(View v, int position);
    }
}

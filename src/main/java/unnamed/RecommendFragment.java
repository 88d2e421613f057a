/*
 * Builds the income-by-period list. A background thread asks InviteApi for each period in turn and
 * formats one text row per answer. It then posts the finished rows to the main thread, where they
 * fill the ListView and the no-data view is shown if no row came back.
 */
package unnamed;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.telreno.dniu.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 推广收益: the income brought by the user's fans, one row per period (today, yesterday, this
 * month, last month) from InviteApi.getIncomeDetail.
 */
public class RecommendFragment extends Fragment {

    /**
     * The array position is the period code sent to the server: index 0 goes out as "0" and index
     * 3 as "3". Reordering the entries changes which label is paired with which code.
     */
    public static final String[] PERIODS = {"今日", "昨日", "本月", "上月"};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_income_list, container, false);
        final ListView listView = view.findViewById(R.id.list_view);
        // Tied to the main looper, so the posted Runnable runs on the UI thread, where the views
        // may be touched.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<String> rows = new ArrayList<>();
                for (int i = 0; i < PERIODS.length; i++) {
                    // The calls run one after another on this thread, so the rows keep the PERIODS
                    // order.
                    IncomeDetail detail = InviteApi.getIncomeDetail(String.valueOf(i));
                    // A period whose call returns null gets no row, so the list can hold fewer
                    // than four rows.
                    if (detail != null) {
                        rows.add(PERIODS[i] + "  收益" + detail.getFirstValue() + "元（订单数" + detail.getSecondValue()
                                + "，新增粉丝" + detail.getThirdValue() + "）");
                    }
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // getActivity() is null once the fragment is detached. The rows are then
                        // dropped, since the adapter needs it as its context.
                        if (getActivity() == null) {
                            return;
                        }
                        listView.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, rows));
                        // The no-data view shows only when all four periods returned null.
                        view.findViewById(R.id.no_data).setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
                    }
                });
            }
        }).start();
        return view;
    }
}

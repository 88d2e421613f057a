/*
 * Inflates the income list layout and only makes its no_data view visible. No list data is loaded
 * here, so the tab shows the empty state.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.telreno.dniu.R;

/**
 * 作品收益: income from the user's works. The server reports no such income, so the tab shows its
 * empty view.
 */
public class WorksFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_income_list, container, false);
        view.findViewById(R.id.no_data).setVisibility(View.VISIBLE);
        return view;
    }
}

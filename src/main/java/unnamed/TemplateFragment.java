/*
 * Shows a fixed grid of AI copy kinds and opens the editor on the one tapped. The adapter reads
 * TITLES and ICONS by the same index, and the click listener passes that same index on as the
 * "type" extra, so the order of both arrays must match the tab order of AiTxtAddActivity. Nothing
 * is loaded; the grid is built entirely from the two constant arrays.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.telreno.dniu.R;
import com.telreno.dniu.activity.aitxt.AiTxtAddActivity;

/**
 * Tab 创作模板 of AiTxtHomeActivity: the five kinds of AI copy; a tap opens AiTxtAddActivity on
 * that kind's tab (extra "type" = position, the tab order there).
 */
public class TemplateFragment extends PermissionFragment {

    /**
     * TITLES and ICONS are parallel arrays where index i of each is one cell; getCount uses
     * TITLES.length, so a title added without a matching icon would run past the end of ICONS in
     * getView.
     */
    public static final String[] TITLES = {"带货口播文案", "直播脚本", "文案二创", "视频标题文案", "自媒体内容创作"};
    public static final int[] ICONS = {R.drawable.ai_tab_icon_1, R.drawable.ai_tab_icon_3, R.drawable.ai_tab_icon_5,
            R.drawable.ai_tab_icon_4, R.drawable.ai_tab_icon_2};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ai_template, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        GridView grid = mView.findViewById(R.id.gv_template);
        grid.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return TITLES.length;
            }

            @Override
            public Object getItem(int position) {
                return TITLES[position];
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled cell handed back by the GridView is reused, so only its icon and
                // title are rebound rather than inflating a new layout.
                View view = convertView != null ? convertView : LayoutInflater.from(mContext).inflate(R.layout.item_ai_tab, parent, false);
                ((ImageView) view.findViewById(R.id.iv_icon)).setImageResource(ICONS[position]);
                ((TextView) view.findViewById(R.id.tv_title)).setText(TITLES[position]);
                return view;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(mContext, AiTxtAddActivity.class);
                // The grid position itself becomes the tab index: tapping 文案二创 at position 2 sends
                // type 2, so reordering TITLES changes which tab opens.
                intent.putExtra("type", position);
                startActivity(intent);
            }
        });
    }
}

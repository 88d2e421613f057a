/*
 * Shows a list of conversations passed in through the launching intent and opens a message screen
 * for the one tapped. onCreate sets the layout, reads the list from the extras, then builds the
 * list view and adapter. Reading the extras first means the list field is filled before the
 * adapter receives it.
 */
package com.telreno.dniu.activity.msg;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.tencent.imsdk.v2.V2TIMConversation;
import com.telreno.dniu.R;
import com.telreno.dniu.activity.BaseActivity;
import com.telreno.dniu.util.view.TitleLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import unnamed.ShopMsgAdapter;

public class MsgShopsActivity extends BaseActivity {

    public ListView listView;
    public ArrayList<? extends Serializable> shopMsgList;
    public ShopMsgAdapter adapter;

    /**
     * Reads the shopmsg_list extra. With no extras at all the field stays null, and initView then
     * hands null to the adapter.
     */
    public final void loadIntentData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            shopMsgList = (ArrayList<? extends Serializable>) bundle.get("shopmsg_list");
        }
    }

    public final void initView() {
        TitleLayout titleLayout = findViewById(R.id.title_layout);
        setTitleListeners(titleLayout);

        listView = findViewById(R.id.list_view);
        adapter = new ShopMsgAdapter(this);
        listView.setAdapter(adapter); {
            adapter.setData((List) shopMsgList);
        }

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A null item means there is no conversation at that row, and the tap is ignored.
                V2TIMConversation conversation = adapter.getItem(position);
                if (conversation != null) {
                    // The row is marked read before the message screen opens. The conversation and
                    // its display name travel as the extras conversation and title.
                    adapter.markRead(position);
                    Intent intent = new Intent(MsgShopsActivity.this, MsgSysActivity.class);
                    intent.putExtra("conversation",conversation);
                    intent.putExtra("title", conversation.getShowName());

                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_msg_shops);

        loadIntentData();
        initView();
    }

}

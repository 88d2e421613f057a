/*
 * Sets up a simple screen: onCreate sets the layout, then initView wires the title bar listeners
 * and the commit button.
 */
package com.telreno.dniu.activity.my;

import android.os.Bundle;
import android.view.View;

import com.telreno.dniu.R;
import com.telreno.dniu.activity.BaseActivity;
import com.telreno.dniu.util.view.TitleLayout;

import unnamed.DialogUtil;

public class MyDelUserActivity extends BaseActivity {

    /**
     * Must run after setContentView, because both views are looked up in the act_my_del_user
     * layout and would not be found before it.
     */
    public final void initView() {
        TitleLayout titleLayout = findViewById(R.id.title_layout);
        setTitleListeners(titleLayout);

        // The commit button only shows a message through DialogUtil; this screen starts no
        // other action from it.
        findViewById(R.id.commit_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtil.showDialog(MyDelUserActivity.this, "");
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_my_del_user);

        initView();
    }

}

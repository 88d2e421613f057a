/*
 * Drives the AI copywriting screens end to end. A template picked on the home grid opens the
 * writing screen on the matching page, and the generated text is checked. That text must then
 * appear as the single row of the home screen's record tab, and the member button must open the
 * membership screen. The home activity is kept in a controller so it can be paused and resumed
 * after the writing screen is used, which makes its record list load again.
 */
package com.telreno.dniu.aitext;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.telreno.dniu.R;
import com.telreno.dniu.activity.aitxt.AiTxtAddActivity;
import com.telreno.dniu.activity.aitxt.AiTxtHomeActivity;
import com.telreno.dniu.activity.my.MyVipActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AiTxtTest extends AiBase {

    @Test
    public void templateOpensItsTabAndTheCopyBecomesARecord() throws Exception {
        signIn();
        ActivityController<AiTxtHomeActivity> back = Robolectric.buildActivity(AiTxtHomeActivity.class, intent(AiTxtHomeActivity.class)).setup();
        AiTxtHomeActivity home = back.get();
        GridView templates = home.templateFragment.getView().findViewById(R.id.gv_template);
        assertEquals(5, templates.getAdapter().getCount());
        // Position 3 of the five templates is clicked. The started intent carries it as "type",
        // and the writing screen's pager must open on that same index.
        templates.performItemClick(null, 3, 3);
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(3, open.getIntExtra("type", 0));

        AiTxtAddActivity add = start(AiTxtAddActivity.class, open);
        assertEquals(3, ((ViewPager) add.findViewById(R.id.view_pager)).getCurrentItem());
        View form = add.recreateFragment.getView();
        ((EditText) form.findViewById(R.id.et_content)).setText("夏季防晒霜");
        click(form.findViewById(R.id.tv_create));
        EditText result = form.findViewById(R.id.et_result);
        // Generation is asynchronous, so the result field is polled until the server's text
        // arrives. The check then only needs the typed topic to appear somewhere in it.
        waitFor(() -> result.getText().length() > 0);
        assertTrue(result.getText().toString(), result.getText().toString().contains("夏季防晒霜"));

        // Pausing and resuming the home screen stands for returning to it, so the record tab loads
        // the record created just above.
        back.pause().resume();
        home.tabLayout.getTabAt(1).select();
        ListView records = home.createRecordFragment.getView().findViewById(R.id.lv_record);
        waitFor(() -> records.getAdapter().getCount() == 1);
        View row = records.getAdapter().getView(0, null, records);
        assertEquals("视频标题文案", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
        // The record must hold exactly the text that was generated, not a shortened or edited
        // copy.
        assertEquals(result.getText().toString(), ((TextView) row.findViewById(R.id.tv_content)).getText().toString());
    }

    @Test
    public void vipButtonOpensTheMembership() throws Exception {
        signIn();
        AiTxtHomeActivity home = start(AiTxtHomeActivity.class, null);
        click(home.findViewById(R.id.tv_vip));
        assertEquals(MyVipActivity.class.getName(), shadowOf(home).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }
}

/*
 * Shows the current user's VIP level as an icon plus a text label, filled from the user held in
 * UserSession once inflation finishes. setData can refresh it later with any level string.
 */
package com.telreno.dniu.util.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telreno.dniu.R;

import unnamed.VipLevelFormatter;
import unnamed.UserSession;
import unnamed.UserInfo;

public class VipLevel2View extends LinearLayout{

	public ImageView levelIcon;
	public TextView levelText;
	
	public VipLevel2View(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(2131427541, this);
	}

	public final void loadLevel() {
		// With no current user, both views stay exactly as they were inflated.
		UserInfo user = UserSession.currentUser;
		if (user != null) {
			setData(user.getVipLevel());
		}
	}
	
	public final void initViews(){
		levelIcon = (ImageView) findViewById(R.id.wivl_icon);
		levelText = (TextView) findViewById(R.id.wivl_text);
	}
	
	@Override
	public void onFinishInflate() {
		super.onFinishInflate();
		// initViews must come first, because setData dereferences levelIcon and levelText.
		initViews();
		loadLevel();
	}

	
	/**
	 * The label is always set, but the icon only changes for the exact strings "0" through "6".
	 * For "7", " 3" or null, no branch matches and the previous icon stays. Putting the literal
	 * first keeps equals from throwing on a null level.
	 */
	public void setData(String level){
		
		
		levelText.setText(VipLevelFormatter.getLevelName(level));
		
		if ("0".equals(level)) {
			levelIcon.setImageResource(2131165592);
		}else if("1".equals(level)){
			levelIcon.setImageResource(2131165593);
		}else if("2".equals(level)){
			levelIcon.setImageResource(2131165594);
		}else if("3".equals(level)){
			levelIcon.setImageResource(2131165595);
		}else if("4".equals(level)){
			levelIcon.setImageResource(2131165596);
		}else if("5".equals(level)){
			levelIcon.setImageResource(2131165597);
		}else if("6".equals(level)){
			levelIcon.setImageResource(2131165598);
		}
		
	}
	
	
	
}

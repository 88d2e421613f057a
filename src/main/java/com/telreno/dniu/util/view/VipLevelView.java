/*
 * Shows the current user's VIP level as a single icon, loaded from the user in UserSession once
 * inflation finishes. setData can change it later.
 */
package com.telreno.dniu.util.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.telreno.dniu.R;

import unnamed.UserSession;
import unnamed.UserInfo;

public class VipLevelView extends LinearLayout{

	public ImageView levelIcon;
	
	public VipLevelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(2131427540, this);
	}

	public final void loadLevel() {
		// With no current user, levelIcon is left as it was inflated.
		UserInfo user = UserSession.currentUser;
		if (user != null) {
			setData(user.getVipLevel());
		}
	}
	
	public final void initViews(){
		levelIcon = (ImageView) findViewById(R.id.wivl_icon);
	}
	
	@Override
	public void onFinishInflate() {
		super.onFinishInflate();
		// levelIcon has to be looked up before loadLevel reaches setData.
		initViews();
		loadLevel();
	}

	
	/**
	 * Uses the same "0" to "6" matching as VipLevel2View, but with its own image resources and no
	 * label. Any other string, or null, matches no branch and leaves the icon unchanged.
	 */
	public void setData(String level){
		if ("0".equals(level)) {
			levelIcon.setImageResource(2131165585);
		}else if("1".equals(level)){
			levelIcon.setImageResource(2131165586);
		}else if("2".equals(level)){
			levelIcon.setImageResource(2131165587);
		}else if("3".equals(level)){
			levelIcon.setImageResource(2131165588);
		}else if("4".equals(level)){
			levelIcon.setImageResource(2131165589);
		}else if("5".equals(level)){
			levelIcon.setImageResource(2131165590);
		}else if("6".equals(level)){
			levelIcon.setImageResource(2131165591);
		}
		
	}
	
	
	
}

/*
 * A title bar with a left icon, a title and a right slot that shows either an icon or a text. The
 * constructor copies the XML attributes into fields. onFinishInflate then looks up the child
 * views, hooks one shared click handler to them and applies those fields. Clicks are routed by
 * view id to the left or right listener the caller sets, and the setters change the views
 * afterwards.
 */
package com.telreno.dniu.util.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telreno.dniu.R;

import unnamed.ViewClickListener;

public class TitleLayout extends LinearLayout{
	
	public ImageView leftIcon;
	public ImageView rightIcon;
	public TextView titleText;
	public TextView rightText;

	public boolean showLeftIcon;//显示左箭头
	public Drawable rightDrawable;// 显示右边的图标
	public String title;// 标题文字
	public String rightTextValue;// 右边显示的文字

	public OnLeftClickListener leftListener;
	public OnRightClickListener rightListener;
	
	public TitleLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Inflating with this view as root attaches the layout's children directly to the title
		// bar.
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(2131427538, this);

		TypedArray ta = context.obtainStyledAttributes(attrs,
				R.styleable.TitleLayout);

		showLeftIcon = ta.getBoolean(1, false);
		rightDrawable = ta.getDrawable(2);
		title = ta.getString(0);
		rightTextValue=ta.getString(3);
		
		// Recycled once the four values are copied out; the drawable and strings stay in fields
		// until bindData uses them.
		ta.recycle();
	}
	
	/**
	 * For the left icon, visibility is only ever switched on here, so hiding it depends on the
	 * layout's default. When both a drawable and a text are given, the text check runs last and
	 * wins: the icon is shown, then hidden again, and the text is displayed.
	 */
	public final void bindData() {
		titleText.setText(title);
		if (showLeftIcon) {
			leftIcon.setVisibility(View.VISIBLE);
		}
		if (rightDrawable != null) {
			rightIcon.setVisibility(View.VISIBLE);
			rightIcon.setImageDrawable(rightDrawable);
			
			rightText.setVisibility(View.GONE);
		}
		if (!TextUtils.isEmpty(rightTextValue)) {
			rightIcon.setVisibility(View.GONE);
			rightText.setVisibility(View.VISIBLE);
			rightText.setText(rightTextValue);
		}
	}

	public final void findViews() {
		leftIcon = (ImageView) findViewById(R.id.widget_title_layout_common_left);
		rightIcon = (ImageView) findViewById(R.id.widget_title_layout_common_right);
		titleText = (TextView) findViewById(R.id.widget_title_layout_common_title);
		rightText=(TextView) findViewById(R.id.widget_title_layout_common_righttext);

		// The clickListener field initializer runs during construction, so the field is already
		// non-null when this runs from onFinishInflate.
		rightText.setOnClickListener(clickListener);
		leftIcon.setOnClickListener(clickListener);
		rightIcon.setOnClickListener(clickListener);

	}

	@Override
	public void onFinishInflate() {
		super.onFinishInflate();
		// findViews must run first, because bindData and every setter dereference view fields that
		// stay null until then.
		findViews();
		bindData();
	}
	
	public void setOnLeftClickListener(OnLeftClickListener listener) {
		this.leftListener = listener;
	}

	public void setOnRightClickListener(OnRightClickListener listener) {
		this.rightListener = listener;
	}
	
	
	public void setTitle(String text){
		titleText.setText(text);
	}
	
	public void setRightText(String text){
		rightIcon.setVisibility(View.GONE);
		rightText.setVisibility(View.VISIBLE);
		rightText.setText(text);
	}
	
	public void setRightColor(int color){
		rightText.setTextColor(color);
	}
	
	public void setRightTextShow(boolean show){
		if(show){
			rightText.setVisibility(View.VISIBLE);
		}else{
			rightText.setVisibility(View.GONE);
		}
    }
	

	/**
	 * Both right-side views report to the same listener. A click on any other id, or one made
	 * before a listener is set, is ignored.
	 */
	public ViewClickListener clickListener = new ViewClickListener() {

		@Override
		public void onViewClick(View v) {
			int id = v.getId();
			if (id == R.id.widget_title_layout_common_left) {
				if (leftListener != null) {
					leftListener.onLeftClick();
				}
			} else if (id == R.id.widget_title_layout_common_righttext ||id == R.id.widget_title_layout_common_right) {
				if (rightListener != null) {
					rightListener.onRightClick();
				}
			}
		}
	};

	public interface OnRightClickListener {
		void onRightClick();
	}

	public interface OnLeftClickListener {
		void onLeftClick();
	}

}

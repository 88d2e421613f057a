/*
 * A ScrollView whose touch scrolling can be switched off and on at run time through a single flag
 * that is read on every touch event.
 */
package com.telreno.dniu.util.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class NewScrollView extends ScrollView {

    /**
     * Starts true, so the view scrolls like a plain ScrollView until setScrollEnable(false) is
     * called.
     */
    public boolean scrollEnabled = true; 
    public NewScrollView(Context context) {
        super(context);
    }
    
    @Override
	public boolean onTouchEvent(MotionEvent ev) {
		  // Consume touches without scrolling while scrolling is disabled
		  if(!scrollEnabled){
			   return true;
		   }else{
		   return super.onTouchEvent(ev);
		   }
	}
    
    /**
     * Only flips the flag, with no redraw or scroll reset; the new value is read at the next
     * onTouchEvent call.
     */
    public void setScrollEnable(boolean enable){
		   scrollEnabled = enable;
		 }


  public NewScrollView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }
  
  public NewScrollView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }
}

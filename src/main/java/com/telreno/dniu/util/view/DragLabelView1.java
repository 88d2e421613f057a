/*
 * Inflates a label made of a frame, three icons and a text view, and switches it between an
 * editing look, with the framed background and visible icons, and a text-only look with no
 * background and hidden icons. A text watcher shows a hint only while the text is empty.
 */
package com.telreno.dniu.util.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telreno.dniu.R;

public class DragLabelView1 extends RelativeLayout {

    public TextView labelText;

    public ImageView leftIcon, centerIcon, rightIcon;

    public View frame;

    public DragLabelView1(Context context) {
        this(context, null);
    }

    public DragLabelView1(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.child_label, this);

        bindViews();
    }

    public final void bindViews() {

        frame = findViewById(R.id.DragTextView1);
        leftIcon = (ImageView) findViewById(R.id.DragTextView1_leftIcon);
        centerIcon = (ImageView) findViewById(R.id.DragTextView1_centerIcon);
        rightIcon = (ImageView) findViewById(R.id.DragTextView1_rightIcon);
        labelText = (TextView) findViewById(R.id.DragTextView1_textView);

        // Only afterTextChanged acts; the other two callbacks are empty.
        labelText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Reads the TextView itself rather than the passed Editable, so the hint follows
                // the full current text.
                if (!TextUtils.isEmpty(labelText.getText())) {
                    labelText.setHint("");
                } else {
                    labelText.setHint("输入文字…");
                }
            }
        });
    }

    public void showIcons() {
        // Any exception from the views is ignored, leaving whichever changes already ran.
        try {
            frame.setBackgroundResource(R.drawable.string_frame);
            leftIcon.setVisibility(View.VISIBLE);
            centerIcon.setVisibility(View.VISIBLE);
            rightIcon.setVisibility(View.VISIBLE);
            labelText.setVisibility(View.VISIBLE);
        } catch (Exception e) {

        }
    }

    public void showTextOnly() {
        try {
            frame.setBackground(null);
            // INVISIBLE rather than GONE keeps the icons' space, so the text does not shift when
            // switching looks.
            leftIcon.setVisibility(View.INVISIBLE);
            centerIcon.setVisibility(View.INVISIBLE);
            rightIcon.setVisibility(View.INVISIBLE);
            labelText.setVisibility(View.VISIBLE);
        } catch (Exception e) {

        }
    }

}

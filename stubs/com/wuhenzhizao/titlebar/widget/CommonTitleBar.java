// Stand-in for the forked title bar widget com.wuhenzhizao.titlebar.widget.CommonTitleBar (not
// served by any registry): a bar with a back button, a close button beside it and an image button
// on the right, reporting clicks by action code to its listener.
package com.wuhenzhizao.titlebar.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CommonTitleBar extends LinearLayout {
    /** Back button on the left. */
    public static final int ACTION_BACK = 2;
    /** Image button on the right. */
    public static final int ACTION_RIGHT_IMAGE = 4;
    /** Close button beside the back button. */
    public static final int ACTION_CLOSE = 10;

    private final TextView leftView;
    private final TextView secondLeftView;
    private final ImageView rightView;
    private OnTitleBarListener listener;

    public CommonTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(Color.WHITE);
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics());
        setMinimumHeight(height);

        leftView = button(context, "\u2039", ACTION_BACK);
        addView(leftView, new LayoutParams(height, height));
        secondLeftView = button(context, "\u00d7", ACTION_CLOSE);
        secondLeftView.setVisibility(INVISIBLE);
        addView(secondLeftView, new LayoutParams(height, height));

        addView(new View(context), new LayoutParams(0, height, 1));

        rightView = new ImageView(context);
        rightView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        rightView.setOnClickListener(new ActionClick(ACTION_RIGHT_IMAGE));
        // hidden, so not clickable, until an image is set
        rightView.setVisibility(INVISIBLE);
        addView(rightView, new LayoutParams(height, height));
    }

    private TextView button(Context context, String text, int action) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 26);
        view.setTextColor(Color.DKGRAY);
        view.setGravity(Gravity.CENTER);
        view.setOnClickListener(new ActionClick(action));
        return view;
    }

    public View getLeftView() {
        return leftView;
    }

    public View getSecondLeftView() {
        return secondLeftView;
    }

    public void setRightImageResource(int resId) {
        rightView.setImageResource(resId);
        rightView.setVisibility(VISIBLE);
    }

    public void setListener(OnTitleBarListener listener) {
        this.listener = listener;
    }

    private final class ActionClick implements OnClickListener {
        private final int action;

        ActionClick(int action) {
            this.action = action;
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onClicked(v, action, null);
            }
        }
    }

    public interface OnTitleBarListener {
        void onClicked(View v, int action, String extra);
    }
}

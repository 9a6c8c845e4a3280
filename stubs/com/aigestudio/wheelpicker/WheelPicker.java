// Stand-in for the WheelPicker library, which no registry serves: a small working wheel.
package com.aigestudio.wheelpicker;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the selected item between its neighbours. A drag moves the selection by one item per
 * line height (up: forward); a tap below the middle steps forward, above it back. Passing the end
 * of the list wraps to the start and calls onWheelCycled(true); the other way, false.
 */
public class WheelPicker extends TextView {
    public interface OnWheelChangeListener {
        void onWheelScrolled(int offset);

        void onWheelSelected(int position);

        void onWheelScrollStateChanged(int state);

        void onWheelCycled(boolean forward);
    }

    private List mData = new ArrayList();
    private int mPosition;
    private float mDownY;
    private OnWheelChangeListener mListener;

    public WheelPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    public void setData(List data) {
        mData = data;
        setSelectedItemPosition(0, false);
    }

    public void setSelectedItemPosition(int position) {
        setSelectedItemPosition(position, true);
    }

    public void setSelectedItemPosition(int position, boolean animated) {
        mPosition = position;
        if (mData.isEmpty()) {
            return;
        }
        SpannableStringBuilder text = new SpannableStringBuilder();
        text.append(String.valueOf(item(position - 1))).append('\n');
        int start = text.length();
        text.append(String.valueOf(item(position)));
        text.setSpan(new RelativeSizeSpan(1.5f), start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.append('\n').append(String.valueOf(item(position + 1)));
        setText(text);
    }

    public void setOnWheelChangeListener(OnWheelChangeListener listener) {
        mListener = listener;
    }

    private Object item(int position) {
        return mData.isEmpty() ? "" : mData.get(Math.floorMod(position, mData.size()));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mDownY = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_UP && !mData.isEmpty()) {
            int steps = (int) ((mDownY - event.getY()) / getLineHeight());
            if (steps == 0) {
                steps = event.getY() > getHeight() / 2f ? 1 : -1;
            }
            move(steps);
        }
        return true;
    }

    private void move(int steps) {
        int size = mData.size();
        int target = mPosition + steps;
        setSelectedItemPosition(Math.floorMod(target, size), false);
        if (mListener != null) {
            if (target >= size || target < 0) {
                mListener.onWheelCycled(target >= size);
            }
            mListener.onWheelSelected(mPosition);
        }
    }
}

/*
 * A stepper control made of an EditText, add and sub buttons and a title. It holds an int value
 * clamped to [minValue, maxValue]. Button taps, typed text and setValue all go through onChanged.
 * onChanged clamps the value, ignores no-ops, rewrites the text with the TextWatcher muted by the
 * isChanged flag, and then notifies the OnValueChangedListener. setValueNoChange writes the value
 * and text without clamping or notifying, and runs when the field loses focus so the text snaps
 * back to the stored value. An InputFilterMinMax on the field limits what can be typed, and its
 * max follows maxValue.
 */
package com.jalrotro.kommander.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jalrotro.kommander.R;
import com.jalrotro.kommander.utils.InputFilterMinMax;

public class NumberInputView extends FrameLayout implements TextWatcher {
    View btnAdd;
    View btnSub;
    EditText mTextView;
    TextView title;
    /**
     * These defaults span the whole int range until XML attributes, setRange, setMinValue or
     * setMaxValue narrow them.
     */
    int minValue = Integer.MIN_VALUE;
    int maxValue = Integer.MAX_VALUE;
    private String strTitle;
    private int value;
    OnValueChangedListener valueChangedListener;
    private InputFilterMinMax mInputFilterMinMax;

    public NumberInputView(Context context) {
        super(context);
        init(context);
    }

    public NumberInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public NumberInputView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public NumberInputView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // Indices follow this array's order: 0 is title, 1 is maxValue, 2 is minValue and 3 is
        // value. Missing attributes keep the defaults above, and value defaults to 0.
        TypedArray ta = context.obtainStyledAttributes(attrs, new int[]{R.attr.title, R.attr.maxValue, R.attr.minValue, R.attr.value});
        strTitle = ta.getString(0);
        value = ta.getInt(3, 0);
        minValue = ta.getInt(2, minValue);
        maxValue = ta.getInt(1, maxValue);

        // The shared init reads strTitle, value and maxValue, so it must run after the attributes
        // are read.
        init(context);
    }

    private void init(Context context) {
        // Inflated without attaching and then added with explicit params, so the layout fills the
        // width and wraps its height.
        View root = LayoutInflater.from(context).inflate(R.layout.layout_number_input, this, false);
        initView(root);
        addView(root, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        title.setText(strTitle);
        mTextView.setText(String.valueOf(value));
        // The filter's lower bound is 0 and its upper bound is the maxValue known at this point.
        InputFilter[] filters = {new InputFilterMinMax(0, this.maxValue)};
        // The reference is kept so later range changes can edit max in place instead of replacing
        // the filter array.
        mInputFilterMinMax = (InputFilterMinMax) filters[0];
        mTextView.setFilters(filters);

        mTextView.addTextChangedListener(this);
        mTextView.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                // Leaving the field restores the text from the stored value, discarding unparsable
                // leftovers such as an empty field or a lone "-".
                setValueNoChange(value);
            }
        });
    }

    private void initView(View v) {
        mTextView = v.findViewById(R.id.value);
        title = v.findViewById(R.id.title);
        btnAdd = v.findViewById(R.id.add);
        btnSub = v.findViewById(R.id.sub);
        btnAdd.setOnClickListener(v1 -> add());
        btnSub.setOnClickListener(v1 -> sub());
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        onChanged(value);
    }

    public void setValueNoChange(int value) {
        // Does not clamp or notify. The filter max is lifted to Integer.MAX_VALUE around setText
        // so the value shows in full, then restored. For example, with maxValue 10,
        // setValueNoChange(25) shows "25" and getValue returns 25.
        this.value = value;
        noListener();
        mInputFilterMinMax.max = Integer.MAX_VALUE;
        setText(this.value);
        mInputFilterMinMax.max = maxValue;
        listener();
    }


    void add() {
        // At maxValue the clamp gives back the current value, so onChanged returns without a
        // callback.
        onChanged(value + 1);
    }

    void sub() {
        onChanged(value - 1);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // 放弃输入光标已经离开的时候发生的变化事件
        if (!mTextView.hasFocus()) {
            return;
        }
        // isChanged is false while onChanged or setValueNoChange rewrite the text, which stops
        // their own setText from re-entering here.
        if (!isChanged) return;
        try {
            // Input that is not an integer, such as "" or "-", is ignored and the value stays the
            // same. With range 0..100, typing "42" calls onChanged(42).
            onChanged(Integer.parseInt(s.toString()));
        } catch (NumberFormatException e) {
        }
    }

    /**
     * Example: with min 0, max 10 and value 10, add passes 11, which clamps to 10 and equals
     * value, so the method returns with no text rewrite and no callback.
     */
    private void onChanged(int newValue) {
        if (newValue > maxValue) {
            newValue = maxValue;
        }
        if (newValue < minValue) {
            newValue = minValue;
        }
        if (value == newValue) {
            return;
        }
        value = newValue;
        noListener();
        setText(value);
        listener();
        if (valueChangedListener != null) {
            valueChangedListener.onChanged(value);
        }
    }

    private void setText(int value) {
        mTextView.setText(String.valueOf(value));
        // Moving the cursor to the end lets further typing append to the number.
        mTextView.setSelection(mTextView.getText().length());
    }

    public void setOnValueChangedListener(OnValueChangedListener valueChangedListener) {
        this.valueChangedListener = valueChangedListener;
    }

    /**
     * The current value is not re-clamped here. The new bounds apply from the next change.
     */
    public void setRange(int minValue, int maxValue) {
        this.minValue = minValue;
        this.maxValue = maxValue;
        mInputFilterMinMax.max = maxValue;
    }

    public void setMaxValue(int maxValue) {
        // An unchanged max returns at once and leaves the filter as it is.
        if (maxValue == this.maxValue) return;
        this.maxValue = maxValue;
        mInputFilterMinMax.max = maxValue;
    }

    public void setMinValue(int minValue) {
        // Only the field changes. The filter's lower bound stays 0.
        this.minValue = minValue;
    }

    public interface OnValueChangedListener {
        void onChanged(int value);
    }

    Handler mHandler = new Handler();
    Runnable mRunnable;

    /**
     * Steps once and then reposts itself every 200 ms. Removing the old callback first keeps only
     * one repeat pending. MGesture stops the repeat on ACTION_UP or ACTION_CANCEL.
     */
    private void loop(final int id) {
        if (id == R.id.add) {
            add();
        } else {
            sub();
        }
        mHandler.removeCallbacks(mRunnable);
        mRunnable = () -> loop(id);
        mHandler.postDelayed(mRunnable, 200);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Enabling restores the text from the stored value and reattaches the watcher. Disabling
        // shows "0" without changing value, and detaches the watcher.
        if (enabled) {
            setValueNoChange(value);
            mTextView.setEnabled(true);
            btnSub.setEnabled(true);
            btnAdd.setEnabled(true);
            mTextView.addTextChangedListener(this);
        } else {
            mTextView.setText("0");
            mTextView.setEnabled(false);
            btnSub.setEnabled(false);
            btnAdd.setEnabled(false);
            mTextView.removeTextChangedListener(this);
        }
    }

    /**
     * onDown returns true so the detector keeps receiving the gesture. onShowPress steps once and
     * onLongPress starts the repeating loop for the button id given.
     */
    class MGesture extends GestureDetector {
        public MGesture(Context context, int id) {
            super(context, new SimpleOnGestureListener() {
                @Override
                public boolean onDown(MotionEvent e) {
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    loop(id);
                }

                @Override
                public void onShowPress(MotionEvent e) {
                    if (id == R.id.add) {
                        add();
                    } else {
                        sub();
                    }
                }
            });
            gestureId = id;
        }

        int gestureId;

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            // Releasing or cancelling the touch removes the pending repeat, ending the loop.
            if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
                mHandler.removeCallbacks(mRunnable);
            }
            return super.onTouchEvent(ev);
        }
    }

    /**
     * True means afterTextChanged may turn text edits into value changes.
     */
    private boolean isChanged = true;

    private void listener() {
        isChanged = true;
    }

    private void noListener() {
        isChanged = false;
    }

}

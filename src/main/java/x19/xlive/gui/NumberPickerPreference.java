/*
 * A dialog preference that lets the user step an integer up or down between a minimum and a
 * maximum, using plus and minus buttons around a text view. The constructor reads the bounds, the
 * starting value and the dialog title from the NumberPicker styled attributes. onCreateDialogView
 * builds the three views. Each button press goes through increment or decrement, which keep the
 * value inside the bounds, refresh the text, persist the value when persistence is on and call the
 * change listener. onSetInitialValue loads the starting value from storage or from the supplied
 * default.
 */
package x19.xlive.gui;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import x19.xlive.Log;
import x19.xlive.R;

public class NumberPickerPreference extends DialogPreference {

	private static final String androidns = "http://schemas.android.com/apk/res/android";

	public Integer value;
	public TextView valueText;
	/**
	 * mDefault is read only as the fallback for getPersistedInt; the constructor overwrites mMin
	 * and mMax.
	 */
	private int mDefault = 2, mMin = 0, mMax = 100;
	private Context mContext;
	Button increment;
	Button decrement;

	public NumberPickerPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NumberPicker);
		// When the XML omits these attributes, the bounds fall back to 2 and 100 and the starting
		// value to 5.
		mMin = a.getInteger(R.styleable.NumberPicker_min, 2);
		mMax = a.getInteger(R.styleable.NumberPicker_max, 100);
		value = a.getInteger(R.styleable.NumberPicker_value, 5);

		setDialogTitle(a.getString(R.styleable.NumberPicker_dialogTitle));
		Log.e("as");
	}

	@Override
	protected View onCreateDialogView() {
		LinearLayout layout = new LinearLayout(mContext);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(6, 6, 6, 6);

		initDecrementButton(mContext);

		initValueEditText(mContext);

		initIncrementButton(mContext);

		LinearLayout.LayoutParams elementParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);

		// The orientation was set to vertical just above, so this branch runs: plus on top, the
		// value in the middle, minus at the bottom.
		if (layout.getOrientation() == LinearLayout.VERTICAL) {
			layout.addView(increment, elementParams);
			layout.addView(valueText, elementParams);
			layout.addView(decrement, elementParams);
		} else {
			layout.addView(decrement, elementParams);
			layout.addView(valueText, elementParams);
			layout.addView(increment, elementParams);
		}
		return layout;
	}

	private void initIncrementButton(Context context) {
		increment = new Button(context);
		increment.setTextSize(25);
		increment.setText("+");
		increment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				increment();
			}
		});
	}

	private void initValueEditText(Context context) {
		valueText = new TextView(context);
		valueText.setTextSize(25);
		valueText.setGravity(Gravity.CENTER);
		valueText.setText(value.toString());
		valueText.setInputType(InputType.TYPE_CLASS_NUMBER);
	}

	private void initDecrementButton(Context context) {
		decrement = new Button(context);
		decrement.setTextSize(25);
		decrement.setText("-");
		decrement.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				decrement();
			}
		});
	}

	public void increment() {
		// At the bound the value stays the same but is still persisted and reported, so a press at
		// max 100 reports 100 again.
		if (value < mMax) {
			value++;
			valueText.setText(value.toString());
		}
		if (shouldPersist())
			persistInt(value);

		callChangeListener(new Integer(value));
	}

	
	public void decrement() {
		if (value > mMin) {
			value--;
			valueText.setText(value.toString());
		}
		if (shouldPersist())
			persistInt(value);
		
		callChangeListener(new Integer(value));
	}
	
	public int getValue() {
		return this.value;
	}

	/**
	 * Clamps first: setValue(150) with max 100 stores 100, and setValue(-3) with min 0 stores 0.
	 * valueText is created in onCreateDialogView, so the dialog view must already be built.
	 */
	public void setValue(int value) {
		if (value>mMax)
			value = mMax;
		if (value < mMin)
			value = mMin;
		if (value >= 0) {
			this.value = value;
			valueText.setText(this.value.toString());
		}
	}

	@Override
	protected void onBindDialogView(View v) {
		super.onBindDialogView(v);		
	}

	@Override
	protected void onSetInitialValue(boolean restore, Object defaultValue) {
		super.onSetInitialValue(restore, defaultValue);
		// On restore the persisted int is used, with mDefault as fallback, or 0 if this preference
		// does not persist. Otherwise defaultValue must be an Integer for the cast.
		if (restore)
			value = shouldPersist() ? getPersistedInt(mDefault) : 0;
		else {
			value = (Integer) defaultValue;
		}
	}
	
	/**
	 * Changing a bound does not re-clamp the current value; the new limit applies from the next
	 * step or setValue call.
	 */
	public void setMax(int max){
		mMax = max;
	}

	public int getMax(){
		return mMax;
	}
	
	public void setMin(int min){
		mMin = min;
	}

	public int getMin(){
		return mMin;
	}

}

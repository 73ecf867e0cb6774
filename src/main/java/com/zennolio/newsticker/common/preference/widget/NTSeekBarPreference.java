package com.zennolio.newsticker.common.preference.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;

import com.zennolio.newsticker.common.R;

/**
 * Stores an int, from android:min to android:max, set with a seek bar. The ticker size, speed and
 * alpha are read with getInt, which no standard preference stores.
 */
public class NTSeekBarPreference extends Preference implements SeekBar.OnSeekBarChangeListener {
	private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";
	private final int mMin;
	private final int mMax;
	private int mValue;

	public NTSeekBarPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		mMin = attrs.getAttributeIntValue(ANDROID_NS, "min", 0);
		mMax = attrs.getAttributeIntValue(ANDROID_NS, "max", 100);
		setWidgetLayoutResource(R.layout.preference_widget_seekbar);
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		return a.getInt(index, mMin);
	}

	@Override
	protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
		mValue = restorePersistedValue ? getPersistedInt(mMin) : (Integer) defaultValue;
		persistInt(mValue);
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		SeekBar seekBar = (SeekBar) view.findViewById(R.id.seekbar);
		// The bar runs from 0, so its progress is the value less the minimum.
		seekBar.setOnSeekBarChangeListener(null);
		seekBar.setMax(mMax - mMin);
		seekBar.setProgress(mValue - mMin);
		seekBar.setOnSeekBarChangeListener(this);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if (fromUser && callChangeListener(progress + mMin)) {
			mValue = progress + mMin;
			persistInt(mValue);
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}

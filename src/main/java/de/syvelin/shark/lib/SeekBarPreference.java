/*
 * Maps a seek bar range of 0..max-1 to stored values 1..max by adding 1 wherever the value is
 * shown or saved. The dialog view is rebuilt from value each time it opens. Closing with OK
 * persists progress + 1 once the change listener agrees. onSetInitialValue loads the stored int,
 * or writes the XML default on first use.
 */
package de.syvelin.shark.lib;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * Dialog preference with a seek bar, stored as an int (e.g. controlltimeseconds, the seconds
 * auto navigation waits on a panel without sound). android:max sets the upper end, the lower end
 * is 1.
 */
public class SeekBarPreference extends DialogPreference implements SeekBar.OnSeekBarChangeListener {

	private static final String ANDROIDNS = "http://schemas.android.com/apk/res/android";
	private SeekBar seekBar;
	private TextView valueText;
	private int max;
	private int value = 5;

	public SeekBarPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		// android:max is read from the XML attributes; when it is absent, the upper end is 10.
		max = attrs.getAttributeIntValue(ANDROIDNS, "max", 10);
	}

	@Override
	protected View onCreateDialogView() {
		LinearLayout layout = new LinearLayout(getContext());
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(10, 10, 10, 10);
		valueText = new TextView(getContext());
		layout.addView(valueText);
		seekBar = new SeekBar(getContext());
		// For example, max 10 gives a bar of 0..9, and value 5 sets progress 4 with the label "5
		// s".
		seekBar.setMax(max - 1);
		seekBar.setOnSeekBarChangeListener(this);
		layout.addView(seekBar);
		seekBar.setProgress(value - 1);
		valueText.setText(value + " s");
		return layout;
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		// Cancel, or a listener that returns false, leaves both value and the stored int
		// unchanged.
		if (positiveResult && callChangeListener(seekBar.getProgress() + 1)) {
			setValue(seekBar.getProgress() + 1);
		}
	}

	public void setValue(int value) {
		this.value = value;
		persistInt(value);
		// notifyChanged makes the preference list redraw, so the summary from getSummary shows the
		// new seconds.
		notifyChanged();
	}

	public int getValue() {
		return value;
	}

	@Override
	public CharSequence getSummary() {
		return value + " s";
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		// Gives 5 when the XML declares no usable defaultValue.
		return a.getInt(index, 5);
	}

	@Override
	protected void onSetInitialValue(boolean restore, Object defaultValue) {
		// On restore, the persisted int is read, falling back to the current value; otherwise the
		// XML default is used and written at once, so later reads find it stored.
		value = restore ? getPersistedInt(value) : (Integer) defaultValue;
		if (!restore) persistInt(value);
	}

	public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
		// The label follows the bar while it is dragged; nothing is persisted until the dialog
		// closes.
		valueText.setText((progress + 1) + " s");
	}

	public void onStartTrackingTouch(SeekBar bar) {
	}

	public void onStopTrackingTouch(SeekBar bar) {
	}
}

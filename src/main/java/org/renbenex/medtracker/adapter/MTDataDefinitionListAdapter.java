/*
 * Builds an editing form from one section's field definitions, looked up by section and app key.
 * getView makes each row lazily from the field definition and its starting value in mValues, then
 * caches it by position. Every edit goes through changed(), which updates mValues and hands the
 * key and value to the listener; the listener returns the record it touched, and an empty value
 * marks that record deleted. Because mValues tracks the last value per key, an option tap can tell
 * whether it repeats the current choice.
 */
package org.renbenex.medtracker.adapter;

import android.app.DatePickerDialog;
import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.renbenex.hapi.datadef.MHDataDefManager;
import org.renbenex.hapi.datadef.MHFieldDefinition;
import org.renbenex.hapi.datadef.MHSectionDefinition;
import org.renbenex.medtracker.hd.MTHealthData;
import org.renbenex.medtracker.internationalization.MTDataDefInternationalizationManager;

/**
 * One input row per field of a section: a label and an input chosen by the field type (option:
 * radio buttons, the chosen one tapped again clears it; date: a date picker, value = millis;
 * number/text: a text field; blood_pressure: two numbers, value = {"systolic":s,"diastolic":d}).
 * Rows start from the latest non-deleted values (field key -> value); every edit is reported
 * through OnUserInputDataChanged.
 */
public class MTDataDefinitionListAdapter extends BaseAdapter {

	public interface OnUserInputDataChanged {
		MTHealthData onUserInputDataChanged(String key, String value);
	}

	private final Context mContext;
	private final List<MHFieldDefinition> mFields = new ArrayList<MHFieldDefinition>();
	/**
	 * Maps each field key to its value as a string. It is seeded from non-deleted records and
	 * overwritten by every edit.
	 */
	private final Map<String, String> mValues = new HashMap<String, String>();
	private final OnUserInputDataChanged mListener;
	/**
	 * Holds the rows by position. mFields is filled only in the constructor, so cached positions
	 * stay valid.
	 */
	private final SparseArray<View> mRows = new SparseArray<View>();

	public MTDataDefinitionListAdapter(Context context, String section, String appKey,
			Map<String, MTHealthData> latestData, OnUserInputDataChanged listener) {
		mContext = context;
		mListener = listener;
		MHSectionDefinition definition = MHDataDefManager.getInstance().getSectionDefinitions(section, appKey);
		if (definition != null) {
			mFields.addAll(definition.getFields());
		}
		for (Map.Entry<String, MTHealthData> e : latestData.entrySet()) {
			// Deleted records are skipped, so their fields start blank.
			if (!e.getValue().isDeleted()) {
				mValues.put(e.getKey(), e.getValue().getValueAsStringValue());
			}
		}
	}

	@Override
	public int getCount() {
		return mFields.size();
	}

	@Override
	public Object getItem(int position) {
		return mFields.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	static String translate(String name) {
		return MTDataDefInternationalizationManager.getInstance().getInternationalizedStringForFieldName(name)
				.getInternationalizedString();
	}

	/** An emptied field (cleared text, an unchosen option) is reported as "" and its record marked deleted. */
	private void changed(String key, String value) {
		mValues.put(key, value);
		// The listener returns the record it changed, or null; only a non-null record with an
		// empty value is marked deleted.
		MTHealthData hd = mListener.onUserInputDataChanged(key, value);
		if (hd != null && TextUtils.isEmpty(value)) {
			hd.setDeleted(true);
		}
	}

	/** Each row is built once and kept, so a relayout does not drop what is being typed. */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored, and each position returns the row first built for it, with its
		// current input.
		View row = mRows.get(position);
		if (row == null) {
			row = buildRow(mFields.get(position));
			mRows.put(position, row);
		}
		return row;
	}

	private View buildRow(MHFieldDefinition field) {
		final String key = field.getKey();
		String value = mValues.get(key);
		LinearLayout row = new LinearLayout(mContext);
		row.setOrientation(LinearLayout.VERTICAL);
		TextView label = new TextView(mContext);
		String unit = field.getUnit();
		// For example, a name translated to "Weight" with the unit "kg" gives "Weight (kg)"; an
		// empty or null unit adds nothing.
		label.setText(translate(field.getName()) + (TextUtils.isEmpty(unit) ? "" : " (" + unit + ")"));
		row.addView(label);

		String type = field.getType();
		if ("option".equals(type)) {
			final RadioGroup group = new RadioGroup(mContext);
			for (final String option : field.getOptions()) {
				RadioButton button = new RadioButton(mContext);
				button.setText(translate(option));
				group.addView(button);
				// Matching ignores case, so a stored value that differs only in case still checks
				// its button.
				button.setChecked(option.equalsIgnoreCase(value));
				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Tapping the chosen option again clears the choice.
						if (option.equalsIgnoreCase(mValues.get(key))) {
							// Clicking a checked radio button leaves it checked, so the group is
							// cleared explicitly.
							group.clearCheck();
							changed(key, "");
						} else {
							changed(key, option);
						}
					}
				});
			}
			row.addView(group);
		} else if ("date".equals(type)) {
			row.addView(dateInput(key, value));
		} else if ("blood_pressure".equals(type)) {
			row.addView(bloodPressureInput(key, value));
		} else {
			// Any other type, unknown ones included, gets a plain text field; only "number"
			// narrows the keyboard to decimal digits.
			final EditText input = new EditText(mContext);
			if ("number".equals(type)) {
				input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
			}
			// The text is set before the watcher is added, so filling in the starting value
			// reports no change.
			input.setText(value);
			input.addTextChangedListener(new Watcher() {
				@Override
				public void afterTextChanged(Editable s) {
					// Every keystroke is reported, so the listener sees each intermediate value,
					// and clearing the field reports "" and deletes the record.
					changed(key, s.toString());
				}
			});
			row.addView(input);
		}
		return row;
	}

	private View dateInput(final String key, String value) {
		final TextView text = new TextView(mContext);
		final Calendar cal = Calendar.getInstance();
		final DateFormat format = DateFormat.getDateInstance(DateFormat.MEDIUM);
		try {
			// A null, empty or non-numeric value throws NumberFormatException, which shows "-" and
			// starts the picker at today.
			cal.setTimeInMillis(Long.parseLong(value));
			text.setText(format.format(cal.getTime()));
		} catch (NumberFormatException e) {
			text.setText("-");
		}
		text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new DatePickerDialog(mContext, new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year, int month, int day) {
						// Only the year, month and day change; the time of day already in cal
						// stays, so the reported millis include it.
						cal.set(year, month, day);
						text.setText(format.format(cal.getTime()));
						changed(key, String.valueOf(cal.getTimeInMillis()));
					}
				}, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH)).show();
			}
		});
		return text;
	}

	private View bloodPressureInput(final String key, String value) {
		LinearLayout pair = new LinearLayout(mContext);
		final EditText systolic = new EditText(mContext);
		final EditText diastolic = new EditText(mContext);
		if (value != null) {
			try {
				JSONObject json = new JSONObject(value);
				systolic.setText(json.optString("systolic"));
				diastolic.setText(json.optString("diastolic"));
			} catch (JSONException e) {
				// an unreadable stored value leaves both fields empty
			}
		}
		Watcher watcher = new Watcher() {
			@Override
			public void afterTextChanged(Editable s) {
				try {
					JSONObject json = new JSONObject();
					// Both boxes must parse as integers. For example, "120" and "8" report
					// {"systolic":120,"diastolic":8}, while clearing either box reports nothing,
					// so this field is never reported as "".
					json.put("systolic", Integer.parseInt(systolic.getText().toString()));
					json.put("diastolic", Integer.parseInt(diastolic.getText().toString()));
					changed(key, json.toString());
				} catch (NumberFormatException e) {
					// reported only once both numbers are complete
				} catch (JSONException e) {
					// cannot happen for ints
				}
			}
		};
		for (EditText e : new EditText[] { systolic, diastolic }) {
			e.setInputType(InputType.TYPE_CLASS_NUMBER);
			// The watcher is added after the stored pair is loaded, so loading reports nothing.
			e.addTextChangedListener(watcher);
			// A zero width with weight 1 splits the row evenly between the two boxes.
			pair.addView(e, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		}
		return pair;
	}

	abstract static class Watcher implements TextWatcher {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int count, int after) {
		}
	}
}

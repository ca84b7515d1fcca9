package org.renbenex.medtracker.dataentry.model;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Date;

import org.renbenex.medtracker.hd.MTHealthData;

/**
 * A blood-pressure reading: a "Blood Pressure" record whose value is the JSON text
 * {"systolic":120,"diastolic":80}.
 */
public class MTBloodPressureData extends MTHealthData {

	public static final String FIELD_ID = "Blood Pressure";

	private int systolic;
	private int diastolic;

	public MTBloodPressureData(Date date) {
		super(date, FIELD_ID, null);
		updateValue();
	}

	/** Reads the pair from a stored record; JSONException when its value is not such a pair. */
	public MTBloodPressureData(MTHealthData record) throws JSONException {
		super(record);
		JSONObject pair = new JSONObject(String.valueOf(record.getValue()));
		systolic = pair.getInt("systolic");
		diastolic = pair.getInt("diastolic");
	}

	private void updateValue() {
		setValue("{\"systolic\":" + systolic + ",\"diastolic\":" + diastolic + "}");
	}

	public int getSystolicValue() {
		return systolic;
	}

	public void setSystolicValue(int value) {
		systolic = value;
		updateValue();
	}

	public int getDiastolicValue() {
		return diastolic;
	}

	public void setDiastolicValue(int value) {
		diastolic = value;
		updateValue();
	}
}

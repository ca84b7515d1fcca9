/*
 * Debug screen with two buttons for exercising the step features by hand. One opens a numeric
 * dialog and saves the entered number as a "Total Steps" health record dated now, with "device" as
 * origin and the app id as source. The other POSTs to the reset-step URL on a background task and
 * reports the server's status_code back on the UI thread. Both listeners are wired in
 * onActivityCreated, once the debug_steps layout from getLayoutResourceId is in place to look the
 * buttons up in.
 */
package org.renbenex.medtracker.debug;

import android.os.Bundle;
import android.view.View;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.renbenex.auth.manager.MTAccountManager;
import org.renbenex.medtracker.MTApp;
import org.renbenex.medtracker.MTC;
import org.renbenex.medtracker.R;
import org.renbenex.medtracker.activity.fragment.MTFragment;
import org.renbenex.medtracker.hd.MTHealthData;
import org.renbenex.medtracker.http.MTHttpConnection;
import org.renbenex.medtracker.util.MTAsyncTaskUtil;
import org.renbenex.medtracker.util.MTValues;
import org.renbenex.medtracker.util.MTViewUtil;
import org.renbenex.medtracker.view.brand.MTBrandButton;
import org.renbenex.medtracker.view.input.MTTextInputDialog;

public class MTDebugStepFragment extends MTFragment {

	private MTBrandButton mEnterSteps;
	private MTBrandButton mResetStepsNotification;
	
	@Override
	public int getLayoutResourceId() {
		return R.layout.debug_steps;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		mEnterSteps = (MTBrandButton) findViewById(R.id.btn_enter_steps);
		mResetStepsNotification = (MTBrandButton) findViewById(R.id.btn_reset_step_notification);
		
		mEnterSteps.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MTTextInputDialog.showNumericInputDialog(MTApp.getCurrentActivity(),
						"Enter Steps", "",
						new MTTextInputDialog.MTTextInputDialogListener() {

							@Override
							public void dialogDidFinishWithText(String value) {
								// Starts at 0, so text that makes parseFloat throw still saves a
								// record, with value 0, because the catch leaves this unchanged;
								// "12.5" saves 12.5.
								float valueFloat = 0;
								try {
									valueFloat = Float.parseFloat(value);
								} catch (NumberFormatException e) {}

								MTHealthData data = new MTHealthData();
								data.setOrigin("device");
								data.setSourceId(MTValues.getAppID());
								data.setDate(new Date());
								data.setFieldId("Total Steps");
								data.setValue(valueFloat);
								// Runs in the background and its result is not used, so nothing
								// about the save comes back to this screen.
								data.saveInBackground();
							}

							@Override
							public void dialogDidCancel() {}
				});
			}
		});
		

		mResetStepsNotification.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final String url = MTC.url.getResetStepUrl();
				// Left empty, so the POST carries only the account's request headers; these locals
				// are final so the anonymous handler below can read them.
				final Map<String, String> params = new HashMap<String, String>();
				final MTHttpConnection connection = new MTHttpConnection();
				MTAsyncTaskUtil
						.generateAsyncTaskForHandler(new MTAsyncTaskUtil.MTAsyncHandler<Integer>() {
							@Override
							public Integer runOnBackground() {
								// Stays null when the request, the JSON parse or a missing
								// "status_code" throws, and runOnPostExecute treats null as
								// failure.
								Integer statusCode = null;
								try {
									String response = connection.doRequest(url, "POST",
											params, MTAccountManager.getInstance()
													.getRequestHeaders(), null);
									MTDebug.log("Response is " + response);
									statusCode = new JSONObject(response)
											.getInt("status_code");
									MTDebug.log("The response code is "
											+ statusCode);
								} catch (Exception e) {
									MTDebug.log("Error in resetting daily step notification "
											+ e.getMessage());
								}
								return statusCode;
							}

							@Override
							public void runOnPostExecute(
									Integer responseStatusCode) {
								// a null status code means the request failed
								if (responseStatusCode != null && responseStatusCode == 0) {
									MTViewUtil
											.showToast(
													getActivity(),
													"Daily Step Notification Reset Successfully");
								} else {
									MTViewUtil
											.showErrorDialog(
													getActivity(),
													"Daily Step Notification Reset Error: Status Code "
															+ responseStatusCode);
								}
							}
						}).execute();

			}
			
		});
	}
}

/*
 * Reads the handed-over user from the launching intent's extras and builds its screen in code: a
 * prompt with the user's email and two buttons, laid out vertically. The screen goes inside the
 * base activity's content frame. Continue goes through the base class's signIn, so the account is
 * stored before the activity finishes.
 */
package org.renbenex.auth.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.renbenex.auth.constelleration.MTConstellerationUser;
import org.renbenex.auth.constelleration.MTConstellerationUtil;
import org.renbenex.medtracker.R;

/**
 * Asks whether to continue as the user a sister app handed over (intent extras, see MTConstellerationUtil).
 * Continue signs that user in and finishes with RESULT_OK; Cancel or Back finish with RESULT_CANCELED.
 */
public class MTConstellerationLoginActivity extends MTAuthBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final MTConstellerationUser user = MTConstellerationUtil.extractConstellerationUserFromBundle(getIntent().getExtras(), this);
		// The extractor returns null for missing extras, empty or broken JSON, or a user without
		// an id. Returning here ends the activity before any view is built.
		if (user == null) {
			setResult(RESULT_CANCELED);
			finish();
			return;
		}

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		// This is 16 dp in pixels, truncated; at a density of 2.0 the padding is 32 px on each
		// side.
		int pad = (int) (16 * getResources().getDisplayMetrics().density);
		layout.setPadding(pad, pad, pad, pad);

		TextView text = new TextView(this);
		text.setText(getString(R.string.constelleration_continue_as, user.getEmail()));
		layout.addView(text);

		Button continueButton = new Button(this);
		continueButton.setText(R.string.constelleration_continue);
		continueButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The user built by toUser is never anonymous, so storing it also notifies
				// MTAccountManager's login listeners. This happens before finishing, so the caller
				// sees the new account when the result arrives.
				signIn(user.toUser());
				finishWithSuccessResult();
			}
		});
		layout.addView(continueButton);

		Button cancelButton = new Button(this);
		cancelButton.setText(R.string.General_Cancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Finishing without setResult leaves Android's default result, RESULT_CANCELED.
				finish();
			}
		});
		layout.addView(cancelButton);

		setAuthContentView(layout);
	}
}

// Stand-in for the RenbeNex sign-in service's login screen (outside service): e-mail, password, POST base/api/v1/login.
package org.renbenex.auth.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONObject;
import org.renbenex.auth.model.MTUser;
import org.renbenex.hapi.RenbeNex;
import org.renbenex.hapi.http.MHHttpConnection;
import org.renbenex.hapi.util.MHAsyncTask;
import org.renbenex.medtracker.R;

/**
 * Started by action "<package>.authentication". A successful login stores the account (login listeners
 * are called) and finishes with RESULT_OK; when nothing waits for the result, it starts the app's launcher
 * activity instead. A refused login shows the server's message and stays.
 */
public class MTLoginActivity extends MTAuthBaseActivity {

	private EditText mEmail;
	private EditText mPassword;
	private Button mLoginButton;
	private TextView mError;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		int pad = (int) (16 * getResources().getDisplayMetrics().density);
		layout.setPadding(pad, pad, pad, pad);

		mEmail = new EditText(this);
		mEmail.setId(R.id.login_email);
		mEmail.setHint("E-mail");
		mEmail.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		layout.addView(mEmail);

		mPassword = new EditText(this);
		mPassword.setId(R.id.login_password);
		mPassword.setHint("Password");
		mPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		layout.addView(mPassword);

		mLoginButton = new Button(this);
		mLoginButton.setText("Log in");
		mLoginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				login(mEmail.getText().toString().trim(), mPassword.getText().toString());
			}
		});
		layout.addView(mLoginButton);

		mError = new TextView(this);
		mError.setVisibility(View.GONE);
		layout.addView(mError);

		setAuthContentView(layout);
	}

	private void login(final String email, final String password) {
		mLoginButton.setEnabled(false);
		mError.setVisibility(View.GONE);
		new MHAsyncTask<JSONObject>() {
			@Override
			public JSONObject doInBackground() {
				try {
					String body = new JSONObject().put("email", email).put("password", password).toString();
					return new JSONObject(new MHHttpConnection().doRequest(RenbeNex.getServerURL() + "/api/v1/login", "POST", null, null, body));
				} catch (Exception e) {
					RenbeNex.notifyHandledException("Login", e);
					return null;
				}
			}

			@Override
			public void onPostExecute(JSONObject reply) {
				mLoginButton.setEnabled(true);
				if (reply == null) {
					showError("Could not reach the server. Please try again.");
				} else if (reply.optInt("status_code", -1) != 0) {
					showError(reply.optString("message", "Wrong e-mail or password."));
				} else {
					JSONObject data = reply.optJSONObject("data");
					signIn(new MTUser(data.optString("id"), data.optString("secret"), data.optString("domain_id"), data.optString("email")));
					if (getCallingActivity() == null) {
						startActivity(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(getPackageName()));
					}
					finishWithSuccessResult();
				}
			}
		}.execute();
	}

	private void showError(String message) {
		mError.setText(message);
		mError.setVisibility(View.VISIBLE);
	}
}

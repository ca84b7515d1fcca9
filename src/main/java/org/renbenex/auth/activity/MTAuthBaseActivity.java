package org.renbenex.auth.activity;

import android.view.View;
import android.view.ViewGroup;

import org.renbenex.auth.manager.MTAccountManager;
import org.renbenex.auth.manager.MTAppDomainManager;
import org.renbenex.auth.model.MTAccount;
import org.renbenex.auth.model.MTDomain;
import org.renbenex.auth.model.MTUser;
import org.renbenex.medtracker.R;
import org.renbenex.medtracker.activity.MTBaseActivity;

/** Base of the sign-in screens. */
public class MTAuthBaseActivity extends MTBaseActivity {

	/** Why authentication was started; sent to the login screen as the extra "trigger" (its name). */
	public enum MTAuthenticationTrigger {
		viaOnboarding
	}

	/** Shows a view built in code inside the base layout's content frame. */
	protected void setAuthContentView(View view) {
		((ViewGroup) findViewById(R.id.content_frame)).addView(view);
	}

	/** Makes the user the current account, on its domain (known only by id if the domain list has not loaded). */
	protected void signIn(MTUser user) {
		MTDomain domain = MTAppDomainManager.getSharedManager().getDomain(user.getDomainId());
		if (domain == null) {
			domain = new MTDomain(user.getDomainId(), "", "");
		}
		MTAccountManager.getInstance().setAccount(new MTAccount(user, domain));
	}
}

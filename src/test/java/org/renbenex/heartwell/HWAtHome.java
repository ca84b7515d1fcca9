package org.renbenex.heartwell;

import org.renbenex.auth.manager.MTAccountManager;
import org.renbenex.auth.model.MTAccount;
import org.renbenex.auth.model.MTUser;
import org.renbenex.heartwell.activity.HWMainActivity;
import org.renbenex.medtracker.util.MTPreferenceUtil;

/** A returning user's start: set up, with the account (anonymous on domain "1" when null), resting on home. */
public class HWAtHome {
	public static HWHost open(MTAccount account) throws Exception {
		MTPreferenceUtil.setSetupComplete();
		MTAccountManager.getInstance().setAccount(account != null ? account : new MTAccount(MTUser.anonymousUser("1"), null));
		HWHost host = new HWHost();
		host.launchLauncher();
		// The splash may still wait on the server when the looper first rests.
		for (int i = 0; i < 20 && !(host.current() instanceof HWMainActivity); i++) {
			host.settle();
		}
		return host;
	}
}

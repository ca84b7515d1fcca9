package org.renbenex.auth.manager;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.renbenex.auth.model.MTAccount;
import org.renbenex.auth.model.MTUser;
import org.renbenex.hapi.RenbeNex;
import org.renbenex.medtracker.debug.MTDebug;

/** Holds the current account, kept across restarts in SharedPreferences "mt_account" as JSON. */
public class MTAccountManager implements RenbeNex.MHAuthManager {

	public interface MTAccountLoginListener {
		void didLoginWithAccount(MTAccount account, boolean signUp);
	}

	private static final String PREFS = "mt_account";
	private static final String KEY_ACCOUNT = "account";

	private static MTAccountManager instance;

	private MTAccount mAccount;
	private final List<MTAccountLoginListener> mLoginListeners = new CopyOnWriteArrayList<MTAccountLoginListener>();

	public static synchronized MTAccountManager getInstance() {
		if (instance == null) {
			instance = new MTAccountManager();
		}
		return instance;
	}

	private MTAccountManager() {
		mAccount = new MTAccount(null, null);
		String stored = prefs().getString(KEY_ACCOUNT, null);
		if (stored != null) {
			try {
				mAccount = MTAccount.fromJSON(new JSONObject(stored));
			} catch (Exception e) {
				MTDebug.notifyHandledException("Reading the stored account", e);
			}
		}
	}

	private static SharedPreferences prefs() {
		return RenbeNex.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	/** Never null: a logged-out account has no user. */
	public synchronized MTAccount getAccount() {
		return mAccount;
	}

	/**
	 * A user is set, anonymous ones included (as MTSplashActivity.isLoggedIn(); callers that need a server
	 * account also check isAnonymous(), e.g. HWTabMenuFragment).
	 */
	public synchronized boolean isLoggedIn() {
		return mAccount.getUser() != null;
	}

	/** Installs and stores the account; one with a non-anonymous user is a login and is told to the listeners. */
	public void setAccount(MTAccount account) {
		if (account == null) {
			account = new MTAccount(null, null);
		}
		synchronized (this) {
			mAccount = account;
			try {
				prefs().edit().putString(KEY_ACCOUNT, account.toJSON().toString()).commit();
			} catch (Exception e) {
				MTDebug.notifyHandledException("Storing the account", e);
			}
		}
		if (account.getUser() != null && !account.getUser().isAnonymous()) {
			for (MTAccountLoginListener l : mLoginListeners) {
				l.didLoginWithAccount(account, false);
			}
		}
	}

	public void addLoginListener(MTAccountLoginListener listener) {
		mLoginListeners.add(listener);
	}

	/** X-User-Id and X-User-Secret of a server account; empty when logged out or anonymous. */
	@Override
	public synchronized Map<String, String> getRequestHeaders() {
		Map<String, String> headers = new HashMap<String, String>();
		MTUser user = mAccount.getUser();
		if (user != null && !user.isAnonymous()) {
			headers.put("X-User-Id", user.getId());
			headers.put("X-User-Secret", user.getSecret());
		}
		return headers;
	}
}

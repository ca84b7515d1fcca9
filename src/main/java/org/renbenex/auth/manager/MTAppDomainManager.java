package org.renbenex.auth.manager;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.renbenex.auth.http.MTApplicationDomainDownloader;
import org.renbenex.auth.model.MTDomain;
import org.renbenex.auth.model.MTUser;

/** The app's partner domains, as downloaded from the server. */
public class MTAppDomainManager {

	public interface DomainsListener {
		void onDomainsListener(List<MTDomain> domainList);
	}

	public interface CompletionListener {
		void onCompletion();
	}

	private static MTAppDomainManager instance;

	/** null until a download succeeded. */
	private List<MTDomain> mDomains;

	public static synchronized MTAppDomainManager getSharedManager() {
		if (instance == null) {
			instance = new MTAppDomainManager();
		}
		return instance;
	}

	public synchronized void setDomains(List<MTDomain> domains) {
		mDomains = new ArrayList<MTDomain>(domains);
	}

	private synchronized List<MTDomain> domainList() {
		return mDomains == null ? new ArrayList<MTDomain>() : new ArrayList<MTDomain>(mDomains);
	}

	/** Delivers the domains, downloading them first if that has not succeeded yet (empty list if it fails). */
	public void getDomains(final DomainsListener listener) {
		boolean loaded;
		synchronized (this) {
			loaded = mDomains != null;
		}
		if (loaded) {
			listener.onDomainsListener(domainList());
		} else {
			MTApplicationDomainDownloader.downloadAppInfo(new CompletionListener() {
				@Override
				public void onCompletion() {
					listener.onDomainsListener(domainList());
				}
			});
		}
	}

	/** null when no downloaded domain has this id. */
	public MTDomain getDomain(String domainId) {
		for (MTDomain d : domainList()) {
			if (d.getId().equals(domainId)) {
				return d;
			}
		}
		return null;
	}

	/** The logged-in account's domain when it has its own hostname, else null (the default server). */
	public MTDomain getCurrentDomain() {
		MTUser user = MTAccountManager.getInstance().getAccount().getUser();
		MTDomain domain = MTAccountManager.getInstance().getAccount().getDomain();
		if (user == null || domain == null || TextUtils.isEmpty(domain.getHostname())) {
			return null;
		}
		return domain;
	}
}

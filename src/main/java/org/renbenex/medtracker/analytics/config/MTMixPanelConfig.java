package org.renbenex.medtracker.analytics.config;

/** An app's Mixpanel setup: registers its super properties with MTMixPanelManager. */
public interface MTMixPanelConfig {
	void configureMixpanel();
}

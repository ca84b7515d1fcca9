package org.renbenex.medtracker.sponsor;

/** A sponsor shown in the app, known by its display name (e.g. "Sleep Clinic"). */
public class MTSponsor {

	private final String mName;

	public MTSponsor(String name) {
		mName = name;
	}

	public String getName() {
		return mName;
	}
}

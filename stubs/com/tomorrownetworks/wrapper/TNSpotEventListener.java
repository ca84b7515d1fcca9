// Stand-in for the Tomorrow Networks wrapper SDK's spot-view listener (outside ad service); the stand-in view never calls it.
package com.tomorrownetworks.wrapper;

public interface TNSpotEventListener {

	void onReceiveAd(TNSpotView ad);

	void onFailedToReceiveAd(TNSpotView ad, int res);

	boolean shouldStartUrlLoading(TNSpotView ad, String url);

	void onAdExpand(TNSpotView ad);

	void onAdRemovedFromSuperView();
}

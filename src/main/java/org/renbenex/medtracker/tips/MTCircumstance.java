/*
 * Holds a circumstance name together with an MTTipsGroupTracker. Requests for the tip, the web
 * link title and the image URL are passed straight to that tracker, so their results depend
 * entirely on the tracker's current state.
 */
package org.renbenex.medtracker.tips;

public class MTCircumstance{

	private MTTipsGroupTracker tipsGroupTracker;
	private String name;
	
	public MTCircumstance(String name , MTTipsGroupTracker tipsGroupTracker){
		this.name = name;
		this.tipsGroupTracker = tipsGroupTracker;
	}
	
	public MTTip getTip(){
		return tipsGroupTracker.getTip();
	}
	
	public String getTipGroupWebLinkTitle(){
		return tipsGroupTracker.getCurrentTipeGroupWebLinkTitle();
	}
	
	public String getTipGroupImageUrl(){
		return tipsGroupTracker.getCurrentTipGroupImageUrl();
	}
	public String getName() {
		return name;
	}
}

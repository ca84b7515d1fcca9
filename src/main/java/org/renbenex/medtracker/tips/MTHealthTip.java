/*
 * Adds a title and an optional density-dependent image to MTTip; the constructor hands the content
 * and both link fields up to MTTip unchanged.
 */
package org.renbenex.medtracker.tips;

import org.renbenex.medtracker.image.MTDensityDependentImage;

public class MTHealthTip extends MTTip {
	private String title;
	private MTDensityDependentImage image;
	
	public MTHealthTip(String title , String tipsContent, String webLinkDescription,
			String webLinkUrl) {
		super(tipsContent, webLinkDescription, webLinkUrl);
		this.title = title;
	}
	
	public String getTitle(){
		return title;
	}
	
	/**
	 * The image is attached after construction, so getImage returns null until this setter has
	 * been called.
	 */
	public void setImage(MTDensityDependentImage image){
		this.image = image;
	}
	
	public MTDensityDependentImage getImage(){
		return image;
	}

}

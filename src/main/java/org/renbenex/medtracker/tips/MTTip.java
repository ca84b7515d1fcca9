/*
 * A serializable holder for a tip's text plus an optional web link description and URL, each read
 * and replaced through plain accessors.
 */
package org.renbenex.medtracker.tips;

import java.io.Serializable;

public class MTTip implements Serializable{
	
	String tipsContent;
	String webLinkUrl;
	String webLinkDescription;
	
	/**
	 * The argument order is content, description, URL, which differs from the field declaration
	 * order, so callers must follow this signature.
	 */
	public MTTip(String tipsContent,String webLinkDescription,String webLinkUrl){
		setTipsContent(tipsContent);
		setWebLinkDescription(webLinkDescription);
		setWebLinkUrl(webLinkUrl);
	}
		
	public void setTipsContent(String tipsContent) {
		this.tipsContent = tipsContent;
	}
	public void setWebLinkUrl(String webLinkUrl) {
		this.webLinkUrl = webLinkUrl;
	}
	public void setWebLinkDescription(String webLinkDescription) {
		this.webLinkDescription = webLinkDescription;
	}
	public String getTipsContent() {
		return tipsContent;
	}
	public String getWebLinkUrl() {
		return webLinkUrl;
	}
	public String getWebLinkDescription() {
		return webLinkDescription;
	}

}

/*
 * A named group of tips with a title, an image URL and a NEXT or ITERATE type, as built by
 * MTTipsFactory.
 */
package org.renbenex.medtracker.tips;

import java.util.List;

public class MTTipsGroup {
	public static enum MTTipsGroupType {
		NEXT,
		ITERATE
	}
	public MTTipsGroupType type;
	
	private String title;
	private List<MTTip> tipsList;
	private String imageUrl;
	private String name;
	private String circumstance;
	
	public MTTipsGroup(String name , List<MTTip> tipsList , String imageUrl, String title, MTTipsGroupType type) {
		this.name = name;
		this.tipsList = tipsList;
		this.imageUrl = imageUrl;
		this.title = title;
		this.type = type;
	}
	
	public String getGroupName(){
		return name;
	}
	
	public String getGroupTitle(){
		return title;
	}
	
	public MTTip getTip(int index) {
		return index >= tipsList.size() ? null : tipsList.get(index);
	}
	
	public String getImageUrl() {
		return imageUrl;
	}
	
	public int getNumberOfTips() {
		// A null list is treated as empty, so a group built without tips reports a count of 0.
		return tipsList != null ? tipsList.size() : 0;
	}
}

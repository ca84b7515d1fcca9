/*
 * A named, fixed list of health tips; getTip returns null rather than throwing when the index is
 * at or past the list size.
 */
package org.renbenex.medtracker.tips;

import java.util.List;

public class MTHealthTipsCategory {

	String categoryName;
	List<MTHealthTip> tips;

	public MTHealthTipsCategory(String categoryName, List<MTHealthTip> tips) {
		this.categoryName = categoryName;
		this.tips = tips;
	}

	public MTHealthTip getTip(int index) {
		return index < tips.size() ? tips.get(index) : null;
	}

	public String getCategoryName() {
		return categoryName;
	}
}

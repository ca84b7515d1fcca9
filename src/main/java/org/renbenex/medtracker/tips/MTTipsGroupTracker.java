/*
 * Steps through the tips of an ordered list of tip groups for one circumstance and keeps its place
 * in preferences, so the position survives a restart. The constructor loads each group's shown
 * count and the current group index. getTip returns the tip at the current group's count, then
 * raises and saves that count. It moves to a later group with tips left once the group is used up
 * or is of NEXT type. When every group has shown all its tips, all counts and the group index go
 * back to zero. A null group counts as having no tips.
 */
package org.renbenex.medtracker.tips;

import java.util.ArrayList;
import java.util.List;

import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.util.MTPreferenceUtil;

public class MTTipsGroupTracker {
	/**
	 * Facts of the group
	 */
	private List<MTTipsGroup> tipsGroupList;
	
	/**
	 * Number of tips shown so far for each group
	 */
	private List<Integer> tipGroupTrackingIndexList;
	/**
	 * Position in tipsGroupList of the group the next tip comes from; it is saved under the
	 * circumstance name plus tipGroupCurrentIndex_prefix.
	 */
	private int currentTipGroupIndex;
	/**
	 * Middle part of each per-group count key, which is the circumstance name, this text, then the
	 * group position; group 2's key ends in _tipGroup_tip_index_2.
	 */
	private String tipGroupTipIndex = "_tipGroup_tip_index_";
	private String tipGroupCurrentIndex_prefix = "_tipGroup_current_index";
	
	private String circumstance_name;
		
	public MTTipsGroupTracker(String circumstance_name, List<MTTipsGroup> tipsGroupList) {
		this.circumstance_name = circumstance_name;
		this.tipsGroupList = tipsGroupList;
		init();
	}
	
	private void init() {
		
		int size = this.tipsGroupList.size();
		tipGroupTrackingIndexList = new ArrayList<Integer>();
		
		for(int i =0; i<size; i++ ) {
			// A missing key reads as 0, so a group with no saved count starts at its first tip.
			Integer index = MTPreferenceUtil.getIntForKey(circumstance_name + tipGroupTipIndex +Integer.toString(i), 0);
			tipGroupTrackingIndexList.add(index);
		}
		
		currentTipGroupIndex = MTPreferenceUtil.getIntForKey(circumstance_name + tipGroupCurrentIndex_prefix , 0);
		// A saved group index past a list that has since shrunk is stale, so the counts start over.
		if(currentTipGroupIndex >= size) {
			this.reset();
		}
	}
	
	public MTTip getTip() {
		
		
		// Checked first so that a tracker loaded with every group already used up starts over
		// instead of reading past a group's last tip.
		if(hasExhaustedAllGroups()) {
			MTDebug.log("MTTipsTracker Debug: All Group Exhausted. Starting Over from the beginning");
			this.reset();
		}
		
		MTTipsGroup tipGroup = tipsGroupList.get(currentTipGroupIndex);
		
		MTTip tip = null;
		
		// A null group returns null without changing any count or the group index, so later calls
		// land on the same group again.
		if(tipGroup == null) {
			return tip;
		}
		
		MTDebug.log("MTTipsTracker Debug: currentTipGroupIndex is "+currentTipGroupIndex + " and groupName is "+tipGroup.getGroupName());
		
		int tipIndex = tipGroupTrackingIndexList.get(currentTipGroupIndex).intValue();
		
		MTDebug.log("MTTipsTracker Debug: current tip index is "+tipIndex );
		
		tip = tipGroup.getTip(tipIndex);
		tipIndex++;
		//increase index
		tipGroupTrackingIndexList.set(currentTipGroupIndex, new Integer(tipIndex) );
		// The raised count is saved at once, so it persists even when the group index does not
		// move.
		MTPreferenceUtil.setIntForKey(tipIndex, circumstance_name + tipGroupTipIndex + Integer.toString(currentTipGroupIndex));
		
		MTDebug.log("MTTipsTracker Debug: increase the index to "+tipIndex );
		
		// This check must come before advancing, because getNextGroup only stops on a group with
		// tips left and keeps looping when none remain.
		if(hasExhaustedAllGroups()) {
			MTDebug.log("MTTipsTracker Debug: All Group Exhausted. Starting Over");
			this.reset();
		} else if( tipIndex >= tipGroup.getNumberOfTips() || tipGroup.type.equals(MTTipsGroup.MTTipsGroupType.NEXT)) {
			MTDebug.log("MTTipsTracker Debug:: Moving to next group because "+ tipIndex+ " " + tipGroup.getNumberOfTips());
			
			if(tipGroup.type.equals(MTTipsGroup.MTTipsGroupType.NEXT)) {
				MTDebug.log("MTTipsTracker Debug:: it's next "+ tipGroup.type);
			} else {
				MTDebug.log("MTTipsTracker Debug:: it's not next "+ tipGroup.type);
			}
			currentTipGroupIndex = getNextGroup();
			MTDebug.log("MTTipsTracker Debug: group index has now moved to "+currentTipGroupIndex);
			
			MTPreferenceUtil.setIntForKey(currentTipGroupIndex , circumstance_name + tipGroupCurrentIndex_prefix);
		} else {
			MTDebug.log("MTTipsTracker Debug: the group has not exhauset or it's iterate type");
		}
		
		return  tip;
	}
	
	/**
	 * Walks forward from the current group, wrapping to 0 after the last one, and returns the
	 * first non-null group whose count is below its number of tips; this can be the current group
	 * again if it is the only one with tips left.
	 */
	private int getNextGroup() {
		
		int index = currentTipGroupIndex;
		
		boolean foundNextGroup = false;
		
		while(!foundNextGroup) {
			
			// inc 
			index++;
			
			if(index >= tipsGroupList.size() ) {
				index = 0;
			}
			
			int trackedIndex = tipGroupTrackingIndexList.get(index).intValue();
			
			if(tipsGroupList.get(index) != null && trackedIndex < tipsGroupList.get(index).getNumberOfTips()) {
				break;
			}
			
		}
		
		return index;
	}
	
	public int getSize() {
		return tipsGroupList.size();
	}
	
	/**
	 * Returns true when every group has shown all of its tips. A group that failed to build (null) has none.
	 */
	private boolean hasExhaustedAllGroups() {
		boolean exhausted = true;
		
		int tipGroupIndex = 0;
		for(Integer index : tipGroupTrackingIndexList) {
			int trackedIndex = index.intValue();

			if(tipsGroupList.get(tipGroupIndex) != null && tipsGroupList.get(tipGroupIndex).getNumberOfTips() > trackedIndex) {
				exhausted = false;
				break;
			}
			
			tipGroupIndex++;
		}
		
		return exhausted;
	}
	
	/**
	 * Zeroes every count in memory and in preferences, along with the stored group index, so the
	 * next getTip starts at group 0, tip 0.
	 */
	private void reset() {
		for(int i =0; i<tipGroupTrackingIndexList.size(); i++) {
			
			tipGroupTrackingIndexList.set(i , new Integer(0));
			
			MTPreferenceUtil.setIntForKey(0, circumstance_name + tipGroupTipIndex + Integer.toString(i));
		}
		
		currentTipGroupIndex = 0;
		
		MTPreferenceUtil.setIntForKey(0 , circumstance_name + tipGroupCurrentIndex_prefix);
		
	}
	
	/**
	 * These getters read the group at the current index, so right after getTip has moved on they
	 * describe the next group rather than the group whose tip was just returned.
	 */
	public String getCurrentTipGroupName() {
		return tipsGroupList.get(currentTipGroupIndex).getGroupName();
	}
	
	public String getCurrentTipeGroupWebLinkTitle() {
		return tipsGroupList.get(currentTipGroupIndex).getGroupTitle();
	}
	
	
	public String getCurrentTipGroupImageUrl() {
		return tipsGroupList.get(currentTipGroupIndex).getImageUrl();
	}
	
}

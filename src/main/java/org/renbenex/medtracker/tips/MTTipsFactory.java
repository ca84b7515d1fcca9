/*
 * Builds the tips model from one JSON document through the chain buildMTCircumstance,
 * buildMTTipsGroupTracker, buildMTTipGroup, buildTipsList, buildTip. Groups are cached by name in
 * this singleton, so a group shared by several circumstances is parsed only once, and later
 * documents do not replace it. Each new group's image URL is also requested from MTDataLoader.
 */
package org.renbenex.medtracker.tips;

import android.text.format.DateUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.renbenex.medtracker.branding.MTBrandUtil;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.loader.MTDataLoader;

public class MTTipsFactory {

	/**
	 * Holds built groups keyed by name; a failed build is never stored, so it is attempted again
	 * on the next call.
	 */
	private HashMap<String,MTTipsGroup> MTTipsGroupReference;
	private static MTTipsFactory _instance;
	
	private MTTipsFactory(){
		MTTipsGroupReference = new HashMap<String, MTTipsGroup>();
	}
	
	public synchronized static MTTipsFactory getInstance(){
		if(_instance == null){
			_instance = new MTTipsFactory();
		}
		return _instance;
	}
	
	public void loadSVGImagesByteData(String url){
		if(url!=null){
			// The listener ignores the received bytes, so any effect of this request lies within
			// MTDataLoader.
			MTDataLoader.getInstance().getByteData(url, 0, DateUtils.DAY_IN_MILLIS, new MTDataLoader.MTDataListener<byte[]>() {
						@Override
						public void onNewDataReceived(String url, byte[] data) {
					}
				});
		}
	}
	
	public MTTipsGroup buildMTTipGroup(String name , JSONObject data){
		MTTipsGroup tipsGroup = MTTipsGroupReference.get(name);
		if(tipsGroup==null){
			try {
				List<MTTip> tipsList = buildTipsList(data.getJSONObject(name));
				String title = data.getJSONObject(name).getString("title");
				String type = data.getJSONObject(name).getString("type");
				
				JSONObject imageJson = data.getJSONObject(name).getJSONObject("image");
				MTBrandUtil.MTURLImageDensityTuple densityTuple = MTBrandUtil.getURLForImage(imageJson);
				String imageUrl = densityTuple.mURL;
				// Only the exact string "iterate" selects ITERATE; any other type value gives
				// NEXT.
				if("iterate".equals(type)) {
					tipsGroup = new MTTipsGroup(name, tipsList, imageUrl, title, MTTipsGroup.MTTipsGroupType.ITERATE);
				} else {
					tipsGroup = new MTTipsGroup(name, tipsList, imageUrl, title, MTTipsGroup.MTTipsGroupType.NEXT);
				}
				//Start refreshing & loading SVG Image async
				loadSVGImagesByteData(imageUrl);
				
			} catch (JSONException e) {
				MTDebug.log("Exception in parsing MTTipGroup " + e.getMessage());
				return null;
			}
			
			MTTipsGroupReference.put(name, tipsGroup);
		}
		return tipsGroup;
	}

	public MTTip buildTip(JSONObject data) throws JSONException{
		if(data == null) return null;
		
		// text is required, and a missing value throws to the caller; link and url are optional
		// and stay null when absent.
		String text = data.getString("text");
		String link = null;
		String url = null;
		try {
			link = data.getString("link");
		}
		catch (JSONException ex) {
		}
		try{
			url = data.getString("url");
		}
		catch (JSONException ex) {
		}
		return new MTTip(text,link,url);
	}


	public List<MTTip> buildTipsList(JSONObject data) throws JSONException {
		if(data == null) return null;
	
		List<MTTip> tipList = new ArrayList<MTTip>();
		JSONObject allTips = data.getJSONObject("tips");
		int size = allTips.length();
		// The loop count is the number of keys, so tips must be keyed "1" up to that count with no
		// gaps: with two keys it reads "1" and "2", and any other key layout throws.
		for(int i = 0; i < size ; i++){
			//data json file tips list start with 1
			JSONObject tipJson = allTips.getJSONObject(Integer.toString(i+1));
			MTTip tip = buildTip(tipJson);
			tipList.add(tip);
		}
		return tipList;
	}

	public MTTipsGroupTracker buildMTTipsGroupTracker(String circumstanceName,
			JSONObject data) {
		if(circumstanceName==null) return null;
		if(data==null) return null;
		MTTipsGroupTracker tipsGroupTracker = null;
		List<MTTipsGroup> tipsGroupList = new ArrayList<MTTipsGroup>();
		try {
			JSONObject circumstanceContainerJson = data.getJSONObject("circumstances");
			JSONObject circumstance = circumstanceContainerJson.getJSONObject(circumstanceName);
			int size = circumstance.length();
			// Uses the same numbering scheme as buildTipsList: a circumstance with keys "1" and
			// "2" names two groups, which are built in that order.
			for(int i = 0 ; i < size ; i++){
				String tipGroupName =  circumstance.getString(Integer.toString(i+1));
				MTTipsGroup tipGroup = buildMTTipGroup(tipGroupName , data);
			    // A group that failed to parse arrives here as null and is still added, so list
			    // positions stay aligned with the numbered keys.
			    tipsGroupList.add(tipGroup);
			}
			tipsGroupTracker = new MTTipsGroupTracker(circumstanceName, tipsGroupList);
		} catch (JSONException ex) {
			MTDebug.log("Error in building group tracker " + ex.getMessage());
		}
		return tipsGroupTracker;
	}

	public MTCircumstance buildMTCircumstance(String circumstanceName,
			JSONObject data) {
		if(circumstanceName == null) return null;
		if(data == null ) return null;
		MTTipsGroupTracker tipsGroupTracker = buildMTTipsGroupTracker(circumstanceName, data);
		// For non-null inputs a circumstance is always returned, even when building the tracker
		// failed and it is null.
		return new MTCircumstance(circumstanceName, tipsGroupTracker);
	}

}

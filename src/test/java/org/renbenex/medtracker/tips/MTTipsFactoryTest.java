/*
 * Tests the MTCircumstance built by MTTipsFactory from GROUPS: a circumstance lists group keys in
 * order, and each getTip call gives the next tip of the current group, then moves to the next
 * group and, after the last, back to the first. A group that fails to build is skipped, but one in
 * first place leaves no tip.
 */
package org.renbenex.medtracker.tips;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MTTipsFactoryTest {
	// "broken" has no title or image, so it fails to build.
	static final String GROUPS = "{'circumstances': {'morning': {'1': 'walk', '2': 'broken', '3': 'salt'},"
			+ "'evening': {'1': 'broken', '2': 'salt'}},"
			+ "'walk': {'title': 'Walking', 'type': 'iterate', 'image': {'mdpi': 'http://127.0.0.1:9/walk-m.svg',"
			+ " 'xxhdpi': 'http://127.0.0.1:9/walk-xx.svg'}, 'tips': {'1': {'text': 'Walk 10 minutes', 'link': 'Why',"
			+ " 'url': 'http://example.org/walk'}, '2': {'text': 'Take the stairs'}}},"
			+ "'broken': {'type': 'next', 'tips': {'1': {'text': 'x'}}},"
			+ "'salt': {'title': 'Salt', 'type': 'next', 'image': {'hdpi': 'http://127.0.0.1:9/salt-h.svg'},"
			+ " 'tips': {'1': {'text': 'Skip the salt shaker'}, '2': {'text': 'Read labels'}}}}";

	@Test
	public void trackerWalksTheGroupsSkippingOneThatFailedAndStartsOver() throws Exception {
		MTCircumstance morning = MTTipsFactory.getInstance().buildMTCircumstance("morning", new JSONObject(GROUPS));

		MTTip first = morning.getTip();
		assertEquals("Walk 10 minutes", first.getTipsContent());
		assertEquals("Why", first.getWebLinkDescription());
		assertEquals("http://example.org/walk", first.getWebLinkUrl());
		assertEquals("http://127.0.0.1:9/walk-m.svg", morning.getTipGroupImageUrl());
		assertEquals("Take the stairs", morning.getTip().getTipsContent());
		// After walk's two tips the broken group is passed over and salt is current, with its only
		// image, hdpi, as the group image.
		assertEquals("Salt", morning.getTipGroupWebLinkTitle());
		assertEquals("http://127.0.0.1:9/salt-h.svg", morning.getTipGroupImageUrl());
		assertEquals("Skip the salt shaker", morning.getTip().getTipsContent());
		assertEquals("Read labels", morning.getTip().getTipsContent());
		// After salt's last tip the circumstance starts over at walk's first tip.
		assertEquals("Walk 10 minutes", morning.getTip().getTipsContent());
	}

	@Test
	public void aFailedGroupInFirstPlaceGivesNoTip() throws Exception {
		MTCircumstance evening = MTTipsFactory.getInstance().buildMTCircumstance("evening", new JSONObject(GROUPS));
		// Salt follows, yet no tip comes back when the first group failed.
		assertNull(evening.getTip());
	}

	@Test
	public void aSavedGroupPastAShorterCircumstanceStartsOver() throws Exception {
		MTCircumstance morning = MTTipsFactory.getInstance().buildMTCircumstance("morning", new JSONObject(GROUPS));
		morning.getTip();
		morning.getTip();
		assertEquals("Salt", morning.getTipGroupWebLinkTitle());

		// Updated data gives the circumstance two groups; the saved place was the third.
		morning = MTTipsFactory.getInstance().buildMTCircumstance("morning", new JSONObject(GROUPS.replace("'2': 'broken', '3': 'salt'", "'2': 'salt'")));
		// The place from the earlier object carries into this newly built one; being past its two
		// groups, it starts over at walk's first tip.
		assertEquals("Walk 10 minutes", morning.getTip().getTipsContent());
	}
}

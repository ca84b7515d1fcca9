/*
 * Tests MTHealthTipsManager's daily rotation over TIPS: each new day moves to the next category,
 * the tip index advances after each pass over the categories, a repeated day repeats its tip, and
 * a place the data cannot fill starts over at the first tip. The first test loads TIPS from SERVER
 * through getTip's listener; the others feed processTipData directly.
 */
package org.renbenex.medtracker.tips;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.renbenex.heartwell.HWTestSupport;
import org.renbenex.standin.RenbeNexServerStandIn;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MTHealthTipsManagerTest {
	static RenbeNexServerStandIn SERVER;

	/**
	 * Heart's first tip uses Title and Body where the rest use lower case, and its title is still
	 * expected.
	 */
	static final String TIPS = "{'category': {"
			+ "'Heart': {'0': {'Title': 'H1', 'Body': 'b'}, '1': {'title': 'H2', 'body': 'b'}, '2': {'title': 'H3', 'body': 'b'}},"
			+ "'Food': {'0': {'title': 'F1', 'body': 'b'}, '1': {'title': 'F2', 'body': 'b'}}},"
			+ "'images': {'category': {'Heart': {'0': {'mdpi': 'heart-m.png', 'xxhdpi': 'heart-xx.png'}},"
			+ "'Food': {'0': {'hdpi': 'food-h.png'}}}}}";

	@BeforeClass
	public static void startServer() {
		SERVER = HWTestSupport.startServer(null);
	}

	/**
	 * The current time shifted by n days; day(0) is now.
	 */
	private static Date day(int n) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, n);
		return c.getTime();
	}

	@Test
	public void oneTipADayAlternatingCategoriesThenStartingOver() throws Exception {
		SERVER.setTips(new JSONObject(TIPS));
		final List<MTHealthTip> got = new ArrayList<MTHealthTip>();
		MTHealthTipsManager.getInstance().getTip(new MTHealthTipListener() {
			@Override
			public void onHealthTipReceive(MTHealthTip tip) {
				got.add(tip);
			}
		});
		// Waits up to 100 rounds of 50 ms, running queued main-looper tasks each round, for the
		// listener to get the fetched tip.
		for (int i = 0; i < 100 && got.isEmpty(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("H1", got.get(0).getTitle());
		assertEquals("heart-m.png", got.get(0).getImage().getURL());

		MTHealthTipsManager tips = MTHealthTipsManager.getInstance();
		MTHealthTip day2 = tips.getNextTip(day(1));
		assertEquals("F1", day2.getTitle());
		assertEquals("food-h.png", day2.getImage().getURL());
		// Asking again on the same day gives the same tip instead of moving on.
		assertEquals("F1", tips.getNextTip(day(1)).getTitle());
		StringBuilder next = new StringBuilder();
		for (int d = 2; d <= 5; d++) {
			next.append(tips.getNextTip(day(d)).getTitle()).append(' ');
		}
		// Days 2 to 5 go on Heart, Food, Heart; day 5 would be Food's third tip, which does not
		// exist, so the rotation starts over at H1.
		assertEquals("H2 F2 H3 H1 ", next.toString());
	}

	@Test
	public void aCategoryShorterThanTodaysPlaceStartsOver() throws Exception {
		MTHealthTipsManager tips = MTHealthTipsManager.getInstance();
		tips.processTipData(new JSONObject(TIPS), null);
		for (int d = 0; d <= 4; d++) {
			tips.getNextTip(day(d));
		}
		assertEquals("H3", tips.getNextTip(day(4)).getTitle());

		// The next download has one Heart tip fewer; today's place is past its end.
		tips.processTipData(new JSONObject(TIPS.replace(", '2': {'title': 'H3', 'body': 'b'}", "")), null);
		MTHealthTip tip = tips.getNextTip(day(4));
		// A repeated day normally repeats its tip, yet after the shorter download day 4 gives H1,
		// so the stored place is checked against the new data.
		assertEquals("H1", tip.getTitle());
		assertEquals("heart-m.png", tip.getImage().getURL());
	}

	@Test
	public void aNewDayAfterADownloadWithFewerCategoriesStartsOver() throws Exception {
		MTHealthTipsManager tips = MTHealthTipsManager.getInstance();
		tips.processTipData(new JSONObject(TIPS), null);
		tips.getNextTip(day(0));
		assertEquals("F1", tips.getNextTip(day(1)).getTitle());

		// The next download has no Food category; the stored place is the second category.
		tips.processTipData(new JSONObject(TIPS.replace(",'Food': {'0': {'title': 'F1', 'body': 'b'}, '1': {'title': 'F2', 'body': 'b'}}", "")), null);
		// Day 2 would have been Heart's second tip; with only one category left, the rotation
		// starts over at H1.
		assertEquals("H1", tips.getNextTip(day(2)).getTitle());
	}

	@Test
	public void missingOrEmptyTipDataGivesNoTipAndABrokenCategoryIsSkipped() throws Exception {
		MTHealthTipsManager tips = MTHealthTipsManager.getInstance();
		tips.processTipData(new JSONObject("{}"), null);
		assertNull(tips.getNextTip(day(0)));
		tips.processTipData(new JSONObject("{'category': {'Heart': {}}, 'images': {'category': {'Heart': {'0': {'mdpi': 'h.png'}}}}}"), null);
		assertNull(tips.getNextTip(day(0)));
		tips.processTipData(new JSONObject("{'category': {}}"), null);
		assertNull(tips.getNextTip(day(0)));

		// Heart's only tip is keyed "1" instead of "0", and Food's image object is empty.
		tips.processTipData(new JSONObject("{'category': {'Heart': {'1': {'title': 'H1', 'body': 'b'}},"
				+ " 'Food': {'0': {'title': 'F1', 'body': 'b'}}}, 'images': {'category': {'Food': {}}}}"), null);
		// Heart has no tip under "0" and is passed over for Food's first tip, whose empty image
		// object gives a null image rather than an error.
		MTHealthTip tip = tips.getNextTip(day(0));
		assertEquals("F1", tip.getTitle());
		assertNull(tip.getImage());
	}
}

/*
 * Tests MADashboardWidgetsFactory by asking it for the view of each widget type and adding that
 * view to the home screen's content. After saving one step record and two calorie records for
 * today, the test checks each widget's text or progress. It also checks that the chart type yields
 * a plain View, and that tapping the weight widget's empty-state row opens the weight entry
 * screen.
 */
package org.renbenex.medtracker.factory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.Date;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.renbenex.heartwell.HWAtHome;
import org.renbenex.heartwell.HWHost;
import org.renbenex.heartwell.HWTestSupport;
import org.renbenex.medtracker.activity.MTDataDrivenInputActivity;
import org.renbenex.medtracker.dao.DBQuery;
import org.renbenex.medtracker.hd.MTHealthData;
import org.renbenex.medtracker.model.modules.MTWidget;
import org.robolectric.RobolectricTestRunner;

/** A dashboard's part: it asks the factory for each widget's view and shows it on home. */
@RunWith(RobolectricTestRunner.class)
public class MADashboardWidgetsFactoryTest {
	@BeforeClass
	public static void startServer() {
		HWTestSupport.startServer("stubs/server-data");
	}

	/**
	 * Set by the test before show is called, since show takes the current activity from it.
	 */
	private HWHost host;

	private View show(String type) throws Exception {
		Activity home = host.current();
		// The widget JSON holds only its type.
		View v = MADashboardWidgetsFactory.getInstance().getViewForWidget(new MTWidget(new JSONObject().put("type", type)), null, home);
		((ViewGroup) home.findViewById(android.R.id.content)).addView(v);
		host.settle();
		return v;
	}

	private static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	@Test
	public void eachWidgetShowsItsDataAndWeightOpensItsEntry() throws Exception {
		host = HWAtHome.open(null);
		// Saved after home is open but before any widget is built, so every widget reads these
		// records.
		DBQuery.save(new MTHealthData(new Date(), "Total Steps", "5000"));
		DBQuery.save(new MTHealthData(new Date(), "Calories", "450"));
		DBQuery.save(new MTHealthData(new Date(), "Calories", "600"));

		// The progress equals the saved step count of 5000.
		assertEquals(5000, ((ProgressBar) show("steps")).getProgress());
		// The two calorie records for today are summed: 450 + 600 = 1050.
		assertEquals("1050 calories today", text(show("calories")));
		assertEquals("Measure at the same time\nTake your blood pressure at the same time each day, after sitting quietly for five minutes.",
				text(show("tips")));
		assertEquals("Heart Well", text(show("static")));
		assertEquals("Welcome to Heart Well", text(show("welcome")));
		// getClass must equal View.class exactly, not a subclass.
		assertEquals(View.class, show("chart").getClass());
		View mdd = show("mdd");
		assertNotNull(HWHost.byText(mdd, "Meals"));
		assertNotNull(HWHost.byText(mdd, "Get started by adding a meal for today"));
		assertNotNull(HWHost.byText(show("ss"), "Blood Sugar"));

		View weight = show("weight");
		((View) HWHost.byText(weight, "Get started by adding your weight for this week").getParent()).performClick();
		host.settle();
		assertEquals(MTDataDrivenInputActivity.class, host.current().getClass());
		// The section extra names the data entry that the screen opens for.
		assertEquals("Weight", host.current().getIntent().getStringExtra("section"));
		assertNotNull(HWHost.byText(host.root(), "Weight (lb)"));
	}
}

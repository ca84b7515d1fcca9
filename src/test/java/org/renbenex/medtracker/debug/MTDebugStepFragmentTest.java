/*
 * Tests MTDebugStepFragment as a debug page registered under "Steps" and opened for a signed-in
 * user. Entering 5000 in its dialog stores a Total Steps record with device origin. The reset
 * button shows a success toast and causes one reset request for that user on the server. The field
 * helper finds the dialog's text box by a depth-first walk of its views.
 */
package org.renbenex.medtracker.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.renbenex.auth.model.MTAccount;
import org.renbenex.auth.model.MTDomain;
import org.renbenex.auth.model.MTUser;
import org.renbenex.heartwell.HWAtHome;
import org.renbenex.heartwell.HWHost;
import org.renbenex.heartwell.HWTestSupport;
import org.renbenex.medtracker.dao.DBQuery;
import org.renbenex.medtracker.hd.MTHealthData;
import org.renbenex.standin.RenbeNexServerStandIn;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The page as an app registers it among its debug pages, used by a signed-in user. */
@RunWith(RobolectricTestRunner.class)
public class MTDebugStepFragmentTest {
	static RenbeNexServerStandIn SERVER;

	@BeforeClass
	public static void startServer() {
		SERVER = HWTestSupport.startServer("stubs/server-data");
	}

	/**
	 * Returns the first EditText in depth-first order, or null. The loop condition ends at once
	 * for a view that is not a ViewGroup.
	 */
	private static EditText field(View v) {
		if (v instanceof EditText) {
			return (EditText) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			EditText found = field(((ViewGroup) v).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Test
	public void enterStepsStoresThemAndResetAsksTheServer() throws Exception {
		HWHost host = HWAtHome.open(new MTAccount(
				new MTUser("1001", "5f2c9a7e41d8b3306e1a", "7", "demo@heartwell.example"), new MTDomain("7", "Partner Clinic", "")));
		// Registration must come before showDebugPage, which looks the page up by this name.
		MTDebugManager.getInstance().registerDebugFragmentClass("Steps", MTDebugStepFragment.class);
		MTDebugManager.getInstance().showDebugPage("Steps");
		host.settle();

		host.steps("click:Enter steps");
		// The dialog is not among the host's views, so it is taken as the latest dialog
		// Robolectric recorded.
		AlertDialog input = (AlertDialog) ShadowDialog.getLatestDialog();
		field(input.getWindow().getDecorView()).setText("5000");
		input.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.settle();
		MTHealthData steps = DBQuery.queryLatest("Total Steps");
		// Parsing the value string as a float lets the check pass for "5000" and for "5000.0"
		// alike.
		assertEquals(5000f, Float.parseFloat(steps.getValueAsStringValue()), 0f);
		// source_id and origin are read from the record's JSON form.
		assertEquals("heartwell", steps.toJSON().getString("source_id"));
		assertEquals("device", steps.toJSON().getString("origin"));

		host.steps("click:Reset step notification");
		assertEquals("Daily Step Notification Reset Successfully", ShadowToast.getTextOfLatestToast());
		// The server counts resets per user, and exactly one must have arrived for 1001.
		assertEquals(1, SERVER.getResetCount("1001"));
	}
}

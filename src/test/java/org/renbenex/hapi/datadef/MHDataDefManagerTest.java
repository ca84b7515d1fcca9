/*
 * Loads the shipped data definitions through the MHDataDefManager singleton and checks its lookups
 * by section and app key. It covers field keys in file order, a field's options and type, every
 * key for an app across all sections, null for an unknown app and an empty list for an unknown
 * section.
 */
package org.renbenex.hapi.datadef;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app's data definitions (R.raw.data_definitions), as the app's start loads them. */
@RunWith(RobolectricTestRunner.class)
public class MHDataDefManagerTest {
	@Test
	public void theShippedDefinitionsAnswerBySectionAndAppKey() {
		MHDataDefManager dd = MHDataDefManager.getInstance();

		assertEquals(Arrays.asList("Gender", "Date of birth"), dd.getFieldKeys("Profile", "heartwell"));
		assertEquals(Arrays.asList("Female", "Male"), dd.getSectionDefinitions("Profile", "heartwell").getFields().get(0).getOptions());
		assertEquals("blood_pressure", dd.getSectionDefinitions("Day", "heartwell").getFields().get(0).getType());
		// Keys come from all sections in their listed order, so Blood Pressure from Day comes
		// before the Profile fields.
		assertEquals(Arrays.asList("Blood Pressure", "Gender", "Date of birth", "Weight"), dd.getAllFieldKeysByAppKey("heartwell"));
		// An unknown app gives null, while an unknown section below gives an empty list, not null.
		assertNull(dd.getSectionDefinitions("Profile", "otherapp"));
		assertTrue(dd.getFieldKeys("Steps", "heartwell").isEmpty());
	}
}

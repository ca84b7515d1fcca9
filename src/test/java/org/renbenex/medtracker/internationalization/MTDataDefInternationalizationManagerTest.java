/*
 * Checks, through the manager's singleton, that a field name as stored in data maps to a string
 * resource id and its localized text, and that a name with no mapping comes back unchanged as the
 * text.
 */
package org.renbenex.medtracker.internationalization;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.renbenex.medtracker.R;
import org.renbenex.medtracker.util.MTValues;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MTDataDefInternationalizationManagerTest {
	@Test
	public void storedNamesTranslateAndUnknownNamesComeBackAsThemselves() {
		MTDataDefInternationalizationManager intl = MTDataDefInternationalizationManager.getInstance();

		assertEquals(R.string.Exercise_Walking, intl.getInternationalizedResourceForFieldName("Walking"));
		// The expected text is looked up from the resource id, so the check does not depend on the
		// string's wording.
		assertEquals(MTValues.getString(R.string.Exercise_Walking), intl.getInternationalizedStringForFieldName("Walking").getInternationalizedString());
		assertEquals("Date of Birth", intl.getInternationalizedStringForFieldName("Date of birth").getInternationalizedString());
		assertEquals(R.string.Exercise_Mountain_Biking, intl.getInternationalizedResourceForFieldName("Mountain Biking2"));
		assertEquals("Skydiving", intl.getInternationalizedStringForFieldName("Skydiving").getInternationalizedString());
	}
}

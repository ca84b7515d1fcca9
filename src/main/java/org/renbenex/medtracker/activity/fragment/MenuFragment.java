/*
 * Builds the More tab once, when the activity is created, as one untitled menu section. Two fixed
 * rows navigate by path name, and then come the rows the subclass returns for each module, in the
 * order ModuleAPI gives the modules.
 */
package org.renbenex.medtracker.activity.fragment;

import android.os.Bundle;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.renbenex.medtracker.R;
import org.renbenex.medtracker.model.modules.MTModule;
import org.renbenex.medtracker.model.modules.ModuleAPI;
import org.renbenex.medtracker.navigation.MTNavigation;
import org.renbenex.medtracker.view.MTListView;
import org.renbenex.medtracker.view.listview.MTBaseMenuItem;

/** The "More" tab: Settings and Support, then the items each module of ModuleAPI contributes. */
public abstract class MenuFragment extends MTFragment {

	protected abstract List<MTBaseMenuItem> getDynamicMenuItem(MTModule module);

	@Override
	public int getLayoutResourceId() {
		return R.layout.fragment_menu_list;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		List<MTBaseMenuItem> items = new ArrayList<MTBaseMenuItem>();
		items.add(pathItem(R.string.Settings_Settings, "settings"));
		items.add(pathItem(R.string.menu_support, "app_support"));
		for (MTModule module : ModuleAPI.getInstance().getModules()) {
			// The hook must return a list, empty for a module with no rows; addAll throws on null.
			items.addAll(getDynamicMenuItem(module));
		}
		((MTListView) findViewById(R.id.menu_list)).setListItems(
				Collections.singletonList(new MTListView.MTMenuSectionItem(null, items)));
	}

	private MTBaseMenuItem pathItem(int titleId, final String path) {
		return new MTBaseMenuItem(getString(titleId), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the path string is passed, and MTNavigation's routing decides which screen
				// opens.
				MTNavigation.navigateToPath(path);
			}
		});
	}
}

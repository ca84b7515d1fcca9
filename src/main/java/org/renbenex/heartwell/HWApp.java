package org.renbenex.heartwell;

import java.io.InputStream;

import org.json.JSONObject;
import org.renbenex.hapi.RenbeNex;
import org.renbenex.hapi.util.MHIOUtil;
import org.renbenex.heartwell.navigation.HWNavigation;
import org.renbenex.medtracker.MTApp;
import org.renbenex.medtracker.model.modules.ModuleAPI;
import org.renbenex.medtracker.navigation.MTNavigation;
import org.renbenex.medtracker.util.MTSupportUtil;

/**
 * Registers the app's internal path handlers and loads its default module list at startup.
 */
public class HWApp extends MTApp {
	@Override
	public void onCreate(){
		super.onCreate();
		
		// Each handler looks up getCurrentActivity() when the path fires, not at registration, so
		// it acts on whichever activity is current then.
		MTNavigation.registerInternalAppPathHandler("home", new MTNavigation.ModuleInternalAppPathHandler() {			
			@Override
			public void handlePathAction() {
				HWNavigation.showHome(getCurrentActivity(), "home");
			}
		});

		MTNavigation.registerInternalAppPathHandler("app_support", new MTNavigation.ModuleInternalAppPathHandler() {			
			@Override
			public void handlePathAction() {
				MTSupportUtil.startSupport(getCurrentActivity(), null);
			}
		});

		MTNavigation.registerInternalAppPathHandler("settings", new MTNavigation.ModuleInternalAppPathHandler() {			
			@Override
			public void handlePathAction() {
				HWNavigation.showSettings(getCurrentActivity(), "settings");
			}
		});

		// HWNavigation registers the "menu" route in its static initializer: run it now, so the menu
		// tab finds the route even before any screen was shown through HWNavigation (restored state).
		new HWNavigation();
		
		//load the default list of modules
		try {
			InputStream is = RenbeNex.getContext().getResources().openRawResource(R.raw.module_data);
			JSONObject jsonData = new JSONObject(MHIOUtil.getInputStreamAsString(is));
			ModuleAPI.getInstance().populateModules(jsonData);
		} catch(Exception e) {
			//Do nothing
		}
	}
}

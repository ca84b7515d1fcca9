package org.renbenex.medtracker.factory;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

import org.renbenex.medtracker.debug.MTDebug;

/**
 * Makes views by key, either from a registered View class (built with its (Context)
 * constructor, or the reused view when it is already of that class) or from a builder.
 * A key with nothing registered gives null.
 */
public class MTViewFactory {

	public interface MTViewFactoryViewBuilder {
		View constructView(View reuse, Activity context);
	}

	private final Map<String, Class<? extends View>> mViewTypes = new HashMap<String, Class<? extends View>>();
	private final Map<String, MTViewFactoryViewBuilder> mBuilders = new HashMap<String, MTViewFactoryViewBuilder>();

	public void registerViewTypeForKey(String key, Class<? extends View> viewType) {
		mViewTypes.put(key, viewType);
	}

	public void registerViewBuilderForKey(String key, MTViewFactoryViewBuilder builder) {
		mBuilders.put(key, builder);
	}

	public View getViewForKey(String key, View reuse, Activity context) {
		MTViewFactoryViewBuilder builder = mBuilders.get(key);
		if (builder != null) {
			return builder.constructView(reuse, context);
		}
		Class<? extends View> type = mViewTypes.get(key);
		if (type == null) {
			return null;
		}
		if (type.isInstance(reuse)) {
			return reuse;
		}
		try {
			return type.getConstructor(Context.class).newInstance(context);
		} catch (Exception e) {
			MTDebug.log("MTViewFactory: cannot create " + type.getName() + ": " + e);
			return null;
		}
	}
}

/*
 * Maps dashboard widget types to views through one shared MTViewFactory. The singleton's
 * constructor registers five type keys against view classes and three keys ("mdd", "ss", "weight")
 * against builders that assemble MTLogMoreDashboardWidget rows with their tap actions.
 * getViewForWidget looks the view up by the widget's type, puts an empty View in place of a
 * missing one and hands the widget to any MTWidgetView so it can show its data.
 */
package org.renbenex.medtracker.factory;

import android.app.Activity;
import android.view.View;

import java.util.HashMap;

import org.renbenex.medtracker.MTApp;
import org.renbenex.medtracker.R;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.model.modules.MTModule;
import org.renbenex.medtracker.model.modules.MTWidget;
import org.renbenex.medtracker.model.modules.ModuleAPI;
import org.renbenex.medtracker.navigation.MTNavigation;
import org.renbenex.medtracker.util.MTValues;
import org.renbenex.medtracker.view.dashboard.MTCaloriesDashboardWidget;
import org.renbenex.medtracker.view.dashboard.MTLogMoreDashboardWidget;
import org.renbenex.medtracker.view.dashboard.MTStaticModuleDashboardWidget;
import org.renbenex.medtracker.view.dashboard.MTStepsDashboardProgressBar;
import org.renbenex.medtracker.view.dashboard.MTTipsDashboardWidget;
import org.renbenex.medtracker.view.dashboard.MTWidgetView;
import org.renbenex.medtracker.view.dashboard.welcome.MTWelcomeDashboardWidget;

public class MADashboardWidgetsFactory {
	
	/**
	 * Lock for lazy creation, so concurrent first calls to getInstance build the factory, and run
	 * its registrations, only once.
	 */
	private static final Object mutex = new Object();
	private static MADashboardWidgetsFactory instance = null;
	
	protected MTViewFactory mWidgetFactory;
	
	public static MADashboardWidgetsFactory getInstance() {
		synchronized(mutex) {
			if(instance == null) {
				instance = new MADashboardWidgetsFactory();
			}
		}
		return instance;
	}
	
	private MADashboardWidgetsFactory()
	{
		mWidgetFactory = new MTViewFactory();
		// Registration runs in the constructor, so every key is in place before getInstance hands
		// the instance to any caller.
		registerViewsForKeys();
	}
	
	protected void registerViewTypeForKey(String key, Class<? extends View> viewType)
	{
		mWidgetFactory.registerViewTypeForKey(key, viewType);
	}
	
	protected void registerViewsForKeys(){
		registerViewTypeForKey("steps", MTStepsDashboardProgressBar.class);
		registerViewTypeForKey("calories", MTCaloriesDashboardWidget.class);
		registerViewTypeForKey("tips", MTTipsDashboardWidget.class);
		registerViewTypeForKey("static", MTStaticModuleDashboardWidget.class);
		registerViewTypeForKey("welcome", MTWelcomeDashboardWidget.class);
		
		mWidgetFactory.registerViewBuilderForKey("mdd", new MTViewFactory.MTViewFactoryViewBuilder(){

			@Override
			public View constructView(View reuse, Activity context) {
				// Each call builds a new row from the application context; this builder does not
				// use the reuse view or the passed activity. This is the only row marked as the
				// first item.
				return new MTLogMoreDashboardWidget.Builder("Meal", MTValues.getString(R.string.MDDWidget_Meals), "icn_meals",
						MTValues.getString(R.string.MDDWidget_At_least_3_today))
						.setNoAppMsg(MTValues.getString(R.string.MDDWidget_Get_started_by_adding_a_meal_for_today))
						.setBottomTitle(MTValues.getString(R.string.MDDWidget_Carbs))
						.setFirstItem(true)
						.setTopContainerOnclickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// The top area deep-links into the meal package with
								// deep_linking=meal_entry, while the bottom area opens the same
								// package with no parameters.
								HashMap params = new HashMap();
								params.put("deep_linking", "meal_entry");
								MTNavigation.navigateApp(MTApp.getCurrentActivity(), MTValues.getMDDPackageName(), params);
							}
						})
						.setBottomContainerOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								MTNavigation.navigateApp(MTApp.getCurrentActivity(), MTValues.getMDDPackageName());
							}
						})
						.build(MTApp.getContext());
			}
		});
		
		mWidgetFactory.registerViewBuilderForKey("ss", new MTViewFactory.MTViewFactoryViewBuilder(){

			@Override
			public View constructView(View reuse, Activity context) {
				// Built once per constructed row and shared by its top listener, so every tap
				// there sends deep_linking=blood_glucose_entry to the package from
				// getSSPackageName.
				final HashMap params = new HashMap();
				params.put("deep_linking", "blood_glucose_entry");
				return new MTLogMoreDashboardWidget.Builder("Blood glucose", MTValues.getString(R.string.SugarSenseWidget_Blood_Sugar),
						"icn_bs", MTValues.getString(R.string.SugarSenseWidget_At_least_1_today))
						.setNoAppMsg(MTValues.getString(R.string.SugarSenseWidget_Get_started_by_adding_your_blood_sugar_for_today))
						.setFirstItem(false)
						.setTopContainerOnclickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								MTNavigation.navigateApp(MTApp.getCurrentActivity(), MTValues.getSSPackageName(), params);
							}
						})
						.setBottomContainerOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								MTNavigation.navigateApp(MTApp.getCurrentActivity(), MTValues.getSSPackageName());
							}
						})
						.build(MTApp.getContext());
			}
		});
		
		mWidgetFactory.registerViewBuilderForKey("weight", new MTViewFactory.MTViewFactoryViewBuilder(){

			@Override
			public View constructView(View reuse, final Activity context) {
				
				return new MTLogMoreDashboardWidget.Builder("Weight", MTValues.getString(R.string.WeightWidget_Weight),
						"icn_weight", MTValues.getString(R.string.WeightWidget_At_least_1_weekly))
						.setNoAppMsg(MTValues.getString(R.string.WeightWidget_Get_started_by_adding_your_weight_for_this_week))
						.setFirstItem(false)
						.setTopContainerOnclickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								MTNavigation.editHealthData(context, "Weight", null, null, null);
								
							}
						})
						.setBottomContainerOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								MTModule weightModule = ModuleAPI.getInstance().getModuleByName("Weight");
								// With no module named "Weight", the tap does nothing.
								if(weightModule != null) MTNavigation.navigateWithModule(context, weightModule, false);
							}
						})
						.build(MTApp.getContext());
			}
		});
		
	}
	
	public View getViewForWidget(MTWidget widget, View reuse, Activity context)
	{
		String key = widget.getType();
		View view = mWidgetFactory.getViewForKey(key, reuse, context);
		if(view == null)
		{
			MTDebug.log("View was null");
			// When the factory yields no view, a blank View takes its place, so callers always
			// receive a non-null view.
			view = new View(context);
		}
		
		MTDebug.log("View: " + view);
		MTDebug.log("Updating view with widget? " + (view instanceof MTWidgetView));
		// Only MTWidgetView instances are given the widget; the blank placeholder or any other
		// View is returned with no data bound.
		if(view instanceof MTWidgetView)
		{
			((MTWidgetView)view).setWidget(widget);
		}
		
		return view;
	}
}

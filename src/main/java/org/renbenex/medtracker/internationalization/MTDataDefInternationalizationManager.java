/*
 * Looks up an R.string id to use in place of a fixed English text, such as an exercise, treatment,
 * symptom, meal unit or measurement unit name, and returns an MTInternationalizedString carrying
 * both that id and the original text. getInstance lazily creates one shared instance under a
 * static lock. Its constructor fills a single HashMap by running each static section initializer
 * in a fixed order. Lookups go through getInternationalizedStringForFieldName, which asks
 * getInternationalizedResourceForFieldName for the id and gets -1 when the text has no entry. Keys
 * match exactly, including case and spelling, so each accepted form of a name is its own entry; a
 * key put twice keeps the value from the section filled later.
 */
package org.renbenex.medtracker.internationalization;

import java.util.HashMap;
import java.util.Map;

import org.renbenex.medtracker.R;
import org.renbenex.medtracker.util.MTValues;

/**
 * The section initializers are static and take the target map as a parameter, so they keep no
 * state of their own; the only instance state is the table built in initMapping.
 */
public class MTDataDefInternationalizationManager {

	/**
	 * Set by getInstance on its first call and returned by every later call.
	 */
	protected static MTDataDefInternationalizationManager instance;

	/**
	 * Lock object guarding the null check and creation in getInstance, so that two threads calling
	 * at once cannot each build a table.
	 */
	protected static final Object mutex = new Object();

	/**
	 * Returns the shared instance, building it and its whole table on the first call. That first
	 * call pays for several hundred map insertions, plus the MTValues.getString calls used for the
	 * unit and goal keys.
	 */
	public static MTDataDefInternationalizationManager getInstance() {

		// Both the check and the assignment sit inside the lock; without it, two racing first
		// callers could each see null and construct separate instances with separate maps.
		synchronized( mutex ) {

			if ( instance == null )
				instance = new MTDataDefInternationalizationManager();

		}

		return instance;

	}

	/**
	 * Protected so that callers go through getInstance. The table is complete before the
	 * constructor returns, so an instance obtained from getInstance is never seen with a null map.
	 */
	protected MTDataDefInternationalizationManager() {

		super();

		// Must run here because every lookup reads mMappedFieldNamesToResource, which is null
		// until initMapping assigns it.
		initMapping();

	}

	/**
	 * Unit names are keyed by the text of their DataDef_Unit resources rather than by literals.
	 * The keys are whatever MTValues.getString returns for those ids when the table is built, and
	 * they are not refreshed afterwards.
	 */
	protected static void initUnitsMapping(Map<String, Integer> mapping) {

		mapDefaultResourceIntlResource( mapping, R.string.DataDef_Unit_cm, R.string.Settings_cm );
		mapDefaultResourceIntlResource( mapping, R.string.DataDef_Unit_in, R.string.Settings_in );
		mapDefaultResourceIntlResource( mapping, R.string.DataDef_Unit_mi, R.string.Settings_mi );
		mapDefaultResourceIntlResource( mapping, R.string.DataDef_Unit_km, R.string.Settings_km );
		mapDefaultResourceIntlResource( mapping, R.string.DataDef_Unit_lb, R.string.Settings_lb );
		mapDefaultResourceIntlResource( mapping, R.string.DataDef_Unit_kg, R.string.Settings_kg );
		// Several units, such as oz, glass, g, IU, min, US and UK, map to Android_Category_ ids
		// rather than Settings_ ids; which id a unit uses is set only by these calls.
		mapDefaultResourceIntlResource( mapping, R.string.DataDef_Unit_oz, R.string.Android_Category_oz );
		mapDefaultResourceIntlResource( mapping, R.string.DataDef_Unit_fl_oz, R.string.Settings_fl_oz );
		mapDefaultResourceIntlResource( mapping, R.string.DataDef_Unit_mL, R.string.Settings_mL );
		mapDefaultResourceIntlResource( mapping, R.string.DataDef_Unit_glass, R.string.Android_Category_glass );
		mapDefaultResourceIntlResource( mapping, R.string.DataDef_Unit_glasses, R.string.Settings_glasses );
		mapDefaultResourceIntlResource( mapping, R.string.DataDef_Unit_mgdL, R.string.Settings_mgdL );
		mapDefaultResourceIntlResource( mapping, R.string.DataDef_Unit_mmolL, R.string.Settings_mmolL );
		mapDefaultResourceIntlResource( mapping, R.string.DataDef_Unit_g, R.string.Android_Category_g );
		mapDefaultResourceIntlResource( mapping, R.string.DataDef_Unit_IU, R.string.Android_Category_InsulinIU );
		mapDefaultResourceIntlResource( mapping, R.string.DataDef_Unit_min, R.string.Android_Category_min );
		mapDefaultResourceIntlResource( mapping, R.string.DataDef_Unit_US, R.string.Android_Category_US );
		mapDefaultResourceIntlResource( mapping, R.string.DataDef_Unit_UK, R.string.Android_Category_UK );

	}

	/**
	 * Helper for keys that live in resources: it resolves noIntlRes to its text and stores intlRes
	 * under that text. If two default resources resolve to the same text, the later call
	 * overwrites the earlier id.
	 */
	protected static void mapDefaultResourceIntlResource( Map<String, Integer> mapping, int noIntlRes, int intlRes ) {

		// The resolved text becomes the key and intlRes the value; the noIntlRes id itself is not
		// kept, so a lookup only ever sees the text.
		mapping.put( MTValues.getString( noIntlRes ), intlRes );

	}

	/**
	 * Exercise names and their qualifiers (intensity, style, setting) all share the one flat
	 * table. A qualifier such as "Moderate" or "Fast" therefore resolves the same way no matter
	 * which exercise it is shown with.
	 */
	protected static void initExerciseMapping( Map<String, Integer> mapping ) {

		// Most activities appear twice, bare and with a trailing 2, and both forms point to the
		// same id. A lookup of "Running2" returns the same id as "Running", while "Running3" has
		// no entry and yields -1.
		mapping.put( "Generic Exercise", R.string.Android_Category_Generic_Exercise );
		mapping.put( "Abdominal2", R.string.Exercise_Abdominal );
		mapping.put( "Abdominal", R.string.Exercise_Abdominal );
		mapping.put( "Aerobics2", R.string.Exercise_Aerobics );
		mapping.put( "Aerobics", R.string.Exercise_Aerobics );
		mapping.put( "Backpacking", R.string.Exercise_Backpacking );
		mapping.put( "Badminton", R.string.Exercise_Badminton );
		mapping.put( "Baseball", R.string.Exercise_Baseball );
		mapping.put( "Basketball2", R.string.Exercise_Basketball );
		mapping.put( "Basketball", R.string.Exercise_Basketball );
		mapping.put( "Biceps2", R.string.Exercise_Biceps );
		mapping.put( "Biceps", R.string.Exercise_Biceps );
		mapping.put( "Bike, stationary2", R.string.Exercise_Bike_stationary );
		mapping.put( "Bike, stationary", R.string.Exercise_Bike_stationary );
		mapping.put( "Biking2", R.string.Exercise_Biking );
		mapping.put( "Biking", R.string.Exercise_Biking );
		mapping.put( "Boot Camp", R.string.Exercise_Boot_Camp );
		mapping.put( "Bowling2", R.string.Exercise_Bowling );
		mapping.put( "Bowling", R.string.Exercise_Bowling );
		mapping.put( "Boxing2", R.string.Exercise_Boxing );
		mapping.put( "Boxing", R.string.Exercise_Boxing );
		mapping.put( "Calisthenics2", R.string.Exercise_Calisthenics );
		mapping.put( "Calisthenics", R.string.Exercise_Calisthenics );
		mapping.put( "Calves2", R.string.Exercise_Calves );
		mapping.put( "Calves", R.string.Exercise_Calves );
		mapping.put( "Canoeing", R.string.Exercise_Canoeing );
		mapping.put( "Cheerleading", R.string.Exercise_Cheerleading );
		mapping.put( "Chest2", R.string.Exercise_Chest );
		mapping.put( "Chest", R.string.Exercise_Chest );
		mapping.put( "Chinups2", R.string.Exercise_Chinups );
		mapping.put( "Chinups", R.string.Exercise_Chinups );
		mapping.put( "Circuit Training2", R.string.Exercise_Circuit_Training );
		mapping.put( "Circuit Training", R.string.Exercise_Circuit_Training );
		// Entries that differ only in case, like these two, both have to be listed because HashMap
		// keys compare with String.equals.
		mapping.put( "Cross-Country skiing", R.string.Exercise_Cross_Country_Skiing );
		mapping.put( "Cross-Country Skiing", R.string.Exercise_Cross_Country_Skiing );
		mapping.put( "Crunches2", R.string.Exercise_Crunches );
		mapping.put( "Crunches", R.string.Exercise_Crunches );
		mapping.put( "Dancing2", R.string.Exercise_Dancing );
		mapping.put( "Dancing", R.string.Exercise_Dancing );
		mapping.put( "Dips2", R.string.Exercise_Dips );
		mapping.put( "Dips", R.string.Exercise_Dips );
		mapping.put( "Elliptical2", R.string.Exercise_Elliptical );
		mapping.put( "Elliptical", R.string.Exercise_Elliptical );
		mapping.put( "Exercise Video Workout", R.string.Exercise_Exercise_Video_Workout );
		mapping.put( "Field hockey", R.string.Exercise_Field_Hockey );
		mapping.put( "Field Hockey", R.string.Exercise_Field_Hockey );
		mapping.put( "Flutter kicks2", R.string.Exercise_Flutter_kicks );
		mapping.put( "Flutter kicks", R.string.Exercise_Flutter_kicks );
		mapping.put( "Football2", R.string.Exercise_Football );
		mapping.put( "Football", R.string.Exercise_Football );
		mapping.put( "Frisbee", R.string.Exercise_Frisbee );
		mapping.put( "Gardening2", R.string.Exercise_Gardening );
		mapping.put( "Gardening", R.string.Exercise_Gardening );
		mapping.put( "Golf2", R.string.Exercise_Golf );
		mapping.put( "Golf", R.string.Exercise_Golf );
		mapping.put( "Gym", R.string.Exercise_Gym );
		mapping.put( "Gymnastics2", R.string.Exercise_Gymnastics );
		mapping.put( "Gymnastics", R.string.Exercise_Gymnastics );
		mapping.put( "Handball2", R.string.Exercise_Handball );
		mapping.put( "Handball", R.string.Exercise_Handball );
		mapping.put( "Hiking2", R.string.Exercise_Hiking );
		mapping.put( "Hiking", R.string.Exercise_Hiking );
		mapping.put( "Hockey2", R.string.Exercise_Hockey );
		mapping.put( "Hockey", R.string.Exercise_Hockey );
		mapping.put( "Horseback Riding", R.string.Exercise_Horseback_Riding );
		mapping.put( "Housecleaning2", R.string.Exercise_Housecleaning );
		mapping.put( "Housecleaning", R.string.Exercise_Housecleaning );
		mapping.put( "Ice Skating2", R.string.Exercise_Ice_Skating );
		mapping.put( "Ice Skating", R.string.Exercise_Ice_Skating );
		mapping.put( "Jogging2", R.string.Exercise_Jogging );
		mapping.put( "Jogging", R.string.Exercise_Jogging );
		mapping.put( "Jump Rope2", R.string.Exercise_Jump_Rope );
		mapping.put( "Jump Rope", R.string.Exercise_Jump_Rope );
		mapping.put( "Jumping Jacks2", R.string.Exercise_Jumping_Jacks );
		mapping.put( "Jumping Jacks", R.string.Exercise_Jumping_Jacks );
		mapping.put( "Kayaking2", R.string.Exercise_Kayaking );
		mapping.put( "Kayaking", R.string.Exercise_Kayaking );
		mapping.put( "Kickball", R.string.Exercise_Kickball );
		mapping.put( "Lacrosse", R.string.Exercise_Lacrosse );
		mapping.put( "Lower Back2", R.string.Exercise_Lower_Back );
		mapping.put( "Lower Back", R.string.Exercise_Lower_Back );
		mapping.put( "Lunges2", R.string.Exercise_Lunges );
		mapping.put( "Lunges", R.string.Exercise_Lunges );
		mapping.put( "Martial Arts2", R.string.Exercise_Martial_Arts );
		mapping.put( "Martial Arts", R.string.Exercise_Martial_Arts );
		mapping.put( "Mountain Biking2", R.string.Exercise_Mountain_Biking );
		mapping.put( "Mountain Biking", R.string.Exercise_Mountain_Biking );
		mapping.put( "Personal Training2", R.string.Exercise_Personal_Training );
		mapping.put( "Personal Training", R.string.Exercise_Personal_Training );
		mapping.put( "Pilates", R.string.Exercise_Pilates );
		mapping.put( "Pullups2", R.string.Exercise_Pullups );
		mapping.put( "Pullups", R.string.Exercise_Pullups );
		mapping.put( "Pushups2", R.string.Exercise_Pushups );
		mapping.put( "Pushups", R.string.Exercise_Pushups );
		mapping.put( "Racquetball2", R.string.Exercise_Racquetball );
		mapping.put( "Racquetball", R.string.Exercise_Racquetball );
		mapping.put( "Rock Climbing2", R.string.Exercise_Rock_Climbing );
		mapping.put( "Rock Climbing", R.string.Exercise_Rock_Climbing );
		mapping.put( "Roller Skating", R.string.Exercise_Roller_Skating );
		mapping.put( "Rowing2", R.string.Exercise_Rowing );
		mapping.put( "Rowing", R.string.Exercise_Rowing );
		mapping.put( "Rowing, Stationary", R.string.Exercise_Rowing_Stationary );
		mapping.put( "Rowing, stationary", R.string.Exercise_Rowing_Stationary );
		mapping.put( "Rugby", R.string.Exercise_Rugby );
		mapping.put( "Running2", R.string.Exercise_Running );
		mapping.put( "Running", R.string.Exercise_Running );
		mapping.put( "Shoulders2", R.string.Exercise_Shoulders );
		mapping.put( "Shoulders", R.string.Exercise_Shoulders );
		mapping.put( "Situps2", R.string.Exercise_Situps );
		mapping.put( "Situps", R.string.Exercise_Situps );
		mapping.put( "Skateboarding2", R.string.Exercise_Skateboarding );
		mapping.put( "Skateboarding", R.string.Exercise_Skateboarding );
		mapping.put( "Ski Machine2", R.string.Exercise_Ski_Machine );
		mapping.put( "Ski Machine", R.string.Exercise_Ski_Machine );
		mapping.put( "Skiing2", R.string.Exercise_Skiing );
		mapping.put( "Skiing", R.string.Exercise_Skiing );
		mapping.put( "Snorkeling", R.string.Exercise_Snorkeling );
		mapping.put( "Snow Shoeing2", R.string.Exercise_Snow_Shoeing );
		mapping.put( "Snow Shoeing", R.string.Exercise_Snow_Shoeing );
		mapping.put( "Snow Shoveling2", R.string.Exercise_Snow_Shoveling );
		mapping.put( "Snow Shoveling", R.string.Exercise_Snow_Shoveling );
		mapping.put( "Snowboarding", R.string.Exercise_Snowboarding );
		mapping.put( "Soccer2", R.string.Exercise_Soccer );
		mapping.put( "Soccer", R.string.Exercise_Soccer );
		mapping.put( "Softball/Baseball2", R.string.Exercise_Softball_Baseball );
		mapping.put( "Softball/Baseball", R.string.Exercise_Softball_Baseball );
		mapping.put( "Squash2", R.string.Exercise_Squash );
		mapping.put( "Squash", R.string.Exercise_Squash );
		mapping.put( "Stairmaster2", R.string.Exercise_Stairmaster );
		mapping.put( "Stairmaster", R.string.Exercise_Stairmaster );
		mapping.put( "Step Aerobics2", R.string.Exercise_Step_Aerobics );
		mapping.put( "Step Aerobics", R.string.Exercise_Step_Aerobics );
		mapping.put( "Stretching2", R.string.Exercise_Stretching );
		mapping.put( "Stretching", R.string.Exercise_Stretching );
		mapping.put( "Surfing", R.string.Exercise_Surfing );
		mapping.put( "Swimming2", R.string.Exercise_Swimming );
		mapping.put( "Swimming", R.string.Exercise_Swimming );
		mapping.put( "Table Tennis", R.string.Exercise_Table_Tennis );
		mapping.put( "Tai Chi2", R.string.Exercise_Tai_Chi );
		mapping.put( "Tai Chi", R.string.Exercise_Tai_Chi );
		mapping.put( "Tennis2", R.string.Exercise_Tennis );
		mapping.put( "Tennis", R.string.Exercise_Tennis );
		mapping.put( "Therapeutic Exercise Ball", R.string.Exercise_Therapeutic_Exercise_Ball );
		mapping.put( "Track and Field", R.string.Extercise_Track_and_Field );
		mapping.put( "Treadmill2", R.string.Exercise_Treadmill );
		mapping.put( "Treadmill", R.string.Exercise_Treadmill );
		mapping.put( "Triceps2", R.string.Exercise_Triceps );
		mapping.put( "Triceps", R.string.Exercise_Triceps );
		mapping.put( "Upper Back2", R.string.Exercise_Upper_Back );
		mapping.put( "Upper Back", R.string.Exercise_Upper_Back );
		mapping.put( "Upper Leg2", R.string.Exercise_Upper_Leg );
		mapping.put( "Upper Leg", R.string.Exercise_Upper_Leg );
		mapping.put( "Volleyball2", R.string.Exercise_Volleyball );
		mapping.put( "Volleyball", R.string.Exercise_Volleyball );
		mapping.put( "Walking2", R.string.Exercise_Walking );
		mapping.put( "Walking", R.string.Exercise_Walking );
		mapping.put( "Water Aerobics2", R.string.Exercise_Water_Aerobics );
		mapping.put( "Water Aerobics", R.string.Exercise_Water_Aerobics );
		mapping.put( "Water Polo2", R.string.Exercise_Water_Polo );
		mapping.put( "Water Polo", R.string.Exercise_Water_Polo );
		mapping.put( "Water Skiing", R.string.Exercise_Water_Skiing );
		mapping.put( "Water Skiing2", R.string.Exercise_Water_Skiing );
		mapping.put( "Water Vollyeball", R.string.Exercise_Water_Volleyball );
		mapping.put( "Water Volleyball", R.string.Exercise_Water_Volleyball );
		mapping.put( "Weights2", R.string.Exercise_Weights );
		mapping.put( "Weights", R.string.Exercise_Weights );
		mapping.put( "Whitewater Sports2", R.string.Exercise_Whitewater_Sports );
		mapping.put( "Whitewater Sports", R.string.Exercise_Whitewater_Sports );
		mapping.put( "Wii2", R.string.Exercise_Wii );
		mapping.put( "Wii", R.string.Exercise_Wii );
		mapping.put( "Wrestling2", R.string.Exercise_Wrestling );
		mapping.put( "Wrestling", R.string.Exercise_Wrestling );
		mapping.put( "Yard Work", R.string.Exercise_Yard_Work );
		mapping.put( "Yoga2", R.string.Exercise_Yoga );
		mapping.put( "Yoga", R.string.Exercise_Yoga );
		// From here on the keys are qualifiers rather than activity names. Several are ordinary
		// words, so any field whose text is exactly "General", "Light" or "Slow" gets these
		// Exercise_ ids.
		mapping.put( "General", R.string.Exercise_General );
		mapping.put( "Light/Moderate", R.string.Exercise_Light_Moderate );
		mapping.put( "Heavy/Vigorous", R.string.Exercise_Heavy_Vigorous );
		mapping.put( "Hiking, organized walk with daypack", R.string.Exercise_Hiking_organized_walk_with_daypack );
		mapping.put( "Playing, general", R.string.Exercise_Playing_general );
		mapping.put( "Ultimate", R.string.Exercise_Ultimate );
		mapping.put( "Light", R.string.Exercise_Light );
		mapping.put( "Moderate", R.string.Exercise_Moderate );
		mapping.put( "Vigorous", R.string.Exercise_Vigorous );
		mapping.put( "Beach", R.string.Exercise_Beach );
		mapping.put( "Vigorous Laps", R.string.Exercise_Vigorous_Laps );
		mapping.put( "Competitive", R.string.Exercise_Competitive );
		mapping.put( "High Impact", R.string.Exercise_High_Impact );
		mapping.put( "Low Impact", R.string.Exercise_Low_Impact );
		// Lower-case "impact" maps to different ids (Exercise_High_impact, Exercise_Low_impact)
		// from the capitalized forms just above, so the two casings can render differently.
		mapping.put( "High impact", R.string.Exercise_High_impact );
		mapping.put( "Low impact", R.string.Exercise_Low_impact );
		mapping.put( "Touch, non-competitive", R.string.Exercise_Touch_non_competitive );
		mapping.put( "Touch Flag", R.string.Exercise_Touch_Flag );
		// The wattage is part of the key text, so the stored name must match exactly, including
		// the parentheses and the space before them.
		mapping.put( "Moderate (100 watts)", R.string.Exercise_Moderate__100watts_ );
		mapping.put( "Vigorous (150 watts)", R.string.Exercise_Vigorous__150watts_ );
		mapping.put( "Very vigorous (200 watts)", R.string.Exercise_Very_vigorous__200watts_ );
		mapping.put( "Casual", R.string.Exercise_Casual );
		mapping.put( "Canter or gallop", R.string.Exercise_Canter_or_gallop );
		mapping.put( "Jumping", R.string.Exercise_Jumping );
		mapping.put( "Trotting", R.string.Exercise_Trotting );
		mapping.put( "Conditioning class", R.string.Exercise_Conditioning_class );
		mapping.put( "Gym/weight training in one visit", R.string.Exercise_Gym_weight_training_in_one_visit );
		mapping.put( "Using Cart", R.string.Exercise_Using_Cart );
		mapping.put( "Carrying Clubs", R.string.Exercise_Carrying_Clubs );
		mapping.put( "Slow", R.string.Exercise_Slow );
		mapping.put( "Fast", R.string.Exercise_Fast );
		mapping.put( "Belly Dancing", R.string.Exercise_Belly_Dancing );
		mapping.put( "Hip Hop", R.string.Exercise_Hip_Hop );
		mapping.put( "Disco", R.string.Exercise_Disco );
		mapping.put( "Waltz", R.string.Exercise_Waltz );
		mapping.put( "Foxtrot", R.string.Exercise_Foxtrot );
		mapping.put( "Ballet", R.string.Exercise_Ballet );
		mapping.put( "Ballroom", R.string.Exercise_Ballroom );
		mapping.put( "Twist", R.string.Exercise_Twist );
		mapping.put( "Square", R.string.Exercise_Square );
		mapping.put( "Camping trip", R.string.Exercise_Camping_trip );
		mapping.put( "For pleasure", R.string.Exercise_For_pleasure );
		mapping.put( "In competition", R.string.Exercise_In_competition );
		mapping.put( "Portaging", R.string.Exercise_Portaging );
		mapping.put( "Pitching", R.string.Exercise_Pitching );
		mapping.put( "Practice", R.string.Exercise_Practice );

	}

	/**
	 * The keys are profile labels, but the values come from both the UserProfile_ and Settings_
	 * groups; only the id stored here decides which text appears.
	 */
	protected static void initProfileMapping( Map<String, Integer> mapping ) {

		mapping.put( "Gender", R.string.UserProfile_Gender );
		mapping.put( "Date of birth", R.string.Settings_Date_of_Birth );

	}

	/**
	 * Top-level section and filter names. Keys are case-sensitive and spelled out whole, so "Blood
	 * glucose" and "Blood Sugar" need separate entries, both aimed at Calendar_Blood_Sugar.
	 */
	protected static void initMiscMapping( Map<String, Integer> mapping ) {

		mapping.put( "Blood glucose", R.string.Calendar_Blood_Sugar );
		mapping.put( "Blood Sugar", R.string.Calendar_Blood_Sugar);
		// "A1c" and "A1C" are distinct keys with distinct ids (Section_A1C and Calendar_A1c), so
		// the casing of the stored text decides which one is used.
		mapping.put( "A1c", R.string.Section_A1C);
		mapping.put( "A1C", R.string.Calendar_A1c );
		mapping.put( "Insulin", R.string.Calendar_Insulin );
		mapping.put( "Water", R.string.Android_Category_water );
		mapping.put( "Note", R.string.Calendar_Note );
		mapping.put( "Carbs", R.string.Calendar_Carbs );
		mapping.put( "Weight", R.string.Calendar_Weight );
		mapping.put( "Symptoms", R.string.Calendar_Symptoms );
		mapping.put( "Treatments", R.string.Calendar_Treatments );
		mapping.put( "Events", R.string.Calendar_Events );
		// These generic filter words take Exercise_ and Treatments_ ids, and any field whose text
		// is exactly "Recent", "All" or "Popular" resolves to them regardless of screen.
		mapping.put( "Recent", R.string.Exercise_Recent );
		mapping.put( "All", R.string.Exercise_All );
		mapping.put( "Popular", R.string.Treatments_Popular );

	}

	/**
	 * Each symptom maps one to one. Key text and id name can differ, as with "Breathing issues"
	 * and Calendar_Breathing_issue, so when editing, search by the key text rather than by the id
	 * name.
	 */
	protected static void initSymptoms( Map<String, Integer> mapping ) {

		mapping.put( "Appetite", R.string.Calendar_Appetite );
		mapping.put( "Blurred vision", R.string.Calendar_Blurred_vision );
		mapping.put( "Breathing issues", R.string.Calendar_Breathing_issue );
		mapping.put( "Confusion", R.string.Calendar_Confusion );
		mapping.put( "Convulsions", R.string.Calendar_Convulsions );
		mapping.put( "Dizziness", R.string.Calendar_Dizziness );
		mapping.put( "Double vision", R.string.Calendar_Double_vision );
		mapping.put( "Drowsiness", R.string.Calendar_Drowsiness );
		mapping.put( "Excessive thirst", R.string.Calendar_Excessive_thirst );
		mapping.put( "Fatigue", R.string.Calendar_Fatigue );
		mapping.put( "Headache", R.string.Calendar_Headache );
		mapping.put( "Impotence", R.string.Calendar_Impotence );
		mapping.put( "Nausea", R.string.Calendar_Nausea );
		mapping.put( "Numbness/tingling", R.string.Calendar_Numbnesstingling );
		mapping.put( "Sweet breath", R.string.Calendar_Sweet_breath );
		mapping.put( "Unconsciousness", R.string.Calendar_Unconsciousness );
		mapping.put( "Vomiting", R.string.Calendar_Vomiting );
		mapping.put( "Weakness", R.string.Calendar_Weakness );
		mapping.put( "Weight change", R.string.Calendar_Weight_change );

	}

	/**
	 * The bare word "Exercise" here is a separate key from "Generic Exercise" in the exercise
	 * section, and each has its own id.
	 */
	protected static void initEvents( Map<String, Integer> mapping ) {

		mapping.put( "Exercise", R.string.Calendar_Exercise );
		mapping.put( "Eye exam", R.string.Calendar_Eye_exam );
		mapping.put( "Foot exam", R.string.Calendar_Foot_exam );
		mapping.put( "OGTT", R.string.Calendar_OGTT );
		mapping.put( "FBS test", R.string.Calendar_FBS_test );
		mapping.put( "Ketone test", R.string.Calendar_Ketone_test );
		mapping.put( "RBS test", R.string.Calendar_RBS_test );

	}

	/**
	 * Medication names. This section runs first in initMapping, so its "Other" entry is later put
	 * again by initCarbsMapping; both use Calendar_Other, which leaves the entry unchanged.
	 */
	protected static void initTreatmentsMapping( Map<String, Integer> mapping ) {

		mapping.put( "Actos", R.string.Calendar_Actos );
		mapping.put( "Amaryl", R.string.Calendar_Amaryl );
		mapping.put( "Avandamet", R.string.Calendar_Avandamet );
		mapping.put( "Avandaryl", R.string.Calendar_Avandaryl );
		mapping.put( "Avandia", R.string.Calendar_Avandia );
		mapping.put( "Byetta", R.string.Calendar_Byetta );
		mapping.put( "Conversyl", R.string.Calendar_Conversyl );
		mapping.put( "Cozaar", R.string.Calendar_Cozaar );
		mapping.put( "Cymbalta", R.string.Calendar_Cymbalta );
		mapping.put( "Gabapentin", R.string.Calendar_Gabapentin );
		mapping.put( "Gliclazide", R.string.Calendar_Gliclazide );
		mapping.put( "Glimepiride", R.string.Calendar_Glimepiride );
		mapping.put( "Glipizide", R.string.Calendar_Glipizide );
		mapping.put( "Glucagon", R.string.Calendar_Glucagon );
		mapping.put( "Glucophage", R.string.Calendar_Glucophage );
		mapping.put( "Glucotrol", R.string.Calendar_Glucotrol );
		mapping.put( "Glucovance", R.string.Calendar_Glucovance );
		mapping.put( "Glyburide", R.string.Calendar_Glyburide );
		mapping.put( "Glyset", R.string.Calendar_Glyset );
		mapping.put( "Invokana", R.string.Calendar_Invokana );
		mapping.put( "Janumet", R.string.Calendar_Janumet );
		mapping.put( "Januvia", R.string.Calendar_Januvia );
		mapping.put( "Jardiance", R.string.Calendar_Jardiance );
		mapping.put( "Jentadueto", R.string.Calendar_Jentadueto );
		mapping.put( "Lyrica", R.string.Calendar_Lyrica );
		mapping.put( "Metaglip", R.string.Calendar_Metaglip );
		mapping.put( "Metformin", R.string.Calendar_Metformin );
		mapping.put( "Metaformin", R.string.Calendar_Metformin );
		mapping.put( "Orinase", R.string.Calendar_Orinase );
		mapping.put( "Prandin", R.string.Calendar_Prandin );
		mapping.put( "Pandin", R.string.Calendar_Prandin );
		mapping.put( "Precose", R.string.Calendar_Precose );
		mapping.put( "Starlix", R.string.Calendar_Starlix );
		mapping.put( "Stigaliptin", R.string.Calendar_Stigaliptin );
		mapping.put( "Tolinase", R.string.Calendar_Tolinase );
		mapping.put( "Tradjenta", R.string.Calendar_Tradjenta );
		mapping.put( "Trulicity", R.string.Calendar_Trulicity );
		mapping.put( "Victoza", R.string.Calendar_Victoza );
		mapping.put( "Xenical", R.string.Calendar_Xenical );
		mapping.put( "Zicron", R.string.Calendar_Zicron );
		mapping.put( "Other", R.string.Calendar_Other );

	}

	/**
	 * Insulin action classes and brand names sit in one untagged list, so a lookup cannot tell
	 * them apart from keys added by other sections.
	 */
	protected static void initInsulinSubFieldsMapping( Map<String, Integer> mapping ) {

		mapping.put( "Rapid-acting", R.string.Calendar_Rapidacting );
		mapping.put( "Short-acting", R.string.Calendar_Shortacting );
		mapping.put( "Intermediate-acting", R.string.Calendar_Intermediateacting );
		mapping.put( "Long-acting", R.string.Calendar_Longacting );
		mapping.put( "Mix", R.string.Calendar_Mix );
		mapping.put( "Humalog", R.string.Calendar_Humalog );
		mapping.put( "Humulin", R.string.Calendar_Humulin );
		mapping.put( "Lantus", R.string.Calendar_Lantus );
		mapping.put( "Levemir", R.string.Calendar_Levemir );
		mapping.put( "Novolin", R.string.Calendar_Novolin );
		mapping.put( "Novolog", R.string.Calendar_Novolog );

	}

	/**
	 * Timing labels for readings, plus "Overall", whose id comes from the Reports_ group rather
	 * than Calendar_.
	 */
	protected static void initBloodSugarSubFieldsMapping( Map<String, Integer> mapping ) {

		mapping.put( "Before breakfast", R.string.Calendar_Before_breakfast );
		mapping.put( "After breakfast", R.string.Calendar_After_breakfast );
		mapping.put( "Before lunch", R.string.Calendar_Before_lunch );
		mapping.put( "After lunch", R.string.Calendar_After_lunch );
		mapping.put( "Before dinner", R.string.Calendar_Before_dinner );
		mapping.put( "After dinner", R.string.Calendar_After_dinner );
		mapping.put( "Before snack", R.string.Calendar_Before_snack );
		mapping.put( "After snack", R.string.Calendar_After_snack );
		mapping.put( "Before exercise", R.string.Calendar_Before_exercise );
		mapping.put( "After exercise", R.string.Calendar_After_exercise );
		mapping.put( "Fasting", R.string.Calendar_Fasting );
		mapping.put( "Bedtime", R.string.Calendar_Bedtime );
		mapping.put( "Overall", R.string.Reports_Overall );

	}

	/**
	 * Carb-entry choices in runs: meal names, High/Medium/Low/None,
	 * Home/Work/School/Restaurant/Other, and No one through Co-worker(s)/Other.
	 */
	protected static void initCarbsMapping( Map<String, Integer> mapping ) {

		mapping.put( "Meal", R.string.Section_Meal );
		mapping.put( "Breakfast", R.string.Calendar_Breakfast );
		mapping.put( "Lunch", R.string.Calendar_Lunch );
		mapping.put( "Dinner", R.string.Calendar_Dinner );
		mapping.put( "Snack", R.string.Calendar_Snack );
		mapping.put( "New Snack", R.string.Meal_New_Snack );
		mapping.put( "High", R.string.Calendar_High );
		mapping.put( "Medium", R.string.Calendar_Medium );
		mapping.put( "Low", R.string.Calendar_Low );
		// initSingleSelectMapping, which runs right after this section, puts "None" again with the
		// same Calendar_None id, so the value does not change.
		mapping.put( "None", R.string.Calendar_None );
		mapping.put( "Home", R.string.Calendar_Home );
		mapping.put( "Work", R.string.Calendar_Work );
		mapping.put( "School", R.string.Calendar_School );
		mapping.put( "Restaurant", R.string.Calendar_Restaurant );
		mapping.put( "Other", R.string.Calendar_Other );
		mapping.put( "No one", R.string.Calendar_No_one );
		mapping.put( "Family", R.string.Calendar_Family );
		mapping.put( "Friend(s)", R.string.Calendar_Friends );
		mapping.put( "Co-worker(s)", R.string.Calendar_Coworkers );
		// "Other" is put twice within this method and once in initTreatmentsMapping. All three use
		// Calendar_Other, so the repeats leave one entry with that id.
		mapping.put( "Other", R.string.Calendar_Other );

	}

	/**
	 * Called last in initMapping, so these three keys would override any earlier entry with the
	 * same text.
	 */
	protected static void initSchedulingMapping( Map<String, Integer> mapping ) {

		mapping.put( "Daily", R.string.Reports_Daily );
		mapping.put( "Weekly", R.string.Reminder_Weekly );
		mapping.put( "Monthly", R.string.Reminder_Monthly );

	}

	/**
	 * Its "None" duplicates the carbs entry with the same id, so the order of these two sections
	 * does not matter for that key.
	 */
	protected static void initSingleSelectMapping( Map<String, Integer> mapping ) {
		mapping.put( "None", R.string.Calendar_None );
		mapping.put( "Decrease", R.string.Calendar_Decrease );
		mapping.put( "Normal", R.string.Calendar_Normal );
		mapping.put( "Increase", R.string.Calendar_Increase );
	}

	/**
	 * Mixes goals keyed by resource text, via mapDefaultResourceIntlResource, with activity levels
	 * keyed by literal strings. The goal keys depend on the MTValues text at build time, while the
	 * level keys are fixed.
	 */
	protected static void initActivityLevelGoals( Map<String, Integer> mapping ) {
		mapDefaultResourceIntlResource( mapping, R.string.DataDef_Goal_Maintain_Weight, R.string.Android_Category_Maintain_Weight );
		mapDefaultResourceIntlResource( mapping, R.string.DataDef_Goal_Lose_Weight, R.string.Android_Category_Lose_Weight );
		mapDefaultResourceIntlResource( mapping, R.string.DataDef_Goal_Gain_Weight, R.string.Android_Category_Gain_Weight );
		mapping.put( "Sedentary", R.string.UserProfile_Sedentary );
		mapping.put( "Lightly Active", R.string.UserProfile_Lightly_Active );
		mapping.put( "Moderately Active", R.string.UserProfile_Moderately_Active );
		mapping.put( "Very Active", R.string.UserProfile_Very_Active );
		mapping.put( "Extremely Active", R.string.UserProfile_Extremely_Active );
	}

	/**
	 * "COMMUNITIES" and "Communities" both map to Reminder_COMMUNITIES because keys are
	 * case-sensitive. "STEPS" has no mixed-case partner, so "Steps" yields -1.
	 */
	protected static void initJSONNotificationDefinitionMapping( Map<String, Integer> mapping ) {
		mapping.put( "COMMUNITIES", R.string.Reminder_COMMUNITIES );
		mapping.put( "Communities", R.string.Reminder_COMMUNITIES );
		mapping.put( "Discussion alerts", R.string.Android_Category_Discussion_alerts );
		mapping.put( "STEPS", R.string.Reminder_STEPS );
		mapping.put( "Steps Goal", R.string.Reminder_Steps_Goal );
	}

	/**
	 * Serving units come first, then food categories. The lower-case "quick calorie entry" line
	 * exists because matching is exact, and both casings share Meal_Quick_Calorie_Entry.
	 */
	protected static void initMealMapping( Map<String, Integer> mapping ) {
		mapping.put( "Quick Calorie Entry", R.string.Meal_Quick_Calorie_Entry );
		mapping.put( "quick calorie entry", R.string.Meal_Quick_Calorie_Entry );
		mapping.put( "cubic inch", R.string.Meal_cubic_inch );
		mapping.put( "cup", R.string.Meal_cup );
		mapping.put( "cup, chopped", R.string.Meal_cup_chopped );
		mapping.put( "cup, chopped or diced", R.string.Meal_cup_chopped_or_diced );
		mapping.put( "cup, cubes", R.string.Meal_cup_cubes );
		mapping.put( "cup, diced", R.string.Meal_cup_diced );
		mapping.put( "cup, shredded", R.string.Meal_cup_shredded );
		mapping.put( "cup, sliced", R.string.Meal_cup_sliced );
		mapping.put( "fillet", R.string.Meal_fillet );
		mapping.put( "fl oz", R.string.Meal_fl_oz );
		mapping.put( "item", R.string.Meal_item );
		mapping.put( "jar", R.string.Meal_jar );
		mapping.put( "large", R.string.Meal_large );
		mapping.put( "lb", R.string.Meal_lb );
		mapping.put( "medium", R.string.Meal_medium );
		mapping.put( "oz", R.string.Meal_oz );
		mapping.put( "package", R.string.Meal_package );
		mapping.put( "packet", R.string.Meal_packet );
		mapping.put( "patty", R.string.Meal_patty );
		mapping.put( "pie", R.string.Meal_pie );
		mapping.put( "piece", R.string.Meal_piece );
		mapping.put( "serving", R.string.Meal_serving );
		mapping.put( "slice", R.string.Meal_slice );
		mapping.put( "small", R.string.Meal_small );
		mapping.put( "steak", R.string.Meal_steak );
		mapping.put( "tbsp", R.string.Meal_tbsp );
		mapping.put( "tsp", R.string.Meal_tsp );
		// Lower-case "other" maps to Meal_other, a different id from the capitalized "Other" key
		// that maps to Calendar_Other.
		mapping.put( "other", R.string.Meal_other );

		//Category
		mapping.put("Baby Foods",R.string.Meal_Baby_Foods);
		// Category names contain commas and "and", so the stored text must match punctuation
		// exactly; "Lamb, Veal and Game Products" without the second comma would miss and yield
		// -1.
		mapping.put( "Baked Products", R.string.Meal_Baked_Products );
		mapping.put( "Baking ingredients", R.string.Meal_Baking_ingredients );
		mapping.put( "Beef Products", R.string.Meal_Beef_Products );
		mapping.put( "Beverages", R.string.Meal_Beverages );
		mapping.put( "Breakfast Cereals", R.string.Meal_Breakfast_Cereals );
		mapping.put( "Cereal Grains and Pasta", R.string.Meal_Cereal_Grains_and_Pasta );
		mapping.put( "Dairy and Egg Products", R.string.Meal_Dairy_and_Egg_Products );
		mapping.put( "Ethnic Foods", R.string.Meal_Ethnic_Foods );
		mapping.put( "Fast Foods", R.string.Meal_Fast_Foods );
		mapping.put( "Fats and Oils", R.string.Meal_Fats_and_Oils );
		mapping.put( "Finfish and Shellfish Products", R.string.Meal_Finfish_and_Shellfish_Products );
		mapping.put( "Fruits and Fruit Juices", R.string.Meal_Fruits_and_Fruit_Juices );
		mapping.put( "Lamb, Veal, and Game Products", R.string.Meal_Lamb_Veal_and_Game_Products );
		mapping.put( "Legumes and Legume Products", R.string.Meal_Legumes_and_Legume_Products );
		mapping.put( "Meals, Entrees, and Sidedishes", R.string.Meal_Meals_Entrees_and_Sidedishes );
		mapping.put( "Nut and Seed Products", R.string.Meal_Nut_and_Seed_Products );
		mapping.put( "Pork Products", R.string.Meal_Pork_Products );
		mapping.put( "Poultry Products", R.string.Meal_Poultry_Products );
		mapping.put( "Restaurants", R.string.Meal_Restaurants );
		mapping.put( "Sausages and Luncheon Meats", R.string.Meal_Sausages_and_Luncheon_Meats );
		mapping.put( "Snacks", R.string.Meal_Snacks );
		mapping.put( "Soups, Sauces, and Gravies", R.string.Meal_Soups_Sauces_and_Gravies );
		mapping.put( "Spices and Herbs", R.string.Meal_Spices_and_Herbs );
		mapping.put( "Supplements", R.string.Meal_Supplements );
		mapping.put( "Sweets", R.string.Meal_Sweets );
		mapping.put( "Vegetables and Vegetable Products", R.string.Meal_Vegetables_and_Vegetable_Products );
	}

	/**
	 * Maps exact field text to an R.string id. It is filled only by initMapping and read by
	 * getInternationalizedResourceForFieldName; no method here removes entries after construction.
	 */
	protected Map<String, Integer> mMappedFieldNamesToResource;

	/**
	 * Assigns a new HashMap each time it runs, so calling it again rebuilds the table from scratch
	 * rather than adding to the existing one.
	 */
	protected void initMapping() {

		mMappedFieldNamesToResource = new HashMap<String, Integer>();

		// Order matters only for keys that appear in more than one section, since HashMap.put
		// keeps the last value. Among the literal keys the repeats are "Other" and "None", each
		// with one id throughout; only the resource-derived unit and goal keys could collide with
		// a literal key, and then the later call wins.
		initTreatmentsMapping( mMappedFieldNamesToResource );
		initProfileMapping( mMappedFieldNamesToResource );
		initMiscMapping( mMappedFieldNamesToResource );
		initExerciseMapping( mMappedFieldNamesToResource );
		initMealMapping( mMappedFieldNamesToResource );
		initSymptoms( mMappedFieldNamesToResource );
		initEvents( mMappedFieldNamesToResource );
		initInsulinSubFieldsMapping( mMappedFieldNamesToResource );
		initBloodSugarSubFieldsMapping( mMappedFieldNamesToResource );
		initCarbsMapping( mMappedFieldNamesToResource );
		initSingleSelectMapping( mMappedFieldNamesToResource );
		// Runs after initMealMapping. If the text behind DataDef_Unit_oz or DataDef_Unit_lb equals
		// the meal keys "oz" or "lb", the unit ids replace the Meal_ ids for those keys.
		initUnitsMapping( mMappedFieldNamesToResource );
		initActivityLevelGoals( mMappedFieldNamesToResource );
		initJSONNotificationDefinitionMapping( mMappedFieldNamesToResource );
		initSchedulingMapping( mMappedFieldNamesToResource );
	}

	/**
	 * Entry point for callers. Each call returns a new MTInternationalizedString that pairs the
	 * looked-up id, or -1, with the unchanged fieldName, so the caller keeps the original text
	 * even when no id exists.
	 */
	public MTInternationalizedString getInternationalizedStringForFieldName( String fieldName ) {

		return new MTInternationalizedString( getInternationalizedResourceForFieldName( fieldName ), fieldName );

	}

	/**
	 * Example: "Yoga2" yields the id of R.string.Exercise_Yoga, while "yoga" yields -1 because
	 * keys are case-sensitive.
	 */
	protected int getInternationalizedResourceForFieldName( String fieldName ) {

		// HashMap.get returns null for a missing key, and also for a null fieldName unless a null
		// key was stored, so both cases end up as -1.
		Integer internationalResource = mMappedFieldNamesToResource.get( fieldName );

		// -1 marks "no entry". The Integer is unboxed only after the null check, which avoids a
		// NullPointerException on a miss.
		return internationalResource == null ? -1 : internationalResource;

	}
}

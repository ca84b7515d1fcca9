/*
 * Stores persistent flags, counters and values for the app. The migration status flags and the
 * device prompt flag each use their own private SharedPreferences file, whose name equals the key,
 * and write through commit. All other values go through MTPreferenceUtil, whose setters take the
 * value first and the key second. Every getter has a fallback for an unset key: false or zero for
 * most, true for the tooltip first-click flag, an empty string or list, and the beginning of time
 * for the launch date.
 */
package org.renbenex.heartwell.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.renbenex.medtracker.MTApp;
import org.renbenex.medtracker.util.MTDateUtil;
import org.renbenex.medtracker.util.MTPreferenceUtil;

public class HWPreferenceUtil {

    /**
     * Keys for the flags held in their own preference files; each one doubles as that file's name.
     */
    private static final String GLUCOSE_MIGRATION = "glucose_migration";
    private static final String A1C_NOTE_MIGRATION = "a1c_note_migration";
    private static final String SPECIAL_NOTE_MIGRATION = "special_note_migration";
    private static final String CARBS_TO_MEALS_MIGRATION = "carbs_to_meals_migration";
    private static final String PROMPT_DEVICE = "prompt_device";

    /**
     * Keys from here down are stored through MTPreferenceUtil rather than in separate files.
     */
    private static final String TREATMENT_TYPE = "treatment_type";
    private static final String SELECTED_MEDICATION_LIST = "selected_medication_list";
    private static final String BG_ENTRY_SCHEDULE_COUNT = "bg_entry_schedule_count";

    private static final String PRE_HOME_BG_VALUE = "pre_bg_home_value";
    private static final String LATEST_LAUNCH_TIME = "latest_launch_time";
    private static final String EXERCISE_DESC = "exercise_desc";
    private static final String HOME_TOOLTIP_FIRST_CLICK = "home_tooltip_first_click";
    private static final String HOME_TOOLTIP_CLICK_COUNTER = "home_tooltip_click_counter";
    private static final String CARB_EDU_DISPLAYED = "carb_edu_displayed";
    private static final String FASTING_MIGRATED = "fasting_migrated";

    public static boolean getA1CAndNoteMigrationStatus() {
        // Unset reads as false, meaning the migration has not been recorded as done.
        SharedPreferences pref = MTApp.getContext().getSharedPreferences(A1C_NOTE_MIGRATION, Context.MODE_PRIVATE);
        return pref.getBoolean(A1C_NOTE_MIGRATION, false);
    }

    public static void setA1CAndNoteMigrationStatus(boolean migrationCompleted) {
        SharedPreferences pref = MTApp.getContext().getSharedPreferences(A1C_NOTE_MIGRATION, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(A1C_NOTE_MIGRATION, migrationCompleted);
        // commit performs the write synchronously on the calling thread, rather than in the
        // background as apply would.
        editor.commit();
    }

    public static boolean getSpecialNoteMigrationStatus() {
        SharedPreferences pref = MTApp.getContext().getSharedPreferences(SPECIAL_NOTE_MIGRATION, Context.MODE_PRIVATE);
        return pref.getBoolean(SPECIAL_NOTE_MIGRATION, false);
    }

    public static void setSpecialNoteMigrationStatus(boolean migrationCompleted) {
        SharedPreferences pref = MTApp.getContext().getSharedPreferences(SPECIAL_NOTE_MIGRATION, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(SPECIAL_NOTE_MIGRATION, migrationCompleted);
        editor.commit();
    }

    public static boolean getGlucoseMigrationStatus() {
        SharedPreferences pref = MTApp.getContext().getSharedPreferences(GLUCOSE_MIGRATION, Context.MODE_PRIVATE);
        return pref.getBoolean(GLUCOSE_MIGRATION, false);
    }

    public static void setGlucoseMigrationStatus(boolean migrationCompleted) {
        SharedPreferences pref = MTApp.getContext().getSharedPreferences(GLUCOSE_MIGRATION, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(GLUCOSE_MIGRATION, migrationCompleted);
        editor.commit();
    }

    public static boolean isCarbsToMealMigrated() {
        SharedPreferences pref = MTApp.getContext().getSharedPreferences(CARBS_TO_MEALS_MIGRATION, Context.MODE_PRIVATE);
        return pref.getBoolean(CARBS_TO_MEALS_MIGRATION, false);
    }

    public static void setCarbsToMealMigrated(boolean status) {
        SharedPreferences pref = MTApp.getContext().getSharedPreferences(CARBS_TO_MEALS_MIGRATION, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(CARBS_TO_MEALS_MIGRATION, status);
        editor.commit();
    }

    public static boolean getAddDeviceShown() {
        // An unset flag reads as false.
        SharedPreferences pref = MTApp.getContext().getSharedPreferences(PROMPT_DEVICE, Context.MODE_PRIVATE);
        return pref.getBoolean(PROMPT_DEVICE, false);
    }

    public static void setAddDeviceShown(boolean addDevice) {
        SharedPreferences pref = MTApp.getContext().getSharedPreferences(PROMPT_DEVICE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(PROMPT_DEVICE, addDevice);
        editor.commit();
    }

    public static String getTreatmentType() {
        // Returns an empty string when no treatment type has been stored.
        return MTPreferenceUtil.getStringForKey(TREATMENT_TYPE, "");
    }

    public static void setTreatmentType(String type) {
        // Argument order is value then key, the reverse of the getters.
        MTPreferenceUtil.setStringForKey(type, TREATMENT_TYPE);
    }

    protected static List<String> getSelectedMeds() {
        // A fresh empty list is the fallback when nothing is stored.
        return MTPreferenceUtil.getStringListForKey(SELECTED_MEDICATION_LIST, new ArrayList<String>());
    }

    /**
     * @param meds Medications
     */
    protected static void setSelectedMedicationList(List<String> meds) {
        // Stored under a single key as a list; it is protected, like getSelectedMeds, so only this
        // package and subclasses reach it.
        MTPreferenceUtil.setStringListForKey(meds, SELECTED_MEDICATION_LIST);
    }

    public static int getBGEntryCountForSchedule() {
        // Unset reads as 0, so the first addBGEntryCountForSchedule call stores 1.
        return MTPreferenceUtil.getIntForKey(BG_ENTRY_SCHEDULE_COUNT, 0);
    }

    public static void addBGEntryCountForSchedule() {
        // Read-then-write increment: a stored count of 2 becomes 3, and an unset count starts from
        // 0 and becomes 1.
        int count = getBGEntryCountForSchedule();
        MTPreferenceUtil.setIntForKey(count + 1, BG_ENTRY_SCHEDULE_COUNT);
    }

    public static float getPreHomeBgValue() {
        return MTPreferenceUtil.getFloatForKey(PRE_HOME_BG_VALUE, 0);
    }

    public static void setPreHomeBgValue(float value) {
        MTPreferenceUtil.setFloatForKey(value, PRE_HOME_BG_VALUE);
    }

    public static Date getLatestLaunchDate() {
        // Looks the key up once for the null check and again for the value; an unset launch time
        // yields MTDateUtil.getBeginningOfTime().
        return MTPreferenceUtil.getDateForKey(LATEST_LAUNCH_TIME) == null ?
                MTDateUtil.getBeginningOfTime() : MTPreferenceUtil.getDateForKey(LATEST_LAUNCH_TIME);
    }

    public static void setLatestLaunchDate(Date date) {
        // A stored date replaces the beginning-of-time fallback in getLatestLaunchDate.
        MTPreferenceUtil.setDateForKey(date, LATEST_LAUNCH_TIME);
    }

    public static boolean getIsExerciseDescDisplayed() {
        // Unset reads as false, like the carb education and fasting migration flags below.
        return MTPreferenceUtil.getBooleanForKey(EXERCISE_DESC, false);
    }

    public static void setIsExerciseDescDisplayed(boolean displayed) {
        MTPreferenceUtil.setBooleanForKey(displayed, EXERCISE_DESC);
    }

    public static void setHomeToolttipFirstClickedStatus(boolean flag) {
        // Paired with getHomeTooltipFirstClicked through the same key.
        MTPreferenceUtil.setBooleanForKey(flag, HOME_TOOLTIP_FIRST_CLICK);
    }

    public static boolean getHomeTooltipFirstClicked() {
        // Unlike the other flags, this one defaults to true when unset.
        return MTPreferenceUtil.getBooleanForKey(HOME_TOOLTIP_FIRST_CLICK, true);
    }

    public static void addHomeTooltipClickCounter() {
        // Same increment as the entry count: 0 becomes 1 on the first click.
        int count = getHomeTooltipClickCounter();
        MTPreferenceUtil.setIntForKey(count + 1, HOME_TOOLTIP_CLICK_COUNTER);
    }

    public static int getHomeTooltipClickCounter() {
        return MTPreferenceUtil.getIntForKey(HOME_TOOLTIP_CLICK_COUNTER, 0);
    }

    public static void setCarbEduDisplayed(boolean flag) {
        MTPreferenceUtil.setBooleanForKey(flag, CARB_EDU_DISPLAYED);
    }

    public static boolean getCarbEduDisplayed() {
        return MTPreferenceUtil.getBooleanForKey(CARB_EDU_DISPLAYED, false);
    }

    public static boolean isFastingMigrated() {
        return MTPreferenceUtil.getBooleanForKey(FASTING_MIGRATED, false);
    }

    public static void setFastingMigrated(boolean isMigrated) {
        // Stored through MTPreferenceUtil, unlike the migration flags at the top, which use their
        // own files.
        MTPreferenceUtil.setBooleanForKey(isMigrated, FASTING_MIGRATED);
    }
}

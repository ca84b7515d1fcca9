/*
 * Registers Mixpanel super properties from account, device and launch data, and ties cohort
 * tracking to the engaged-cohort manager. configureMixpanel reads each value once and wraps it in
 * a super-property object. Only the partner name gets an observer, which pushes a new value after
 * each login. The launch dates use one GMT pattern, and the open counts are sent as text.
 * Engaged-cohort tracking runs at once if the user is already engaged; otherwise it waits for a
 * listener on the cohort manager.
 */
package org.renbenex.heartwell.analytics.config;

import java.util.Date;
import java.util.TimeZone;

import org.renbenex.auth.manager.MTAccountManager;
import org.renbenex.auth.model.MTAccount;
import org.renbenex.medtracker.MTLaunchStatManager;
import org.renbenex.medtracker.analytics.MTMixPanelManager;
import org.renbenex.medtracker.analytics.cohort.MTEngagedCohortManager;
import org.renbenex.medtracker.analytics.config.MTMixPanelConfig;
import org.renbenex.medtracker.dao.DBQuery;
import org.renbenex.medtracker.hd.MTHealthData;
import org.renbenex.medtracker.model.analytics.mixpanel.superprops.MixpanelSuperProperty;
import org.renbenex.medtracker.model.analytics.mixpanel.superprops.MixpanelSuperPropertyChangeObserver;
import org.renbenex.medtracker.model.analytics.mixpanel.superprops.MixpanelUnchangingSuperProperty;
import org.renbenex.medtracker.util.MTDateUtil;
import org.renbenex.medtracker.util.MTPreferenceUtil;
import org.renbenex.medtracker.util.MTValues;

public class HWMixPanelSuperPropertiesConfig implements MTMixPanelConfig {

    /**
     * Returns the stored gender value lowercased, or null when no gender record exists; the null
     * check keeps toLowerCase from running on a missing record.
     */
    protected String getGenderSuperPropertyValue() {
        MTHealthData gender = DBQuery.getGenderData();

        if (gender == null) {
            return null;
        }

        return gender.getValueAsStringValue().toLowerCase();
    }


    @Override
    public void configureMixpanel() {

        // Partner name is the account domain's name, or null when the account has no domain. The
        // anonymous subclass overrides registerPropertyValueObserver so that each later login
        // reports that account's domain name to the observer, using the same null rule.
        MTMixPanelManager.getInstance().registerSuperProperty(
                new MixpanelSuperProperty("Partner Name",
                        MTAccountManager.getInstance().getAccount().getDomain() == null ? null : MTAccountManager.getInstance().getAccount().getDomain().getName()) {

                    @Override
                    public void registerPropertyValueObserver(final MixpanelSuperPropertyChangeObserver observer) {
                        MTAccountManager.getInstance().addLoginListener(new MTAccountManager.MTAccountLoginListener() {
                            @Override
                            public void didLoginWithAccount(MTAccount account, boolean signUp) {
                                observer.mixpanelSuperPropertyDidUpdateValue(account.getDomain() == null ? null : account.getDomain().getName());
                            }
                        });
                    }
                });


        // The device ID is registered as an unchanging property, so no observer ever updates it.
        MTMixPanelManager.getInstance().
                registerSuperProperty(new MixpanelUnchangingSuperProperty("RenbenexDistinctID", MTValues.getDeviceID()));

        // Install time passes through epoch milliseconds into a new Date; both launch dates use
        // the same GMT pattern with no zone suffix, e.g. a launch at half past nine UTC renders
        // its time part as T09:30:00.
        long installTime = MTPreferenceUtil.getInstallationTime().getTime();

        String dateOfFirstLaunch = MTDateUtil.formatDate(new Date(installTime), "yyyy-MM-dd'T'HH:mm:ss", TimeZone.getTimeZone("GMT"));
        MTMixPanelManager.getInstance().registerSuperProperty(new MixpanelUnchangingSuperProperty("dateOfFirstLaunch", dateOfFirstLaunch));


        String dateOfLastLaunch = MTDateUtil.formatDate(MTLaunchStatManager.getInstance().getLastLaunchDate(), "yyyy-MM-dd'T'HH:mm:ss", TimeZone.getTimeZone("GMT"));
        MTMixPanelManager.getInstance().registerSuperProperty(new MixpanelUnchangingSuperProperty("dateOfLastLaunch", dateOfLastLaunch));


        // The counts are sent as their decimal text, e.g. a monthly count of 7 becomes "7".
        MTMixPanelManager.getInstance().registerSuperProperty(
                new MixpanelUnchangingSuperProperty("numAppOpenThisMonth", "" + MTLaunchStatManager.getInstance().getMonthAppOpenCount()));

        MTMixPanelManager.getInstance().registerSuperProperty(
                new MixpanelUnchangingSuperProperty("numAppOpenLifeTime", "" + MTLaunchStatManager.getInstance().getLifeTimeAppOpenCount()));

        // If the user is already engaged, the cohort is tracked now; otherwise a listener waits
        // until the cohort manager reports engagement. The listener ignores the status string it
        // receives and re-reads the state from the manager.
        if (MTEngagedCohortManager.getSharedManager().getEngagedStatus()) {
            initializeMixPanelEngagedCohortSuperProps();
        } else {

            MTEngagedCohortManager.getSharedManager().registerEngagedCohortManagerListener(new MTEngagedCohortManager.MTEngagedCohortManagerListener() {
                @Override
                public void cohortEngaged(String engagedStatus) {
                    HWMixPanelSuperPropertiesConfig.this.initializeMixPanelEngagedCohortSuperProps();
                }
            });
        }
    }

    /**
     * Tracks the manager's current engaged state as a cohort; a null state tracks nothing.
     */
    protected void initializeMixPanelEngagedCohortSuperProps() {
        String engagedState = MTEngagedCohortManager.getSharedManager().getEngagedState();
        if (engagedState != null) {
            MTMixPanelManager.getInstance().trackCohort(engagedState);
        }
    }
}

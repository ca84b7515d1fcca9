/*
 * Splash screen that drives app start-up and sends the user to onboarding, login or home. onCreate
 * sets up buttons, the upgrade flag, the usage analytics service and a background server-config
 * fetch, then calls initialize. initialize runs any blocking start-up tasks on a background thread
 * behind a dialog the user cannot cancel; on success it calls regularInitialize. regularInitialize
 * starts the domain download, which leads to InitializationTask. That task decides between
 * seamless auto login, a dedicated login screen, or standard login after a forced-upgrade check,
 * and routes through initFinished. Subclasses must supply readMetaData, getBackgroundTask and
 * migratePreferenceUtils.
 */
package org.renbenex.medtracker.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.testfairy.TestFairy;

import java.util.ArrayList;
import java.util.List;

import org.renbenex.auth.activity.MTAuthBaseActivity;
import org.renbenex.auth.activity.MTConstellerationLoginActivity;
import org.renbenex.auth.constelleration.MTConstellerationUser;
import org.renbenex.auth.constelleration.MTConstellerationUtil;
import org.renbenex.auth.http.MTApplicationDomainDownloader;
import org.renbenex.auth.manager.MTAccountManager;
import org.renbenex.auth.manager.MTAppDomainManager;
import org.renbenex.auth.manager.MTConstellerationAuthManager;
import org.renbenex.auth.model.MTAccount;
import org.renbenex.auth.model.MTDomain;
import org.renbenex.auth.model.MTUser;
import org.renbenex.auth.route.MTAuthRouter;
import org.renbenex.hapi.callbacks.MHCallback;
import org.renbenex.hapi.util.MHNetworkUtil;
import org.renbenex.medtracker.MTApp;
import org.renbenex.medtracker.R;
import org.renbenex.medtracker.analytics.MTInternalEventManager;
import org.renbenex.medtracker.dao.MTDataMigrationHelper;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.model.analytics.googleanalytics.GoogleAnalyticsEvent;
import org.renbenex.medtracker.navigation.MTNavigation;
import org.renbenex.medtracker.network.MTAuthNetworkManager;
import org.renbenex.medtracker.security.migration.MTSecuritySplashMigrator;
import org.renbenex.medtracker.service.MTAppUsageAnalyticsIntentService;
import org.renbenex.medtracker.task.MTBlockingTask;
import org.renbenex.medtracker.task.MTBlockingTaskLStatusObserver;
import org.renbenex.medtracker.upgrade.MTForcedUpgradeManager;
import org.renbenex.medtracker.util.MTActivityUtil;
import org.renbenex.medtracker.util.MTAdminControlManager;
import org.renbenex.medtracker.util.MTAsyncTaskUtil;
import org.renbenex.medtracker.util.MTFeatureSessionManager;
import org.renbenex.medtracker.util.MTPreferenceUtil;
import org.renbenex.medtracker.util.MTSensorUtil;
import org.renbenex.medtracker.util.MTUtil;
import org.renbenex.medtracker.util.MTValues;

public abstract class MTSplashActivity extends MTBaseActivity implements MTBlockingTaskLStatusObserver {
    /**
     * Set to true when initFinished runs.
     */
    protected boolean mInitFinished = false;
    protected boolean mFadeFinished = false;
    /**
     * Stays null when the current layout has no such button, for example the empty layout used for
     * logged-in users.
     */
    protected Button mLoginBtn;
    protected Button mGetStartedBtn;
    /**
     * Assigned only when initialize builds the blocking-task dialog, so both text views are null
     * on the no-task path; the progress and error callbacks check for that.
     */
    private TextView blockTaskMsg;
    private TextView blockTaskStatus;
    private AlertDialog dialog;
    /**
     * Filled in InitializationTask.onPostExecute from the launch intent's extras; stays null when
     * the extras carry no such user.
     */
    MTConstellerationUser mIncomingAccount = null;
    /**
     * Read from the launch extras under "deep_linking"; launchHome opens it instead of home when
     * the router supports it.
     */
    private String deepLinkingValue = null;

    @Override
    protected int getBaseLayout() {
        // Users with an account user get an empty layout, so initButtons finds no buttons and
        // attaches no listeners; only users without one see the splash layout with its login and
        // get-started buttons.
        return isLoggedIn() ? R.layout.activity_empty : R.layout.renbenex_splash;
    }

    /**
     * Obtained from getBackgroundTask; runOnBackground is called on the AsyncTask worker thread,
     * so implementations must not touch views.
     */
    public interface MTSplashActivityBackgroundTask {
        public void runOnBackground();
    }

    /**
     * Passed to readMetaData; calling onCompletion is the only way InitializationTask starts on
     * the metadata-reading path.
     */
    public interface MetaDataReadCompletionListener {
        void onCompletion();
    }

    public boolean showOnboardingVideo() {
        return true;
    }

    protected boolean deviceShowOnboardingVideo() {
        // Both conditions must hold: the subclass opts in, and the device runs API level
        // ICE_CREAM_SANDWICH_MR1 (15) or later.
        return showOnboardingVideo() && MTUtil.isAndroidOSAtLeast(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initButtons();
        // The tester SDK starts only in builds flagged as test builds, using the configured app
        // token.
        if(MTValues.isTestFairyBuild()){
            TestFairy.begin(this,MTValues.getTestfairyAppToken());
        }
        initAppUpgradeSetting();
        removeActionBar();
        // Subclass preference migration runs before initialize, and so before the blocking tasks
        // run and before getStartUpInitBlockingTasks writes any migration flags.
        migratePreferenceUtils();

        // Uses the application context for the service intent rather than the activity.
        Intent analyticsService = new Intent(getApplicationContext(), MTAppUsageAnalyticsIntentService.class);
        startService(analyticsService);

        // The config fetch is not awaited; start-up continues at once.
        MTAdminControlManager.getInstance().getServerConfigInBackground();

        initialize();

        MTDebug.breadCrumb("Finished Splash onCreate");
    }

    /**
     * Records whether the app has been updated since its first install.
     */
    protected void initAppUpgradeSetting() {
        PackageInfo info = null;
        try {
            // Flag 0 asks only for basic package info, which is enough for the install and update
            // timestamps.
            info = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // On failure info stays null and the stored updated flag keeps its previous value.
            MTDebug.log("couldn't get package info!");
        }
        if (info != null) {
            // Equal timestamps mean a fresh install (false). An install followed later by an
            // update gives different timestamps (true).
            if (info.firstInstallTime != info.lastUpdateTime) {
                MTPreferenceUtil.setIsAppUpdated(true);
            } else {
                MTPreferenceUtil.setIsAppUpdated(false);
            }
        }
    }

    protected void initialize() {
        List<MTBlockingTask> initBlockingList = getStartUpInitBlockingTasks();
        // An empty task list skips the dialog entirely and continues synchronously in the caller.
        if (initBlockingList.size() == 0) {
            regularInitialize();
        } else {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            LayoutInflater inflater = getLayoutInflater();
            // Inflated with no parent because the view becomes the dialog's content.
            final View dialogView = inflater.inflate(R.layout.blocking_task_status, null);
            blockTaskMsg = (TextView) dialogView.findViewById(R.id.blocking_task_message);
            blockTaskStatus = (TextView) dialogView.findViewById(R.id.blocking_task_status);
            alertDialogBuilder.setView(dialogView);
            dialog = alertDialogBuilder.create();
            // The dialog cannot be cancelled, so it stays up until the post-execute step dismisses
            // it.
            dialog.setCancelable(false);
            dialog.show();

            // Tasks report through this observer from the background thread. Each callback posts a
            // Runnable to dialogView so that the activity's own handlers, which set TextView text,
            // run on the UI thread.
            final MTBlockingTaskLStatusObserver blockingTaskObserver = new MTBlockingTaskLStatusObserver() {
                @Override
                public void setProgressPercentage(final float progress) {
                    dialogView.post(new Runnable() {
                        @Override
                        public void run() {
                            MTSplashActivity.this.setProgressPercentage(progress);
                        }
                    });
                }

                @Override
                public void setProgressStatusMsg(final String taskMessage, final String statusMessage) {
                    dialogView.post(new Runnable() {
                        @Override
                        public void run() {
                            MTSplashActivity.this.setProgressStatusMsg(taskMessage, statusMessage);
                        }
                    });
                }

                @Override
                public void notifyError(final String errorMsg) {
                    dialogView.post(new Runnable() {
                        @Override
                        public void run() {
                            MTSplashActivity.this.notifyError(errorMsg);
                        }
                    });
                }
            };

            // Tasks run one after another in list order off the main thread, and the first failure
            // stops the rest. For example, with three tasks where the second returns false, the
            // third never runs and the result is false.
            MTAsyncTaskUtil.generateAsyncTaskForHandler(new MTAsyncTaskUtil.MTAsyncHandler<Boolean>() {
                @Override
                public Boolean runOnBackground() {
                    for (MTBlockingTask task : initBlockingList) {
                        boolean success = task.run(blockingTaskObserver);
                        if (!success) {
                            return false;
                        }
                    }
                    return true;
                }

                @Override
                public void runOnPostExecute(Boolean success) {
                    // The dialog is dismissed either way, before a failure finishes the activity.
                    if (success) {
                        dialog.dismiss();
                        // Normal initialization continues only after every blocking task has
                        // succeeded.
                        regularInitialize();
                    } else {
                        dialog.dismiss();
                        // A failed task ends the splash without starting the normal initialization
                        // chain.
                        finish();
                    }
                }
            }).execute();
        }
    }

    protected boolean needEncryptionTask() {
        // When a subclass returns false, no encryption tasks run and every migration flag is
        // simply marked as done.
        return true;
    }

    protected List<MTBlockingTask> getStartUpInitBlockingTasks() {
        List<MTBlockingTask> taskList = new ArrayList<MTBlockingTask>();
        if (needEncryptionTask()) {
            appendEncryptionBlockingTasks(taskList);
        } else {
            // Sets all eight migration and verification preferences to true, both the original set
            // and the "2" set, without running any migration.
            MTPreferenceUtil.setLogFileEncryptionMigrated(true);
            MTPreferenceUtil.setDBEncryptionVerified(true);
            MTPreferenceUtil.setAccountMirgated(true);
            MTPreferenceUtil.setDBEncryptionMigrated(true);


            MTPreferenceUtil.setLogFileEncryptionMigrated2(true);
            MTPreferenceUtil.setDBEncryptionVerified2(true);
            MTPreferenceUtil.setAccountMirgated2(true);
            MTPreferenceUtil.setDBEncryptionMigrated2(true);
        }
        // Appended after any encryption tasks, so these tasks run last.
        appendIntentsCheckBlockingTask(taskList);
        return taskList;
    }

    protected void appendEncryptionBlockingTasks(List<MTBlockingTask> existingListBlockingTasks) {
        // The migrator decides which encryption tasks, if any, are added to the list.
        MTSecuritySplashMigrator.appendEncryptionBlockingTasks(existingListBlockingTasks);
    }

    //Hook for subclasses to add their own start-up blocking tasks
    protected void appendIntentsCheckBlockingTask(List<MTBlockingTask> existingListBlockingTasks) {
    }

    /**
     * Each button is optional; a listener is attached only if the view exists in the current
     * layout.
     */
    protected void initButtons() {
        mLoginBtn = (Button) findViewById(R.id.splash_login_btn);

        if (mLoginBtn != null) {
            mLoginBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Navigation starts before the analytics event is sent.
                    startLogin();
                    List<Object> eventData = new ArrayList<Object>();
                    eventData.add(new GoogleAnalyticsEvent("WelcomeUserVideo", "have_an_account"));
                    MTInternalEventManager.getInstance().sendInternalEvent(MTInternalEventManager.EVENT_NAME.GA_WELCOME_VIDEO_HAVE_ACCOUNT, eventData);
                }
            });
        }

        mGetStartedBtn = (Button) findViewById(R.id.splash_get_started_btn);

        if (mGetStartedBtn != null) {
            mGetStartedBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    startOnBoard();
                    List<Object> eventData = new ArrayList<Object>();
                    eventData.add(new GoogleAnalyticsEvent("WelcomeUserVideo", "get_started"));
                    MTInternalEventManager.getInstance().sendInternalEvent(MTInternalEventManager.EVENT_NAME.GA_WELCOME_VIDEO_GET_STARTED, eventData);
                }
            });
        }
    }

    protected void checkForcedUpgrade(final MHCallback callback) {
        // The forced-upgrade manager calls the callback's done when it has finished, which is how
        // the standard-login path in InitializationTask continues.
        MTForcedUpgradeManager.getInstance().checkUpgrade(this, callback);
    }

    private void recordPhoneAnalytics() {
        //record whether phone has motion sensor
        if (!MTPreferenceUtil.getBooleanForKey("MotionSensorSupportedDeviceRecorded", false)) {
            List<Object> eventData = new ArrayList<Object>();
            if (MTSensorUtil.isStepCounterSupported(this)) {
                eventData.add(new GoogleAnalyticsEvent("MotionSensorSupportedDevice", "event", "Yes"));
            } else {
                eventData.add(new GoogleAnalyticsEvent("MotionSensorSupportedDevice", "event", "No"));
            }
            MTInternalEventManager.getInstance().sendInternalEvent(MTInternalEventManager.EVENT_NAME.GA_MOTION_SENSOR, eventData);
        }

        // Written on every call, and written after the send, so later launches skip the event.
        MTPreferenceUtil.setBooleanForKey(true, "MotionSensorSupportedDeviceRecorded");
    }

    protected void regularInitialize() {
        // Starts the asynchronous chain (domain download, optional metadata read,
        // InitializationTask); the two calls below run right after it has been started.
        initializeStartingWithDomains();

        initializeSessionFlags();

        customInit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Any exception from unbinding is swallowed, so destruction completes even if the
            // connection was never bound.
            unbindService(mServerConn);
        } catch (Exception e) {
            //do nothing
        }
    }

    /**
     * Downloads the app domain info and always runs the Branch.io logic afterwards.
     * With a logged-in user it runs immediately, otherwise once the domain info has been loaded.
     */
    protected void initializeStartingWithDomains() {
        MTAppDomainManager.CompletionListener preloadListener = null;
        // With an account user, the rest of start-up begins at once and the download runs with a
        // null listener. Without one, start-up waits for the download's completion listener, so
        // the domain info is loaded before finishedOnBoarding looks up a domain.
        if (MTAccountManager.getInstance().getAccount().getUser() != null) {
            runBranchIoLogic();
        } else {
            preloadListener = new MTAppDomainManager.CompletionListener() {
                @Override
                public void onCompletion() {
                    runBranchIoLogic();
                }
            };
        }

        MTApplicationDomainDownloader.downloadAppInfo(preloadListener);
    }

    protected void runBranchIoLogic() {
        // By default no metadata is read and InitializationTask starts directly.
        if (isNeedReadBranchIoData()) {
            MetaDataReadCompletionListener metaDataReadListener = new MetaDataReadCompletionListener() {
                @Override
                public void onCompletion() {
                    new InitializationTask().execute();
                }
            };
            readMetaData(metaDataReadListener);
        } else {
            new InitializationTask().execute();
        }
    }

    /**
     * Implementations must eventually call onCompletion on the listener, or InitializationTask is
     * never started.
     */
    public abstract void readMetaData(MetaDataReadCompletionListener metaDataReadListener);

    public boolean isNeedReadBranchIoData() {
        return false;
    }

    public boolean isLoggedIn() {
        // Same check as the inline account-user tests elsewhere in this class.
        return MTAccountManager.getInstance().getAccount().getUser() != null;
    }

    /**
     * Routing table. Onboarding finished with a user leads to home. Onboarding finished without a
     * user creates an anonymous user and goes home. Onboarding not finished with a user leads to
     * startOnBoard. Onboarding not finished without a user does nothing here, so the splash stays
     * up with its buttons.
     */
    protected void initFinished() {
        mInitFinished = true;
        if (checkOnBoardingFinished()) {
            if (MTAccountManager.getInstance().getAccount().getUser() != null) {
                MTDebug.log("Account is *not* null");
                startApplication();
            } else {
                MTDebug.log("INIT FINISHED - NO USER");
                finishedOnBoarding();
            }
        } else {
            if (isLoggedIn()) {
                MTDebug.log("Account is *not* null");

                startOnBoard();
            }
        }

        // Runs whichever branch was taken, even after launchHome has called finish.
        trackNotification();

        MTDebug.breadCrumb("Finished MTSplashActivity initFinished");
    }

    protected void trackNotification() {
        // Empty defaults mean a missing extra simply suppresses the event.
        String event = "";
        String property = "";
        Intent intent = getIntent();

        if (intent != null) {
            if (intent.hasExtra("extra_tracker_event_name")) {
                event = intent.getStringExtra("extra_tracker_event_name");
            }
            if (intent.hasExtra("extra_tracker_event_second_property")) {
                property = intent.getStringExtra("extra_tracker_event_second_property");
            }
        }

        // The notification event is sent only when both the event name and the second property are
        // non-empty.
        if (event.length() > 0 && property.length() > 0) {
            List<Object> eventData = new ArrayList<Object>();
            eventData.add(new GoogleAnalyticsEvent("ui_action", event, property));
            MTInternalEventManager.getInstance().sendInternalEvent(MTInternalEventManager.EVENT_NAME.GA_NOTIFICATION, eventData);
        }
    }

    protected boolean doesThisAppHaveOnboard() {
        // Whether onboarding exists is decided by the router finding an intent filter named
        // "onboard".
        return MTAuthRouter.isIntentFilterAvailable("onboard");
    }

    protected boolean doesThisAppHaveEducation() {
        return MTAuthRouter.isIntentFilterAvailable("education");
    }

    protected void startEducation() {
        // Education runs only if the app has an education filter and the need_education resource
        // is true; otherwise login starts directly.
        boolean needEducation = MTValues.getBoolean(R.bool.need_education);

        if (doesThisAppHaveEducation() && needEducation) {

            MTAuthRouter.fireEducationIntent(this, new MTBaseActivity.ActivityResultCallback() {

                @Override
                public void onResult(int resultCode, Intent data) {
                    // Completing education leads to login. Cancelling finishes the splash only
                    // when a user exists; otherwise the splash stays. Other result codes are
                    // ignored.
                    if (resultCode == RESULT_OK) {
                        startLogin();
                    } else if (resultCode == RESULT_CANCELED) {
                        if (MTAccountManager.getInstance().getAccount().getUser() != null) {
                            finish();
                        }
                    }
                }
            });
        } else {
            startLogin();
        }
    }

    protected void startOnBoard() {
        MTDebug.log("GET STARTED!!!!");

        boolean needOnboard = MTValues.getBoolean(R.bool.need_onboard);

        // Onboarding is shown only when the app has it and need_onboard is true. Because
        // onBoardDone returns false by default, the onboarding screen is fired on every call
        // unless a subclass overrides it.
        if (doesThisAppHaveOnboard() && needOnboard) {
            if (onBoardDone()) {
                startApplication();
            } else {
                MTAuthRouter.fireOnboardingIntent(this, new MTBaseActivity.ActivityResultCallback() {

                    @Override
                    public void onResult(int resultCode, Intent data) {
                        // After onboarding completes, a missing user leads to anonymous-user
                        // creation before home; an existing user goes straight home.
                        if (resultCode == RESULT_OK) {

                            if (MTAccountManager.getInstance().getAccount().getUser() == null) {
                                MTDebug.log("RESULT FROM ONBOARDING");

                                finishedOnBoarding();
                            } else {
                                startApplication();
                            }

                        } else if (resultCode == RESULT_CANCELED) {
                            if (MTAccountManager.getInstance().getAccount().getUser() != null) {
                                finish();
                            }
                        }
                    }
                });
            }

        } else {
            // Without onboarding this is the only branch that marks setup complete, and it does so
            // only for an existing user.
            if (MTAccountManager.getInstance().getAccount().getUser() == null) {
                finishedOnBoarding();
            } else {
                startApplication();
                MTPreferenceUtil.setSetupComplete();
            }
        }
    }

    protected boolean onBoardDone() {
        return false;
    }

    protected void startLogin() {
        // Only a successful login continues to startOnBoard; any other result leaves the user on
        // the splash.
        MTAuthRouter.fireAuthenticationIntent(this, MTAuthBaseActivity.MTAuthenticationTrigger.viaOnboarding, new MTBaseActivity.ActivityResultCallback() {

            @Override
            public void onResult(int resultCode, Intent data) {
                // From login activity
                if (resultCode == RESULT_OK) {
                    startOnBoard();
                }
            }
        });
    }

    protected void finishedOnBoarding() {
        MTUser user = MTAccountManager.getInstance().getAccount().getUser();

        // An anonymous user is also created when a user object exists but has an empty id.
        if (user == null || TextUtils.isEmpty(user.getId())) {
            MTDebug.log("Create Anon User");

            // The anonymous account is bound to the domain with id "1", looked up from the shared
            // domain manager.
            String default_domain_id = "1";

            MTUser anon_user = MTUser.anonymousUser(default_domain_id);

            MTDomain default_domain = MTAppDomainManager.getSharedManager().getDomain(default_domain_id);

            MTAccountManager.getInstance().setAccount(new MTAccount(anon_user, default_domain));
        }

        startApplication();
    }

    protected void startApplication() {
        MTDebug.log("StartApp");
        // The auth network manager is told the application has started before home or the deep
        // link is launched.
        MTAuthNetworkManager.getInstance().applicationDidStarted();
        launchHome();
    }

    protected void launchHome() {
        // A deep link is used only when one was read from the launch extras and the router
        // supports it; otherwise home opens. The splash finishes in both cases.
        if (deepLinkingValue != null
                && MTAuthRouter.isDeepLinkIntentSupported(deepLinkingValue)) {
            MTAuthRouter.fireDeepLinkIntent(deepLinkingValue);
        } else {
            MTAuthRouter.fireHomeIntent(this);
        }

        finish();
    }

    protected final boolean checkOnBoardingFinished() {
        // Declared final so subclasses change isOnBoardingFinished instead; this wrapper only adds
        // logging.
        boolean finished = isOnBoardingFinished();

        MTDebug.log("OnBoarding Finished: " + finished);

        return finished;
    }

    public boolean isOnBoardingFinished(){
        // Apps without an onboarding filter never count as finished. A logged-in user then goes
        // through startOnBoard's no-onboarding branch, which starts the app and marks setup
        // complete.
        return doesThisAppHaveOnboard() && MTPreferenceUtil.isSetupComplete();
    }

    private class InitializationTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected synchronized Void doInBackground(Void... params) {
            // The subclass task may be null, in which case only analytics run in the background.
            MTSplashActivityBackgroundTask task = getBackgroundTask();

            if (task != null) {
                task.runOnBackground();
            }

            initializeAnalytics();

            return null;
        }

        @Override
        protected void onPostExecute(final Void result) {
            super.onPostExecute(result);

            // The launch extras are read here, on the main thread after background work, so
            // launchHome can later use the deep link value.
            Bundle b = MTSplashActivity.this.getIntent().getExtras();
            mIncomingAccount = MTConstellerationUtil.extractConstellerationUserFromBundle(b, MTSplashActivity.this);
            deepLinkingValue = MTActivityUtil.readEncryptedStringFromBundle("deep_linking", b, MTSplashActivity.this);

            // The auth manager chooses exactly one of three entry paths: auto login, a dedicated
            // login screen, or standard login.
            MTConstellerationAuthManager.getInstance().determineConstellerationLoginEntry(mIncomingAccount, new MTConstellerationAuthManager.MTConstellerationAuthEntryResponse() {
                @Override
                public void onConstellerationLoginSuccees() {
                    MTDebug.log("Constelleration. Auto Login from seamless auth");
                    initFinished();
                }

                @Override
                public void onPresentConstelleration() {
                    MTDebug.log("Constelleration: Present constelleration base on seamless auth intent");
                    Intent intent = new Intent(MTSplashActivity.this, MTConstellerationLoginActivity.class);
                    if (mIncomingAccount != null) {
                        intent = MTConstellerationUtil.putConstellerationUserOntoIntent(intent, mIncomingAccount);
                    }
                    startActivityForResult(intent, new ActivityResultCallback() {
                        @Override
                        public void onResult(int resultCode, Intent data) {
                            // Back from the dedicated login screen ends the splash. Any other
                            // result goes to initFinished if a user now exists, or otherwise hands
                            // off to the app's login screen and finishes.
                            if (resultCode == RESULT_CANCELED) {
                                //The user pressed the back button down, finish the activity
                                MTDebug.log("Constelleration: Back Pressed from constelleration login? Finish the activity");
                                finish();
                            } else if (isLoggedIn()) {
                                initFinished();
                            } else {
                                MTNavigation.navigateToRenbenexLogin(MTSplashActivity.this);
                                finish();
                            }

                        }
                    });

                }

                @Override
                public void onPresentStandardLogin() {
                    checkForcedUpgrade(new MHCallback() {
                        @Override
                        public void done() {
                            // The master app always reaches initFinished, even with no user.
                            // There, without onboarding finished, the splash simply stays up with
                            // its buttons.
                            if (MTValues.getIsMasterApp()) {
                                initFinished();
                            } else if (isLoggedIn()) {
                                initFinished();
                            } else {
                                MTNavigation.navigateToRenbenexLogin(MTSplashActivity.this);
                                finish();
                            }
                        }
                    });

                }
            });


        }

    }

    protected void initializeAnalytics() {
        // Runs on InitializationTask's background thread.
        recordPhoneAnalytics();
        try {

            // The first run is marked tracked only when the network allows requests; otherwise it
            // is retried on a later launch.
            if (MHNetworkUtil.canMakeRequests(MTApp.getContext())) {
                if (!MTPreferenceUtil.isFirstRunTracked()) {
                    MTPreferenceUtil.markFirstRunTracked(true);
                }
            }
        } catch (Exception e) {
            // Exceptions are logged and not rethrown, so analytics problems do not stop
            // doInBackground from returning.
            MTDebug.log(e.getClass() + ": " + e.getMessage());
        }
    }

    public abstract MTSplashActivityBackgroundTask getBackgroundTask();

    @Override
    public void setProgressPercentage(float progress) {
        //Do nothing. We don't have the complicated progress bar
    }

    @Override
    public void setProgressStatusMsg(String taskMessage, String progressMessage) {
        // Null checks cover the no-task path, where the dialog views were never inflated.
        if (blockTaskMsg != null) blockTaskMsg.setText(taskMessage);
        if (blockTaskStatus != null) blockTaskStatus.setText(progressMessage);
    }

    protected void migrateTimeOfDay() {
        MTDataMigrationHelper.fixTimeOfDayValues();
    }

    @Override
    public void notifyError(String errorMsg) {
        // The error text replaces the task message, and the status line is hidden rather than
        // cleared.
        if (blockTaskMsg != null) blockTaskMsg.setText(errorMsg);
        if (blockTaskStatus != null) blockTaskStatus.setVisibility(View.INVISIBLE);
    }

    /**
     * This method by default does nothing but can be over-ridden in a subclass
     * to do some customization on initialization.
     */
    protected void customInit() {
    }

    protected void initializeSessionFlags() {
        // Initializes session mappings if lazy.
        MTFeatureSessionManager.getInstance();
    }

    /**
     * Called from onCreate before initialize, so subclass migrations finish before any blocking
     * task runs.
     */
    public abstract void migratePreferenceUtils();

}

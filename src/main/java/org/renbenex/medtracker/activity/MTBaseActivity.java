/*
 * Serves as the shared base for the app's screens: it installs a common layout with a toolbar and
 * a content frame, swaps MTFragment instances into that frame, and keeps the toolbar's title, logo
 * and one tagged decorator view in step with the current fragment. Lifecycle overrides feed
 * performance, analytics and foreground/background tracking in MTApp, and pause or resume the
 * TNSpotView while the screen is hidden or shown. Fragment swaps asked for after
 * onSaveInstanceState are parked in nextFragment and replayed from onResumeFragments. Started
 * activities can report back through callbacks keyed by request code, and finish() reports a
 * cancelled result unless a finishWithSuccessResult variant is called instead.
 */
package org.renbenex.medtracker.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.MediaStore;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.AppEventsLogger;
import com.tomorrownetworks.wrapper.TNSpotView;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.renbenex.medtracker.MTApp;
import org.renbenex.medtracker.R;
import org.renbenex.medtracker.activity.fragment.MTFragment;
import org.renbenex.medtracker.analytics.MTEasyTracker;
import org.renbenex.medtracker.analytics.MTPerformanceManager;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.navigation.MTNavigation;
import org.renbenex.medtracker.util.Cache;
import org.renbenex.medtracker.util.MTAnalyticsUtil;
import org.renbenex.medtracker.util.MTDateUtil;
import org.renbenex.medtracker.util.MTUtil;
import org.renbenex.medtracker.util.MTValues;
import org.renbenex.medtracker.view.MTLoadingDialog;
import org.renbenex.medtracker.view.MTMessageDialog;
import org.renbenex.medtracker.view.brand.MTBrandColorView;
import org.renbenex.medtracker.view.brand.MTBrandImageView;
import org.renbenex.medtracker.view.brand.MTBrandTextView;

@SuppressWarnings("deprecation")
public class MTBaseActivity extends ActionBarActivity {

  /**
   * One identity object shared by every instance; the view tagged with it is the single decorator
   * view in the action bar, so adding a new one first finds and removes the old one by this tag.
   */
  public static final Object common_tag = new Object();
  private MTBrandColorView mActionBarBackgroundView;
  /**
   * Builds a branded text button: size 20 (scaled units, the TextView default), 15 px padding on
   * every side, and a brand colour key read from resources so branding can replace the fixed
   * colour.
   */
  public static TextView getDecoratedTextView(Context context) {
    MTBrandTextView actionableTextView = new MTBrandTextView(context);
    actionableTextView.setTextSize(20);
    actionableTextView.setTextColor(context.getResources().getColor(R.color.nav_drawer_text));
    actionableTextView.setBrandTextColorKey(MTValues.getString(R.string.brand_ab_title_text_color));
    actionableTextView.setBackgroundResource(R.drawable.bg_ab_icons);
    actionableTextView.setPadding(15, 15, 15, 15);
    return actionableTextView;
  }

  public TNSpotView mSpotView;
  protected RelativeLayout mActionBarView;

  /**
   * Delegates to MTApp; the name is matched there, not here.
   */
  public static boolean isServiceRunning(String serviceClassName) {
    return MTApp.isServiceRunning(serviceClassName);
  }

  /**
   * Both callbacks only log; binding code elsewhere supplies the connection.
   */
  public ServiceConnection mServerConn = new ServiceConnection() {
    public void onServiceConnected(ComponentName name, IBinder binder) {
      MTDebug.log("onServiceConnected");
    }

    public void onServiceDisconnected(ComponentName name) {
      MTDebug.log("onServiceDisconnected");
    }
  };

  private MTLoadingDialog mLoadingDialog;

  /** Set once the instance state has been saved; cleared again on create and resume. */
  private boolean paused = false;
  private boolean transitionPause = false;

  public MTFragment currentFragment;
  public MTFragment nextFragment;

  /**
   * Returns the layout resource ID for the action bar. Subclasses can
   * override this method to change the look of the action bar.
   * 
   * @return an integer representing the layout resource ID for the
   *         action bar
   */
  protected int getActionBarLayoutResourceId() {
    return R.layout.action_bar_home;
  }

  /** Returns -1 to use the default activity_main layout. */
  protected int getBaseLayout() {
    return -1;
  }

  /**
   * Only this int overload is redirected: subclass layouts are added as children of the base
   * layout's content_frame, leaving the toolbar and status bar views in place. onCreate calls
   * super.setContentView to install the base layout itself, so it must run before this.
   */
  public void setContentView(int layout) {
    // Inflates into the content frame of the base layout instead of replacing it.
    ViewGroup viewGroup = (ViewGroup) findViewById(R.id.content_frame);
    LayoutInflater.from(this).inflate(layout, viewGroup);
  }

  @SuppressLint({ "InlinedApi", "NewApi" })
@Override
  protected void onCreate(Bundle savedInstanceState) {
    paused = false;
    MTPerformanceManager.getSharedManager().onActivityCreate(getClass().getSimpleName());
    super.onCreate(savedInstanceState);

    // Subclasses returning a layout id replace activity_main; that layout must still contain
    // content_frame and the toolbar ids looked up below for those features to work.
    int baseLayout = getBaseLayout();
    if (baseLayout != -1) {
      super.setContentView(baseLayout);
    } else {
      super.setContentView(R.layout.activity_main);
    }
    // Runs before mTitleText and mTitleLogo are looked up; with no current fragment yet, its
    // updateTitleAndLogo call does nothing.
    refreshActionBar();
    enablePreviousAsBack(true);

    if(MTUtil.isAndroidOSAtLeast(Build.VERSION_CODES.LOLLIPOP)){
    	getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
    	getWindow().setStatusBarColor(
    	      getResources().getColor(R.color.primary_app_color));
    }

    // The optional "title" extra from the launching intent is passed only to the spot view update,
    // not shown in the toolbar.
    String title = getIntent().getStringExtra("title");

    mSpotView = MTAnalyticsUtil.registerTNSpotView(this);

    mTitleText = (TextView) findViewById(R.id.brand_tv_title);
    mTitleLogo = (MTBrandImageView) findViewById(R.id.brand_partner_logo);
    MTAnalyticsUtil.notifyTNSpotViewUpdated(this, mSpotView, title);

    MTDebug.breadCrumb("onCreate: " + getLocalClassName());

     getWindow().addFlags(
     WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
    mStatusBarView = findViewById(R.id.status_bar_container);
    mActionBarBackgroundView = (MTBrandColorView) findViewById(R.id.brand_action_bar_background_cv);
  }
  
  private View mStatusBarView;
  /**
   * Does nothing when the layout has no status_bar_container view.
   */
  public void setStatusBarColor(int color) {
    if (mStatusBarView != null) {
      mStatusBarView.setBackgroundColor(color);
    }
  }

  public void resetStatusBarBackgroundColor() {
    setStatusBarColor(MTValues.getColor(R.color.status_bar_color));
  }
  
  public void setActionBarBackgroundColor(int color) {
    if (mActionBarBackgroundView != null) {
      mActionBarBackgroundView.forceUpdateColor(color);
    }
  }
  
  public void resetActionBarBackgroundColor() {
    mActionBarBackgroundView.resetBrandingColor();
  }

  private boolean isCurrentFragmentNotifyPageview = false;

  @Override
  public void startActivity(Intent intent) {

    super.startActivity(intent);
    // Set whenever this activity launches another; onResume clears it again.
    isCurrentFragmentNotifyPageview = true;
  }

  @Override
  public void startActivityForResult(Intent intent, int requestCode) {
    super.startActivityForResult(intent, requestCode);
    isCurrentFragmentNotifyPageview = true;
  }

  @SuppressLint({ "NewApi" })
  @Override
  public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
    super.startActivityForResult(intent, requestCode, options);
    isCurrentFragmentNotifyPageview = true;
  }

  @Override
  protected void onResume() {
    MTPerformanceManager.getSharedManager().onActivityResume(getClass().getSimpleName());
    MTDebug.breadCrumb("onResume: " + getLocalClassName());
    super.onResume();
    paused = false;
    // Clears MTDateUtil's cached time zone on every resume, so it is read again on next use.
    MTDateUtil.resetCachedTimeZone();

    isCurrentFragmentNotifyPageview = false;

    if (mSpotView != null) {
      mSpotView.resumeAutoupdate();
    }

    String facebook_id = MTValues.getFacebookID();
    if (!TextUtils.isEmpty(facebook_id)) {
      com.facebook.AppEventsLogger.activateApp(this, facebook_id);
    }

    // Registered after super.onResume and the other setup, so MTApp sees this as the current
    // activity only once it is resumed.
    MTApp.registerCurrentActivity(this);
  }

  @Override
  protected void onPause() {
    super.onPause();
    if (mSpotView != null) {
      mSpotView.stopAutoupdate();
    }
    
  }

  @Override
  protected void onStart() {
    super.onStart();
    MTEasyTracker.activityStart(this);

    // A previous onStop marks the app as backgrounded when this activity is no longer in the
    // foreground; the next start of any base activity then reports one app open and clears the
    // flag, so handleAppOpen runs once per return.
    if (MTApp.getInstance().isAppOnBackground()) {
      MTApp.getInstance().handleAppOpen();
      MTApp.getInstance().setAppOnBackground(false);
    }
  }

  @Override
  protected void onStop() {
    super.onStop();
    MTEasyTracker.activityStop(this);

    if (!MTApp.getInstance().isForeground(this)){
      MTApp.getInstance().setAppOnBackground(true);
    }
  }

  @Override
  public void onSaveInstanceState(Bundle savedInstanceState) {
    // From here until onCreate or onResume, setFragment defers instead of committing.
    paused = true;
    
    // Workaround for platform bug 19917: never save an empty state bundle.
    savedInstanceState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
    
    super.onSaveInstanceState(savedInstanceState);
  }

  @Override
  public void onRestoreInstanceState(Bundle restoredInstanceState) {
    MTDebug.log("Restoring: " + restoredInstanceState);
    super.onRestoreInstanceState(restoredInstanceState);
  }

  @Override
  protected void onDestroy() {
    // Dialogs are dismissed before super.onDestroy so none outlives the window it belongs to.
    hideLoadingDialog();
    if (mMessageDialog != null) {
      mMessageDialog.dismiss();
    }
    super.onDestroy();
    if (mSpotView != null) {
      mSpotView.resetSpot();
    }
  }

  /**
   * Passing false still replaces any earlier click listener on ab_previous, so the button then
   * does nothing.
   */
  public void enablePreviousAsBack(final boolean enable) {
    View view = findViewById(R.id.ab_previous);
    if (view != null) {
      view.setOnClickListener(new View.OnClickListener() {

        public void onClick(View v) {
          if (enable) {
            finish();
          }
        }
      });
    }
  }

  public void removeActionBar() {
    ActionBar actionBar = this.getSupportActionBar();
    if (actionBar != null) {
      actionBar.hide();
    }
  }

  @Override
  protected void onPostResume() {
    super.onPostResume();
    MTPerformanceManager.getSharedManager().onActivityResumeFinished(getClass().getSimpleName());
  }

  /**
   * Installs the layout's Toolbar as the support action bar if none exists yet; with neither, it
   * returns before touching the title. Otherwise the built-in title, home and up elements are
   * turned off so only the branded custom layout shows.
   */
  public void refreshActionBar() {
    ActionBar actionBar = getSupportActionBar();
    if (actionBar == null) {
      Toolbar toolBar = (Toolbar) findViewById(R.id.action_bar);
      if (toolBar == null) {
        return;
      }
      this.setSupportActionBar(toolBar);
    }

    actionBar = getSupportActionBar();
    if (actionBar != null) {
      mActionBarView = (RelativeLayout) findViewById(R.id.brand_action_bar_);

      actionBar.setDisplayShowCustomEnabled(true);

      actionBar.setDisplayShowTitleEnabled(false);
      actionBar.setHomeButtonEnabled(false);
      actionBar.setDisplayUseLogoEnabled(false);
      actionBar.setDisplayShowHomeEnabled(false);
      actionBar.setDisplayHomeAsUpEnabled(false);

    } else {
      MTDebug.log("ActionBar is null");
    }
    updateTitleAndLogo();
  }
  
  MTBrandImageView mTitleLogo;
  TextView mTitleText;
  @Override
  public void setTitle(CharSequence title) {
    MTDebug.log("Setting Title: " + title);
    super.setTitle(title);
    if (!TextUtils.isEmpty(title)) {
      if (mTitleText != null) {
        mTitleLogo.setVisibility(View.INVISIBLE);
        mTitleText.setVisibility(View.VISIBLE);
        mTitleText.setText(getSpannedTitle(title));
        
      }
    }
  }
  
  public void setLogo(String urlKey) {
    mTitleText.setVisibility(View.INVISIBLE);
    mTitleLogo.setVisibility(View.VISIBLE);
    mTitleLogo.setUrlKey(urlKey);
  }

  /**
   * Wraps the title unchanged; subclasses can override it to return a styled title.
   */
  public Spannable getSpannedTitle(CharSequence title) {
    return new SpannableString(title);
  }

  public void showLoadingDialog() {
    // Any dialog already tracked is dismissed first, so only the newest is held in mLoadingDialog.
    hideLoadingDialog();
    mLoadingDialog = new MTLoadingDialog(this);
    mLoadingDialog.show();

    MTDebug.log("SHOW LOADING DIALOG");
  }

  public void hideLoadingDialog() {
    MTDebug.log("HIDE LOADING DIALOG");

    if (mLoadingDialog != null) {
      mLoadingDialog.dismiss();
    } else {
      MTDebug.log("Loading Was NULLLLLLLL");
    }
  }

  public View getPreviousButton() {
    return findViewById(R.id.brand_iv_previous_arrow);
  }

  public View getTopLeftAppTitle() {
    return findViewById(R.id.brand_tv_title);
  }

  public View getDrawerButton() {
    return findViewById(R.id.brand_iv_nav_drawer_icon);
  }

  public View getMTActionBar() {
    return findViewById(R.id.brand_action_bar);
  }

  /**
   * Queries the DATA column for the URI through an activity-managed cursor and returns that column
   * from the first row.
   */
  public String getRealPathFromURI(Uri contentUri) {
    String[] proj = { MediaStore.Images.Media.DATA };
    Cursor cursor = managedQuery(contentUri, proj, null, null, null);
    int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
    cursor.moveToFirst();
    return cursor.getString(column_index);
  }

  public void setFragment(MTFragment newFragment) {
    // Example: a call after onSaveInstanceState stores newFragment in nextFragment; when the
    // activity resumes, onResumeFragments calls this again and it commits then.
    if (!paused && !transitionPause) {
      // With no current fragment and no content_frame in the layout, returns without committing or
      // storing the fragment.
      if (currentFragment == null) {
        View content_frame = findViewById(R.id.content_frame);
        if (content_frame == null) {
          return;
        }
      }

      if (newFragment.showsActionBar()) {
        getSupportActionBar().show();
      } else {
        getSupportActionBar().hide();
      }

      MTDebug.log("Setting Fragment: " + newFragment);

      FragmentManager fragmentManager = this.getSupportFragmentManager();

      FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
      // The fade is applied only when replacing an existing fragment, so the first fragment
      // appears without animation.
      if (currentFragment != null) {
        fragmentTransaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
      }

      fragmentTransaction.replace(R.id.content_frame, newFragment);
      // State loss is allowed, and pending transactions run at once so the new fragment is
      // attached before the title and logo are read from it below.
      fragmentTransaction.commitAllowingStateLoss();
      fragmentManager.executePendingTransactions();

      currentFragment = newFragment;
      nextFragment = null;


      // Drops the previous fragment's decorator view from the action bar on each swap.
      removeExistingHeaderViewFromActivity(mActionBarView);
      updateTitleAndLogo();
    } else {
      // Deferred until onResumeFragments
      nextFragment = newFragment;
    }
  }
  
  public void updateTitleAndLogo() {
    // A fragment showing a logo gets setLogo with its URL key; otherwise its title goes through
    // setTitle, which ignores empty titles.
    if (currentFragment != null) {
      if (currentFragment.shouldDisplayLogo()) {
        setLogo(currentFragment.getLogoUrl());
      } else {
        setTitle(currentFragment.getTitle());
      }
    }
  }
  
  @Override
  public void onResumeFragments() {
    super.onResumeFragments();

    // Replays a fragment parked while paused; setFragment clears nextFragment once it commits.
    if (nextFragment != null) {
      setFragment(nextFragment);
    }
  }

  public void hideSoftKeyboard(View inputView) {
    if (inputView != null) {
      InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
      if (imm != null) {
        imm.hideSoftInputFromWindow(inputView.getWindowToken(), 0);
      }
    }
  }

  public void setDecoratedTextButton(String title, android.view.View.OnClickListener listener) {

    TextView actionableTextView = getDecoratedTextView(this);
    actionableTextView.setText(title);
    actionableTextView.setVisibility(View.VISIBLE);
    actionableTextView.setOnClickListener(listener);
    addActionItem(actionableTextView);
  }

  /**
   * Inflates against the decor view only to get layout params (not attached), then hands the view
   * to the action bar path below.
   */
  public View addDecoratorView(int layout) {
    ViewGroup decorView = (ViewGroup) getWindow().getDecorView();
    View headerView = LayoutInflater.from(this).inflate(layout, decorView, false);
    if (headerView == null) {
      throw new IllegalArgumentException("Must supply valid layout id for header.");
    }
    return addDecoratorView(headerView);
  }

  /**
   * Pins the view to the right edge of the action bar layout, centred vertically, with a 10 px
   * right margin.
   */
  public View addActionItem(View actionView) {
    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
        ViewGroup.LayoutParams.WRAP_CONTENT);
    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    params.addRule(RelativeLayout.CENTER_VERTICAL);
    params.setMargins(0, 0, 10, 0);
    actionView.setLayoutParams(params);
    return addDecoratorView(actionView);
  }

  public View addDecoratorView(View headerView) {
    return addDecoratorView(headerView, false);
  }

  /**
   * Returns headerView right away, before it is attached. The runnable is posted on
   * mActionBarView; while that view has no window token it sleeps one second and posts itself
   * again, repeating until the view is attached and the header can be added.
   */
  public View addDecoratorView(final View headerView, final boolean animated) {
    final ViewGroup decorView = mActionBarView;

    Runnable postDecorHeaderView = new Runnable() {
      public void run() {
        if (decorView.getWindowToken() != null) {
          addHeaderViewToActivity(decorView, headerView, animated);
        } else {
          try {
            Thread.sleep(1000);
          } catch (java.lang.InterruptedException e) {
            MTDebug.log(e.getClass() + ": " + e.getMessage());
          }
          // Waiting for the Window Token to show up.
          decorView.post(this);
          MTDebug.log("WAITING!!!!");
        }

      }
    };
    decorView.post(postDecorHeaderView);

    return headerView;
  }

  /**
   * Adds a header view to the given view group, replacing any existing
   * header view there.
   * 
   * @param viewgroup
   *          - the view group to add the header to.
   * @param headerView
   *          - the view to be displayed.
   * @param animated
   *          - whether the header slides in from the top.
   */
  protected void addHeaderViewToActivity(ViewGroup viewgroup, View headerView, boolean animated) {
    // Keeps at most one decorator: the old tagged view is removed before the new one is tagged and
    // added.
    removeExistingHeaderViewFromActivity(viewgroup);

    headerView.setTag(common_tag);
    viewgroup.addView(headerView);
    if (!animated) {
      viewgroup.invalidate();

    } else {
      headerView.setVisibility(View.INVISIBLE);
      // Measuring first gives a height for the start offset. Example: a 56 px tall header starts
      // at translationY -56 and slides to 0 over 300 ms, slowing at the end with decelerate factor
      // 2.
      headerView.measure(viewgroup.getWidth(), viewgroup.getHeight());
      headerView.setVisibility(View.VISIBLE);

      AnimatorSet animSet = new AnimatorSet();
      ObjectAnimator transAnim = ObjectAnimator.ofFloat(headerView, "translationY", -(headerView
          .getMeasuredHeight()), 0);

      animSet.setInterpolator(new DecelerateInterpolator(2.0f));
      animSet.playTogether(transAnim);

      animSet.setDuration(300);
      animSet.start();
    }
  }

  protected void removeExistingHeaderViewFromActivity(ViewGroup parent) {
    // Finds only the first view under parent carrying common_tag.
    View existingHeader = parent.findViewWithTag(common_tag);
    if (existingHeader != null) {
      removeHeaderViewFromActivity(existingHeader);
    }
  }
  
  public void removeHeaderViewFromActivity(View headerView) {
    removeHeaderViewFromActivity(headerView, false);
  }

  /**
   * Views not attached to a window are left alone. The animated path slides the view up by its own
   * height over 300 ms and removes it from mActionBarView only when the animation ends; a
   * cancelled animation leaves it in place. Exceptions are reported as handled rather than thrown.
   */
  public void removeHeaderViewFromActivity(final View headerView, boolean animated) {
    IBinder windowToken = headerView.getWindowToken();
    try {
      if (windowToken != null) {
        if (!animated) {
          mActionBarView.removeView(headerView);
        } else {
          headerView.setVisibility(View.VISIBLE);
          AnimatorSet animSet = new AnimatorSet();
          ObjectAnimator transAnim = ObjectAnimator.ofFloat(headerView, "translationY", 0,
              -(headerView.getHeight()));

          animSet.playTogether(transAnim);
          animSet.setDuration(300);
          animSet.addListener(new Animator.AnimatorListener() {

            public void onAnimationStart(Animator animation) {}

            public void onAnimationRepeat(Animator animation) {}

            public void onAnimationEnd(Animator animation) {
              mActionBarView.removeView(headerView);
            }

            public void onAnimationCancel(Animator animation) {}
          });
          animSet.start();

        }
      }
    } catch (Exception e) {
      MTDebug.notifyHandledException("removeHeaderViewActivity", e);
    }
  }

  public void startActivityForResult(Intent intent, ActivityResultCallback listener) {
    // Math.random() is in [0, 1), so after rounding the code is 0 to 32768 inclusive.
    int randomRequestCode = (int) Math.round(Math.random() * Math.pow(2, 15));
    MTDebug.log("Request Code: " + randomRequestCode);
    startActivityForResult(intent, randomRequestCode, listener);
  }

  public void startActivityForResult(Intent intent, int requestCode, ActivityResultCallback listener) {
    // A later request with the same code replaces the stored callback.
    mCallbacksHash.put(requestCode, listener);
    startActivityForResult(intent, requestCode);
  }

  @SuppressLint("UseSparseArrays")
  private Map<Integer, ActivityResultCallback> mCallbacksHash = new HashMap<Integer, ActivityResultCallback>();

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    MTDebug.log("Looking up callback for requestCode: " + requestCode);
    ActivityResultCallback callback = mCallbacksHash.get(requestCode);
    // When a callback is found it takes the result and super.onActivityResult is not called;
    // unmatched codes go to the default handling.
    if (callback != null) {
      callback.onResult(resultCode, data);
    } else {
      super.onActivityResult(requestCode, resultCode, data);
    }
  }

  public interface ActivityResultCallback {
    public void onResult(int resultCode, Intent data);
  }

  public interface ActivityValueCallback {
    public void onResult(float value);
  }

  /**
   * Wraps a value callback: the float extra "value" is read from the result, defaulting to 0 when
   * there is no intent, no extras or no such key. The result code is not checked, so a child that
   * calls finish() (cancelled, empty intent) reports 0, while finishWithSuccessResult(2.5f)
   * reports 2.5.
   */
  public void startActivityForResult(Intent intent, final ActivityValueCallback callback) {
    startActivityForResult(intent, new ActivityResultCallback() {

      public void onResult(int resultCode, Intent data) {
        MTDebug.log("VALUE RESULT: " + data);
        if (callback != null) {
          float value = 0;
          if (data != null && data.getExtras() != null) {
            value = data.getExtras().getFloat("value", 0);
          }
          callback.onResult(value);
        }

      }
    });
  }

  MTMessageDialog mMessageDialog;

  /**
   * Shows the text with an OK button whose click handler does nothing.
   */
  public void showMessageDialog(String text) {
    MTNavigation.prompt("", text, MTValues.getString(R.string.General_OK), new View.OnClickListener() {

      public void onClick(View v) {}
    });
  }

  @Override
  public void finish() {
     // Every plain finish() reports RESULT_CANCELED with an empty intent; the success and result
     // variants below call super.finish() directly to avoid this.
     finishWithCancelledResult();
  }

  public void finishWithSuccessResult() {
    Intent intent = new Intent();
    finishWithSuccessResult(intent);
  }

  public void finishWithSuccessResult(float value) {
    Intent resultIntent = new Intent().putExtra("value", value);
    finishWithSuccessResult(resultIntent);
  }

  public void finishWithSuccessResult(Intent resultIntent) {
    MTDebug.log("SUCCESSFUL RESULT");
    setResult(RESULT_OK, resultIntent);
    super.finish();

  }

  public void finishWithCancelledResult() {
    MTDebug.log("CANCELLED RESULT");
    Intent intent = new Intent();
    setResult(RESULT_CANCELED, intent);
    super.finish();
  }
  
  /**
   * Sets only the code, with no result intent.
   */
  public void finishWithResult(int result) {
    setResult(result);
    super.finish();
  }

  protected void showDateDialog(DatePickerDialog.OnDateSetListener listener, Calendar defaultDate) {
    // Use the current date as the default date in the date picker
    if (defaultDate == null) {
      defaultDate = Calendar.getInstance();
    }
    MTDebug.log("DATE: " + defaultDate.getTime());
    // The date given to the constructor is replaced just below by updateDate; if that call throws,
    // the exception is ignored and the dialog opens on the constructor's date.
    DatePickerDialog dialog = new DatePickerDialog(this, listener, 1977, 0, 1);

    int year = defaultDate.get(Calendar.YEAR);
    int month = defaultDate.get(Calendar.MONTH);
    int day = defaultDate.get(Calendar.DATE);
    try {
      dialog.updateDate(year, month, day);
    } catch (Exception e) {
    }
    dialog.show();
  }

  public void QR(String qrBaseURL) {
    // Stores the base URL in Cache under "qr_base" for code that handles the scan result.
    Cache.setValue("qr_base", qrBaseURL);

    Intent intent = new Intent("com.google.zxing.client.android.SCAN");
    // No callback is registered here, so unless one was stored earlier for this request code, the
    // result goes to the default onActivityResult handling.
    startActivityForResult(intent, 1051);
  }
}

/*
 * Hosts the calculator fragment and handles launch-level behaviour. initialize logs where the
 * launch came from, syncs the resident notification with settings, locks portrait unless rotation
 * is allowed, and prepares Firebase Remote Config with XML defaults. setupAds loads the banner and
 * fetches remote config, whose callback decides from a remote flag whether to show a one-time
 * toast about launching from the notification. Back presses go first to the fragment's memo panel,
 * then to a review prompt once due, and only then finish the activity. Key events are offered to
 * the fragment before default dispatch, and the keep-screen-on flag follows pause and resume.
 */
package com.lorrazo.android.calculator.ui.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.UiThread;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.lorrazo.android.calculator.AppSettings;
import com.lorrazo.android.calculator.AppStatePrefs;
import com.lorrazo.android.calculator.CalculatorApp;
import com.lorrazo.android.calculator.R;
import com.lorrazo.android.calculator.review.dialog.InjectedReviewPromptDialog;
import com.lorrazo.android.calculator.engine.CalculatorNotifier;
import com.lorrazo.android.calculator.ui.fragment.CalculatorFragment;

import common.android.app.util.AdLoader;

import java.util.Calendar;
import java.util.Date;

public class MainActivity extends BaseActivity {
    private final static String TAG = MainActivity_.class.getName();

    CalculatorFragment calculatorFragment;

	CalculatorNotifier notificationHelper;

    AppSettings appSettings;

    AppStatePrefs statePrefs;

	CalculatorApp app;

    View contentView;

    AdView adView;

	AdLoader adLoader;

    private FirebaseRemoteConfig remoteConfig;

    boolean allowRotation;

    /**
     * setupRemoteConfig must have run before fetchRemoteConfig, because the fetch and its callback
     * use the remoteConfig instance created there.
     */
    void initialize() {
		handleLaunchSource();
		lockOrientationIfNeeded();
        setupRemoteConfig();
	}

    private void setupRemoteConfig() {
        FirebaseRemoteConfigSettings.Builder builder = new FirebaseRemoteConfigSettings.Builder();
        builder.setDeveloperModeEnabled(false);
        FirebaseRemoteConfigSettings config = builder.build();
        remoteConfig = FirebaseRemoteConfig.getInstance();
        remoteConfig.setConfigSettings(config);
        // Defaults give getBoolean a value even before any fetch has been activated.
        remoteConfig.setDefaults(R.xml.remote_config_defaults);
    }

    void setupAds() {
        loadAd();
        fetchRemoteConfig();
    }

    private void loadAd() {
        adLoader.load(adView);
    }

    void fetchRemoteConfig() {
        // A fetch within this many seconds of the last one is served from cache instead of the
        // server.
        long cacheExpiration = 3600; // 1 hour in seconds.
        // If developer mode is enabled reduce cacheExpiration to 0 so that
        // each fetch goes to the server.
        if (remoteConfig.getInfo().getConfigSettings().isDeveloperModeEnabled()) {
            cacheExpiration = 0;
        }

        Task<Void> fetch = remoteConfig.fetch(cacheExpiration);
        fetch.addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                // The caption check runs on success and failure alike; after a failure it reads
                // previously activated values or the XML defaults.
                if (task.isSuccessful()) {
                    remoteConfig.activateFetched();
                } else {
                    Crashlytics.log("can't load remote config.");
                }
                showFirstCaptionIfNeeded();
            }
        });
    }

	private void handleLaunchSource() {
		// Bitwise test for a launch from recents; it takes priority over the notification extra
		// when both apply.
		boolean isHistory = (getIntent().getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) == Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY;
		boolean isNotification = getIntent().getBooleanExtra(CalculatorNotifier.EXTRA_LAUNCH_FROM_NOTIFICATION, false);
		if (isHistory) {
			trackEvent(R.string.ga_label_from_history);
			Log.d(TAG, "launch from history");
		} else if (isNotification) {
			trackEvent(R.string.ga_label_from_notification);
			Log.d(TAG, "launch from notification");
		} else {
			trackEvent(R.string.ga_label_from_launcher);
			Log.d(TAG, "launch from launcher");
		}
		// Runs on every launch and new intent, so the resident notification always follows the
		// current setting.
		notificationHelper.setVisible(appSettings.getNotificationResidentEnabled().get());
	}

	@UiThread
    void showFirstCaptionIfNeeded() {
        if (remoteConfig.getBoolean("show_first_caption_about_launch_from_notification")) {
            showNotificationCaption();
        }
    }

	private void showNotificationCaption() {
		// Shown at most once: the explained flag is saved only after the toast appears, 4000 ms
		// after the check.
		if (!statePrefs.hasExplainedNotificationResident().get()) {

	        new Handler().postDelayed(new Runnable() {

	            @Override
	            public void run() {
	                // If the activity is finishing during the delay, no toast is shown and the
	                // flag stays unset, so it can appear on a later launch.
	                if (isFinishing()) {
	                    // ignored without showing caption
	                } else {
	                    Toast t = Toast.makeText(MainActivity.this, R.string.explain_for_launching_from_notification, Toast.LENGTH_LONG);
	                    t.setGravity(Gravity.TOP, 0, 0);
	                    t.show();
	                    statePrefs.edit().hasExplainedNotificationResident().put(true).apply();
	                }
	            }
	        }, 4000);
		}
	}

	private void lockOrientationIfNeeded() {
	    if (!allowRotation) {
	        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	    }
	}

    @Override
    public void onBackPressed() {
		// When the review prompt is shown, back is consumed and firstCalculateDate is removed, so
		// the exists() check in showPromptIfDue fails until the date is recorded again.
		if (!calculatorFragment.closeMemoPanelIfShown()) {
			if (!showPromptIfDue()) {
				super.onBackPressed();
			} else {
				statePrefs.edit().firstCalculateDate().remove().apply();
			}
		}
    }



    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so handleLaunchSource reads the flags and extras of this new
        // launch.
        setIntent(intent);
        handleLaunchSource();
    }

    @Override
	protected void onPause() {
		super.onPause();
        // Cleared on pause and re-added on resume only if the setting is on, so a changed setting
        // takes effect on the next resume.
        clearKeepScreenOn();
	}

	@Override
	protected void onResume() {
		super.onResume();
        keepScreenOn();
	}

    private void trackEvent(int id) {
        app.getAnalytics().logLaunch(id);
    }

    private boolean showPromptIfDue() {
        // Due when asking is allowed, the first calculation is over one day old and the fragment
        // has at least two commits. Example: first calculation Monday 10:00 makes the prompt
        // eligible after Tuesday 10:00.
        if (statePrefs.isReviewAskable().get() && statePrefs.firstCalculateDate().exists()) {
            Calendar firstUnasked = Calendar.getInstance();
            firstUnasked.setTime(new Date(statePrefs.firstCalculateDate().get()));
            firstUnasked.add(Calendar.DAY_OF_MONTH, 1);
            if (Calendar.getInstance().after(firstUnasked)) {
                // A null fragment simply means no prompt.
                CalculatorFragment cf = (CalculatorFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_calculator);
                if (cf != null && 2 <= cf.getCommitCount()) {
                    // at least a day since the first calculation
                    // and at least two commits
                    InjectedReviewPromptDialog.newInstance().build().show(getFragmentManager(), null);
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The fragment sees every key first, with a null view; keys it handles never reach the
        // default dispatch.
        if (calculatorFragment.onKey(null, event.getKeyCode(), event)) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    private void clearKeepScreenOn() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    private void keepScreenOn() {
        if (appSettings.getKeepScreenOn().get()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }
}

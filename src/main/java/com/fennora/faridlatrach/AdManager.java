/*
 * Coordinates banner and interstitial ads through static state shared by every call. Activity
 * lifecycle callbacks go to lifecycleHelper and bannerHelper, and they also drive the
 * interstitial. An interstitial network is taken from networkSelector and initialized only when
 * the next allowed show time is under five minutes away. An ad is shown only once that time has
 * passed. The show time and an event count live in the SharedPreferences file
 * com.fennora.faridlatrach.interstitial. A network that fails to initialize, or keeps reporting
 * not ready, is replaced by the selector's next one.
 */
package com.fennora.faridlatrach;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.ViewGroup;

import java.util.Random;

/**
 * Manages showing of ads.
 */
public final class AdManager {

    
    /**
     * Created in the static initializer; showBanner draws through the player that its getHelper()
     * returns.
     */
    private static BannerHelper bannerHelper = null;
    
    /**
     * Activity the interstitial was last initialized for; callbacks compare against it by
     * reference, and onActivityDestroyed sets it back to null.
     */
    private static Activity activity;
    
    private static AdNetworkManager lifecycleHelper;
    
    private static NetworkSelector networkSelector;
    
    private static ConsentHelper consentHelper;
    
    /**
     * Selected interstitial network; it is null until selectNextInterstitialNetwork2 runs, or
     * whenever the selector returns null.
     */
    private static InterstitialHelperBase interstitialHelper;
    
    /**
     * True only after initialize() succeeded for the current helper; every initialization attempt
     * and every network switch first sets it false.
     */
    private static boolean interstitialInitialized = false;    
    
    /**
     * Counts not-ready results since the last network switch; only selectNextInterstitialNetwork2
     * resets it, and a successful show does not.
     */
    private static int notReadyCounter = 0;
    
    static {
        bannerHelper = new BannerHelper();
        lifecycleHelper = new AdNetworkManager();
        networkSelector = new NetworkSelector();
        consentHelper = new ConsentHelper();        
    }
    
    /**
     * Resets the selector, consent and banner statics and releases the lifecycle helper; the
     * interstitial fields keep their values.
     */
    static void resetAdHelpers() {
        NetworkSelector.reset();
        ConsentHelper.reset();
        BannerHelper.reset();
        lifecycleHelper.dispatchRelease();
    }
    
    static void onActivityCreated(Activity activity) {
        final String createStr = "onActivityCreated: " + activity;
        
        // Initialize interstitial ads once we have an activity context
        AdManager.activity = activity;
        
        initializeInterstitial2(activity);
    }
    
    /**
     * Returns false when the banner helper has no player; otherwise it returns what show()
     * reports, with position NONE.
     */
    public static  boolean showBanner(Activity activity, ViewGroup container) {
        BannerHelper.prepare();
        AdPosition position = AdPosition.NONE;
        BannerHelper.prepare();

        AbstractPlayerHelper bannerHelper = AdManager.bannerHelper.getHelper();

        final ConstructorToken adConfig = Defaults2.defaults;

        boolean addedAd = false;

        if (bannerHelper != null) {
            addedAd = bannerHelper.show(activity, container, position);
        }

        return addedAd;
    }
    
    /**
     * Shows an interstitial only if a network is initialized, the stored show time has passed and
     * the helper is ready. completionAction runs here once whenever no ad was shown; when an ad is
     * shown it is handed to the helper instead.
     */
    public static boolean showInterstitial2(Activity activity, Runnable completionAction) {
        boolean addedAd = false;
        
        if (interstitialHelper == null || !interstitialInitialized) {
            Log.w("AdManager", "showInterstitialAd called without any ad network " +
                    "selected, calling initializeInterstitial() to select one and " +
                    "initialize it...");
            
            // This may still leave interstitialInitialized false, for example when the show time
            // is more than five minutes away or both networks fail.
            initializeInterstitial2(activity);
        }        
        
        if (interstitialHelper != null && interstitialInitialized) {
            final Context context = activity;
            
            // A missing expiration reads as -1, so the very first call finds that enough time has
            // passed.
            boolean enoughTimePassed = hasEnoughTimePassed(context);            
            boolean isTimeToShow = enoughTimePassed;
            
            if (isTimeToShow) {
                boolean ready = interstitialHelper.isReady();
                if (ready) {
                    // The next show time and the event count are stored before show(), so they are
                    // written even when show() returns false.
                    updateTimestamp(context);
                    resetEventCount(context);
                    
                    addedAd = interstitialHelper.show(activity, completionAction);
                    // Cleared so the fallback below does not run it a second time.
                    completionAction = null;
                    
                } else {
                    ++notReadyCounter;
                    // The fourth not-ready since the last switch triggers the switch: counts 1, 2
                    // and 3 keep the network, and 4 replaces it.
                    if (notReadyCounter > 3) {
                        Log.w("AdManager", "Too many not readies in a row, " +
                        		"switching to another ad network.");
                        
                        AdManager.selectNextInterstitialNetwork2();
                    }
                }
            }            
        }
        
        // Covers every path without an ad: no network, not initialized, too early, not ready, or
        // show() returning false.
        if (!addedAd && completionAction != null) {
            completionAction.run();
        }
        
        return addedAd;
     
    }

    /**
     * The newly taken helper is not initialized here; it stays uninitialized until
     * initializeInterstitial2 runs, which the next showInterstitial2 or onActivityStarted does.
     */
    static void selectNextInterstitialNetwork2() {
        notReadyCounter = 0;
        interstitialInitialized = false;                        
        interstitialHelper = networkSelector.selectNext();
        final String selectedName = 
            interstitialHelper != null ? interstitialHelper.getClass().getSimpleName() : "(null)";
        
        if (interstitialHelper != null) {            
            final InterstitialHelperBase selected = interstitialHelper;
        }        
    }    
    
    /**
     * Forwards the start as dispatchResume and onStart, then re-initializes the interstitial when
     * a different activity starts or initialization has not succeeded yet.
     */
    static void onActivityStarted(Activity activity) {
        final String startStr = "onActivityStarted: " + activity;
        
        lifecycleHelper.dispatchResume();
        bannerHelper.onStart();
        
        
        final String matchesStr = activity == AdManager.activity ? "matches mActivity" : "does not match mActivity";
                
        if (activity != AdManager.activity || !interstitialInitialized) {
            AdManager.activity = activity;
            
            initializeInterstitial2(activity);
        }
        
        if (AdManager.activity != activity && !interstitialInitialized) {
            AdManager.activity = activity;
            
            initializeInterstitial2(activity);
        }
        
        if (AdManager.activity == activity && interstitialHelper != null) {
            // Reloads only when the static reloadOnStart flag is set, and only for the tracked
            // activity with a selected helper.
            if (InterstitialHelperBase.reloadOnStart) {
                InterstitialHelperBase.reload((Context) activity);
            }
        }        
    }
    
    /**
     * Forwards the stop as dispatchPause and onStop; the interstitial hears about it only when the
     * stopped activity is the tracked one.
     */
    static void onActivityStopped(Activity activity) {
        lifecycleHelper.dispatchPause();
        bannerHelper.onStop();
      
        
        if (AdManager.activity == activity && interstitialHelper != null) {
            InterstitialHelperBase.onStop((Context) activity);
        }
    }

    
    
    static boolean isAdsEnabled() {
        boolean supersonicParties = true;
        
        return supersonicParties;
    }
    
    
    
    /**
     * A resume is forwarded as dispatchActivityStart, while onActivityStarted uses dispatchResume.
     */
    static void onActivityResumed(Activity activity) {
        lifecycleHelper.dispatchActivityStart(activity);
        bannerHelper.onResume(activity);
      
        if (AdManager.activity == activity && interstitialHelper != null) {
            final InterstitialHelperBase helper = interstitialHelper;
        }
    }
    
    static void onActivityPaused(Activity activity) {
        lifecycleHelper.dispatchActivityStop(activity);
        bannerHelper.onPause(activity);
      
        if (AdManager.activity == activity && interstitialHelper != null) {
            final InterstitialHelperBase helper = interstitialHelper;
        }
    }
    
    /**
     * Destroys the interstitial only for the tracked activity and then forgets that activity. The
     * helper stays selected, so a later onActivityStarted re-initializes it.
     */
    static void onActivityDestroyed(Activity activity) {
        lifecycleHelper.dispatchActivityDestroy(activity);
        bannerHelper.onDestroy(activity);
      
        
        if (AdManager.activity == activity) {
            
            if (interstitialHelper != null) {
                interstitialHelper.destroy(activity);                
            }
            
            AdManager.activity = null;
        }
    }
    
    static void onActivityCheck(Activity activity) {
       
        
        if (AdManager.activity == activity && interstitialHelper != null) {
            final InterstitialHelperBase helper = interstitialHelper;
        }
        
    }
    
    
    /**
     * Selects a network if none is chosen, then initializes it when the stored show time is less
     * than 300000 ms away. With no stored time (-1) the difference is negative, so it initializes.
     * A time ten minutes ahead gives 600000, so it skips and interstitialInitialized stays false.
     */
    private static void initializeInterstitial2(Activity activity) {
        // If there is no network selected yet, select one now
        interstitialInitialized = false;
        
        if (interstitialHelper == null) {
            Log.w("AdManager", "initializeInterstitial called without any ad " +
                    "network selected, calling selectNextInterstitialNetwork()...");
            selectNextInterstitialNetwork2();
        }
        
        if (interstitialHelper != null) {
          
            boolean isTimeToInitialize = false;
            
            // Initialize when the next show time is less than five minutes away
            isTimeToInitialize = 
                activity.getSharedPreferences("com.fennora.faridlatrach.interstitial", Context.MODE_PRIVATE)
                        .getLong("interstitialAdExpiration", -1) - System.currentTimeMillis() < 300000L;
            
            if (isTimeToInitialize) {
                boolean initialized = false;
                
                initialized = interstitialHelper.initialize(activity);
                // Makes one retry with the selector's next network; if that also fails or no
                // network is left, the flag stays false.
                if (!initialized) {
                    Log.w("AdManager", "Initialize failed, calling selectNextInterstitialNetwork");
                    
                    selectNextInterstitialNetwork2();
                    
                    // Try once more with the newly selected network, if any
                    if (interstitialHelper != null) {
                      initialized = interstitialHelper.initialize(activity);                                   
                     
                    }
                }
                interstitialInitialized = initialized;
            }
        }           
    }
    
    /**
     * Sets the next allowed show time to now plus 180000 ms, which is three minutes.
     */
    private static void updateTimestamp(Context context) {
        
        SharedPreferences prefs = 
            context.getSharedPreferences(
                    "com.fennora.faridlatrach.interstitial",
                            Context.MODE_PRIVATE);

        final long expirationTime =
            System.currentTimeMillis() + 180000L;

        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(
                "interstitialAdExpiration", expirationTime);
        editor.apply();
        
    }
    
    
    /**
     * nextInt(3) gives 0 to 2, so the stored event count is 2, 3 or 4.
     */
    private static void resetEventCount(Context context) {
        int interval = (new Random()).nextInt(3) + 2;
        
        SharedPreferences prefs = 
            context.getSharedPreferences(
                    "com.fennora.faridlatrach.interstitial",
                            Context.MODE_PRIVATE);
        

        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(
                "interstitialAdEventCount", interval);
        editor.apply();
    }
    
    /**
     * True only when the current time is strictly past the stored time; a missing key (-1) always
     * counts as passed.
     */
    static private boolean hasEnoughTimePassed(Context context) {
        final SharedPreferences prefs = 
            context.getSharedPreferences(
                    "com.fennora.faridlatrach.interstitial",
                            Context.MODE_PRIVATE);
        
        final long expiration = prefs.getLong("interstitialAdExpiration", -1);
        final boolean enoughTime = System.currentTimeMillis() > expiration;
        
        return enoughTime;
    }

}

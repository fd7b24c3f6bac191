/*
 * Decides from string flags and counters kept in default SharedPreferences when to show banner and
 * interstitial ads and in-app or rating prompts, and fills those settings from the "results" node
 * of a Firebase Realtime Database. Every setting is stored under an AdFlags key with a scope
 * string (an activity name or a fixed group label) appended, and getPreferences supplies a per-key
 * default when nothing was saved. setQueryFire and setQueryFireTime decide whether to fetch;
 * setAdsFlagsUsingParseFirebase loads rows into adList and setAdsFlagsUsingParse writes them into
 * preferences. ShowingAd posts updateUI, which bumps counters and then shows an interstitial
 * preloaded by showFirstscreenAdd or LoadFacebookInterstitial. Static fields hold the loaded ads,
 * the Google banner, adList and the one-shot flags activity and adflag.
 */
package com.elvania.Network;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.elvania.karaokeoffline.InAppActivity;
import com.elvania.karaokeoffline.R;
import com.elvania.karaokeoffline.activity.HomeActivity;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AdSize;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.List;

public class AdRequest {

    /**
     * Google banner currently managed here; set by either show_bannerAdd overload and paused,
     * resumed or destroyed by setUnsetBannerAd.
     */
    static AdView adView;
    private static final String TAG = "AD_REQUEST";
    /**
     * Google interstitial created by showFirstscreenAdd; adsDisplayFlag shows it only when it is
     * non-null and already loaded.
     */
    public static com.google.android.gms.ads.InterstitialAd interstitialAd;
    /**
     * Audience Network interstitial created by LoadFacebookInterstitial; adsDisplayFlag uses it
     * instead of the Google one when its facebookFlag argument is true.
     */
    public static com.facebook.ads.InterstitialAd interstitialAd_facebook;
    public static boolean check_playing = false;
    public static boolean home_press = false;
    public static boolean player_add_flag = false;
    public static boolean mix_add_flag = false;
    public static boolean player_add_flag_back = false;
    public static int cheak_counter = 1;
    public static int flag_count;
    /**
     * Rows from the latest Firebase snapshot; cleared and refilled on each onDataChange and read
     * by setAdsFlagsUsingParse.
     */
    public static List<FirebaseRequest> adList = new ArrayList<>();
    /**
     * A no-argument Handler binds to the Looper of the thread that first initialises this class,
     * so that thread must have a Looper, and every posted runnable runs on it.
     */
    public static Handler myHandler = new Handler();
    /**
     * Replaced on each ShowingAd call, so only the runnable for the latest call is referenced and
     * later removed.
     */
    public static Runnable updateRunnable;
    /**
     * One-shot gate for setQueryFire: true until the first call runs setQueryFireTime, then false
     * for the rest of the process.
     */
    public static boolean activity =true;
    /**
     * One-shot gate shared by both interstitial onAdLoaded listeners: the first load of either
     * provider runs adsDisplayFlag and clears it, so later loads, including reloads after a close,
     * are never auto-shown.
     */
    public static boolean adflag =true;




    /**
     * True when either prompt is due: the in-app prompt is enabled, its counter has reached its
     * threshold and nothing was purchased; or the rating prompt is enabled, its counter reached
     * its threshold and it was not set to never show. Counters are read under the "firstactivity"
     * scope while thresholds use the prompt's own scope. With defaults, counter 0 against in-app
     * threshold 5 gives false; once the counter is 5 it gives true unless purchaseFlag is "true".
     */
    public static boolean checkInappRateFlag(Context context) {
        if ((toBoolean(getPreferencesCustom(context, AdFlags.InappAleart_Flag_ON_OFF, "Inapp_activity_dialog")) && stringToint(getPreferencesCustom(context, AdFlags.Inapp_counter, "firstactivity")) >= stringToint(getPreferencesCustom(context, AdFlags.InappAleart_ParseCounter, "Inapp_activity_dialog")) && !toBoolean(getPreferencesCustom(context, AdFlags.purchaseFlag, "InApp")))
                || (toBoolean(getPreferencesCustom(context, AdFlags.RatingAleart_Flag_ON_OFF, "Rating_dialog_show")) && stringToint(getPreferencesCustom(context, AdFlags.Rating_InappCounter, "firstactivity")) >= stringToint(getPreferencesCustom(context, AdFlags.RatingAleart_ParseCounter, "Rating_dialog_show")) && !toBoolean(getPreferencesCustom(context, AdFlags.RatingAleart_Flag_show_never, "ratedialognever")))) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Boolean.parseBoolean does not throw; it yields true only for "true" in any letter case, and
     * null or any other text gives false, so a missing preference reads as false.
     */
    public static boolean toBoolean(String keyFlag) {
        try {
            return Boolean.parseBoolean(keyFlag);
        } catch (Exception e) {
            return false;
        }

    }

    /**
     * Parses an optional leading '-' followed by decimal digits by accumulating each character's
     * offset from '0'; for example "-12" sets negative, then result becomes 1 and 12, returning
     * -12. Input must be non-null and non-empty, since length() and charAt(0) are called first,
     * and no other characters are checked. Values beyond int range wrap silently.
     */
    public static int stringToint(String counterFlag) {
        int result = 0;
        int length = counterFlag.length();
        int i = 0;
        boolean negative = false;
        if (counterFlag.charAt(0) == '-') {
            negative = true;
            i = 1;
        }
        while (i < length)
            result = result * 10 + counterFlag.charAt(i++) - '0';
        if (negative)
            return -result;
        return result;
    }

    /**
     * The in-app branch takes priority: when it is due, its counter is reset and InAppActivity is
     * started, and the rating branch is not tried on that call. Otherwise, once the rating counter
     * reaches its threshold, that counter is reset to 0.
     */
    public static void setRateInappPlan(Context context) {
        if ((toBoolean(getPreferencesCustom(context, AdFlags.InappAleart_Flag_ON_OFF, "Inapp_activity_dialog")) && stringToint(getPreferencesCustom(context, AdFlags.Inapp_counter, "firstactivity")) >= stringToint(getPreferencesCustom(context, AdFlags.InappAleart_ParseCounter, "Inapp_activity_dialog")) && !toBoolean(getPreferencesCustom(context, AdFlags.purchaseFlag, "InApp")))) {
            // The counter is reset before launching, so counting for the next prompt restarts from
            // 0 even if the activity start fails.
            setPreferencesCustom(context, AdFlags.Inapp_counter, "" + 0, "firstactivity");
            context.startActivity(new Intent(context, InAppActivity.class));
        } else if ((toBoolean(getPreferencesCustom(context, AdFlags.RatingAleart_Flag_ON_OFF, "Rating_dialog_show")) && stringToint(getPreferencesCustom(context, AdFlags.Rating_InappCounter, "firstactivity")) >= stringToint(getPreferencesCustom(context, AdFlags.RatingAleart_ParseCounter, "Rating_dialog_show")))) {
            setPreferencesCustom(context, AdFlags.Rating_InappCounter, "" + 0, "firstactivity");
            if (!toBoolean(getPreferencesCustom(context, AdFlags.RatingAleart_Flag_show_never, "ratedialognever"))) {
            }
        }
    }

    /**
     * Returns true only when an active network exists and is connected; getActiveNetworkInfo
     * returns null when there is no default network.
     */
    public static boolean isOnline(Context c) {
        ConnectivityManager
                cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        System.out.println("Internet access");
        if (netInfo != null && netInfo.isConnected()) {
            return true;
        }
        return false;
    }
    /**
     * Runs setQueryFireTime only on the first call in the process, because the static activity
     * flag is cleared right after.
     */
    public static void setQueryFire(Context c, String[] activity_name){
        if (activity){
            AdRequest.setQueryFireTime(c,activity_name);
            activity = false;
        }

    }

    /**
     * Refetches remote settings only when enough time has passed since the last stamped fetch.
     * Example: QueryFlag_Time "6" gives diffTime 6 × 3600000 = 21600000 ms; a fetch stamped two
     * hours ago gives 7200000 ms, which is smaller, so no fetch happens.
     */
    public static void setQueryFireTime(final Context c, String[] activity_name) {
        String prev = getPreferencesCustom(c, AdFlags.QueryFlag_FireTme, "Query");
        // Both stored strings must be plain longs; Long.parseLong throws otherwise. Their defaults
        // are "0".
        long prevTime = Long.parseLong(prev);
        long curTime = System.currentTimeMillis();
        String time = getPreferencesCustom(c, AdFlags.QueryFlag_Time, "Query");

        long hour = 3600000;
        long diffTime = Long.parseLong(time) * hour;
        long diffrenceTime = curTime - prevTime;
        // Taking the absolute value means a stored timestamp ahead of the current clock still
        // counts as elapsed distance.
        if (diffrenceTime < 0) {
            diffrenceTime = diffrenceTime * (-1);
        }
        // Stays 13 if the package lookup fails, which keeps the version check below passing.
        int version = 13;
        PackageManager pm = c.getPackageManager();
        PackageInfo pi;
        try {
            pi = pm.getPackageInfo(c.getPackageName(), 0);
            version = pi.versionCode;
        } catch (Exception e) {

        }
        // Throttling applies only when the query flag is true and versionCode is at least 13; in
        // every other case, including the default where QueryFlag_ON_OFF reads "false", the fetch
        // runs unconditionally.
        if (toBoolean(getPreferencesCustom(c, AdFlags.QueryFlag_ON_OFF, "Query")) && version >=13) {

            if (diffrenceTime >= diffTime) {
               setAdsFlagsUsingParseFirebase(c);
            }
        } else {
            setAdsFlagsUsingParseFirebase(c);
        }
    }

    /**
     * Does nothing once the purchase flag is true; otherwise reads the global provider switch and
     * this activity's fullscreen switch, counters and once-only flag, and passes them to
     * adsDisplayFlag.
     */
    public static void ShowAd(Context c, int showInterstitial, String activityName) {
        if (!toBoolean(getPreferencesCustom(c, AdFlags.purchaseFlag, "InApp"))) {
            adsDisplayFlag(toBoolean(getPreferencesCustom(c, AdFlags.Facebook_Banner_Interstitial, "Facebook_Banner_Interstitial")), toBoolean(getPreferencesCustom(c, AdFlags.FullScreen_Flag_ON_OFF, activityName)), stringToint(getPreferencesCustom(c, AdFlags.FullScreen_AppCounter, activityName)), stringToint(getPreferencesCustom(c, AdFlags.FullScreen_ParseCounter, activityName)), stringToint(getPreferencesCustom(c, AdFlags.FullScreen_Init_AppCounter, activityName)), stringToint(getPreferencesCustom(c, AdFlags.FullScreen_Init_ParseCounter, activityName)), toBoolean(getPreferencesCustom(c, AdFlags.FullScreen_App_OnlyOnce, activityName)), c, showInterstitial, activityName);

        }

    }

    /**
     * Two cases. If appCounter is exactly 1000 and the init counter reached its threshold, the ad
     * is shown only when oncetime is true, and the else-if is never tried, so with oncetime false
     * nothing is shown. Otherwise it shows when appCounter >= parseCounter and the init threshold
     * is met. Example with parseCounter 3 and AppCounter reset to -1: checkAddFlag raises it to 0,
     * 1, 2, 3 over four updateUI calls, and on the fourth the ad shows.
     */
    public static void adsDisplayFlag(boolean facebookFlag, boolean adFlagOnOff, int appCounter, int parseCounter, int init_appCounter, int iniit_parseCounter, boolean oncetime, Context c, int showInterstitial, String activity_name) {
        String inttime = getPreferencesCustom(c, AdFlags.show_interstitial_ads_time_flag, "interstitial_time");
        boolean flag = toBoolean(inttime);
        int int_yime = stringToint(getPreferencesCustom(c, AdFlags.show_interstitial_ads_time, "interstitial_time"));
        if (adFlagOnOff == true && appCounter == 1000 && init_appCounter >= iniit_parseCounter) {
            if (oncetime == true) {
                if (facebookFlag) {
                    // Shown only if already loaded; otherwise nothing happens and the counter is
                    // left unchanged, so the next call tries again.
                    if (interstitialAd_facebook != null &&
                            interstitialAd_facebook.isAdLoaded()) {
                        interstitialAd_facebook.show();
                        setCounter(showInterstitial, c, activity_name);
                    }
                } else {
                    if (interstitialAd != null && interstitialAd.isLoaded()) {
                        interstitialAd.show();
                        setCounter(showInterstitial, c, activity_name);
                    }
                }

            }
        } else if (adFlagOnOff == true && appCounter >= parseCounter && init_appCounter >= iniit_parseCounter) {
            if (facebookFlag) {
                if (interstitialAd_facebook != null && interstitialAd_facebook.isAdLoaded()) {

                    interstitialAd_facebook.show();
                    // Passing showInterstitial - 1 flips the parity relative to the first branch,
                    // so setCounter stores the opposite once-only value for the same caller.
                    setCounter((showInterstitial - 1), c, activity_name);
                }
            } else {
                if (interstitialAd != null && interstitialAd.isLoaded()) {
                    interstitialAd.show();
                    setCounter((showInterstitial - 1), c, activity_name);
                }
            }

        }

    }

    /**
     * Both branches reset AppCounter to -1, so the next checkAddFlag brings it to 0; only OnlyOnce
     * depends on parity. Example: x = 4 gives "false", x = 3 gives "true". For a negative odd x, x
     * % 2 is -1, which is not 0, so it also takes the "true" branch.
     */
    public static void setCounter(int x, Context c, String activity_name) {
        if (x % 2 == 0) {
            setPreferencesCustom(c, AdFlags.FullScreen_AppCounter, "" + -1, activity_name);
            setPreferencesCustom(c, AdFlags.FullScreen_App_OnlyOnce, "" + false, activity_name);
        } else {
            setPreferencesCustom(c, AdFlags.FullScreen_AppCounter, "" + -1, activity_name);
            setPreferencesCustom(c, AdFlags.FullScreen_App_OnlyOnce, "" + true, activity_name);
        }
    }

    /**
     * Increments three per-activity counters, each capped. AppCounter grows while it is at most
     * 100000, so it stops at 100001; the two init counters stop at 1001. Their defaults are -1, so
     * the first call makes each 0.
     */
    public static void checkAddFlag(Context c, String activity_name) {

        if (stringToint(getPreferencesCustom(c, AdFlags.FullScreen_AppCounter, activity_name)) <= 100000) {
            setPreferencesCustom(c, AdFlags.FullScreen_AppCounter, "" + (stringToint(getPreferencesCustom(c, AdFlags.FullScreen_AppCounter, activity_name)) + 1), activity_name);
        }
        if (stringToint(getPreferencesCustom(c, AdFlags.FullScreen_Init_AppCounter, activity_name)) <= 1000) {
            setPreferencesCustom(c, AdFlags.FullScreen_Init_AppCounter, "" + (stringToint(getPreferencesCustom(c, AdFlags.FullScreen_Init_AppCounter, activity_name)) + 1), activity_name);
        }
        if (stringToint(getPreferencesCustom(c, AdFlags.Banner_Init_App, activity_name)) <= 1000) {
            setPreferencesCustom(c, AdFlags.Banner_Init_App, "" + (stringToint(getPreferencesCustom(c, AdFlags.Banner_Init_App, activity_name)) + 1), activity_name);
        }
    }

    public static void setAppCounter(Context c, String activity_name) {
        // Adds one to this scope's Facebook app counter, which defaults to "0".
        setPreferencesCustom(c, AdFlags.FaceboookAppCounter, "" + (stringToint(getPreferencesCustom(c, AdFlags.FaceboookAppCounter, activity_name)) + 1), activity_name);
    }

    public static void setInitAppCounter(Context c, String activity_name) {
        // Adds one to this scope's Facebook init counter, which defaults to "0".
        setPreferencesCustom(c, AdFlags.FaceboookInitAppCount, "" + (stringToint(getPreferencesCustom(c, AdFlags.FaceboookInitAppCount, activity_name)) + 1), activity_name);
    }

    public static void resetInitAppCounter(Context c, String activity_name) {
        // Resets this scope's Facebook init counter to "0".
        setPreferencesCustom(c, AdFlags.FaceboookInitAppCount, "0", activity_name);
    }

    public static void resetAppCounter(Context c, String activity_name) {
        // Resets this scope's Facebook app counter to "0".
        setPreferencesCustom(c, AdFlags.FaceboookAppCounter, "0", activity_name);
    }

    /**
     * All three values are scoped by key itself, so the flag lands under key+key and the counts
     * under their AdFlags names + key. getPreferences has no branch for the two fire-count keys,
     * so reading them back gives null.
     */
    public static void setAllFacebookFlag(Context c, String key, String facebookFlag_TrueFalse, String initcount, String firecount) {
        setPreferencesCustom(c, key, "" + facebookFlag_TrueFalse, key);
        setPreferencesCustom(c, AdFlags.FaceboookInitFireCount, "" + initcount, key);
        setPreferencesCustom(c, AdFlags.FaceboookFireCounter, "" + firecount, key);
    }

    /**
     * Keys are plain concatenation of key and scope, so two different pairs that join to the same
     * text share one stored value.
     */
    public static void setPreferencesCustom(Context c, String key, String value, String activity_name) {
        AdRequest.setPreferences(c, key + activity_name, value);
    }


    /**
     * commit() writes synchronously on the calling thread and returns only after the write
     * finishes.
     */
    public static void setPreferences(Context context, String key,
                                      String value) {
        SharedPreferences sharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * Passes the scope on so getPreferences can rebuild each known key with the same suffix and
     * choose its default.
     */
    public static String getPreferencesCustom(Context context, String key, String activity_name) {
        return getPreferences(context, key + activity_name, activity_name);
    }

    /**
     * Compares the full key case-insensitively with each known AdFlags key plus scope, and the
     * first match is read with that key's default. A key that matches no branch leaves value as ""
     * and is returned as null even if a value was saved.
     */
    public static String getPreferences(Context context, String key, String activity_name) {
        String value = "";
        SharedPreferences sharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(context);
        if (key.equalsIgnoreCase(AdFlags.Banner_Flag_ON_OFF + activity_name)) {
            value = sharedPreferences.getString(key, "true");
        } else if (key.equalsIgnoreCase(AdFlags.Banner_Init_App + activity_name)) {
            value = sharedPreferences.getString(key, "-1");
        } else if (key.equalsIgnoreCase(AdFlags.Banner_Init_Parse + activity_name)) {
            value = sharedPreferences.getString(key, "-1");
        } else if (key.equalsIgnoreCase(AdFlags.FullScreen_Flag_ON_OFF + activity_name)) {
            value = sharedPreferences.getString(key, "false");
        } else if (key.equalsIgnoreCase(AdFlags.FullScreen_App_OnlyOnce + activity_name)) {
            value = sharedPreferences.getString(key, "true");
        } else if (key.equalsIgnoreCase(AdFlags.FullScreen_AppCounter + activity_name)) {
            value = sharedPreferences.getString(key, "-1");
        } else if (key.equalsIgnoreCase(AdFlags.FullScreen_ParseCounter + activity_name)) {
            value = sharedPreferences.getString(key, "-1");
        } else if (key.equalsIgnoreCase(AdFlags.FullScreen_Init_AppCounter + activity_name)) {
            value = sharedPreferences.getString(key, "-1");
        } else if (key.equalsIgnoreCase(AdFlags.FullScreen_Init_ParseCounter + activity_name)) {
            value = sharedPreferences.getString(key, "-1");
        } else if (key.equalsIgnoreCase(AdFlags.QueryFlag_ON_OFF + activity_name)) {
            value = sharedPreferences.getString(key, "false");
        } else if (key.equalsIgnoreCase(AdFlags.QueryFlag_FireTme + activity_name)) {
            value = sharedPreferences.getString(key, "0");
        } else if (key.equalsIgnoreCase(AdFlags.QueryFlag_Time + activity_name)) {
            value = sharedPreferences.getString(key, "0");

            // in-app purchase related values
        } else if (key.equalsIgnoreCase(AdFlags.purchaseFlag + activity_name)) {
            value = sharedPreferences.getString(key, "false");
        } else if (key.equalsIgnoreCase(AdFlags.show_interstitial_ads_time_flag + activity_name)) {
            value = sharedPreferences.getString(key, "true");
        } else if (key.equalsIgnoreCase(AdFlags.show_interstitial_ads_time + activity_name)) {
            // Default of 60 for the interstitial time setting, used when the key was never
            // written.
            value = sharedPreferences.getString(key, "60");
        }

        //saved facebook values includes variables
        else if (key.equalsIgnoreCase(AdFlags.Facebook_Flag + activity_name)) {
            value = sharedPreferences.getString(key, "true");

        } else if (key.equalsIgnoreCase(AdFlags.Facebook_Multi_Flag + activity_name)) {
            value = sharedPreferences.getString(key, "true");

        } else if (key.equalsIgnoreCase(AdFlags.Facebook_Banner_Interstitial + activity_name)) {
            value = sharedPreferences.getString(key, "true");

        } else if (key.equalsIgnoreCase(AdFlags.FaceboookInputGalleryMultiAddTrueFalse + activity_name)) {
            value = sharedPreferences.getString(key, "true");

        } else if (key.equalsIgnoreCase(AdFlags.FaceboookInputGalleryMultiAddCounter + activity_name)) {
            value = sharedPreferences.getString(key, "20");
        } else if (key.equalsIgnoreCase(AdFlags.FaceboookAppCounter + activity_name)) {
            value = sharedPreferences.getString(key, "0");
        } else if (key.equalsIgnoreCase(AdFlags.FaceboookInitAppCount + activity_name)) {
            value = sharedPreferences.getString(key, "0");
        } else if (key.equalsIgnoreCase(AdFlags.Rating_InappCounter + activity_name)) {
            value = sharedPreferences.getString(key, "0");

        } else if (key.equalsIgnoreCase(AdFlags.Inapp_counter + activity_name)) {
            value = sharedPreferences.getString(key, "0");

        } else if (key.equalsIgnoreCase(AdFlags.InappAleart_Flag_ON_OFF + activity_name)) {
            value = sharedPreferences.getString(key, "true");

        } else if (key.equalsIgnoreCase(AdFlags.InappAleart_ParseCounter + activity_name)) {
            value = sharedPreferences.getString(key, "5");


        } else if (key.equalsIgnoreCase(AdFlags.RatingAleart_Flag_ON_OFF + activity_name)) {
            value = sharedPreferences.getString(key, "true");


        } else if (key.equalsIgnoreCase(AdFlags.RatingAleart_ParseCounter + activity_name)) {
            value = sharedPreferences.getString(key, "2");


        } else if (key.equalsIgnoreCase(AdFlags.RatingAleart_Flag_show_never + activity_name)) {
            value = sharedPreferences.getString(key, "false");


        } else if (key.equalsIgnoreCase(AdFlags.InappAleart_Flag_show_never + activity_name)) {
            value = sharedPreferences.getString(key, "false");


        }
        else if(key.equalsIgnoreCase(AdFlags.appVersionflagSetUnset+activity_name))
        {
            value = sharedPreferences.getString(key, "true");

        }else if(key.equalsIgnoreCase(AdFlags.appVersionNew+activity_name))
        {
            value = sharedPreferences.getString(key, "0");

        }else if(key.equalsIgnoreCase(AdFlags.appVersionPrev+activity_name))
        {
            value = sharedPreferences.getString(key, "0");

        }else if(key.equalsIgnoreCase(AdFlags.userType+activity_name))
        {
            value = sharedPreferences.getString(key, "0");

        }
        else if(key.equalsIgnoreCase(AdFlags.Purchage_Feature_flag_ON_OFF+activity_name))
        {
            value = sharedPreferences.getString(key, "false");

        }else if(key.equalsIgnoreCase(AdFlags.PurchageAppCounter+activity_name))
        {
            value = sharedPreferences.getString(key, "0");

        }else if(key.equalsIgnoreCase(AdFlags.PurchageParseCounter+activity_name))
        {
            value = sharedPreferences.getString(key, "2");

        } else if(key.equalsIgnoreCase(AdFlags.FirebaseRepeate+activity_name))
        {
            value = sharedPreferences.getString(key, "5");

        }else if(key.equalsIgnoreCase(AdFlags.Local+activity_name))
        {
            value = sharedPreferences.getString(key, "5");

        }
        // An empty stored string also becomes null; toBoolean then gives false, but stringToint
        // needs a non-null value.
        if (TextUtils.isEmpty(value)) {
            return null;
        } else
            return value;
    }

    /**
     * c must be an Activity whose layout contains banner_container and MainadView, because of the
     * casts and lookups. Acts only when this activity's banner switch is true and Banner_Init_App
     * >= Banner_Init_Parse; with defaults true, -1 and -1, the first checkAddFlag makes it 0 >=
     * -1. The provider switch picks an Audience Network view added to the container or the
     * layout's Google view.
     */
    public static void show_bannerAdd(Context c, String s_activity_name) {


        if (toBoolean(AdRequest.getPreferencesCustom(c, AdFlags.Banner_Flag_ON_OFF, s_activity_name)) && stringToint(AdRequest.getPreferencesCustom(c, AdFlags.Banner_Init_App, s_activity_name)) >= stringToint(AdRequest.getPreferencesCustom(c, AdFlags.Banner_Init_Parse, s_activity_name))) {
            if (toBoolean(getPreferencesCustom(c, AdFlags.Facebook_Banner_Interstitial, "Facebook_Banner_Interstitial"))) {
                LinearLayout linearLayout = ((Activity) c).findViewById(R.id.banner_container);

                if (isOnline(c) && !toBoolean(AdRequest.getPreferencesCustom(c, AdFlags.purchaseFlag, "InApp"))) {
                    com.facebook.ads.AdView adView = new com.facebook.ads.AdView(c, c.getString(R.string.facebook_banner_id), AdSize.BANNER_HEIGHT_50);
                    linearLayout.addView(adView);
                    // Registers the given device hash with Audience Network as a test device, so
                    // that device receives test ads.
                    AdSettings.addTestDevice("2e909e07928f14b51815ae20abfa8b68");
                    adView.loadAd();
                }

            } else {
                // Keeps the layout's Google banner in the static field so setUnsetBannerAd can
                // pause, resume and destroy it later.
                adView = ((Activity) c).findViewById(R.id.MainadView);
                if (isOnline(c) && !toBoolean(AdRequest.getPreferencesCustom(c, AdFlags.purchaseFlag, "InApp"))) {
                    adView.setVisibility(View.VISIBLE);
                    adView.loadAd(new com.google.android.gms.ads.AdRequest.Builder().build());
                } else {
                    // Hidden when offline or after a purchase, so the layout collapses the banner
                    // space.
                    adView.setVisibility(View.GONE);
                }


            }
        }

    }

    /**
     * Caller supplies the Google view and the container. Unlike the other overload, it checks only
     * the banner switch and not the Banner_Init_App against Banner_Init_Parse threshold.
     */
    public static void show_bannerAdd(Context context, String activity_name, AdView adView, LinearLayout ll_ad_maob) {

        Log.e("admok", "calling out facebookBanner==" + toBoolean(AdRequest.getPreferencesCustom(context, AdFlags.Facebook_Banner_Interstitial, "Facebook_Banner_Interstitial")));
        if (toBoolean(AdRequest.getPreferencesCustom(context, AdFlags.Banner_Flag_ON_OFF, activity_name))) {
            if (toBoolean(getPreferencesCustom(context, AdFlags.Facebook_Banner_Interstitial, "Facebook_Banner_Interstitial"))) {
                if (isOnline(context) && !toBoolean(AdRequest.getPreferencesCustom(context, AdFlags.purchaseFlag, "InApp"))) {
                    com.facebook.ads.AdView ad_view = new com.facebook.ads.AdView(context, "YOUR_FACEBOOK_BANNER_PLACEMENT_ID", AdSize.BANNER_HEIGHT_50);
                    ll_ad_maob.addView(ad_view);
                    AdSettings.addTestDevice("2e909e07928f14b51815ae20abfa8b68");
                    ad_view.loadAd();
                }

            } else {
                // Stores the caller's view so the lifecycle calls in setUnsetBannerAd act on it.
                AdRequest.adView = adView;
                if (isOnline(context) && !toBoolean(AdRequest.getPreferencesCustom(context, AdFlags.purchaseFlag, "InApp"))) {
                    AdRequest.adView.setVisibility(View.VISIBLE);
                    AdRequest.adView.loadAd(new com.google.android.gms.ads.AdRequest.Builder().build());
                } else {
                    AdRequest.adView.setVisibility(View.GONE);
                }


            }
        }
    }

    /////=======================================AD Method

    public static void ShowingAd(final Context c, final int showInterstitial, final boolean bannerFlag, final String activity_name) {
        // Captures this call's arguments for updateUI; any earlier runnable in the static field is
        // replaced.
        updateRunnable = new Runnable() {
            @Override
            public void run() {

                AdRequest.updateUI(c, showInterstitial, bannerFlag, activity_name);
            }
        };
        // The background thread only posts the runnable; updateUI itself runs on myHandler's
        // Looper thread.
        new Thread(new Runnable() {
            public void run() {
                doTask();

            }
        }).start();
    }

    public static void doTask() {

        // postAtTime takes an absolute uptimeMillis time, and 500 ms of uptime is already past, so
        // the runnable is dispatched as soon as the handler's queue reaches it.
        myHandler.postAtTime(updateRunnable, 500L);
    }

    /**
     * Counters are incremented before ShowAd reads them, so the ad decision includes the current
     * visit; the banner is handled only when bannerFlag is true. Any exception, such as a
     * ClassCastException when c is not an Activity, is swallowed and also skips removeCallbacks.
     */
    public static void updateUI(Context c, int showInterstitial, boolean bannerFlag, String activity_name) {

        try {
            AdRequest.checkAddFlag(c, activity_name);
            AdRequest.ShowAd(c, showInterstitial, activity_name);
            if (bannerFlag) {
                AdRequest.show_bannerAdd(c, activity_name);
            }
            // Drops any still-queued copy of the same runnable.
            myHandler.removeCallbacks(updateRunnable);
        } catch (Exception e) {

        }

    }

    /**
     * Unless purchased, preloads an interstitial for the selected provider. When it loads and
     * adflag is still set, adsDisplayFlag runs with activityname as its showInterstitial parity.
     * add_google_adDialog is the Google ad unit id; the Audience Network path takes its id from a
     * string resource instead.
     */
    public static void showFirstscreenAdd(final Context c, final int activityname, final String s_activity_name, String add_google_adDialog) {
        if (!toBoolean(AdRequest.getPreferencesCustom(c, AdFlags.purchaseFlag, "InApp"))) {
            if (toBoolean(getPreferencesCustom(c, AdFlags.Facebook_Banner_Interstitial, "Facebook_Banner_Interstitial"))) {
                LoadFacebookInterstitial(c, s_activity_name, activityname);

            } else {
                // Replaces any previous Google interstitial held in the static field.
                interstitialAd = new com.google.android.gms.ads.InterstitialAd(c);
                interstitialAd.setAdUnitId(add_google_adDialog);
                try {
                    interstitialAd.loadAd(new com.google.android.gms.ads.AdRequest.Builder().build());
                } catch (Exception e) {

                }
                interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {

                        if (adflag == true) {
                        // Passing false selects the Google interstitial that has just loaded.
                        adsDisplayFlag(false, toBoolean(getPreferencesCustom(c, AdFlags.FullScreen_Flag_ON_OFF, s_activity_name)), stringToint(getPreferencesCustom(c, AdFlags.FullScreen_AppCounter, s_activity_name)), stringToint(getPreferencesCustom(c, AdFlags.FullScreen_ParseCounter, s_activity_name)), stringToint(getPreferencesCustom(c, AdFlags.FullScreen_Init_AppCounter, s_activity_name)), stringToint(getPreferencesCustom(c, AdFlags.FullScreen_Init_ParseCounter, s_activity_name)), toBoolean(getPreferencesCustom(c, AdFlags.FullScreen_App_OnlyOnce, s_activity_name)), c, activityname, s_activity_name);
                        // Cleared after the first attempt whether or not adsDisplayFlag actually
                        // showed the ad.
                        adflag=false;
                        }
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {

                    }

                    @Override
                    public void onAdOpened() {
                    }

                    @Override
                    public void onAdLeftApplication() {
                    }

                    @Override
                    public void onAdClosed() {
                        // Reloads into the same object after a close, so a later ShowAd finds it
                        // loaded; this reload fires onAdLoaded again, but adflag is false by then.
                        com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder()
                                .addTestDevice("033DBAF8651FA69BBC2CCB8C6F5A7418")
                                .build();

                        interstitialAd.loadAd(adRequest);
                    }
                });

            }

        }
    }

    /**
     * Mirrors the Google path for Audience Network: it builds the ad, registers a test device,
     * attaches a listener that may show the ad on its first load, then starts loading.
     */
    private static void LoadFacebookInterstitial(final Context c, final String activityname, final int activityname_int) {
        interstitialAd_facebook = new com.facebook.ads.InterstitialAd(c, c.getString(R.string.interstitial_facebook));
        AdSettings.addTestDevice("2e909e07928f14b51815ae20abfa8b68");
        interstitialAd_facebook.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial ad displayed callback
                Log.e(TAG, "Interstitial ad displayed.");
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Interstitial dismissed callback
                Log.e(TAG, "Interstitial ad dismissed.");
                // Reloads after dismissal so the static ad is ready for the next ShowAd.
                interstitialAd_facebook.loadAd();


            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback
                Log.e(TAG, "Interstitial ad failed to load: " + adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Interstitial ad is loaded and ready to be displayed
                Log.d(TAG, "Interstitial ad is loaded and ready to be displayed!");
                if(adflag==true) {
                    // Passing true selects the Audience Network interstitial just loaded; the int
                    // argument sets setCounter's parity.
                    adsDisplayFlag(true, toBoolean(getPreferencesCustom(c, AdFlags.FullScreen_Flag_ON_OFF, activityname)), stringToint(getPreferencesCustom(c, AdFlags.FullScreen_AppCounter, activityname)), stringToint(getPreferencesCustom(c, AdFlags.FullScreen_ParseCounter, activityname)), stringToint(getPreferencesCustom(c, AdFlags.FullScreen_Init_AppCounter, activityname)), stringToint(getPreferencesCustom(c, AdFlags.FullScreen_Init_ParseCounter, activityname)), toBoolean(getPreferencesCustom(c, AdFlags.FullScreen_App_OnlyOnce, activityname)), c, activityname_int, activityname);
                    adflag=false;
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
                Log.d(TAG, "Interstitial ad clicked!");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
                Log.d(TAG, "Interstitial ad impression logged!");
            }
        });

        interstitialAd_facebook.loadAd();
    }

    /**
     * On the first call, while appVersionflagSetUnset reads its default "true", the current
     * versionName is stored as appVersionPrev and the flag is cleared, so Prev keeps the first-run
     * version. Every call stores the current versionName as appVersionNew. With set_userType, a
     * difference gives type 1 and equality gives type 2, set only while the type is still 0.
     * Example: first run on "1.0" gives type 2, which then stays even after "1.1".
     */
    public static void setVersionCode(Context c,boolean set_userType) {
        if(toBoolean(getPreferencesCustom(c,AdFlags.appVersionflagSetUnset,"version")))
        {
            PackageManager packageManager = c.getPackageManager();
            PackageInfo packageInfo;
            try {
                packageInfo = packageManager.getPackageInfo(c.getPackageName(), 0);
                String ver = packageInfo.versionName;
                setPreferencesCustom(c,AdFlags.appVersionPrev,ver,"version");
                setPreferencesCustom(c,AdFlags.appVersionflagSetUnset,"false","version");
            } catch (PackageManager.NameNotFoundException e) {
            }

        }
        PackageManager packageManager = c.getPackageManager();
        PackageInfo packageInfo;
        try {
            packageInfo = packageManager.getPackageInfo(c.getPackageName(), 0);
            String ver = packageInfo.versionName;
            setPreferencesCustom(c,AdFlags.appVersionNew,ver,"version");
        } catch (PackageManager.NameNotFoundException e) {
        }

        if(set_userType)
        {
            String versionNew = getPreferencesCustom(c,AdFlags.appVersionPrev,"version");
            String versionOld = getPreferencesCustom(c,AdFlags.appVersionNew,"version");

            // The comparison is symmetric, so it does not matter which local holds which stored
            // version.
            if(!(versionNew.equals(versionOld)))
            {
                //isUpdate
                if(stringToint(getPreferencesCustom(c,AdFlags.userType,"version")) == 0)
                {
                    setPreferencesCustom(c,AdFlags.userType,"1","version");
                }
            }else
            {
                //not update
                if(stringToint(getPreferencesCustom(c,AdFlags.userType,"version")) == 0)
                {
                    setPreferencesCustom(c,AdFlags.userType,"2","version");
                }

            }

        }


    }

    /**
     * Lifecycle hook for the static Google banner; the event is matched case-insensitively against
     * "onpause", "onresume" and "ondestroy", and any other string does nothing. Audience Network
     * banners are not touched here.
     */
    public static void setUnsetBannerAd(String event, Context c){
        if (event.equalsIgnoreCase("onpause") && adView != null) {
            adView.pause();
        }
        if (event.equalsIgnoreCase("onresume")) {
            if (adView != null) {
                adView.resume();
            }
            // On resume, the banner is hidden if a purchase was recorded while the activity was
            // paused.
            if (adView != null && toBoolean(getPreferencesCustom(c, AdFlags.purchaseFlag, "InApp"))) {
                adView.setVisibility(View.GONE);
            }
        }
        if (event.equalsIgnoreCase("ondestroy")){
            try {
                if (adView != null) {
                    adView.destroy();
                    // Clearing the field makes later pause and resume events skip the destroyed
                    // view.
                    adView = null;
                }
            }catch (Exception e){
            }
        }
    }

    /**
     * Writes an activity's fullscreen switch and its two thresholds, the same three keys
     * setAdsFlagsUsingParse writes from remote data, so whichever runs later wins.
     */
    public static void setDefoultValueOfActivity(Context c, String s_activity_name, String show_never, String counter, String init_counter) {

        AdRequest.setPreferencesCustom(c, AdFlags.FullScreen_Flag_ON_OFF, show_never + "", s_activity_name);
        AdRequest.setPreferencesCustom(c, AdFlags.FullScreen_ParseCounter, counter + "", s_activity_name);
        AdRequest.setPreferencesCustom(c, AdFlags.FullScreen_Init_ParseCounter, init_counter + "", s_activity_name);

    }


    /**
     * addValueEventListener fires once with current data and again on every change, each time
     * rebuilding adList and reapplying it; each call to this method registers one more listener.
     * Every child must have all five act_ fields, because a missing one makes getValue() null and
     * toString() throws inside the callback.
     */
    public static void setAdsFlagsUsingParseFirebase(final Context c) {

        DatabaseReference mDatabase = FirebaseDatabase.getInstance().getReference();
        // The listener stays registered, so it keeps the application context, not an activity.
        final Context appContext = c.getApplicationContext();
        mDatabase.child("results").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
              // Cleared first so rows removed on the server do not linger from an earlier
              // snapshot.
              adList.clear();
                for (DataSnapshot adData : dataSnapshot.getChildren()) {
                    String counter = adData.child("act_Counter").getValue().toString();
                    String Flag = adData.child("act_Flag").getValue().toString();
                    String Id = adData.child("act_Id").getValue().toString();
                    String init = adData.child("act_Init").getValue().toString();
                    String name = adData.child("act_Name").getValue().toString();

                    adList.add(new FirebaseRequest(counter, Flag, Id, init, name));
                }
                // Applies the rows to HomeActivity's static activity name array, not to the names
                // given to setQueryFire.
                setAdsFlagsUsingParse(appContext, HomeActivity.Activity_name);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Log.e("firebase data",""+databaseError);
            }
        });


    }

    /**
     * Maps each row by act_Id. Even ids up to 200 or from 300, except 1102, set fullscreen
     * settings for each listed activity whose name is a substring of act_Name; odd ids up to 200
     * set banner settings; 201, 202, 1001, 1101, 1102 and 4001 set global values. Example: row id
     * 4, name "A,B", flag true, counter 3, init 1 with names {"B"} stores "true", "3" and "1"
     * under B's fullscreen keys. Even ids from 204 to 298 match no branch.
     */
    public static void setAdsFlagsUsingParse(Context c, String[] activity_name) {
        if (adList != null) {
            for (int i = 0; i < adList.size(); i++) {

                // All three numeric fields must parse as ints; a NumberFormatException stops the
                // rest of this update.
                int act_index = Integer.parseInt(adList.get(i).getAct_Id());
                String act_name = adList.get(i).getAct_Name();
                boolean act_flag = Boolean.parseBoolean(adList.get(i).getAct_Flag());
                int act_counter = Integer.parseInt(adList.get(i).getAct_Counter());
                int act_init = Integer.parseInt(adList.get(i).getAct_Init());

                // Global rows are also written inside this loop, so they are applied once per
                // activity name and not at all when the array is empty.
                for (int j = 0; j < activity_name.length; j++) {
                    // && binds tighter than ||, so this reads: even, not 1102, and either at most
                    // 200 or at least 300. 1102 is excluded so it reaches its own branch.
                    if (act_index % 2 == 0 && act_index != 1102 && act_index <= 200 || act_index % 2 == 0 && act_index != 1102 && act_index >= 300) {
                        if (act_name.contains(activity_name[j])) {
                            setPreferencesCustom(c, AdFlags.FullScreen_Flag_ON_OFF, act_flag + "", activity_name[j]);
                            setPreferencesCustom(c, AdFlags.FullScreen_ParseCounter, act_counter + "", activity_name[j]);
                            setPreferencesCustom(c, AdFlags.FullScreen_Init_ParseCounter, act_init + "", activity_name[j]);
                        }
                    } else if (act_index < 1000 && act_index <= 200) {// odd number constant for banner

                        // Reached for odd ids up to 200; only the banner switch and
                        // Banner_Init_Parse are set, which show_bannerAdd compares against
                        // Banner_Init_App.
                        if (act_name.contains(activity_name[j])) {//banner
                            setPreferencesCustom(c, AdFlags.Banner_Flag_ON_OFF, act_flag + "", activity_name[j]);
                            setPreferencesCustom(c, AdFlags.Banner_Init_Parse, act_init + "", activity_name[j]);


                        }
                    } else if (act_index == 201) {//odd number constant for Facebook switch
                        //FacebookFlag
                        setPreferencesCustom(c, AdFlags.Facebook_Flag, act_flag + "", "Facebook_Flag");

                    } else if (act_index == 202) {// constant for Facebook popup
                        // Global multi flag, stored under its own name as scope.
                        setPreferencesCustom(c, AdFlags.Facebook_Multi_Flag, act_flag + "", "Facebook_Multi_Flag");
                    } else if (act_index == 4001) {//odd number constant for Facebook_Banner_Interstitial

                        // Provider switch read by ShowAd, show_bannerAdd and showFirstscreenAdd;
                        // true selects Audience Network, false selects Google.
                        setPreferencesCustom(c, AdFlags.Facebook_Banner_Interstitial, act_flag + "", "Facebook_Banner_Interstitial");
                    }else if (act_index == 203) {
                        // 203 is ignored

                    }
                    else if (act_index == 1001) {//for query fire time flag counter text
                        // Enables fetch throttling and sets the interval in hours that
                        // setQueryFireTime multiplies by 3600000.
                        setPreferencesCustom(c, AdFlags.QueryFlag_ON_OFF, act_flag + "", "Query");
                        setPreferencesCustom(c, AdFlags.QueryFlag_Time, act_counter + "", "Query");
                    } else if (act_index == 1102) {
                        // In-app prompt switch and threshold read by checkInappRateFlag and
                        // setRateInappPlan.
                        setPreferencesCustom(c, AdFlags.InappAleart_Flag_ON_OFF, act_flag + "", "Inapp_activity_dialog");

                        setPreferencesCustom(c, AdFlags.InappAleart_ParseCounter, act_counter + "", "Inapp_activity_dialog");

                    }//constant for 1101 rating dialog counter
                    else if (act_index == 1101) {
                        // Rating prompt switch and threshold, read by the same two methods.
                        setPreferencesCustom(c, AdFlags.RatingAleart_Flag_ON_OFF, act_flag + "", "Rating_dialog_show");

                        setPreferencesCustom(c, AdFlags.RatingAleart_ParseCounter, act_counter + "", "Rating_dialog_show");

                    }
                }

                // The fetch time is stamped once per row, so with an empty adList it is not
                // updated and setQueryFireTime keeps measuring from the previous stamp.
                setPreferencesCustom(c, AdFlags.QueryFlag_FireTme, System.currentTimeMillis() + "", "Query");

            }
        }
    }
}

/*
 * Decides when to show banner and full-screen ads, through either Facebook Audience Network or
 * Google AdMob. Its counters and flags are strings in the default SharedPreferences, under keys
 * built as a flag name plus a scope name such as an activity name. Remote settings come from the
 * Firebase Realtime Database node "results": setQueryFire or setQueryFireTime start the listener,
 * which fills adList and passes it to setAdsFlagsUsingParse to write per-activity flags and
 * thresholds. At screen time ShowingAd posts updateUI to myHandler, which bumps counters with
 * checkAddFlag, calls ShowAd and optionally shows a banner. The same preferences drive purchase
 * and rating prompts and a user type.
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
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.List;

public class AdRequestSetting {
    public static int cheak_counter = 1;
    /**
     * Created when the class is initialized, so it posts to the looper of the thread that first
     * touched this class; updateUI runs there and changes views, which Android allows only on the
     * UI thread.
     */
    public static Handler myHandler = new Handler();
    /**
     * Rebuilt by the Firebase listener on every data change and read by setAdsFlagsUsingParse, one
     * FirebaseRequest per child of "results".
     */
    public static List<FirebaseRequest> adList = new ArrayList<>();
    private static final String TAG = "AD_REQUEST";
    /**
     * AdMob banner last bound by either show_bannerAdd overload; setUnsetBannerAd pauses, resumes
     * and destroys this one view.
     */
    static AdView adView;
    public static boolean player_add_flag, player_add_flag_back;
    public static boolean mix_add_flag;
    public static int flag_count;
    /**
     * Latest AdMob interstitial created by showFirstscreenAdd; adsDisplayFlag shows it only when
     * it reports loaded.
     */
    public static InterstitialAd interstitialAd;
    /**
     * Latest Facebook interstitial created by LoadFacebookInterstitial, shown by adsDisplayFlag
     * under the same loaded check.
     */
    public static com.facebook.ads.InterstitialAd interstitialAd_facebook;
    public static boolean home_press = false, check_playing = false;
    /**
     * Holds the updateUI call built by the most recent ShowingAd; doTask reads this field when its
     * thread runs, so a later ShowingAd can replace it before it is posted.
     */
    public static Runnable updateRunnable;
    /**
     * One-shot gate for setQueryFire: true until its first call in this process.
     */
    public static boolean activity = true;
    /**
     * True until the first interstitial load callback triggers adsDisplayFlag; after that, loads,
     * including reloads after a dismissal, only cache the ad.
     */
    public static boolean adflag = true;


    /**
     * Shows a loaded interstitial when remote settings allow. The first path needs the full-screen
     * flag on, the app counter at exactly 1000 and the init counter at add_int_time or more; it
     * shows only if add_only_one is true and resets with id. Otherwise the ad shows when the app
     * counter has reached add_parse_counter, and it resets with id - 1. Example: at counter 1000
     * with only-once false, the first branch matches, nothing shows and the second is never tried.
     * facebook picks which ad; an unloaded ad is skipped and counters stay.
     */
    public static void adsDisplayFlag(boolean facebook, boolean add_onoffflag, int add_app_counter, int add_parse_counter, int add_int_app_count, int add_int_time, boolean add_only_one, Context mContext, final int id, final String activityName) {
        boolean add_counter_flag = toBoolean(getPreferencesCustom(mContext, AdFlags.show_interstitial_ads_time_flag, "interstitial_time"));
        int add_counter_time = stringToint(getPreferencesCustom(mContext, AdFlags.show_interstitial_ads_time, "interstitial_time"));
        if (add_onoffflag && add_app_counter == 1000 && add_int_app_count >= add_int_time) {
            if (add_only_one) {
                if (facebook) {
                    if (interstitialAd_facebook != null && interstitialAd_facebook.isAdLoaded()) {
                        interstitialAd_facebook.show();
                        setCounter(id, mContext, activityName);

                    }
                } else {
                    if (interstitialAd != null && interstitialAd.isLoaded()) {
                        interstitialAd.show();
                        setCounter(id, mContext, activityName);

                    }
                }


            }
        } else if (add_onoffflag && add_app_counter >= add_parse_counter && add_int_app_count >= add_int_time) {

            if (facebook) {
                if (interstitialAd_facebook != null && interstitialAd_facebook.isAdLoaded()) {
                    interstitialAd_facebook.show();
                    setCounter(id - 1, mContext, activityName);


                }

            } else {
                if (interstitialAd != null && interstitialAd.isLoaded()) {
                    interstitialAd.show();
                    setCounter(id - 1, mContext, activityName);

                }
            }
        }

    }

    /**
     * Both branches restart the activity's full-screen counter at -1, which checkAddFlag turns
     * into 0 on its next call; the parity of id sets the only-once flag, even writing "false" and
     * odd "true". adsDisplayFlag passes id on its 1000 path and id - 1 on its threshold path, so
     * for id 3 the first writes "true" and the second "false".
     */
    public static void setCounter(int id, Context mContext, String activityName) {
        if (id % 2 == 0) {
            setPreferencesCustom(mContext, AdFlags.FullScreen_AppCounter, "-1", activityName);
            setPreferencesCustom(mContext, AdFlags.FullScreen_App_OnlyOnce, "false", activityName);

        } else {
            setPreferencesCustom(mContext, AdFlags.FullScreen_AppCounter, "-1", activityName);
            setPreferencesCustom(mContext, AdFlags.FullScreen_App_OnlyOnce, "true", activityName);
        }
    }

    /**
     * Starts the Firebase fetch unless throttled. Throttling applies only when the remote query
     * flag is on and the app's versionCode is at least 13, and the fallback of 13 used when the
     * package lookup fails counts as passing. In every other case the fetch starts at once.
     */
    public static void setQueryFireTime(Context mContext, String[] act_name) {
        int version = 13;
        // Last fetch time in epoch milliseconds, written by setAdsFlagsUsingParse; it defaults to
        // "0", so a first run sees a very large gap. Long.parseLong throws on a non-numeric value.
        long lastFireQuery = Long.parseLong(getPreferencesCustom(mContext, AdFlags.QueryFlag_FireTme, "Query"));
        long currentFireTime = System.currentTimeMillis();
        // Stored hours times 3600000, done in long arithmetic because the parsed value is long;
        // "6" gives 21,600,000 ms, and the default "0" gives 0, so any gap passes.
        long fireIntervalTime = 3600000 * (Long.parseLong(getPreferencesCustom(mContext, AdFlags.QueryFlag_Time, "Query"))); // hours to milliseconds
        long diff = currentFireTime - lastFireQuery;
        // Absolute value, so a clock set backwards still counts as elapsed time instead of a
        // negative gap.
        if (diff < 0) {
            diff = diff * (-1);
        }
        try {
            version = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
        } catch (Exception e) {
        }
        if (toBoolean(getPreferencesCustom(mContext, AdFlags.QueryFlag_ON_OFF, "Query")) && version >= 13) {
            if (diff >= fireIntervalTime) {
                setAdsFlagsUsingParseFirebase(mContext);
            }
        } else {
            setAdsFlagsUsingParseFirebase(mContext);
        }
    }

    /**
     * Does nothing when the purchase flag is "true". It reads the activity's full-screen settings,
     * with the network choice and purchase flag taken from their own shared scopes, and passes
     * them to adsDisplayFlag with counter as id.
     */
    public static void ShowAd(Context mContext, int counter, String activityName) {
        if (!toBoolean(getPreferencesCustom(mContext, AdFlags.purchaseFlag, "InApp"))) {
            boolean add_fle = toBoolean(getPreferencesCustom(mContext, AdFlags.Facebook_Banner_Interstitial, "Facebook_Banner_Interstitial"));
            boolean add_onoffflag = toBoolean(getPreferencesCustom(mContext, AdFlags.FullScreen_Flag_ON_OFF, activityName));
            int add_app_counter = stringToint(getPreferencesCustom(mContext, AdFlags.FullScreen_AppCounter, activityName));
            int add_parseCounter = stringToint(getPreferencesCustom(mContext, AdFlags.FullScreen_ParseCounter, activityName));
            int add_int_app_count = stringToint(getPreferencesCustom(mContext, AdFlags.FullScreen_Init_AppCounter, activityName));
            int add_int_parse_counter = stringToint(getPreferencesCustom(mContext, AdFlags.FullScreen_Init_ParseCounter, activityName));
            boolean add_onlyone = toBoolean(getPreferencesCustom(mContext, AdFlags.FullScreen_App_OnlyOnce, activityName));
            adsDisplayFlag(add_fle, add_onoffflag, add_app_counter, add_parseCounter, add_int_app_count, add_int_parse_counter, add_onlyone, mContext, counter, activityName);
        }
    }

    /**
     * Advances the activity's three counters by one, each with a ceiling: the full-screen counter
     * stops at 100001, and the init and banner init counters stop at 1001. All three default to
     * "-1", so the first call stores "0". The full-screen counter keeps rising past 1000, so the
     * exact-1000 path in adsDisplayFlag matches on only one call.
     */
    public static void checkAddFlag(Context mContext, String activityname) {
        if (stringToint(getPreferencesCustom(mContext, AdFlags.FullScreen_AppCounter, activityname)) <= 100000)
            setPreferencesCustom(mContext, AdFlags.FullScreen_AppCounter, (stringToint(getPreferencesCustom(mContext, AdFlags.FullScreen_AppCounter, activityname)) + 1) + "", activityname);

        if (stringToint(getPreferencesCustom(mContext, AdFlags.FullScreen_Init_AppCounter, activityname)) <= 1000)
            setPreferencesCustom(mContext, AdFlags.FullScreen_Init_AppCounter, (stringToint(getPreferencesCustom(mContext, AdFlags.FullScreen_Init_AppCounter, activityname)) + 1) + "", activityname);

        if (stringToint(getPreferencesCustom(mContext, AdFlags.Banner_Init_App, activityname)) <= 1000)
            setPreferencesCustom(mContext, AdFlags.Banner_Init_App, (stringToint(getPreferencesCustom(mContext, AdFlags.Banner_Init_App, activityname)) + 1) + "", activityname);
    }

    /**
     * Increments the FaceboookAppCounter value for the activity; it defaults to "0", so the first
     * call stores "1", and resetAppCounter puts it back to "0".
     */
    public static void setAppCounter(Context mContext, String activityName) {
        String facebookAppCounterIncrease = (stringToint(getPreferencesCustom(mContext, AdFlags.FaceboookAppCounter, activityName)) + 1) + "";
        setPreferencesCustom(mContext, AdFlags.FaceboookAppCounter, facebookAppCounterIncrease, activityName);

    }


    /**
     * Same for FaceboookInitAppCount, paired with resetInitAppCounter.
     */
    public static void setInitAppCounter(Context mContext, String activityName) {
        String facebookInitAppCounterIncrease = (stringToint(getPreferencesCustom(mContext, AdFlags.FaceboookInitAppCount, activityName)) + 1) + "";
        setPreferencesCustom(mContext, AdFlags.FaceboookInitAppCount, facebookInitAppCounterIncrease, activityName);

    }


    public static void resetInitAppCounter(Context mContext, String activityName) {
        setPreferencesCustom(mContext, AdFlags.FaceboookInitAppCount, "0", activityName);
    }

    public static void resetAppCounter(Context mContext, String activityName) {
        setPreferencesCustom(mContext, AdFlags.FaceboookAppCounter, "0", activityName);

    }


    /**
     * Uses interstitialFacebook both as the flag key and as the scope suffix for all three writes;
     * values are stored as given.
     */
    public static void setAllFacebookFlag(Context mContext, String interstitialFacebook, String interstitiaalFacebookFlag, String initAppCount, String appCount) {
        setPreferencesCustom(mContext, interstitialFacebook, interstitiaalFacebookFlag + "", interstitialFacebook);
        setPreferencesCustom(mContext, AdFlags.FaceboookInitFireCount, initAppCount + "", interstitialFacebook);
        setPreferencesCustom(mContext, AdFlags.FaceboookFireCounter, appCount + "", interstitialFacebook);

    }

    /**
     * Every scoped key is the plain concatenation key + mainString; getPreferencesCustom builds
     * reads the same way, so writer and reader must pass the same scope string.
     */
    public static void setPreferencesCustom(Context context, String key, String value, String mainString) {
        setPreferences(context, key + mainString, value);
    }

    /**
     * commit returns only after the write has been saved, so the value is on disk before the next
     * step runs.
     */
    public static void setPreferences(Context context, String key, String value) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = sharedPreferences.edit();

        edit.putString(key, value);
        edit.commit();

    }

    /**
     * Finds the default for key by matching it, case-insensitively, against each known flag name
     * plus activityMainName; callers go through getPreferencesCustom, so key already carries that
     * suffix. Example: FullScreen_AppCounter + "Home" returns the stored string or "-1". A key
     * that matches none leaves Default empty.
     */
    public static String getPreferences(Context context, String key, String activityMainName) {
        String Default = "";
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        if (key.equalsIgnoreCase(AdFlags.Banner_Flag_ON_OFF + activityMainName))
            Default = sharedPreferences.getString(key, "true");

        else if (key.equalsIgnoreCase(AdFlags.Banner_Init_App + activityMainName))
            Default = sharedPreferences.getString(key, "-1");

        else if (key.equalsIgnoreCase(AdFlags.Banner_Init_Parse + activityMainName))
            Default = sharedPreferences.getString(key, "-1");

        else if (key.equalsIgnoreCase(AdFlags.FullScreen_Flag_ON_OFF + activityMainName))
            Default = sharedPreferences.getString(key, "false");

        else if (key.equalsIgnoreCase(AdFlags.FullScreen_App_OnlyOnce + activityMainName))
            Default = sharedPreferences.getString(key, "true");

        else if (key.equalsIgnoreCase(AdFlags.FullScreen_AppCounter + activityMainName))
            Default = sharedPreferences.getString(key, "-1");

        else if (key.equalsIgnoreCase(AdFlags.FullScreen_ParseCounter + activityMainName))
            Default = sharedPreferences.getString(key, "-1");

        else if (key.equalsIgnoreCase(AdFlags.FullScreen_Init_AppCounter + activityMainName))
            Default = sharedPreferences.getString(key, "-1");

        else if (key.equalsIgnoreCase(AdFlags.FullScreen_Init_ParseCounter + activityMainName))
            Default = sharedPreferences.getString(key, "-1");

        else if (key.equalsIgnoreCase(AdFlags.QueryFlag_ON_OFF + activityMainName))
            Default = sharedPreferences.getString(key, "false");

        else if (key.equalsIgnoreCase(AdFlags.QueryFlag_FireTme + activityMainName))
            Default = sharedPreferences.getString(key, "0");

        else if (key.equalsIgnoreCase(AdFlags.QueryFlag_Time + activityMainName))
            Default = sharedPreferences.getString(key, "0");

        else if (key.equalsIgnoreCase(AdFlags.purchaseFlag + activityMainName))
            Default = sharedPreferences.getString(key, "false");

        else if (key.equalsIgnoreCase(AdFlags.show_interstitial_ads_time_flag + activityMainName))
            Default = sharedPreferences.getString(key, "true");
        else if (key.equalsIgnoreCase(AdFlags.show_interstitial_ads_time + activityMainName))
            Default = sharedPreferences.getString(key, "60");

        else if (key.equalsIgnoreCase(AdFlags.Facebook_Flag + activityMainName))
            Default = sharedPreferences.getString(key, "true");

        else if (key.equalsIgnoreCase(AdFlags.Facebook_Multi_Flag + activityMainName))
            Default = sharedPreferences.getString(key, "true");

        else if (key.equalsIgnoreCase(AdFlags.Facebook_Banner_Interstitial + activityMainName))
            Default = sharedPreferences.getString(key, "true");

        else if (key.equalsIgnoreCase(AdFlags.FaceboookInputGalleryMultiAddTrueFalse + activityMainName))
            Default = sharedPreferences.getString(key, "true");

        else if (key.equalsIgnoreCase(AdFlags.FaceboookInputGalleryMultiAddCounter + activityMainName))
            Default = sharedPreferences.getString(key, "20");
        else if (key.equalsIgnoreCase(AdFlags.FaceboookAppCounter + activityMainName))
            Default = sharedPreferences.getString(key, "0");
        else if (key.equalsIgnoreCase(AdFlags.FaceboookInitAppCount + activityMainName))
            Default = sharedPreferences.getString(key, "0");


        else if (key.equalsIgnoreCase(AdFlags.Rating_InappCounter + activityMainName))
            Default = sharedPreferences.getString(key, "0");

        else if (key.equalsIgnoreCase(AdFlags.Inapp_counter + activityMainName))
            Default = sharedPreferences.getString(key, "0");

        else if (key.equalsIgnoreCase(AdFlags.InappAleart_Flag_ON_OFF + activityMainName))
            Default = sharedPreferences.getString(key, "true");

        else if (key.equalsIgnoreCase(AdFlags.InappAleart_ParseCounter + activityMainName))
            Default = sharedPreferences.getString(key, "5");

        else if (key.equalsIgnoreCase(AdFlags.RatingAleart_Flag_ON_OFF + activityMainName))
            Default = sharedPreferences.getString(key, "true");

        else if (key.equalsIgnoreCase(AdFlags.RatingAleart_ParseCounter + activityMainName))
            Default = sharedPreferences.getString(key, "2");

        else if (key.equalsIgnoreCase(AdFlags.RatingAleart_Flag_show_never + activityMainName))
            Default = sharedPreferences.getString(key, "false");

        else if (key.equalsIgnoreCase(AdFlags.InappAleart_Flag_show_never + activityMainName))
            Default = sharedPreferences.getString(key, "false");

        else if (key.equalsIgnoreCase(AdFlags.appVersionflagSetUnset + activityMainName))
            Default = sharedPreferences.getString(key, "true");

        else if (key.equalsIgnoreCase(AdFlags.appVersionNew + activityMainName))
            Default = sharedPreferences.getString(key, "0");
        else if (key.equalsIgnoreCase(AdFlags.appVersionPrev + activityMainName))
            Default = sharedPreferences.getString(key, "0");
        else if (key.equalsIgnoreCase(AdFlags.userType + activityMainName))
            Default = sharedPreferences.getString(key, "0");
        else if (key.equalsIgnoreCase(AdFlags.Purchage_Feature_flag_ON_OFF + activityMainName))
            Default = sharedPreferences.getString(key, "false");
        else if (key.equalsIgnoreCase(AdFlags.PurchageAppCounter + activityMainName))
            Default = sharedPreferences.getString(key, "0");
        else if (key.equalsIgnoreCase(AdFlags.PurchageParseCounter + activityMainName))
            Default = sharedPreferences.getString(key, "2");
        else if (key.equalsIgnoreCase(AdFlags.FirebaseRepeate + activityMainName))
            Default = sharedPreferences.getString(key, "5");
        else if (key.equalsIgnoreCase(AdFlags.Local + activityMainName))
            Default = sharedPreferences.getString(key, "5");


        // Empty results, from an unknown key or a stored empty string, come back as null;
        // stringToint then throws, while toBoolean returns false.
        if (TextUtils.isEmpty(Default))
            return null;
        else return Default;
    }

    /**
     * Appends the scope to the key and passes the scope again so getPreferences can pick the
     * matching default.
     */
    public static String getPreferencesCustom(Context context, String key, String activityMainName) {
        return getPreferences(context, key + activityMainName, activityMainName);
    }

    /**
     * Parses without Integer.parseInt: an optional leading '-', then each character's offset from
     * '0'. Example: "-12" gives 0*10+1 = 1, then 1*10+2 = 12, result -12. No character is
     * validated, so "1a" gives 1*10+49 = 59, and too many digits wrap around silently. A null
     * string throws NullPointerException and an empty one StringIndexOutOfBoundsException.
     */
    public static int stringToint(String number) {
        boolean negative = false;
        int i = 0, len = number.length();
        int num = 0;
        if (number.charAt(0) == '-') {
            negative = true;
            i++;
        }
        while (i < len) {
            num = num * 10 + (number.charAt(i++) - '0');
        }
        return negative ? -num : num;
    }

    /**
     * Boolean.parseBoolean does not throw: it gives true only for "true" in any letter case, and
     * false for null or anything else.
     */
    public static boolean toBoolean(String s) {
        boolean flag = false;
        try {
            flag = Boolean.parseBoolean(s);
        } catch (Exception e) {
        }
        return flag;
    }


    /**
     * Opens InAppActivity when the in-app alert is on, the counter under "firstactivity" has
     * reached its threshold (default 5) and no purchase is recorded, resetting that counter first.
     * Otherwise, when the rating alert is on and its counter has reached its threshold (default
     * 2), only the rating counter is reset. The in-app branch is checked first, so it wins when
     * both are due.
     */
    public static void setRateInappPlan(Context mContext) {
        if (toBoolean(getPreferencesCustom(mContext, AdFlags.InappAleart_Flag_ON_OFF, "Inapp_activity_dialog")) && stringToint(getPreferencesCustom(mContext, AdFlags.Inapp_counter, "firstactivity")) >= stringToint(getPreferencesCustom(mContext, AdFlags.InappAleart_ParseCounter, "Inapp_activity_dialog")) && !toBoolean(getPreferencesCustom(mContext, AdFlags.purchaseFlag, "InApp"))) {
            setPreferencesCustom(mContext, AdFlags.Inapp_counter, "0", "firstactivity");
            mContext.startActivity(new Intent(mContext, InAppActivity.class));
        } else if (toBoolean(getPreferencesCustom(mContext, AdFlags.RatingAleart_Flag_ON_OFF, "Rating_dialog_show")) && stringToint(getPreferencesCustom(mContext, AdFlags.Rating_InappCounter, "firstactivity")) >= stringToint(getPreferencesCustom(mContext, AdFlags.RatingAleart_ParseCounter, "Rating_dialog_show"))) {
            setPreferencesCustom(mContext, AdFlags.Rating_InappCounter, "0", "firstactivity");
            toBoolean(getPreferencesCustom(mContext, AdFlags.RatingAleart_Flag_show_never, "ratedialognever"));
        }
    }

    /**
     * Online means an active network exists and reports isConnected; with no active network the
     * result is false.
     */
    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo net = cm.getActiveNetworkInfo();
        System.out.println("Internet access");
        return net != null && net.isConnected();
    }

    /**
     * The static flag makes this run at most once per process, however many screens call it, until
     * activity is set back to true.
     */
    public static void setQueryFire(Context mContext, String[] act_name) {
        if (activity) {
            setQueryFireTime(mContext, act_name);
            activity = false;
        }
    }


    /**
     * Shows a banner only if the activity's banner flag is on and its banner init counter has
     * reached the remote threshold; both counters default to "-1", so that holds from the start.
     * The Facebook path needs an Activity context with a banner_container layout and adds a new
     * Facebook banner on each call. The AdMob path binds the layout's MainadView to the static
     * adView and loads it when online and unpurchased, hiding it otherwise.
     */
    public static void show_bannerAdd(Context mContext, String activityName) {

        if (toBoolean(getPreferencesCustom(mContext, AdFlags.Banner_Flag_ON_OFF, activityName))) {
            if (stringToint(getPreferencesCustom(mContext, AdFlags.Banner_Init_App, activityName)) >= stringToint(getPreferencesCustom(mContext, AdFlags.Banner_Init_Parse, activityName))) {
                if (toBoolean(getPreferencesCustom(mContext, AdFlags.Facebook_Banner_Interstitial, "Facebook_Banner_Interstitial"))) {
                    LinearLayout adContainer = ((Activity) mContext).findViewById(R.id.banner_container);
                    if (AdRequestSetting.isOnline(mContext) && !toBoolean(getPreferencesCustom(mContext, AdFlags.purchaseFlag, "InApp"))) {

                        com.facebook.ads.AdView adView = new com.facebook.ads.AdView(mContext, mContext.getString(R.string.facebook_banner_id),
                                AdSize.BANNER_HEIGHT_50);
                        adContainer.addView(adView);
                        AdSettings.addTestDevice("YOUR_FACEBOOK_TEST_DEVICE_HASH");
                        adView.loadAd();
                    }
                } else {
                    adView = ((Activity) mContext).findViewById(R.id.MainadView);
                    if (AdRequestSetting.isOnline(mContext) && !toBoolean(getPreferencesCustom(mContext, AdFlags.purchaseFlag, "InApp"))) {
                        adView.setVisibility(View.VISIBLE);
                        AdRequest adRequest = new AdRequest.Builder().build();
                        adView.loadAd(adRequest);
                    } else {
                        adView.setVisibility(View.GONE);
                    }

                }
            }
        }


    }

    /**
     * Makes the same network choice without the init-counter check, for callers that supply their
     * own views; adContainer is used only on the Facebook path and adView only on the AdMob path,
     * which stores it in the static field for setUnsetBannerAd.
     */
    public static void show_bannerAdd(Context mContext, String activityName, AdView adView, LinearLayout adContainer) {
        Log.e("admok", "calling out facebookBanner==" + toBoolean(getPreferencesCustom(mContext, AdFlags.Facebook_Banner_Interstitial, "Facebook_Banner_Interstitial")));
        if (toBoolean(getPreferencesCustom(mContext, AdFlags.Banner_Flag_ON_OFF, activityName))) {
            if (toBoolean(getPreferencesCustom(mContext, AdFlags.Facebook_Banner_Interstitial, "Facebook_Banner_Interstitial"))) {
                if (AdRequestSetting.isOnline(mContext) && !toBoolean(getPreferencesCustom(mContext, AdFlags.purchaseFlag, "InApp"))) {

                    com.facebook.ads.AdView adViewNew = new com.facebook.ads.AdView(mContext, "YOUR_FACEBOOK_BANNER_PLACEMENT_ID",
                            AdSize.BANNER_HEIGHT_50);
                    adContainer.addView(adViewNew);
                    AdSettings.addTestDevice("YOUR_FACEBOOK_TEST_DEVICE_HASH");
                    adViewNew.loadAd();
                }
            } else {

                AdRequestSetting.adView = adView;
                if (AdRequestSetting.isOnline(mContext) && !toBoolean(getPreferencesCustom(mContext, AdFlags.purchaseFlag, "InApp"))) {
                    AdRequestSetting.adView.setVisibility(View.VISIBLE);
                    AdRequest adRequest = new AdRequest.Builder().build();
                    AdRequestSetting.adView.loadAd(adRequest);
                } else {
                    AdRequestSetting.adView.setVisibility(View.GONE);
                }

            }
        }


    }


    /**
     * Runs the ad checks for a screen; the new thread only posts updateRunnable to myHandler, so
     * updateUI itself runs on the handler's thread.
     */
    public static void ShowingAd(final Context mContext, final int counter, final boolean banner, final String activityName) {

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                doTask();
            }
        });
        // Set before the thread starts, which posts it.
        updateRunnable = new Runnable() {
            @Override
            public void run() {
                updateUI(mContext, counter, banner, activityName);
            }
        };
        thread.start();
    }

    /**
     * postAtTime takes an absolute uptime, and 500 ms after boot is already past, so the runnable
     * runs at the looper's next turn rather than after a delay.
     */
    public static void doTask() {
        myHandler.postAtTime(updateRunnable, 500);
    }

    /**
     * Counters are bumped before ShowAd reads them, so a counter one below its threshold shows the
     * ad on this call. Any exception, including stringToint failing on a null preference, is
     * swallowed and the remaining steps are skipped. removeCallbacks drops any further queued copy
     * of the runnable.
     */
    public static void updateUI(Context mContext, int id, boolean banner, String activity) {
        try {
            checkAddFlag(mContext, activity);
            ShowAd(mContext, id, activity);
            if (banner)
                show_bannerAdd(mContext, activity);
            myHandler.removeCallbacks(updateRunnable);

        } catch (Exception e) {

        }
    }


    /**
     * Loads a full-screen ad for the activity unless purchased, choosing Facebook or AdMob by the
     * shared flag; adIdUnId is the AdMob ad unit and goes unused on the Facebook path. The first
     * successful load in the process goes straight to adsDisplayFlag, which shows it if the
     * thresholds allow.
     */
    public static void showFirstscreenAdd(Context mContext, final int id, String activityName, String adIdUnId) {

        if (!toBoolean(getPreferencesCustom(mContext, AdFlags.purchaseFlag, "InApp"))) {
            final boolean facebookFlag = toBoolean(getPreferencesCustom(mContext, AdFlags.Facebook_Banner_Interstitial, "Facebook_Banner_Interstitial"));
            if (facebookFlag) {
                LoadFacebookInterstitial(mContext, activityName, id);
            } else {

                interstitialAd = new InterstitialAd(mContext);
                interstitialAd.setAdUnitId(adIdUnId);
                try {
                    interstitialAd.loadAd(new AdRequest.Builder().build());

                } catch (Exception e) {
                }
                interstitialAd.setAdListener(new AdListener() {


                    @Override
                    public void onAdClosed() {

                        // Reloads after each close so a ready ad is cached for the next
                        // adsDisplayFlag call; this request also adds a test device.
                        interstitialAd.loadAd(new AdRequest.Builder().addTestDevice("YOUR_ADMOB_TEST_DEVICE_ID").build());
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                    }

                    @Override
                    public void onAdLeftApplication() {
                    }

                    @Override
                    public void onAdLoaded() {
                        if (adflag) {
                            // Reads the preferences as they are at load time rather than at call
                            // time, and passes id through so setCounter resets this activity.
                            adsDisplayFlag(false, toBoolean(getPreferencesCustom(mContext, AdFlags.FullScreen_Flag_ON_OFF, activityName)), stringToint(getPreferencesCustom(mContext, AdFlags.FullScreen_AppCounter, activityName)), stringToint(getPreferencesCustom(mContext, AdFlags.FullScreen_ParseCounter, activityName)), stringToint(getPreferencesCustom(mContext, AdFlags.FullScreen_Init_AppCounter, activityName)), stringToint(getPreferencesCustom(mContext, AdFlags.FullScreen_Init_ParseCounter, activityName)), toBoolean(getPreferencesCustom(mContext, AdFlags.FullScreen_App_OnlyOnce, activityName)), mContext, id, activityName);
                            // Cleared so that only the first load triggers an automatic show;
                            // reloads after a close do not.
                            adflag = false;
                        }
                    }

                    @Override
                    public void onAdOpened() {
                    }

                });
            }
        }


    }

    /**
     * Facebook counterpart of the AdMob branch in showFirstscreenAdd, with the placement id from
     * the interstitial_facebook string resource and the same one-shot adflag gate.
     */
    private static void LoadFacebookInterstitial(final Context mContext, final String activityName, final int id) {
        interstitialAd_facebook = new com.facebook.ads.InterstitialAd(mContext, mContext.getString(R.string.interstitial_facebook));
        // Set listeners for the Interstitial Ad
        AdSettings.addTestDevice("YOUR_FACEBOOK_TEST_DEVICE_HASH");
        interstitialAd_facebook.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial displayed callback
                Log.e(TAG, "Interstitial ad displayed.");
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Interstitial dismissed callback
                Log.e(TAG, "Interstitial ad dismissed.");
                // Loads the next ad right after dismissal so adsDisplayFlag finds one ready.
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
                if (adflag) {

                    adsDisplayFlag(true, toBoolean(getPreferencesCustom(mContext, AdFlags.FullScreen_Flag_ON_OFF, activityName)), stringToint(getPreferencesCustom(mContext, AdFlags.FullScreen_AppCounter, activityName)), stringToint(getPreferencesCustom(mContext, AdFlags.FullScreen_ParseCounter, activityName)), stringToint(getPreferencesCustom(mContext, AdFlags.FullScreen_Init_AppCounter, activityName)), stringToint(getPreferencesCustom(mContext, AdFlags.FullScreen_Init_ParseCounter, activityName)), toBoolean(getPreferencesCustom(mContext, AdFlags.FullScreen_App_OnlyOnce, activityName)), mContext, id, activityName);
                    adflag = false;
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

        // load the ad
        interstitialAd_facebook.loadAd();
    }

    /**
     * Stores the installed versionName as previous only on the first call ever, because that call
     * also sets the set/unset flag to "false", and stores it as new on every call. With
     * callUserType, a user type still at 0 becomes 1 when previous and new differ and 2 when they
     * match; once it is non-zero it stays as it is. Example: installed 1.0, first call stores both
     * as 1.0, so the type becomes 2 and stays 2 after an update.
     */
    public static void setVersionCode(Context mContext, boolean callUserType) {
        PackageManager pm2 = null, pm = null;
        String v = "0";
        if (toBoolean(getPreferencesCustom(mContext, AdFlags.appVersionflagSetUnset, "version"))) {
            pm = mContext.getPackageManager();
            PackageInfo pInfo = null;
            try {
                pInfo = pm.getPackageInfo(mContext.getPackageName(), 0);
                v = pInfo.versionName;
                setPreferencesCustom(mContext, AdFlags.appVersionPrev, v, "version");
                setPreferencesCustom(mContext, AdFlags.appVersionflagSetUnset, "false", "version");
            } catch (PackageManager.NameNotFoundException e) {
            }
        }
        pm2 = mContext.getPackageManager();
        PackageInfo pInfo = null;
        try {
            pInfo = pm2.getPackageInfo(mContext.getPackageName(), 0);
            v = pInfo.versionName;
            setPreferencesCustom(mContext, AdFlags.appVersionNew, v, "version");
        } catch (PackageManager.NameNotFoundException e) {
        }

        if (callUserType) {
            // Both values default to "0", so if both package lookups failed they compare equal.
            if (!getPreferencesCustom(mContext, AdFlags.appVersionPrev, "version").equals(getPreferencesCustom(mContext, AdFlags.appVersionNew, "version"))) {
                if (stringToint(getPreferencesCustom(mContext, AdFlags.userType, "version")) == 0)
                    setPreferencesCustom(mContext, AdFlags.userType, "1", "version");
            } else {
                if (stringToint(getPreferencesCustom(mContext, AdFlags.userType, "version")) == 0)
                    setPreferencesCustom(mContext, AdFlags.userType, "2", "version");
            }
        }


    }

    /**
     * Follows activity lifecycle for the static AdMob banner only; Facebook banners added by
     * show_bannerAdd are not touched here. Action names match case-insensitively, and unknown
     * names do nothing.
     */
    public static void setUnsetBannerAd(String action, Context mContext) {
        if (action.equalsIgnoreCase("onpause")) {
            if (adView != null) {
                adView.pause();
            }
        }

        if (action.equalsIgnoreCase("onresume")) {
            if (adView != null) {
                adView.resume();
            }
            // Hides the banner on resume once a purchase is recorded, so it disappears without a
            // new load.
            if (adView != null && toBoolean(getPreferencesCustom(mContext, AdFlags.purchaseFlag, "InApp"))) {
                adView.setVisibility(View.GONE);
            }
        }

        if (action.equalsIgnoreCase("ondestroy")) {
            try {

                if (adView != null) {

                    // Destroying and then nulling keeps later pause or resume calls away from a
                    // destroyed view.
                    adView.destroy();
                    adView = null;
                }
            } catch (Exception e) {

            }
        }
    }


    /**
     * Writes the three full-screen settings for one activity under the same keys
     * setAdsFlagsUsingParse fills for even ids, so remote data applied later overwrites them.
     */
    public static void setDefoultValueOfActivity(Context mContext, String activityName, String volume_ads_onoffflag, String volume_ads_counter, String volume_init_app_count) {
        setPreferencesCustom(mContext, AdFlags.FullScreen_Flag_ON_OFF, (volume_ads_onoffflag) + "", activityName);
        setPreferencesCustom(mContext, AdFlags.FullScreen_ParseCounter, (volume_ads_counter) + "", activityName);
        setPreferencesCustom(mContext, AdFlags.FullScreen_Init_ParseCounter, (volume_init_app_count) + "", activityName);

    }


    /**
     * Has no side effects: true when setRateInappPlan would open the in-app screen, or when the
     * rating prompt is due and its never-show flag is not "true". No counter is reset.
     */
    public static boolean checkInappRateFlag(Context mContext) {
        if ((toBoolean(getPreferencesCustom(mContext, AdFlags.InappAleart_Flag_ON_OFF, "Inapp_activity_dialog")) && stringToint(getPreferencesCustom(mContext, AdFlags.Inapp_counter, "firstactivity")) >= stringToint(getPreferencesCustom(mContext, AdFlags.InappAleart_ParseCounter, "Inapp_activity_dialog")) && !toBoolean(getPreferencesCustom(mContext, AdFlags.purchaseFlag, "InApp")))
                || (toBoolean(getPreferencesCustom(mContext, AdFlags.RatingAleart_Flag_ON_OFF, "Rating_dialog_show")) && stringToint(getPreferencesCustom(mContext, AdFlags.Rating_InappCounter, "firstactivity")) >= stringToint(getPreferencesCustom(mContext, AdFlags.RatingAleart_ParseCounter, "Rating_dialog_show")) && !toBoolean(getPreferencesCustom(mContext, AdFlags.RatingAleart_Flag_show_never, "ratedialognever")))) {

            return true;
        } else
            return false;
    }

    /**
     * Registers a persistent listener on "results"; Firebase calls onDataChange once with the
     * current data and again on each change, and each call reapplies all settings. Each call of
     * this method adds one more listener.
     */
    public static void setAdsFlagsUsingParseFirebase(final Context context) {
        DatabaseReference dref = FirebaseDatabase.getInstance().getReference();
        // The listener stays registered, so it keeps the application context, not an activity.
        final Context appContext = context.getApplicationContext();

        Query q = dref.child("results");
        q.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // adList is replaced as a whole so records from earlier snapshots do not linger.
                adList.clear();
                for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                    // Every child must carry all five fields; a missing one makes getValue()
                    // return null and toString() throws, ending this callback.
                    String act_Counter = postSnapshot.child("act_Counter").getValue().toString();
                    String act_Flag = postSnapshot.child("act_Flag").getValue().toString();
                    String act_Id = postSnapshot.child("act_Id").getValue().toString();
                    String act_Init = postSnapshot.child("act_Init").getValue().toString();
                    String act_Name = postSnapshot.child("act_Name").getValue().toString();
                    FirebaseRequest class_ob = new FirebaseRequest(act_Counter, act_Flag, act_Id, act_Init, act_Name);
                    adList.add(class_ob);
                }

                // Applies the records to the activity names listed in HomeActivity.Activity_name.
                setAdsFlagsUsingParse(appContext, HomeActivity.Activity_name);

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Log.e("firebase data", "" + databaseError);
            }
        });

    }

    /**
     * Each record's id picks what it sets. Even ids up to 200 or from 300, except 1102, set an
     * activity's full-screen flag, threshold and init threshold; odd ids up to 200 set its banner
     * flag and init threshold. 201, 202, 4001, 1001, 1102 and 1101 set shared Facebook, query and
     * alert settings. Examples: id 2 is full-screen, 3 is a banner, 202 sets the multi flag. Even
     * ids 204 to 298 match nothing.
     */
    public static void setAdsFlagsUsingParse(Context mContext, String[] activity_name) {
        if (adList != null) {
            for (int i = 0; i < adList.size(); i++) {
                int act_Id = 0;
                String act_Name = null;
                boolean act_Flag = true;
                int act_Counter = 0;
                int act_Init = 0;
                // Integer.parseInt throws NumberFormatException on a non-integer field, which ends
                // the loop and leaves later records unapplied.
                act_Id = Integer.parseInt(adList.get(i).getAct_Id());
                act_Name = adList.get(i).getAct_Name();
                act_Flag = Boolean.parseBoolean(adList.get(i).getAct_Flag());
                act_Counter = Integer.parseInt(adList.get(i).getAct_Counter());
                act_Init = Integer.parseInt(adList.get(i).getAct_Init());

                // The inner loop runs once per activity name even for shared ids, which are then
                // written repeatedly with the same value; with no names, only the fetch time is
                // stored.
                for (int j = 0; j < activity_name.length; j++) {
                    //set add flags
                    if (act_Id % 2 == 0 && act_Id != 1102 && act_Id <= 200 || act_Id % 2 == 0 && act_Id != 1102 && act_Id >= 300) {
                        // contains is a substring test, so a record whose name lists several
                        // activities applies to each of them, and a short name can also match
                        // longer ones.
                        if (act_Name.contains(activity_name[j])) {
                            setPreferencesCustom(mContext, AdFlags.FullScreen_Flag_ON_OFF, act_Flag + "", activity_name[j]);
                            setPreferencesCustom(mContext, AdFlags.FullScreen_ParseCounter, act_Counter + "", activity_name[j]);
                            setPreferencesCustom(mContext, AdFlags.FullScreen_Init_ParseCounter, act_Init + "", activity_name[j]);
                        }
                    } else if (act_Id < 1000 && act_Id <= 200) {
                        if (act_Name.contains(activity_name[j])) {
                            setPreferencesCustom(mContext, AdFlags.Banner_Flag_ON_OFF, act_Flag + "", activity_name[j]);
                            setPreferencesCustom(mContext, AdFlags.Banner_Init_Parse, act_Init + "", activity_name[j]);
                        }
                    } else if (act_Id == 201) {
                        setPreferencesCustom(mContext, AdFlags.Facebook_Flag, act_Flag + "", "Facebook_Flag");
                    } else if (act_Id == 202) {
                        setPreferencesCustom(mContext, AdFlags.Facebook_Multi_Flag, act_Flag + "", "Facebook_Multi_Flag");
                    } else if (act_Id == 4001) {
                        setPreferencesCustom(mContext, AdFlags.Facebook_Banner_Interstitial, act_Flag + "", "Facebook_Banner_Interstitial");
                    } else if (act_Id == 203) {
                        // nothing is stored for this id
                    } else if (act_Id == 1001) {
                        setPreferencesCustom(mContext, AdFlags.QueryFlag_ON_OFF, act_Flag + "", "Query");
                        setPreferencesCustom(mContext, AdFlags.QueryFlag_Time, act_Counter + "", "Query");
                    } else if (act_Id == 1102) {
                        setPreferencesCustom(mContext, AdFlags.InappAleart_Flag_ON_OFF, act_Flag + "", "Inapp_activity_dialog");
                        setPreferencesCustom(mContext, AdFlags.InappAleart_ParseCounter, act_Counter + "", "Inapp_activity_dialog");
                    } else if (act_Id == 1101) {
                        setPreferencesCustom(mContext, AdFlags.RatingAleart_Flag_ON_OFF, act_Flag + "", "Rating_dialog_show");
                        setPreferencesCustom(mContext, AdFlags.RatingAleart_ParseCounter, act_Counter + "", "Rating_dialog_show");
                    }
                }
                // Stamped after each record, so the throttle in setQueryFireTime counts from the
                // last apply; with an empty list the time is not updated.
                setPreferencesCustom(mContext, AdFlags.QueryFlag_FireTme, System.currentTimeMillis() + "", "Query");

            }
        }
    }


}

/*
 * Holds a flat set of public static string constants, each set to text identical to its own field
 * name, plus one mutable long. The class has no logic: nothing here reads, writes or groups the
 * values. Because the fields are not final, any code can reassign them at runtime, and every
 * reader in the process then sees the new value. Changing a string's value, not just its field
 * name, changes the text that every caller gets from that constant.
 */
package com.elvania.Network;

public class AdFlags {

    //Parse
    public static String QueryFlag_ON_OFF="QueryFlag_ON_OFF";
    public static String QueryFlag_FireTme="QueryFlag_FireTme";
    public static String QueryFlag_Time="QueryFlag_Time";
    public static String userType="userType";
    public static String Purchage_Feature_flag_ON_OFF="Purchage_Feature_flag_ON_OFF";
    public static String RatingAleart_Flag_ON_OFF="RatingAleart_Flag_ON_OFF";
    public static String RatingAleart_Flag_show_never="RatingAleart_Flag_show_never";
    public static String InappAleart_Flag_ON_OFF="InappAleart_Flag_ON_OFF";
    public static String InappAleart_Flag_show_never="InappAleart_Flag_show_never";
    public static String FullScreen_Flag_ON_OFF="FullScreen_Flag_ON_OFF";
    public static String FullScreen_App_OnlyOnce="FullScreen_App_OnlyOnce";
    public static String Banner_Flag_ON_OFF="Banner_Flag_ON_OFF";
    public static String Local="Local";
    public static String Facebook_Flag="Facebook_Flag";
    public static String Facebook_Multi_Flag="Facebook_Multi_Flag";
    public static String Facebook_Banner_Interstitial="Facebook_Banner_Interstitial";
    public static String Facebook_Progress_Activity="Facebook_Progress_Activity";

    /*COUNTERS*/
    //Init App
    public static String FirebaseRepeate="FirebaseRepeate";
    public static String Banner_Init_App="Banner_Init_App";
    public static String Banner_Init_Parse="Banner_Init_Parse";
    public static String FullScreen_Init_AppCounter="FullScreen_Init_AppCounter";
    public static String FullScreen_Init_ParseCounter="FullScreen_Init_ParseCounter";
    public static String FaceboookInitAppCount="FaceboookInitAppCount";
    public static String FaceboookInitFireCount="FaceboookInitFireCount";

    //Feature
    public static String FullScreen_AppCounter="FullScreen_AppCounter";
    public static String FullScreen_ParseCounter="FullScreen_ParseCounter";
    public static String RatingAleart_ParseCounter="RatingAleart_ParseCounter";
    public static String InappAleart_ParseCounter="InappAleart_ParseCounter";
    public static String PurchageAppCounter="PurchageAppCounter";
    public static String PurchageParseCounter="PurchageParseCounter";
    public static String show_interstitial_ads_time="show_interstitial_ads_time";
    public static String show_interstitial_ads_time_flag="show_interstitial_ads_time_flag";
    /**
     * This is the only non-String member and the only one without an initializer, so it starts at
     * 0 until some code assigns it; it is shared process-wide like the strings around it.
     */
    public static long interstitial_time_show_time_in_sec;
    public static String Inapp_counter="Inapp_counter";
    public static String Rating_InappCounter="Rating_InappCounter";
    public static String FaceboookAppCounter="FaceboookAppCounter";
    public static String FaceboookFireCounter="FaceboookFireCounter";
    public static String FaceboookInputGallery="FaceboookInputGallery";
    public static String FaceboookInputGalleryMultiAddCounter="FaceboookInputGalleryMultiAddCounter";
    public static String FaceboookInputGalleryMultiAddTrueFalse="FaceboookInputGalleryMultiAddTrueFalse";

    /**
     * These five sit outside the labelled groups; like the rest, each value repeats its field name
     * exactly, so a key written through one constant matches only that same constant.
     */
    public static String purchaseFlag="purchaseFlag";
    public static String interstitial_time="interstitial_time";
    public static String appVersionPrev="appVersionPrev";
    public static String appVersionNew="appVersionNew";
    public static String appVersionflagSetUnset="appVersionflagSetUnset";
}

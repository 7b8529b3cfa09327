/*
 * Static wrapper around one private SharedPreferences file that holds the session token, user
 * fields, counters and one-time flags. init must run before any other method, because every
 * accessor uses the static pref it sets. Setters write with commit, which saves synchronously on
 * the calling thread. Getters return null, false or 0 when a key is absent.
 */
package dev.valnotra.ideal.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class AppData {
    public static final String APP_DATA = "iDealData";
    public static final String TOKEN = "token";
    public static final String USERNAME = "username";       //derived from email
    public static final String NICKNAME = "nickname";
    public static final String EMAIL = "email";
    public static final String COUNTRY = "country";
    public static final String INVITED_BY = "invited_by";
    public static final String INVITATION_COUNTER = "invitation_counter";
    public static final String GDPR_CONSENT = "GDPR_consent";
    public static final String PLAY_COUNTER = "play_counter";
    public static final String TIMER_END = "timer_end";
    public static final String TUTORIA_HOME_DONE ="tutorial_home_done";
    public static final String TUTORIA_PROFILE_DONE ="tutorial_profile_done";
    public static final String TUTORIA_RANKING_DONE ="tutorial_ranking_done";
    private String TAG = "AppData";

    protected AppData(){}

    private static SharedPreferences pref;

    public static void init(Context ctx){
        // MODE_PRIVATE keeps the file readable only by this app; calling init again just replaces
        // the reference.
        pref = ctx.getSharedPreferences(APP_DATA, Context.MODE_PRIVATE);
    }

    public static void setAppData(String label, String data){
        // commit's boolean result is ignored, so a failed write is not reported.
        pref.edit().putString(label, data).commit();
    }
    public static String getAppData(String label){
        return pref.getString(label, null);
    }
    /**
     * Returns true once per stored state: the first call writes the marker key "4.1", and later
     * calls find it. clearAppData removes the marker, so the next call returns true again.
     */
    public static boolean isNewRelease() {
        if (pref.getString("4.1", null) == null){
            setAppData("4.1", "done");
            return true;
        }
        return false;
    }

    public static void setBoolean(String label, boolean data){
        pref.edit().putBoolean(label, data).commit();
    }
    public static boolean getBoolean(String label){
        return pref.getBoolean(label, false);
    }

    public static void setTimerEnd(long timerEnd){
        pref.edit().putLong(TIMER_END, timerEnd).commit();
    }
    public static long getTimerEnd(){
        return pref.getLong(TIMER_END,0);
    }

    public static void setPlayCounter(int playCounter){
        pref.edit().putInt(PLAY_COUNTER, playCounter).commit();
    }
    public static int getPlayCounter(){
        return pref.getInt(PLAY_COUNTER,0);
    }


    /**
     * Removes a single key, e.g. TOKEN on a device mismatch, leaving the other fields in place.
     */
    public static void clearField(String label){pref.edit().remove(label).commit();}
    /**
     * Removes every key, including tutorial flags, counters and the isNewRelease marker.
     */
    public static void clearAppData(){
        SharedPreferences.Editor editor = pref.edit();
        editor.clear();
        editor.commit();
    }
}

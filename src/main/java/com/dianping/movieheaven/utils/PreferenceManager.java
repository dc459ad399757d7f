/*
 * Wraps one private SharedPreferences file behind a lazily created singleton. initPreference must
 * run with a Context before anything is stored: until then saves return false, remove does
 * nothing, and getters return the given default. Saves use commit, which writes at once and
 * reports success, while remove uses apply, which writes in the background and reports nothing.
 */
package com.dianping.movieheaven.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceManager {

    private SharedPreferences preferences;

    private static PreferenceManager instance;

    private PreferenceManager(){}

    /**
     * The instance is created on the first call and reused after that.
     */
    public static PreferenceManager getInstance(){
            if(instance==null){
                instance=new PreferenceManager();
            }
            return instance;
    }

    public void initPreference(Context app){
      // Only the first call opens the file; later calls with another Context are ignored.
      if(preferences==null) {
          preferences = app.getSharedPreferences("com___", Context.MODE_PRIVATE);
      }

    }

    public void remove(String key){
        if(preferences!=null){
            // apply queues the removal without waiting, so no success flag is available here,
            // unlike the save methods.
            preferences.edit().remove(key).apply();
        }
    }

    public boolean saveString(String key,String value){
        if(preferences!=null){
            // commit blocks until the write finishes and returns false if it failed.
            return preferences.edit().putString(key,value).commit();
        }
        return false;
    }

    public boolean saveBoolean(String key,boolean value){
        if(preferences!=null){
            return preferences.edit().putBoolean(key,value).commit();
        }
        return false;
    }

    public boolean saveInteger(String key,int value){
        if(preferences!=null){
            return preferences.edit().putInt(key,value).commit();
        }
        return false;
    }
    /**
     * The default is returned both for a missing key and before initPreference has run.
     */
    public boolean getBooleanValue(String key,boolean defaultVal){
        if(preferences!=null){
            return preferences.getBoolean(key,defaultVal);
        }
        return defaultVal;
    }
    public String getStringValue(String key,String defaultVal){
        if(preferences!=null){
            return preferences.getString(key,defaultVal);
        }
        return defaultVal;
    }

    public int getIntegerValue(String key,int defaultVal){
        if(preferences!=null){
            return preferences.getInt(key,defaultVal);
        }
        return defaultVal;
    }
}

/*
 * Wraps a single private SharedPreferences file, "ESCHOOLTAB" by default or a named one, behind
 * typed get and set calls keyed by string. Getters return the caller's default when the key is
 * absent. Every setter, removeKey and resetAllPreferences opens its own editor and commits it
 * synchronously, so a write is stored before the call returns. The default file is the one
 * TimerHelper opens directly, so keys written here are visible there.
 */
package com.landeria.student.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import java.util.Set;

public class PreferencesUtils {

	private SharedPreferences sharedPreferences;
	
	public PreferencesUtils(Context context){
		// Same file name that TimerHelper opens, so both share one store.
		sharedPreferences = context.getSharedPreferences("ESCHOOLTAB", Context.MODE_PRIVATE);
	}
	
	public PreferencesUtils(Context context, String fileName){
		sharedPreferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
	}
	
	public void resetAllPreferences(Context context){
		// Clears every key in the file, not only those written through this class; afterwards all
		// getters return their defaults.
		sharedPreferences.edit().clear().commit();
	}
	
	public String getStringForKey(String key, String defValue){		
		return sharedPreferences.getString(key, defValue);
	}
	
	public void setStringForKey(String key, String value){
		Editor editor = sharedPreferences.edit();
		editor.putString(key, value);
		editor.commit();
	}
	
	/* For Set<String> */
	public Set<String> getStringSetForKey(String key, Set<String> defValue){
		return sharedPreferences.getStringSet(key, defValue);
	}
	
	public void setStringSetForKey(String key, Set<String> value){
		Editor editor = sharedPreferences.edit();
		editor.putStringSet(key, value);
		editor.commit();
	}
	
	/* Check if exist key */
	public boolean isExist(String key) {
		// Reports the key whatever type it holds; reading it with a getter of a different type
		// than it was stored with throws ClassCastException.
		return sharedPreferences.contains(key);
	}
	
	/* For Integer */
	public int getIntForKey(String key, int defVaule){
		return sharedPreferences.getInt(key, defVaule);
	}
	
	public void setIntForKey(String key, int value){
		Editor editor = sharedPreferences.edit();
		editor.putInt(key, value);
		editor.commit();
	}
	
	/* For Long */
	public long getLongForKey(String key, long defVaule){
		return sharedPreferences.getLong(key, defVaule);
	}
	
	public void setLongForKey(String key, long value){
		Editor editor = sharedPreferences.edit();
		editor.putLong(key, value);
		editor.commit();
	}
	
	/* For Boolean */
	public boolean getBoolForKey(String key, boolean defValue){
		return sharedPreferences.getBoolean(key, defValue);
	}
	
	public void setBoolForKey(String key, boolean value){
		Editor editor = sharedPreferences.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}
	
	/* For Float */
	public float getFloatForKey(String key, float defValue){
		return sharedPreferences.getFloat(key, defValue);
	}
	
	public void setFloatForKey(String key, float value){
		Editor editor = sharedPreferences.edit();
		editor.putFloat(key, value);
		editor.commit();
	}
	
	/* Remove Key */
	public void removeKey(String key){
		Editor editor = sharedPreferences.edit();
		// After removal isExist returns false and every getter falls back to its default.
		editor.remove(key);
		editor.commit();
	}

}

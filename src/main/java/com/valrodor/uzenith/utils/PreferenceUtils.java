/*
 * Wraps SharedPreferences reads and writes in null-tolerant helpers. Each operation has one
 * overload that takes an explicit preferences object and one that uses the app's default
 * preferences. The default overloads depend on init having stored those preferences first.
 * Removals and clears write synchronously and report success. Puts write asynchronously and report
 * nothing. Exceptions are printed and swallowed.
 */
package com.valrodor.uzenith.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;

import com.valrodor.uzenith.UZenithApplication;

public class PreferenceUtils {

	/**
	 * Stays null until init runs; until then default getters return the given default, puts do
	 * nothing and removeDefault returns false.
	 */
	private static SharedPreferences defaultPreferences = null;

	public static void init(Context context) {
		defaultPreferences = PreferenceManager.getDefaultSharedPreferences(context);
	}

	public static SharedPreferences getPreferences(String name) {
		// Reads a named private file through the global application context, so it works without
		// init.
		return UZenithApplication.sGlobalContext.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	public static boolean clear(SharedPreferences prefs) {
		boolean result = false;
		if (prefs != null) {
			try {
				Editor editor = prefs.edit();
				editor.clear();
				// commit writes synchronously and returns whether the write succeeded, which
				// becomes the result; on a null prefs or an exception the result stays false.
				result = editor.commit();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}	
	
	public static boolean removeDefault(String key) {
		return remove(defaultPreferences, key);
	}
	
	public static boolean remove(SharedPreferences prefs, String key) {
		boolean result = false;
		if (prefs != null) {
			try {
				Editor editor = prefs.edit();
				editor.remove(key);
				result = editor.commit();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}		
		return result;
	}
	
	public static boolean containsDefault(String key) {
		return contains(defaultPreferences, key);
	}	
	
	public static boolean contains(SharedPreferences prefs, String key) {
		// This helper has no null guard, so prefs must be non-null; for containsDefault that means
		// init must already have run.
		return prefs.contains(key);
	}

	public static int getInt(String key, int defaultValue) {
		return getInt(defaultPreferences, key, defaultValue);
	}
	
	public static int getInt(SharedPreferences prefs, String key, int defaultValue) {
		int result = defaultValue;
		if (prefs != null) {
			// The default is returned both when prefs is null and when the key is absent.
			result = prefs.getInt(key, defaultValue);
		}
		return result;
	}

	public static String getString(String key, String defaultValue) {
		return getString(defaultPreferences, key, defaultValue);
	}
	
	public static String getString(SharedPreferences prefs, String key, String defaultValue) {
		String result = defaultValue;
		if (prefs != null) {
			result = prefs.getString(key, defaultValue);
		}
		return result;
	}

	public static boolean getBoolean(String key, boolean defaultValue) {
		return getBoolean(defaultPreferences, key, defaultValue);
	}
	
	public static boolean getBoolean(SharedPreferences prefs, String key, boolean defaultValue) {
		boolean result = defaultValue;
		if (prefs != null) {
			result = prefs.getBoolean(key, defaultValue);
		}
		return result;
	}

	public static void putInt(String key, int value) {
		putInt(defaultPreferences, key, value);
	}
	
	public static void putInt(SharedPreferences prefs, String key, int value) {
		if (prefs != null) {
			try {
				Editor editor = prefs.edit();
				editor.putInt(key, value);
				// apply queues the write asynchronously, so these puts cannot report failure;
				// reads right after see the new value in memory.
				editor.apply();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static void putString(String key, String value) {
		putString(defaultPreferences, key, value);
	}
	
	public static void putString(SharedPreferences prefs, String key, String value) {
		if (prefs != null) {
			try {
				Editor editor = prefs.edit();
				editor.putString(key, value);
				editor.apply();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static void putBoolean(String key, boolean value) {
		putBoolean(defaultPreferences, key, value);
	}
	
	public static void putBoolean(SharedPreferences prefs, String key, boolean value) {
		if (prefs != null) {
			try {
				Editor editor = prefs.edit();
				editor.putBoolean(key, value);
				editor.apply();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}

/*
 * Wraps a private SharedPreferences file named after the app package. Each stored setting has a
 * typed getter and setter, and setVal/getVal handle arbitrary string keys. Every write opens an
 * editor, changes one key and commits it synchronously before returning.
 */
package cyvalor.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferenceHelper {
	/**
	 * Public, so callers can read or edit the same file directly without going through the key
	 * constants below.
	 */
	public SharedPreferences sp;
	Context context;
	private static final String SP_WIFI_MAC = "wifi_mac";
	private final static String KEYBOARD_HEIGHT = "KEYBOARD_HEIGHT";
	private final static String THEME = "THEME";
	private final static String FONT_SIZE = "FONT_SIZE";
	private final static String DATA = "DATA";
	private final static String REGISTRATION_ID = "REGISTRATION_ID";
	
	public SharedPreferenceHelper(Context con){
		context = con ;
		sp = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
	}
	
	public String getMacAddress() {
		return sp.getString(SP_WIFI_MAC, "");
	}

	public void setMacAddress(String macAddress) {
		SharedPreferences.Editor ed = sp.edit();
		ed.putString(SP_WIFI_MAC, macAddress);
		ed.commit();
	}

	/**
	 * Shares the file with the named settings, so a key equal to one of the constants, such as
	 * "THEME", overwrites that setting. Writing a string under KEYBOARD_HEIGHT would make
	 * getKeyHeight fail, because getInt throws ClassCastException for a non-int value.
	 */
	public void setVal(String key, String val) {
		SharedPreferences.Editor ed = sp.edit();
		ed.putString(key, val);
		ed.commit();
	}

	public String getVal(String key) {
		return sp.getString(key, "");
	}
	
	public void setKeyHeight(int height) {
		SharedPreferences.Editor ed = sp.edit();
		ed.putInt(KEYBOARD_HEIGHT, height);
		ed.commit();
	}

	public int getKeyHeight() {
		// Returns 500 until setKeyHeight has stored a value.
		return sp.getInt(KEYBOARD_HEIGHT, 500);
	}
	
	public void setTheme(String style) {
		SharedPreferences.Editor ed = sp.edit();
		ed.putString(THEME, style);
		ed.commit();
	}

	public String getTheme() {
		return sp.getString(THEME, "");
	}
	
	/**
	 * After removal, getTheme returns its empty-string default again.
	 */
	public void clearTheme() {
		SharedPreferences.Editor ed = sp.edit();
		ed.remove(THEME);
		ed.commit();
	}
	
	public void setFontsize(String fontsize) {
		SharedPreferences.Editor ed = sp.edit();
		ed.putString(FONT_SIZE, fontsize);
		ed.commit();
	}

	public String getFontsize() {
		return sp.getString(FONT_SIZE, "");
	}
	
	public void clearFontsize() {
		SharedPreferences.Editor ed = sp.edit();
		ed.remove(FONT_SIZE);
		ed.commit();
	}
	
	public void setData(String data) {
		SharedPreferences.Editor ed = sp.edit();
		ed.putString(DATA, data);
		ed.commit();
	}

	public String getData() {
		return sp.getString(DATA, "");
	}
	
	public void setGCMRegistrationId(String registrationId) {
		SharedPreferences.Editor ed = sp.edit();
		ed.putString(REGISTRATION_ID, registrationId);
		ed.commit();
	}
	
	public String getGCMRegistrationId() {
		// Unlike the other string getters, this defaults to null, so an unset or cleared id reads
		// as null rather than empty.
		return sp.getString(REGISTRATION_ID, null);
	}
	
	public void clearGCMRegistrationId() {
		SharedPreferences.Editor ed = sp.edit();
		ed.remove(REGISTRATION_ID);
		ed.commit();
	}
}

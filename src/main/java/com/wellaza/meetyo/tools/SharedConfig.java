/*
 * Wraps the private preferences file "config" with typed setters; each save goes through one
 * editor created in the constructor and commits synchronously before returning.
 */
package com.wellaza.meetyo.tools;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedConfig {
	SharedPreferences shared;
	SharedPreferences.Editor editor;
	Context context;
	public SharedConfig(Context context){
		this.context=context;
    	 shared = context.getSharedPreferences("config", Context.MODE_PRIVATE);
    	 editor= shared.edit();
	}
	public SharedPreferences GetConfig(){
		return shared;
	}
	public void ClearConfig(){
		// Clearing uses a fresh editor and also commits synchronously.
		shared.edit().clear().commit();
	}
	/**
	 * A null Boolean or Float argument throws NullPointerException when unboxed.
	 */
	public void saveBooleanInfo(String key,Boolean value) {
		editor.putBoolean(key, value);
		editor.commit();
	}
	
	public void saveStringInfo(String key,String value) {
		editor.putString(key, value);
		editor.commit();
	}
	public void saveFloatInfo(String key,Float value) {
		editor.putFloat(key, value);
		editor.commit();
	}
	public void saveIntInfo(String key,int value) {
		editor.putInt(key, value);
		editor.commit();
	}
}

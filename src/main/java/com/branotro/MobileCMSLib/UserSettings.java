package com.branotro.MobileCMSLib;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The user's display and audio switches, kept in the app's default SharedPreferences. Each one is
 * on until set off.
 */
public class UserSettings {
	private SharedPreferences mPreferences;

	public UserSettings(Context context) {
		mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
	}

	public boolean shouldChannelDisplay() {
		return mPreferences.getBoolean("ChannelDisplay", true);
	}

	public boolean shouldTitleDisplay() {
		return mPreferences.getBoolean("TitleDisplay", true);
	}

	public boolean shouldStatusDisplay() {
		return mPreferences.getBoolean("StatusDisplay", true);
	}

	public boolean shouldTimeDisplay() {
		return mPreferences.getBoolean("TimeDisplay", true);
	}

	public boolean isAudioOutputOn() {
		return mPreferences.getBoolean("AudioOutput", true);
	}
}

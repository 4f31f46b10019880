/*
 * Static accessors over one private preferences file named "ringtonemaker". It holds a launch
 * counter, read as 0 when never set, and whether the rate prompt may still appear, read as true
 * when never set.
 */
package com.tellanor.ringtonemaker;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceUtil {
	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("ringtonemaker", Context.MODE_PRIVATE);
	}

	public static int getEnterCount(Context context) {
		return prefs(context).getInt("enter_count", 0);
	}

	public static void setEnterCount(Context context, int count) {
		// With apply, the disk write happens in the background, but a read right after already
		// sees the new value.
		prefs(context).edit().putInt("enter_count", count).apply();
	}

	public static boolean getPromptRate(Context context) {
		return prefs(context).getBoolean("prompt_rate", true);
	}

	public static void setPromptRate(Context context, boolean prompt) {
		prefs(context).edit().putBoolean("prompt_rate", prompt).apply();
	}
}

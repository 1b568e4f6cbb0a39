package com.talvito.util;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Locale;
import java.util.Properties;

public class PropertiesUtils {

	private static final String TAG = "PropertiesUtils";

	/**
	 * Loads assets/prop_&lt;language&gt;.properties for the default locale, or assets/prop.properties
	 * when there is none for that language.
	 */
	public static Properties loadPropByLocale(Context context) {
		Properties prop = new Properties();
		AssetManager am = context.getAssets();
		InputStream in = null;
		try {
			try {
				in = am.open("prop_" + Locale.getDefault().getLanguage() + ".properties");
			} catch (IOException e) {
				in = am.open("prop.properties");
			}
			prop.load(new InputStreamReader(in, "UTF-8"));
		} catch (IOException e) {
			Log.e(TAG, "loadPropByLocale", e);
		} finally {
			try {
				if (in != null)
					in.close();
			} catch (IOException e) {
				Log.e(TAG, "loadPropByLocale", e);
			}
		}
		return prop;
	}

	/**
	 * The value of prefix + key, or key itself when prop has no such entry.
	 */
	public static String getValueOrKey(Properties prop, String prefix, String key) {
		return prop.getProperty(prefix + key, key);
	}
}

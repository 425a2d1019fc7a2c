package com.norvitix.android.cn;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.norvitix.android.cn.manager.SettingManager;

import java.util.Locale;

/**
 * Application-wide set-up run from NorvitixApp.onCreate: it gives the resources the language the
 * user chose (CurrentLanguage "2" is English, any other value Chinese). The screens run it again
 * when the language changes.
 */
public class AppInit {

	public static void Init(Context context) {
		Locale locale = SettingManager.isChineseLangauge() ? Locale.SIMPLIFIED_CHINESE : Locale.ENGLISH;
		Locale.setDefault(locale);
		Resources res = context.getResources();
		Configuration config = new Configuration(res.getConfiguration());
		config.locale = locale;
		res.updateConfiguration(config, res.getDisplayMetrics());
	}
}

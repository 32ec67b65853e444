/*
 * Gathers fixed build settings behind static methods: it forwards clipboard checker start and stop
 * to the service class, reads the launch flag from an intent, and returns constant flags, a config
 * subdirectory and default caption titles and texts in English and Italian.
 */
package com.bralerex.picstagrab.appconfig;

import android.content.Context;
import android.content.Intent;

import com.bralerex.picstagrab.shareurlreceiver.ClipboardCheckerServiceVolgo;

public class AppConfig {
	public static void startClipboardChecker(Context ctx) {
		ClipboardCheckerServiceVolgo.startClipboardChecker(ctx);
	}

	public static void stopClipboardChecker(Context ctx) {
		ClipboardCheckerServiceVolgo.stopClipboardChecker(ctx);
	}

	public static boolean isIntentFromNotification(Intent intent) {
		// An intent without the extra reads as false, meaning not launched from the notification.
		return intent.getBooleanExtra("LAUNCH_FOR_SHARE_URL", false);
	}

	public static boolean needToCheckDirs() {
		// A constant false, so directory checks are switched off for this build.
		return false;
	}

	public static String getConfigSubdir() {
		return "/volgo";
	}

	public static String getDefaultCaptionTitle() {
		return "Brightfold caption (EN)";
	}

	public static String getDefaultCaptionText() {
		return "Sharing my shot with brightfoldcommunity’s community, of ... ...\n\n#brightfold #brightfoldcommunity #brightfoldrepost #brightfold ... ...";
	}

	public static String getDefaultCaptionTitleItalian() {
		return "Brightfold caption (IT)";
	}

	public static String getDefaultCaptionTextItalian() {
		return "Condivido con la community di @brightfoldcommunity il mio scatto che ritrae ... ... \n\n#brightfold #brightfoldcommunity #brightfoldrepost #brightfold ... ...";
	}

	public static boolean userConfigurableWatermarks() {
		return false;
	}

	public static boolean shouldAddDefaultCaption() {
		return true;
	}
}

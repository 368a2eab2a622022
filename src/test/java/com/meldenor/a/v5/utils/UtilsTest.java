/*
 * Checks two utilities under Robolectric, whose ShadowLog keeps each android.util.Log call for
 * reading back: MeldenorLog routing by the debug flag, and BannerUtils mapping a percent correct
 * to banner text and colours.
 */
package com.meldenor.a.v5.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import com.meldenor.a.viewer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

	@Test
	public void logsToLogCatInDebugElseErrorsToFlurry(){
		Constants.debug = true;
		try {
			MeldenorLog.Log("w", "Tag", "text", null, "message");
		} finally {
			// Constants.debug is static, so it is reset even if the call throws, keeping later
			// tests out of debug mode.
			Constants.debug = false;
		}
		// In debug, the "w" entry lands under tag "null" as a warning, its parts joined by spaces.
		assertEquals(Log.WARN, ShadowLog.getLogsForTag("null").get(0).type);
		assertEquals("Tag text message", ShadowLog.getLogsForTag("null").get(0).msg);
		assertTrue(ShadowLog.getLogsForTag("FlurryAgent").isEmpty());
		// With debug off, a warning writes nothing, while the error reaches the FlurryAgent stub,
		// which logs under its own tag.
		MeldenorLog.Log("w", "Tag", "text", null, "quiet");
		MeldenorLog.Log("e", "Tag", "text", null, "failed");
		assertEquals(1, ShadowLog.getLogsForTag("FlurryAgent").size());
		String sent = ShadowLog.getLogsForTag("FlurryAgent").get(0).msg;
		assertTrue(sent.startsWith("type e log:Tag text Device-info:") && sent.endsWith("\nfailed"));
		// Still one entry, so nothing logged with debug off reached logcat.
		assertEquals(1, ShadowLog.getLogsForTag("null").size());
	}

	@Test
	public void bannerFollowsPercentCorrect(){
		// Values sit on each side of the cut-offs, so 70 is easy, 69.9 and 40 medium, 39.9 hard
		// and -1 unknown.
		double[] percents = {-1, 70, 69.9, 40, 39.9};
		int[] texts = {R.string.difficultyUnknown, R.string.difficultyEasy, R.string.difficultyMedium, R.string.difficultyMedium, R.string.difficultyHard};
		int[] colours = {R.color.bannerUnknown, R.color.bannerEasy, R.color.bannerMedium, R.color.bannerMedium, R.color.bannerHard};
		int[] textColours = {R.color.bannerUnknownText, R.color.bannerEasyText, R.color.bannerMediumText, R.color.bannerMediumText, R.color.bannerHardText};
		for (int i = 0; i < percents.length; i++) {
			assertEquals(texts[i], BannerUtils.getQuestionDifficultyBannerText(percents[i]));
			assertEquals(colours[i], BannerUtils.getQuestionDifficultyBannerBackgroundColor(percents[i]));
			assertEquals(textColours[i], BannerUtils.getQuestionDifficultyBannerTextColor(percents[i]));
		}
	}
}

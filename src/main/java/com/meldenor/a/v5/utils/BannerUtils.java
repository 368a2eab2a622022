package com.meldenor.a.v5.utils;

import com.meldenor.a.viewer.R;

/**
 * The difficulty banner of a question from its percent correct: 70 and over easy, 40 and over
 * medium, below that hard, -1 unknown.
 */
public class BannerUtils {

	/**
	 * The index into the three arrays below, which must keep the order unknown, easy, medium,
	 * hard. 55 gives medium, 70 gives easy, any negative gives unknown, and NaN gives hard.
	 */
	private static int level(double percentCorrect){
		if (percentCorrect < 0)
			return 0;
		if (percentCorrect >= 70)
			return 1;
		return percentCorrect >= 40 ? 2 : 3;
	}

	public static int getQuestionDifficultyBannerText(double percentCorrect){
		return new int[] {R.string.difficultyUnknown, R.string.difficultyEasy, R.string.difficultyMedium, R.string.difficultyHard}[level(percentCorrect)];
	}

	public static int getQuestionDifficultyBannerBackgroundColor(double percentCorrect){
		return new int[] {R.color.bannerUnknown, R.color.bannerEasy, R.color.bannerMedium, R.color.bannerHard}[level(percentCorrect)];
	}

	public static int getQuestionDifficultyBannerTextColor(double percentCorrect){
		return new int[] {R.color.bannerUnknownText, R.color.bannerEasyText, R.color.bannerMediumText, R.color.bannerHardText}[level(percentCorrect)];
	}
}

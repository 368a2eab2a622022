/*
 * Tests the tools on a question screen: the settings dialog for text size and explanations, the
 * star, the like dialog, sharing and flagging. Each test starts the stub topic in mode 3 through
 * AppTestBase and taps views by id. Dialog contents are read from Robolectric's latest alert
 * dialog. Preferences are read back from the "login" file through MyApp.sharedPreferenceManager.
 */
package com.meldenor.a.v5.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.meldenor.a.v5.MyApp;
import com.meldenor.a.v5.layoutUtils.ExplanationLayoutV2;
import com.meldenor.a.v5.pojo.Question;
import com.meldenor.a.v5.utils.Constants;
import com.meldenor.a.viewer.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class QuestionToolsTest extends AppTestBase {

	/**
	 * Returns -2 if the key was never written in this test.
	 */
	private static int preference(String key){
		return MyApp.sharedPreferenceManager.getSharedPreferencesInt("login", key);
	}

	private static View inDialog(int id){
		// Always looks in the newest dialog, so after a sub-dialog opens, ids resolve inside that
		// one.
		return ShadowAlertDialog.getLatestAlertDialog().findViewById(id);
	}

	private static void tapInDialog(int id, int times){
		// The view is looked up again for every tap, so the loop keeps working if the dialog is
		// rebuilt.
		for (int i = 0; i < times; i++)
			inDialog(id).performClick();
	}

	private static void assertFontSize(View screen, int size){
		// Checks the question or explanation text, which is the first web view on the page.
		assertEquals(size, webViews(screen).get(0).getSettings().getDefaultFontSize());
	}

	/**
	 * The explanation of the first question, answered wrongly.
	 */
	private TopicActivity explanation() throws Exception {
		// Show-always makes a wrong answer lead to the explanation; choice 1 of the first question
		// is wrong, since "The Sun" at index 0 is correct.
		MyApp.sharedPreferenceManager.putSharedPreferencesInt("login", "explanationsPreference", Constants.explanationsShowAlways);
		TopicActivity activity = start(3);
		answer(activity, 1);
		// Waits past the result dialog so the explanation is on screen.
		idle(400);
		return activity;
	}

	@Test
	public void textSizeStepsWithinLimitsOnScreen() throws Exception {
		TopicActivity activity = start(3);
		activity.findViewById(R.id.questionSettingsImage).performClick();
		// One tap raises the stored size by 1 and applies it at once to the web view font and to
		// the choice row text.
		tapInDialog(R.id.QuestionDialogLargerTextButton, 1);
		assertEquals(Constants.defaultTextSize + 1, preference("preferredTextSize"));
		assertFontSize(current(activity), Constants.defaultTextSize + 1);
		assertEquals(Constants.defaultTextSize + 1, rows(current(activity)).get(0).getTextSize(), 0.01);
		// Forty taps are more than the range, so the size stops at minTextSize and does not go
		// lower; the next loop checks maxTextSize the same way.
		tapInDialog(R.id.QuestionDialogSmallerTextButton, 40);
		assertEquals(Constants.minTextSize, preference("preferredTextSize"));
		tapInDialog(R.id.QuestionDialogLargerTextButton, 40);
		assertEquals(Constants.maxTextSize, preference("preferredTextSize"));
		// A new activity starts at the stored maximum; one smaller tap on its explanation page
		// gives maxTextSize - 1 there too.
		activity = explanation();
		activity.findViewById(R.id.questionSettingsImage).performClick();
		tapInDialog(R.id.QuestionDialogSmallerTextButton, 1);
		assertFontSize(current(activity), Constants.maxTextSize - 1);
	}

	@Test
	public void explanationsDialogStoresTheCheckedChoice() throws Exception {
		MyApp.sharedPreferenceManager.putSharedPreferencesInt("login", "explanationsPreference", Constants.explanationsShowIfIncorrect);
		TopicActivity activity = start(3);
		activity.findViewById(R.id.questionSettingsImage).performClick();
		tapInDialog(R.id.QuestionDialogExplanationButton, 1);
		// The explanations dialog opens with the stored choice checked.
		assertTrue(((RadioButton) inDialog(R.id.explanationRadioButtonShowIfIncorrect)).isChecked());
		tapInDialog(R.id.explanationRadioButtonShowAlways, 1);
		tapInDialog(R.id.explanationOKButton, 1);
		assertEquals(Constants.explanationsShowAlways, preference("explanationsPreference"));
		activity.findViewById(R.id.questionSettingsImage).performClick();
		tapInDialog(R.id.QuestionDialogExplanationButton, 1);
		((RadioGroup) inDialog(R.id.ExplanationRadioGroup)).clearCheck();
		tapInDialog(R.id.explanationOKButton, 1);
		assertEquals(Constants.explanationsShowAlways, preference("explanationsPreference"));
		// Choice 0 is correct, yet the explanation appears because the stored value is
		// show-always.
		answer(activity, 0);
		idle(400);
		assertTrue(current(activity) instanceof ExplanationLayoutV2);
	}

	@Test
	public void starTogglesAndModeFiveServesStarred() throws Exception {
		TopicActivity activity = start(3);
		// The first tap stars solar-system-1 and the second one, below, unstars it; each shows a
		// toast and queues a save.
		activity.findViewById(R.id.questionStarImage).performClick();
		assertEquals("Saved", ShadowToast.getTextOfLatestToast());
		waitForSaves(activity);
		assertTrue(Question.getByKey(helper, "solar-system-1").getStarred());
		// Mode 5 opens straight on an explanation, and its like button carries the served Question
		// as its tag.
		Question served = (Question) current(open(TOPIC, 5)).findViewById(R.id.explanationLikeButton).getTag();
		assertEquals("solar-system-1", served.getId());
		activity.findViewById(R.id.questionStarImage).performClick();
		assertEquals("Removed", ShadowToast.getTextOfLatestToast());
		waitForSaves(activity);
		assertFalse(Question.getByKey(helper, "solar-system-1").getStarred());
	}

	@Test
	public void likeAsksAndSavesTheAnswer() throws Exception {
		TopicActivity activity = explanation();
		// Positive first, then negative, to check that the stored like follows the button.
		int[] buttons = {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE};
		for (int i = 0; i < 2; i++) {
			current(activity).findViewById(R.id.explanationLikeButton).performClick();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("Did you enjoy this question?", shadowOf(dialog).getTitle().toString());
			dialog.getButton(buttons[i]).performClick();
			// idle(0) runs the tasks already posted to the main looper without moving its clock.
			idle(0);
			assertEquals(i == 0, Question.getByKey(helper, "solar-system-1").getLike());
		}
	}

	@Test
	public void shareSendsTheQuestionWithTheTopicName() throws Exception {
		TopicActivity activity = explanation();
		activity.findViewById(R.id.questionSummaryPageShareIcon).performClick();
		// The started activity is a chooser; the ACTION_SEND intent sits in its EXTRA_INTENT.
		Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("#meldenor", send.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("The Solar System", send.getStringExtra(Intent.EXTRA_SUBJECT));
	}

	@Test
	public void flagEmailsTheChosenSupport() throws Exception {
		TopicActivity activity = explanation();
		String[] addresses = {"content-support@example.com", "app-support@example.com"};
		for (int i = 0; i < 2; i++) {
			activity.findViewById(R.id.questionSummaryPageFlagIcon).performClick();
			assertEquals("Flag this question", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
			// The flag dialog holds exactly two options; option i sends to addresses[i].
			ViewGroup options = (ViewGroup) inDialog(R.id.meldenorDialogOptions);
			assertEquals(2, options.getChildCount());
			options.getChildAt(i).performClick();
			Intent email = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
			assertArrayEquals(new String[] {addresses[i]}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
			// The subject carries the question id and the topic name.
			assertEquals("Flagged Question (solar-system-1) in Topic (The Solar System) v1.0a", email.getStringExtra(Intent.EXTRA_SUBJECT));
			assertEquals(activity.getString(R.string.meldenorSupportEmailBody), email.getStringExtra(Intent.EXTRA_TEXT));
		}
	}
}

/*
 * Tests TopicActivity on the stub topic through AppTestBase. It covers the start page, the
 * question set each mode picks, saving an answer with its timed result dialog, the explanation
 * preference, the bottom bar and difficulty banner, and ending the topic. It also covers time
 * played across pause and resume, ad requests and paid topics. Preferences go into the "login"
 * file before an activity is started. After answers, idle(400) moves past the result dialog.
 */
package com.meldenor.a.v5.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.meldenor.a.v5.MyApp;
import com.meldenor.a.v5.layoutUtils.ChoiceRow;
import com.meldenor.a.v5.layoutUtils.ExplanationLayoutV2;
import com.meldenor.a.v5.layoutUtils.QuestionParentLayout;
import com.meldenor.a.v5.pojo.Question;
import com.meldenor.a.v5.pojo.Topic;
import com.meldenor.a.v5.utils.Constants;
import com.meldenor.a.viewer.R;

import java.util.List;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;

public class TopicActivityTest extends AppTestBase {

	private static void setExplanations(int preference){
		MyApp.sharedPreferenceManager.putSharedPreferencesInt("login", "explanationsPreference", preference);
	}

	/**
	 * The text of the result dialog shown after an answer.
	 */
	private static String resultText(){
		return ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.questionResultDialogText)).getText().toString();
	}

	private static int colour(View view){
		// Throws ClassCastException if the background is not a ColorDrawable.
		return ((ColorDrawable) view.getBackground()).getColor();
	}

	/**
	 * Every way of ending the topic here gives RESULT_OK with the topic id in the result intent.
	 */
	private void assertFinished(Activity activity){
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals(TOPIC, shadowOf(activity).getResultIntent().getStringExtra("topic_id"));
	}

	@Test
	public void startPageThenFirstQuestion(){
		load(TOPIC);
		TopicActivity activity = open(TOPIC, 3);
		assertEquals("The Solar System", ((TextView) current(activity).findViewById(R.id.topicStartName)).getText().toString());
		activity.findViewById(R.id.topicStartButton).performClick();
		QuestionParentLayout screen = (QuestionParentLayout) current(activity);
		assertTrue(html(webViews(screen).get(0)).contains("Which star lies at the centre"));
		assertEquals("The Sun", rows(screen).get(0).getText().toString());
		// The first question has exactly three choices.
		assertEquals(3, rows(screen).size());
	}

	@Test
	public void eachModeStartsOnItsOwnSet() throws Exception {
		load(TOPIC);
		Question first = Question.getByKey(helper, "solar-system-1");
		// Answers question 1 wrongly with choice index 1. With only that answer stored, mode 2
		// starts on question 1, mode 3 on question 2 and mode 4 again on question 1.
		first.submitAnswer(first.getChoices().get(1));
		int[] modes = {2, 3, 4};
		String[] firstShown = {"solar-system-1", "solar-system-2", "solar-system-1"};
		for (int i = 0; i < modes.length; i++) {
			TopicActivity activity = open(TOPIC, modes[i]);
			activity.findViewById(R.id.topicStartButton).performClick();
			assertEquals(firstShown[i], rows(current(activity)).get(0).getChoice().getQuestion().getId());
		}
	}

	@Test
	public void modesOneAndFiveOpenOnExplanations() throws Exception {
		load(TOPIC);
		Question second = Question.getByKey(helper, "solar-system-2");
		second.setStarred(true);
		second.save();
		Question third = Question.getByKey(helper, "solar-system-3");
		// Question 2 is starred and question 3 answered. Mode 1 opens on question 3's explanation
		// and mode 5 on question 2's, in both cases with the bottom bar hidden.
		third.submitAnswer(third.getChoices().get(0));
		String[] expected = {"solar-system-3", "solar-system-2"};
		int[] modes = {1, 5};
		for (int i = 0; i < modes.length; i++) {
			TopicActivity activity = open(TOPIC, modes[i]);
			ExplanationLayoutV2 explanation = (ExplanationLayoutV2) current(activity);
			assertEquals(expected[i], ((Question) explanation.findViewById(R.id.explanationLikeButton).getTag()).getId());
			assertEquals(View.GONE, activity.findViewById(R.id.questionBottomBar).getVisibility());
		}
	}

	@Test
	public void badModeLeavesNoSetAndEmptySetEndsTopic(){
		load(TOPIC);
		// Mode 7 leaves questions null and logs the bad value under the FlurryAgent tag; Start
		// then ends the topic at once.
		TopicActivity bad = open(TOPIC, 7);
		assertNull(bad.questions);
		assertTrue(ShadowLog.getLogsForTag("FlurryAgent").get(0).msg.contains("got bad mode value of:7"));
		bad.findViewById(R.id.topicStartButton).performClick();
		assertFinished(bad);
		// Nothing has been answered in this test, so mode 2 has an empty set and Start ends the
		// topic.
		TopicActivity noneWrong = open(TOPIC, 2);
		noneWrong.findViewById(R.id.topicStartButton).performClick();
		assertFinished(noneWrong);
	}

	@Test
	public void answerIsStoredAndShownThenNextQuestion() throws Exception {
		TopicActivity activity = start(3);
		answer(activity, 0);
		assertEquals("Correct!", resultText());
		// A second tap while the result dialog shows does not replace the first answer: the stored
		// choice stays "a" and correct.
		answer(activity, 1);
		Question stored = Question.getByKey(helper, "solar-system-1");
		assertTrue(stored.getAttempted() && stored.getCorrect());
		assertEquals("a", stored.getSelectedChoices());
		// A new answer is marked not_synced and gets an update time.
		assertEquals(Question.not_synced, stored.getSyncStatus());
		assertTrue(stored.getUpdatedTs() != null);
		// The dialog closes at exactly 400 ms: still showing at 399 and gone one ms later, when
		// question 2 appears.
		idle(399);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		idle(1);
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals("solar-system-2", rows(current(activity)).get(0).getChoice().getQuestion().getId());
		// Choice 0 of question 2 is wrong, so the dialog shows the incorrect text and drawable.
		answer(activity, 0);
		assertEquals("Incorrect", resultText());
		assertEquals(R.drawable.v_incorrect, shadowOf(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.questionResultDialogImage).getBackground()).getCreatedFromResId());
	}

	@Test
	public void explanationFollowsThePreference() throws Exception {
		// Rows: show-always with a right answer shows the explanation; show-if-incorrect shows it
		// for a wrong answer only; never shows none. Mode 4 restarts on question 1 each time.
		int[] preference = {Constants.explanationsShowAlways, Constants.explanationsShowIfIncorrect, Constants.explanationsShowIfIncorrect, Constants.explanationsShowNever};
		int[] choice = {0, 0, 1, 1};
		boolean[] explained = {true, false, true, false};
		for (int i = 0; i < preference.length; i++) {
			setExplanations(preference[i]);
			TopicActivity activity = start(4);
			answer(activity, choice[i]);
			idle(400);
			assertEquals(explained[i], current(activity) instanceof ExplanationLayoutV2);
		}
	}

	@Test
	public void explanationShowsQuestionChoicesAndText() throws Exception {
		setExplanations(Constants.explanationsShowAlways);
		TopicActivity activity = start(3);
		answer(activity, 1);
		idle(400);
		View explanation = current(activity);
		List<ChoiceRow> rows = rows(explanation);
		// The correct choice is coloured correct and the chosen wrong one incorrect and selected.
		assertEquals(activity.getColor(R.color.choiceCorrect), colour(rows.get(0)));
		assertEquals(activity.getColor(R.color.choiceIncorrect), colour(rows.get(1)));
		assertTrue(rows.get(1).isSelected() && !rows.get(0).isSelected());
		assertTrue(html(webViews(explanation).get(1)).contains("The Sun holds almost all"));
		Question question = rows.get(0).getChoice().getQuestion();
		// Every tool button carries the question as its tag.
		for (int id : new int[] {R.id.explanationLikeButton, R.id.questionStarImage, R.id.questionSummaryPageFlagIcon, R.id.questionSummaryPageShareIcon})
			assertEquals(question, activity.findViewById(id).getTag());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.questionParentShowExplanationButton).getVisibility());
		// A leftward drag from x 400 to 50 over 40 ms, all with the same down time, leaves the
		// explanation for a question screen.
		long t = SystemClock.uptimeMillis();
		float[] x = {400, 250, 50};
		int[] action = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
		for (int i = 0; i < 3; i++)
			activity.gestureListener.onTouch(explanation, MotionEvent.obtain(t, t + 20 * i, action[i], x[i], 100, 0));
		assertTrue(current(activity) instanceof QuestionParentLayout);
		answer(activity, 1);
		idle(400);
		// This button moves from an explanation to the next question, as
		// bottomBarAndBannerFollowTheQuestions also shows.
		activity.findViewById(R.id.questionParentShowExplanationButton).performClick();
		answer(activity, 1);
		idle(400);
		assertEquals(View.GONE, activity.findViewById(R.id.questionParentShowExplanationButton).getVisibility());
		// With the current question's explanation set to null, getExplanation returns null.
		activity.question.setExplanation(null);
		assertNull(activity.getExplanation());
	}

	@Test
	public void bottomBarAndBannerFollowTheQuestions() throws Exception {
		setExplanations(Constants.explanationsShowAlways);
		TopicActivity activity = start(3);
		TextView banner = (TextView) activity.findViewById(R.id.questionDifficultyBanner);
		// Question 1 is easy, so the banner shows Easy in the easy colours.
		assertEquals("Easy", banner.getText().toString());
		assertEquals(activity.getColor(R.color.bannerEasy), colour(banner));
		assertEquals(activity.getColor(R.color.bannerEasyText), banner.getCurrentTextColor());
		answer(activity, 1);
		idle(400);
		ViewGroup bar = (ViewGroup) activity.findViewById(R.id.questionBottomBar);
		// After a wrong answer to question 1 the marks read incorrect, open, open.
		int[] marks = {R.color.markIncorrect, R.color.markOpen, R.color.markOpen};
		for (int i = 0; i < marks.length; i++)
			assertEquals(activity.getColor(marks[i]), colour(bar.getChildAt(i)));
		activity.findViewById(R.id.questionParentShowExplanationButton).performClick();
		// Choice 1 of question 2 is correct, so mark 1 turns correct and the banner moves to
		// Medium.
		answer(activity, 1);
		idle(400);
		assertEquals(activity.getColor(R.color.markCorrect), colour(bar.getChildAt(1)));
		assertEquals("Medium", banner.getText().toString());
	}

	@Test
	public void topicEndsAfterLastQuestionCloseOrBack() throws Exception {
		TopicActivity activity = start(3);
		// After the third answer and its 400 ms the activity finishes by itself.
		for (int i = 0; i < 3; i++) {
			answer(activity, 0);
			idle(400);
		}
		assertFinished(activity);
		activity = start(4);
		// The close handler does not read its view argument here, so null works.
		activity.onQuestionCloseButton(null);
		assertFinished(activity);
		activity = start(4);
		// Back is consumed, since onKeyDown returns true, and ends the topic.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertFinished(activity);
	}

	@Test
	public void timePlayedGrowsOnlyWhileResumed() throws Exception {
		load(TOPIC);
		ActivityController<TopicActivity> controller = controller(TOPIC, 3);
		// The looper clock is paused, so idle drives the time the activity measures. Five seconds
		// resumed store at least 5000; the 7000 ms while paused add nothing, and 2000 ms more
		// resumed add exactly 2000.
		idle(5000);
		controller.pause();
		long played = timePlayed();
		assertTrue(played >= 5000);
		idle(7000);
		controller.resume();
		idle(2000);
		controller.pause();
		assertEquals(played + 2000, timePlayed());
	}

	private long timePlayed() throws Exception {
		// Reads the stored time straight from the topic table, bypassing the Topic object.
		return helper.getTopicDao().queryRawValue("SELECT time_played FROM topic WHERE id = ?", TOPIC);
	}

	@Test
	public void adIsAskedForOnlyOnADeviceForATopicWithAds(){
		// TOPIC has ads and NEXT_TOPIC has none. Only TOPIC with fingerprint "robolectric" logs
		// one AdView request; NEXT_TOPIC and fingerprint "generic/sdk" log none.
		load(NEXT_TOPIC);
		String[] topics = {TOPIC, NEXT_TOPIC, TOPIC};
		String[] fingerprints = {"robolectric", "robolectric", "generic/sdk"};
		int[] requests = {1, 0, 0};
		for (int i = 0; i < topics.length; i++) {
			// Logs are cleared each round so counts belong to one activity.
			ShadowLog.clear();
			ShadowBuild.setFingerprint(fingerprints[i]);
			load(topics[i]);
			TopicActivity activity = open(topics[i], 4);
			activity.findViewById(R.id.topicStartButton).performClick();
			assertEquals(requests[i], ShadowLog.getLogsForTag("AdView").size());
			// The ad layout stays hidden in every case.
			assertEquals(View.GONE, activity.findViewById(R.id.adLayout).getVisibility());
		}
	}

	@Test
	public void topicThatRequiresPaymentDoesNotStart() throws Exception {
		Topic topic = load(TOPIC);
		// Saving the flag makes the activity add no page to the flipper at all.
		topic.setRequiresPayment(true);
		topic.save();
		TopicActivity activity = open(TOPIC, 3);
		assertEquals(0, ((ViewFlipper) activity.findViewById(R.id.topicActivityViewFlipper)).getChildCount());
	}
}

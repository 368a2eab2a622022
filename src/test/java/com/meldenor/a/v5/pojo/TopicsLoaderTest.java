/*
 * Tests TopicsLoader through AppTestBase.load against the stub server. It covers the stored topic,
 * pathway and question fields, and a reload that keeps local answers. It checks logging for an
 * unknown topic, a non-JSON reply and a stopped server. It also covers prefetching the next topic,
 * the question lists a topic builds after answers, and choice order with and without shuffling.
 * Log checks read ShadowLog under the FlurryAgent tag.
 */
package com.meldenor.a.v5.pojo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.meldenor.a.v5.activities.AppTestBase;
import com.meldenor.a.v5.activities.TopicActivity;
import com.meldenor.a.viewer.R;

import contentserver.ContentServer;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class TopicsLoaderTest extends AppTestBase {

	private static String lastFlurryLog(){
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("FlurryAgent");
		// The newest FlurryAgent message; throws if nothing was logged.
		return logs.get(logs.size() - 1).msg;
	}

	private static List<String> ids(List<Question> questions){
		List<String> ids = new ArrayList<String>();
		for (Question q : questions)
			ids.add(q.getId());
		return ids;
	}

	private static List<String> keys(List<Choice> choices){
		List<String> keys = new ArrayList<String>();
		for (Choice c : choices)
			keys.add(c.getKey());
		return keys;
	}

	@Test
	public void loadsTopicPathwayAndQuestions(){
		load(TOPIC);
		Topic topic = Topic.getOrCreateById(helper, TOPIC, false);
		assertEquals("The Solar System", topic.getName());
		assertTrue(topic.getAd() && !topic.getShuffleAnswers() && !topic.getRequiresPayment() && topic.isPriorityReady());
		// The pathway lists TOPIC first, then NEXT_TOPIC.
		assertEquals(Arrays.asList(TOPIC, NEXT_TOPIC), topic.getOrCreatePathway(helper).getTopicIds());
		Question question = Question.getByKey(helper, "solar-system-2");
		assertEquals("single", question.getType());
		assertEquals("<p>Which planet is the largest?</p>", question.getText());
		assertTrue(question.getExplanation().contains("Jupiter is more than twice"));
		// Stored values come from the stub content, such as 55 percent correct for question 2.
		assertEquals(55.0, question.getPercentCorrect(), 0);
		assertEquals(2, question.getNumber());
		assertEquals(TOPIC, question.getTopic().getId());
		assertEquals("Jupiter", question.getChoices().get(1).getText());
	}

	@Test
	public void reloadUpdatesChangedQuestionsAndKeepsAnswers() throws Exception {
		load(TOPIC);
		Question changed = Question.getByKey(helper, "solar-system-1");
		// A local text change is overwritten on reload, while the answer and its update time
		// survive.
		changed.setText("old text");
		changed.save();
		Question answered = Question.getByKey(helper, "solar-system-2");
		answered.submitAnswer(answered.getChoices().get(1));
		load(TOPIC);
		assertTrue(Question.getByKey(helper, "solar-system-1").getText().contains("Which star"));
		Question kept = Question.getByKey(helper, "solar-system-2");
		assertTrue(kept.getAttempted() && kept.getCorrect());
		assertEquals(answered.getUpdatedTs(), kept.getUpdatedTs());
	}

	@Test
	public void unknownTopicNonJsonAnswerAndUnreachableServerAreLogged() throws Exception {
		// An unknown id leaves the topic not ready and logs "Unknown topic".
		assertFalse(load("no-such-topic").isPriorityReady());
		assertTrue(lastFlurryLog().contains("Unknown topic"));
		// A path under the server that does not give the expected reply logs a message ending in
		// "\nError".
		Config.apiUrl = server.getApiUrl() + "other/";
		assertFalse(load(TOPIC).isPriorityReady());
		assertTrue(lastFlurryLog().endsWith("\nError"));
		// A server that is started and then stopped gives a reachable-looking URL that fails, so
		// "Network error" is logged and nothing is stored.
		ContentServer gone = new ContentServer(new File("stubs/content"));
		Config.apiUrl = gone.getApiUrl();
		gone.stop();
		Topic topic = load(TOPIC);
		assertTrue(lastFlurryLog().contains("Network error"));
		assertFalse(topic.isPriorityReady());
		assertNull(Topic.getOrCreateById(helper, TOPIC, false).getName());
		assertTrue(topic.getStartFirstQuestions(helper, 10).isEmpty());
	}

	@Test
	public void openingATopicPrefetchesTheNextOnes() throws Exception {
		load(TOPIC);
		open(TOPIC, 3);
		// Opening TOPIC prefetches NEXT_TOPIC on another thread; this polls up to 100 times, 100
		// ms apart, about 10 s in all.
		for (int i = 0; i < 100 && !Topic.getOrCreateById(helper, NEXT_TOPIC, false).isPriorityReady(); i++)
			Thread.sleep(100);
		TopicActivity next = open(NEXT_TOPIC, 4);
		next.findViewById(R.id.topicStartButton).performClick();
		assertEquals("moon-1", rows(current(next)).get(0).getChoice().getQuestion().getId());
	}

	@Test
	public void newRoundKeepsAnswersStarsAndResults() throws Exception {
		Topic topic = load(TOPIC);
		List<Question> questions = topic.getStartFirstQuestions(helper, 10);
		// Choice 0 is right only for question 1. Remaining next questions go 2, then 1, then 3, as
		// a new round starts once all three are answered.
		long[] answeredAt = {1000, 3000, 2000};
		for (int i = 0; i < 3; i++) {
			Question q = questions.get(i);
			q.submitAnswer(q.getChoices().get(0));
			q.setUpdatedTs(new Date(answeredAt[i]));
			q.setStarred(i == 0);
			q.save();
			topic.prepareNextQuestions(helper);
			assertEquals(i < 2 ? 2 - i : 3, topic.getNextQuestions(helper, 10).size());
		}
		assertEquals(Arrays.asList("solar-system-2", "solar-system-3"), ids(topic.getIncorrectQuestions(helper, 10)));
		// Last attempted is ordered by newest update time: 3000 (question 2), 2000 (question 3),
		// 1000 (question 1).
		assertEquals(Arrays.asList("solar-system-2", "solar-system-3", "solar-system-1"), ids(topic.getLastAttemptedQuestions(helper, 10)));
		assertEquals(Arrays.asList("solar-system-1"), ids(topic.getStarredQuestions(helper, 10)));
		// The limit cuts the list to the first two questions by number.
		assertEquals(Arrays.asList("solar-system-1", "solar-system-2"), ids(topic.getStartFirstQuestions(helper, 2)));
	}

	@Test
	public void choicesInOrderOrShuffledAsTheTopicSays(){
		load(TOPIC);
		load(NEXT_TOPIC);
		// TOPIC does not shuffle, so choices keep their key order.
		assertEquals(Arrays.asList("a", "b", "c"), keys(Question.getByKey(helper, "solar-system-1").getChoices()));
		Set<List<String>> orders = new HashSet<List<String>>();
		// NEXT_TOPIC shuffles: 30 reads must give more than one order, each with the same three
		// keys.
		for (int i = 0; i < 30; i++)
			orders.add(keys(Question.getByKey(helper, "moon-1").getChoices()));
		assertTrue(orders.size() > 1);
		for (List<String> order : orders)
			assertEquals(new HashSet<String>(Arrays.asList("a", "b", "c")), new HashSet<String>(order));
	}
}

/*
 * Base class for Robolectric tests that run the app against a local ContentServer. Before each
 * test it starts the server, points the static Config.apiUrl at it, and keeps the application and
 * its DatabaseHelper. After each test it stops the server. load runs TopicsLoader on the test
 * thread, and controller, open and start build a TopicActivity from a topic id and a mode. The
 * static helpers find the flipper's current page, its choice rows, its web views and their HTML.
 * answer taps a choice and then blocks on the activity's task queue before the test reads the
 * database.
 */
package com.meldenor.a.v5.activities;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ViewFlipper;

import com.meldenor.a.v5.MyApp;
import com.meldenor.a.v5.database.DatabaseHelper;
import com.meldenor.a.v5.layoutUtils.ChoiceRow;
import com.meldenor.a.v5.pojo.GeneralTask;
import com.meldenor.a.v5.pojo.Config;
import com.meldenor.a.v5.pojo.Topic;
import com.meldenor.a.v5.pojo.TopicsLoader;
import com.meldenor.a.viewer.R;

import contentserver.ContentServer;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Runs the content server replacement on stubs/content/ and loads and opens topics as the app does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	/**
	 * Topic ids served from stubs/content; the subclasses expect NEXT_TOPIC to follow TOPIC in the
	 * topic's pathway.
	 */
	protected static final String TOPIC = "solar-system";
	protected static final String NEXT_TOPIC = "moon";
	protected ContentServer server;
	protected MyApp app;
	protected DatabaseHelper helper;

	@Before
	public void startServer() throws IOException {
		server = new ContentServer(new File("stubs/content"));
		// Config.apiUrl is static, so every loader in the test uses this server until a test sets
		// it to something else.
		Config.apiUrl = server.getApiUrl();
		// The cast needs the Robolectric application to be a MyApp.
		app = (MyApp) RuntimeEnvironment.getApplication();
		helper = app.getHelper();
	}

	@After
	public void stopServer(){
		// Stops the server from startServer, so each test gets a fresh one.
		server.stop();
	}

	/**
	 * Puts the stored or newly made topic in a one-element list and calls run() directly, not on a
	 * new thread, so the loaded data is in the database when this returns; the result is whatever
	 * the loader leaves at index 0.
	 */
	protected Topic load(String id){
		ArrayList<Topic> topics = new ArrayList<Topic>();
		topics.add(Topic.getOrCreateById(helper, id, true));
		new TopicsLoader(topics, app.httpContext, app, helper).run();
		return topics.get(0);
	}

	/**
	 * setup() drives the activity through create, start, resume and visible, so callers get a
	 * resumed activity; the extras carry the topic id and the mode number the activity reads.
	 */
	protected ActivityController<TopicActivity> controller(String id, int mode){
		Intent intent = new Intent(app, TopicActivity.class).putExtra("topic_id", id).putExtra("mode", mode);
		return Robolectric.buildActivity(TopicActivity.class, intent).setup();
	}

	/**
	 * Drops the controller, so the test cannot pause or destroy this activity later; tests that
	 * need that use controller.
	 */
	protected TopicActivity open(String id, int mode){
		return controller(id, mode).get();
	}

	/**
	 * Opens the topic loaded from the server in the mode and taps Start.
	 */
	protected TopicActivity start(int mode){
		// The topic must be loaded before the activity is built, or it has no questions to show.
		load(TOPIC);
		TopicActivity activity = open(TOPIC, mode);
		activity.findViewById(R.id.topicStartButton).performClick();
		return activity;
	}

	/**
	 * The page the flipper shows now: start page, question screen or explanation.
	 */
	protected static View current(Activity activity){
		return ((ViewFlipper) activity.findViewById(R.id.topicActivityViewFlipper)).getCurrentView();
	}

	/**
	 * Taps a choice of the question on screen and waits for the answer to be saved.
	 */
	protected static void answer(TopicActivity activity, int choice) throws Exception {
		// The choice index counts only ChoiceRow children of the current page, from 0.
		rows(current(activity)).get(choice).performClick();
		waitForSaves(activity);
	}

	/**
	 * Blocks on the future of a no-op task sent through submitPriority, so the test waits until
	 * the activity's executor reaches it; tests call this after answers and star taps, before
	 * reading the database.
	 */
	protected static void waitForSaves(TopicActivity activity) throws Exception {
		activity.submitPriority(new GeneralTask(){
			public Object run() {
				return null;
			}}).get();
	}

	protected static void idle(long millis){
		// Advances the paused main looper clock and runs what falls due; tests use 400 ms because
		// the result dialog is still open at 399 and closed at 400.
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	protected static List<ChoiceRow> rows(View view){
		List<ChoiceRow> rows = new ArrayList<ChoiceRow>();
		// Looks only at direct children, so rows nested deeper are not returned.
		for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
			if (((ViewGroup) view).getChildAt(i) instanceof ChoiceRow)
				rows.add((ChoiceRow) ((ViewGroup) view).getChildAt(i));
		return rows;
	}

	protected static List<WebView> webViews(View view){
		List<WebView> found = new ArrayList<WebView>();
		// Depth-first in layout order; on a question page index 0 is the question text, and on an
		// explanation page index 1 is the explanation text.
		if (view instanceof WebView)
			found.add((WebView) view);
		else if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				found.addAll(webViews(((ViewGroup) view).getChildAt(i)));
		return found;
	}

	protected static String html(WebView webView){
		// Needs the view to have been filled through loadDataWithBaseURL, since it reads the data
		// of that last call.
		return shadowOf(webView).getLastLoadDataWithBaseURL().data;
	}
}

package com.meldenor.a.v5;

import android.content.Intent;

import com.meldenor.a.v5.activities.TopicActivity;
import com.meldenor.a.v5.database.DatabaseHelper;
import com.meldenor.a.v5.pojo.Config;
import com.meldenor.a.v5.pojo.Topic;
import com.meldenor.a.v5.pojo.TopicsLoader;

import contentserver.ContentServer;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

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
	protected static final String TOPIC = "solar-system";
	protected static final String NEXT_TOPIC = "moon";
	protected ContentServer server;
	protected MyApp app;
	protected DatabaseHelper helper;

	@Before
	public void startServer() throws IOException {
		server = new ContentServer(new File("stubs/content"));
		Config.apiUrl = server.getApiUrl();
		app = (MyApp) RuntimeEnvironment.getApplication();
		helper = app.getHelper();
	}

	@After
	public void stopServer(){
		server.stop();
	}

	protected Topic load(String id){
		ArrayList<Topic> topics = new ArrayList<Topic>();
		topics.add(Topic.getOrCreateById(helper, id, true));
		new TopicsLoader(topics, app.httpContext, app, helper).run();
		return topics.get(0);
	}

	protected ActivityController<TopicActivity> controller(String id, int mode){
		Intent intent = new Intent(app, TopicActivity.class).putExtra("topic_id", id).putExtra("mode", mode);
		return Robolectric.buildActivity(TopicActivity.class, intent).setup();
	}

	protected TopicActivity open(String id, int mode){
		return controller(id, mode).get();
	}
}

/*
 * Goes through the given topics in order with one GET request each. A good response is written
 * into the topic, its pathway and its questions, and a failure is logged before the next topic is
 * tried.
 */
package com.meldenor.a.v5.pojo;

import android.content.Context;

import com.meldenor.a.v5.database.DatabaseHelper;
import com.meldenor.a.v5.utils.JsonUtils;
import com.meldenor.a.v5.utils.MeldenorLog;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.codehaus.jackson.JsonNode;

/**
 * Loads topics from the content server into the database: the topic's fields, its pathway and
 * its questions. A loaded topic is marked priority ready.
 */
public class TopicsLoader {

	ArrayList<Topic> topics;
	/**
	 * Every request runs with this context, so state kept in it, such as cookies, carries from one
	 * call to the next.
	 */
	HttpContext httpContext;
	Context context;
	DatabaseHelper helper;

	public TopicsLoader(ArrayList<Topic> topics, HttpContext httpContext, Context context, DatabaseHelper helper){
		this.topics = topics;
		this.httpContext = httpContext;
		this.context = context;
		this.helper = helper;
	}

	public void run(){
		for (Topic topic : topics) {
			APIResult result = request(topic);
			if (result.isSuccess()) {
				try {
					// The topic's data sits under the "topic" key of the response.
					store(topic, result.getJson().get("topic"));
				} catch (SQLException e) {
					MeldenorLog.Log(e);
				}
			}
			else {
				MeldenorLog.Log("e", "TopicsLoader", "run, topic " + topic.getId(), context, result.getErrorMessage());
			}
		}
	}

	private APIResult request(Topic topic){
		try {
			HttpResponse response = new DefaultHttpClient().execute(new HttpGet(Config.apiUrl + "topics/" + topic.getId()), httpContext);
			// The body is read as UTF-8 text and handed to APIResult with the topic id.
			return new APIResult(EntityUtils.toString(response.getEntity(), "UTF-8"), topic.getId(), 0);
		} catch (IOException e) {
			// An IOException gives the no-argument result instead of throwing, and run then checks
			// it with isSuccess.
			return new APIResult();
		}
	}

	private void store(Topic topic, JsonNode json) throws SQLException {
		topic.setName(JsonUtils.toString(json.get("name")));
		// JsonUtils turns a missing flag into false and a missing name into null.
		topic.setAd(JsonUtils.toBoolean(json.get("ad")));
		topic.setShuffleAnswers(JsonUtils.toBoolean(json.get("shuffle_answers")));
		topic.setRequiresPayment(JsonUtils.toBoolean(json.get("requires_payment")));
		JsonNode pathwayJson = json.get("pathway");
		if (pathwayJson != null) {
			Pathway pathway = new Pathway();
			pathway.setId(JsonUtils.toString(pathwayJson.get("id")));
			ArrayList<String> ids = new ArrayList<String>();
			// Topic ids keep the server's order, which getNextTopics relies on.
			for (Iterator<JsonNode> itr = pathwayJson.get("topics").getElements(); itr.hasNext();) {
				ids.add(itr.next().asText());
			}
			pathway.setTopicIds(ids);
			pathway.setDao(helper.getPathwayDao());
			// The pathway is saved in its own table; the topic row keeps only its id.
			pathway.save();
			topic.setPathway(pathway);
		}
		int number = 0;
		for (Iterator<JsonNode> itr = json.get("questions").getElements(); itr.hasNext();) {
			JsonNode qJson = itr.next();
			Question question = Question.getOrCreateByKey(helper, JsonUtils.toString(qJson.get("id")), false);
			// Numbers count from 1 in response order: the first question gets 1 and the third gets
			// 3.
			question.updateWithJson(qJson, topic, ++number, true);
		}
		// Set and saved last, so a SQLException earlier in store leaves the topic unsaved and not
		// ready.
		topic.setPriorityReady(true);
		topic.save();
	}
}

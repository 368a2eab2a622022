/*
 * A stored topic: its server fields, its pathway, its total play time, and the queries that pick
 * its questions by state. getOrCreateById finds or makes a topic, and getNextTopics walks the
 * pathway, making a one-topic pathway when none is set. playStarted and playEnded are called in
 * pairs to add the time between them.
 */
package com.meldenor.a.v5.pojo;

import android.os.SystemClock;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.table.DatabaseTable;
import com.meldenor.a.v5.database.DatabaseHelper;
import com.meldenor.a.v5.utils.MeldenorLog;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@DatabaseTable
public class Topic extends DBModel {

	@DatabaseField
	private String name;

	@DatabaseField
	private boolean ad = false;

	@DatabaseField
	private boolean shuffle_answers = false;

	@DatabaseField
	private boolean requires_payment = false;

	@DatabaseField
	private boolean priority_ready = false;

	/**
	 * As a foreign field the table stores only the pathway's id, and auto refresh loads the whole
	 * pathway when the topic is loaded.
	 */
	@DatabaseField(foreign=true, foreignAutoRefresh=true)
	private Pathway pathway;

	/**
	 * Total milliseconds of play, added to by playEnded.
	 */
	@DatabaseField
	private long time_played = 0;

	// not stored: when the current play began, -1 while not playing
	private long play_started = -1;

	public String getName(){
		return name;
	}

	public void setName(String name){
		this.name = name;
	}

	public boolean getAd(){
		return ad;
	}

	public void setAd(boolean ad){
		this.ad = ad;
	}

	public boolean getShuffleAnswers(){
		return shuffle_answers;
	}

	public void setShuffleAnswers(boolean shuffle){
		this.shuffle_answers = shuffle;
	}

	public boolean getRequiresPayment(){
		return requires_payment;
	}

	public void setRequiresPayment(boolean requires){
		this.requires_payment = requires;
	}

	public boolean isPriorityReady(){
		return priority_ready;
	}

	public void setPriorityReady(boolean ready){
		this.priority_ready = ready;
	}

	public void setPathway(Pathway pathway){
		this.pathway = pathway;
	}

	public static Topic getOrCreateById(DatabaseHelper helper, String id, boolean save){
		Topic topic = null;
		try {
			Dao<Topic, String> topicDao = helper.getTopicDao();
			topic = topicDao.queryForId(id);
			if (topic == null) {
				topic = new Topic();
				topic.setId(id);
				// The DAO is set so that save, here or later, can write the new topic.
				topic.setDao(topicDao);
				if (save)
					topic.save();
			}
		} catch (SQLException ex) {
			MeldenorLog.Log(ex);
		}
		// Null if the DAO lookup or the query failed; the new, unsaved topic if only its save
		// failed.
		return topic;
	}

	/**
	 * A topic that the server has not given a pathway yet stands in one of its own.
	 */
	public Pathway getOrCreatePathway(DatabaseHelper helper){
		if (pathway == null) {
			try {
				Pathway own = new Pathway();
				// The pathway takes the topic's own id; this method does not save the topic, so
				// the link reaches the database only when the topic is next saved.
				own.setId(getId());
				own.setTopicIds(Arrays.asList(getId()));
				own.setDao(helper.getPathwayDao());
				own.save();
				pathway = own;
			} catch (SQLException ex) {
				MeldenorLog.Log(ex);
			}
		}
		// Stays null when saving the new pathway failed.
		return pathway;
	}

	public List<Topic> getNextTopics(DatabaseHelper helper){
		List<Topic> next = new ArrayList<Topic>();
		List<String> ids = getOrCreatePathway(helper).getTopicIds();
		// With ids [a, b, c] and this topic b, indexOf gives 1 and the sublist is [c]; an id
		// missing from the list gives -1, so every topic in it is taken.
		for (String id : ids.subList(ids.indexOf(getId()) + 1, ids.size())) {
			// Topics not stored yet are created and saved.
			next.add(getOrCreateById(helper, id, true));
		}
		return next;
	}

	public void playStarted(){
		// elapsedRealtime counts from boot and does not move with the wall clock; a second call
		// before playEnded restarts the count.
		play_started = SystemClock.elapsedRealtime();
	}

	public void playEnded(){
		// Only a started play counts, and the reset to -1 makes a repeated call add nothing:
		// started at 10000 ms and ended at 25000 ms adds 15000.
		if (play_started >= 0) {
			time_played += SystemClock.elapsedRealtime() - play_started;
			play_started = -1;
			try {
				save();
			} catch (SQLException ex) {
				MeldenorLog.Log(ex);
			}
		}
	}

	/**
	 * Mode 3 serves the questions not yet attempted; once none is left, a new round begins.
	 * Answers, stars and results stay.
	 */
	public void prepareNextQuestions(DatabaseHelper helper){
		// Asks for a single unattempted question, just to see whether any is left.
		if (getNextQuestions(helper, 1).isEmpty()) {
			try {
				UpdateBuilder<Question, String> update = helper.getQuestionDao().updateBuilder();
				// One UPDATE clears attempted on every question of this topic.
				update.updateColumnValue("attempted", new SelectArg(false));
				update.where().eq("topic_id", new SelectArg(getId()));
				update.update();
			} catch (SQLException ex) {
				MeldenorLog.Log(ex);
			}
		}
	}

	public List<Question> getIncorrectQuestions(DatabaseHelper helper, int n){
		// Answered questions not marked correct, by number.
		return getQuestions(helper, "correct", false, true, "number", true, n);
	}

	public List<Question> getNextQuestions(DatabaseHelper helper, int n){
		return getQuestions(helper, "attempted", false, false, "number", true, n);
	}

	public List<Question> getStartFirstQuestions(DatabaseHelper helper, int n){
		return getQuestions(helper, null, null, false, "number", true, n);
	}

	public List<Question> getStarredQuestions(DatabaseHelper helper, int n){
		return getQuestions(helper, "starred", true, false, "number", true, n);
	}

	public List<Question> getLastAttemptedQuestions(DatabaseHelper helper, int n){
		// Answered questions, most recently updated first.
		return getQuestions(helper, null, null, true, "updated_ts", false, n);
	}

	/**
	 * At most n questions of this topic, those whose column holds value when a column is given,
	 * only the answered ones when answered is set.
	 */
	private List<Question> getQuestions(DatabaseHelper helper, String column, Boolean value, boolean answered,
			String orderBy, boolean ascending, int n){
		try {
			QueryBuilder<Question, String> query = helper.getQuestionDao().queryBuilder();
			Where<Question, String> where = query.where().eq("topic_id", new SelectArg(getId()));
			// The value is used only with a column, and the SelectArg binds it as a parameter
			// instead of text in the SQL.
			if (column != null)
				where.and().eq(column, new SelectArg(value));
			if (answered)
				where.and().isNotNull("selected_choices");
			// The limit caps the rows at n; a query error gives an empty list instead.
			return query.orderBy(orderBy, ascending).limit((long) n).query();
		} catch (SQLException ex) {
			MeldenorLog.Log(ex);
			return new ArrayList<Question>();
		}
	}
}

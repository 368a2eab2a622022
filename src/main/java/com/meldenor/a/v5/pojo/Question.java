/*
 * Persists a question row through ORMLite and links it to a Topic. It holds server content (type,
 * text, explanation, choices JSON, percent correct) alongside the user's state and sync status.
 * updateWithJson merges server JSON and saves only when a field differs. getChoices parses the
 * stored choices into Choice objects. submitAnswer records an answer through save_as_user, whose
 * beforeSaveAsUser hook marks the row not synced, stamps the time and saves the topic. The static
 * helpers look up or create questions by key.
 */
package com.meldenor.a.v5.pojo;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.meldenor.a.v5.database.DatabaseHelper;
import com.meldenor.a.v5.utils.JsonUtils;
import com.meldenor.a.v5.utils.MeldenorLog;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;

import org.codehaus.jackson.JsonNode;

@DatabaseTable
public class Question extends DBModel  {

	public Question(){
		
	}
	
	public Question(String _id){
		this.setId(_id);
	}
	
	@DatabaseField(foreign=true, foreignAutoRefresh=true)
	private Topic topic;
	
	/**
	 * Starts at -1 until updateWithJson assigns a position.
	 */
	@DatabaseField
	private int number = -1;
	
	@DatabaseField
	private String type;			
	
	@DatabaseField
	private String text;
	
	@DatabaseField
	private String explanation;
	
	/**
	 * Raw JSON text of the "choices" array; getChoices reparses it on every call.
	 */
	@DatabaseField
	private String json_choices;
	
	@DatabaseField
	private Boolean attempted = false;
	
	@DatabaseField
	private Boolean starred = false;
	
	@DatabaseField
	private Boolean correct = false;
	
	/**
	 * Holds one choice key, set by submitAnswer from Choice.getKey.
	 */
	@DatabaseField
	private String selected_choices;
	
	/**
	 * Three states: null until a value is set, then true or false.
	 */
	@DatabaseField
	private Boolean like = null;
	
	/**
	 * Starts as synced; beforeSaveAsUser switches it to not_synced.
	 */
	@DatabaseField
	private int sync_status= synced;
	
	@DatabaseField
	private Date updated_ts = null;
	
	/**
	 * Stays -1 until JSON supplies a value.
	 */
	@DatabaseField
	private double percent_correct = -1;
	
	public Topic getTopic(){
		return this.topic;
	}
	
	public void setTopic(Topic t){
		this.topic = t;
	}
	
	public int getNumber(){
		return this.number;
	}
	
	public void setNumber(int n){
		this.number = n;
	}
	
	public String getText(){
		return this.text;
	}
	public void setText(String text){
		this.text = text;
	}
	
	public String getType(){
		return this.type;
	}
	
	public void setType(String type){
		this.type = type;
	}
	
	public String getExplanation(){
		return this.explanation;
	}
	
	public void setExplanation(String explanation){
		this.explanation = explanation;
	}
	
	public String getJsonChoices(){
		return this.json_choices;
	}
	
	public void setJsonChoices(String _json_choices){
		this.json_choices = _json_choices;
	}
	
	public Boolean getAttempted(){
		return this.attempted;
	}
	
	public void setAttempted(Boolean attempted){
		this.attempted = attempted;
	}
	
	public Boolean getStarred(){
		return this.starred;
	}
	
	public void setStarred(Boolean starred){
		this.starred = starred;
	}
	
	public Boolean getCorrect(){
		return this.correct;
	}
	public Boolean getLike(){
		return this.like;
	}
	
	public void setLike(Boolean like){
		this.like = like;
	}
	
	public int getSyncStatus(){
		return sync_status;
	}
	
	public void setSyncStatus(int status){
		this.sync_status = status;
	}
	
	public Date getUpdatedTs(){
		return this.updated_ts;
	}
	
	public void setUpdatedTs(Date ts){
		this.updated_ts = ts;
	}
	
	public void setCorrect(Boolean correct){
		this.correct = correct;
	}
	
	public String getSelectedChoices(){
		return selected_choices;
	}
	
	public void setSelectedChoices(String selected_choices){
		this.selected_choices = selected_choices;
	}
	
	public double getPercentCorrect(){
		return percent_correct;		
	}
	
	public void setPercentCorrect(double percent){
		percent_correct = percent;
	}

	/**
	 * Builds a new list on each call, with each Choice pointing back to this question. A parse
	 * failure is logged and gives an empty list.
	 */
	public ArrayList<Choice> getChoices(){
		
		JsonNode json;
		
		try {
			json = JsonUtils.mapper().readValue(this.getJsonChoices(), JsonNode.class);
		} catch (IOException e) {
			MeldenorLog.Log(e);
			return new ArrayList<Choice>();
		}
		
		ArrayList<Choice> ret = new ArrayList<Choice>();
		
		// Choices keep the JSON array order unless the topic's shuffle flag is set; shuffled order
		// can differ between calls.
		Iterator<JsonNode> itr = json.getElements();
		
		while (itr.hasNext()){
			JsonNode choiceNode = itr.next();
			
			Choice c = new Choice();
			c.setQuestion(this);
			
			c.setKey(JsonUtils.toString(choiceNode.get("id")));
			c.setText(JsonUtils.toString(choiceNode.get("text")));
			c.setImage(JsonUtils.toString(choiceNode.get("image")));
			c.setCorrect(JsonUtils.toBoolean(choiceNode.get("correct")));
			c.setPercentInQuestion(JsonUtils.toDouble(choiceNode.get("percent_in_question")));
			ret.add(c);
		}
		
		//shuffle choices
		if (this.topic.getShuffleAnswers())
			Collections.shuffle(ret);
		
		return ret;
	}
	
	/**
	 * Stores only the single choice's key and correctness, then saves through the user path so the
	 * sync hook runs.
	 */
	public void submitAnswer(Choice choice) throws SQLException{
		this.setAttempted(true);
		this.setCorrect(choice.getCorrect());
		this.setSelectedChoices(choice.getKey());
		save_as_user();
	}
	
	
	///// ORM stuff
	
	@Override
	protected void beforeSaveAsUser() throws SQLException{
		// Marks the row for upload and stamps the time; saving the topic as user also runs the
		// topic's own hook.
		sync_status = not_synced;
		updated_ts = new Date();
		this.topic.save_as_user();
	}
	
	/**
	 * Returns null when no row has the key or when the query throws; the exception is logged.
	 */
	public static Question getByKey(DatabaseHelper helper, String questionKey){
		

		Dao<Question, String> questionDao;
		Question question = null;

		try {
			questionDao = helper.getQuestionDao();

			question = questionDao.queryForId(questionKey);
		
			
		} catch (SQLException ex) {

			MeldenorLog.Log(ex);
		}
		
		return question;
	}
	
	/**
	 * A new question gets its Dao attached so save() can work later. When save is false it is
	 * returned unsaved. An SQLException leaves null or an unsaved object.
	 */
	public static Question getOrCreateByKey(DatabaseHelper helper, String questionKey, Boolean save){
		Question question = null;
		try {

			question = getByKey(helper, questionKey);

			if (question == null) {
				Dao<Question, String> questionDao;
				questionDao = helper.getQuestionDao();
				question = new Question(questionKey);
				question.setDao(questionDao);
				if (save)
					question.save();
			}

		} catch (SQLException ex) {

			MeldenorLog.Log(ex);
		}
		return question;
	}
	
	/**
	 * A null-safe string comparison: (null, null) is false, (null, "x") is true, and ("a", "a") is
	 * false.
	 */
	public static boolean ischanged(String a, String b){
		
		if (a == null && b == null ) return false; 
		if (a == null && b != null) return true;
		if (a != null && b == null) return true;
		 
		else return !a.equals(b);
	}
	
	/**
	 * Each field is overwritten only when it differs. The topic is set only while it is null, so
	 * an already linked question keeps its topic here. Saving needs both a change and
	 * saveIfChanged.
	 */
	public void updateWithJson( JsonNode qJson, Topic topic, int number,  boolean saveIfChanged) throws SQLException {
		
		boolean saveChanges = false;
		
		if (this.topic == null){
			saveChanges = true;
			this.setTopic(topic);
		}
		
		if (this.number != number){
			saveChanges = true;
			this.number = number;
		}
		
		if(ischanged(this.getType(), JsonUtils.toString(qJson.get("type")))){
			saveChanges = true;
			this.setType(JsonUtils.toString(qJson.get("type")));
		}
		
		if (ischanged(this.getText(), JsonUtils.toString(qJson.get("text")))){
			saveChanges = true;
			this.setText(JsonUtils.toString(qJson.get("text")));
		}
		
		// The explanation is read from the nested explanation.text. A missing "explanation" object
		// gives null, which clears a stored explanation.
		String explanation = null;
		if (qJson.get("explanation") != null)
			explanation =  JsonUtils.toString(qJson.get("explanation").get("text"));
		
		if (ischanged(this.getExplanation(), explanation)){
			saveChanges = true;
			this.setExplanation(explanation);
		}

		
		// Compared with != on doubles: a stored -1 against a JSON value of 42.5 counts as a
		// change.
		if(getPercentCorrect() != JsonUtils.toDouble(qJson.get("percent_correct"))){

			saveChanges = true;
			setPercentCorrect(JsonUtils.toDouble(qJson.get("percent_correct")));
		}

		
		// Choices are compared as serialized JSON text, the same form that getChoices later
		// parses.
		if (ischanged(this.getJsonChoices(), qJson.get("choices").toString())){
			saveChanges = true;
			this.setJsonChoices(qJson.get("choices").toString());
		}
		
		if (saveChanges && saveIfChanged)
			this.save();
	}
	
}

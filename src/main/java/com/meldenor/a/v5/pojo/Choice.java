/*
 * A plain holder of one answer's values, with a back link to its question.
 */
package com.meldenor.a.v5.pojo;

/**
 * One answer of a question, read from the question's stored JSON by Question.getChoices.
 */
public class Choice {
	private Question question;
	/**
	 * Compared with the question's selected choices to tell which row the user picked.
	 */
	private String key;
	private String text;
	private String image;
	/**
	 * Read through ChoiceRow.isCorrect and to colour the right row on the explanation page.
	 */
	private boolean correct;
	private double percentInQuestion;

	public Question getQuestion(){
		return question;
	}

	public void setQuestion(Question question){
		this.question = question;
	}

	public String getKey(){
		return key;
	}

	public void setKey(String key){
		this.key = key;
	}

	public String getText(){
		return text;
	}

	public void setText(String text){
		this.text = text;
	}

	public void setImage(String image){
		this.image = image;
	}

	public boolean getCorrect(){
		return correct;
	}

	public void setCorrect(boolean correct){
		this.correct = correct;
	}

	public void setPercentInQuestion(double percent){
		this.percentInQuestion = percent;
	}
}

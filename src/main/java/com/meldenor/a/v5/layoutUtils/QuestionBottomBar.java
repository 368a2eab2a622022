/*
 * Draws a numbered mark for each question of the list; build needs setInflater and setQuestions
 * called first, and can be run again after setCurrentQuestionNumber changes.
 */
package com.meldenor.a.v5.layoutUtils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meldenor.a.v5.pojo.Question;
import com.meldenor.a.v5.pojo.Topic;
import com.meldenor.a.viewer.R;

import java.util.List;

/**
 * One mark per question of the set; the first currentQuestionNumber are answered, right or wrong.
 */
public class QuestionBottomBar extends LinearLayout {

	private LayoutInflater inflater;
	private Topic topic;
	private List<Question> questions;
	private int currentQuestionNumber;

	public QuestionBottomBar(Context context, AttributeSet attrs){
		super(context, attrs);
	}

	public void setInflater(LayoutInflater inflater){
		this.inflater = inflater;
	}

	public void setTopic(Topic topic){
		this.topic = topic;
	}

	public void setQuestions(List<Question> questions){
		this.questions = questions;
	}

	public void setCurrentQuestionNumber(int currentQuestionNumber){
		this.currentQuestionNumber = currentQuestionNumber;
	}

	public void build(){
		// Cleared first, so a rebuild replaces the marks instead of adding more.
		removeAllViews();
		for (int i = 0; i < questions.size(); i++) {
			// Passing this with false takes the bar's layout params without attaching the mark;
			// addView below attaches it.
			TextView mark = (TextView) inflater.inflate(R.layout.template_bottom_bar_mark, this, false);
			mark.setText(String.valueOf(i + 1));
			int colour = R.color.markOpen;
			// With five questions and current number 2, marks 1 and 2 take the correct or
			// incorrect colour, and marks 3 to 5 stay open.
			if (i < currentQuestionNumber)
				colour = questions.get(i).getCorrect() ? R.color.markCorrect : R.color.markIncorrect;
			mark.setBackgroundResource(colour);
			addView(mark);
		}
	}
}

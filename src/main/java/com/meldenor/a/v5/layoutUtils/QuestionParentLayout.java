/*
 * Each setQuestion appends the question's web view and one clickable row for each choice, in the
 * question's choice order, and hands a tap on a row to the hosting activity.
 */
package com.meldenor.a.v5.layoutUtils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.meldenor.a.v5.activities.TopicActivity;
import com.meldenor.a.v5.pojo.Choice;
import com.meldenor.a.v5.pojo.Question;

/**
 * The question screen: the question's text and a row for each choice.
 */
public class QuestionParentLayout extends QuestionLayout {

	public QuestionParentLayout(Context context, AttributeSet attrs){
		super(context, attrs);
	}

	@Override
	public void setQuestion(Question question){
		super.setQuestion(question);
		addView(getWebView(question.getText()));
		for (Choice choice : question.getChoices()) {
			ChoiceRow row = new ChoiceRow(getContext(), choice);
			// The handler casts the row's context to TopicActivity, so this layout must be
			// inflated in that activity.
			row.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {
					((TopicActivity) v.getContext()).onChoiceRowClick(v);
				}});
			addView(row);
		}
	}
}

/*
 * Adds the explanation's web view each time a question is set.
 */
package com.meldenor.a.v5.layoutUtils;

import android.content.Context;
import android.util.AttributeSet;

import com.meldenor.a.v5.pojo.Question;

/**
 * The explanation's text of a question.
 */
public class ExplanationLayout extends QuestionLayout {

	public ExplanationLayout(Context context, AttributeSet attrs){
		super(context, attrs);
	}

	@Override
	public void setQuestion(Question question){
		// Runs first so the question is stored before getWebView reads its topic.
		super.setQuestion(question);
		addView(getWebView(question.getExplanation()));
	}
}

package com.meldenor.a.v5.layoutUtils;

import android.content.Context;
import android.util.AttributeSet;

import com.meldenor.a.v5.pojo.Choice;
import com.meldenor.a.viewer.R;

/**
 * The explanation page: the question, its choices with the right one and the chosen one marked,
 * the explanation when there is one, and the like control of the layout.
 */
public class ExplanationLayoutV2 extends QuestionLayout {

	private ExplanationLayout explanationLayout;

	public ExplanationLayoutV2(Context context, AttributeSet attrs){
		super(context, attrs);
	}

	public void setExplanationLayout(ExplanationLayout explanationLayout){
		this.explanationLayout = explanationLayout;
	}

	/**
	 * setQuestion and setInflater must come first. Views go in from index 0, ahead of the children
	 * the layout already holds.
	 */
	public void initialise(){
		int at = 0;
		addView(getWebView(question.getText()), at++);
		for (Choice choice : question.getChoices()) {
			ChoiceRow row = new ChoiceRow(getContext(), choice);
			// The key is compared with the whole selected_choices value, so only one choice counts
			// as chosen.
			boolean chosen = choice.getKey().equals(question.getSelectedChoices());
			// The correct colour wins, so a right answer that was chosen shows as correct.
			if (choice.getCorrect())
				row.setBackgroundResource(R.color.choiceCorrect);
			else if (chosen)
				row.setBackgroundResource(R.color.choiceIncorrect);
			row.setSelected(chosen);
			addView(row, at++);
		}
		if (explanationLayout != null)
			addView(explanationLayout, at);
		// The layout must hold this button; the tag hands the question to its handler.
		findViewById(R.id.explanationLikeButton).setTag(question);
	}
}

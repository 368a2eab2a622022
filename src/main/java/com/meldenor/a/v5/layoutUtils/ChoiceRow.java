/*
 * Keeps the choice it shows, so a handler given the view can get the choice back and ask whether
 * it is right.
 */
package com.meldenor.a.v5.layoutUtils;

import android.content.Context;
import android.widget.TextView;

import com.meldenor.a.v5.pojo.Choice;

/**
 * A row showing one choice of a question.
 */
public class ChoiceRow extends TextView {

	private Choice choice;

	public ChoiceRow(Context context, Choice choice){
		super(context);
		this.choice = choice;
		setText(choice.getText());
		// Padding is in pixels.
		setPadding(16, 24, 16, 24);
	}

	public Choice getChoice(){
		return choice;
	}

	public boolean isCorrect(){
		return choice.getCorrect();
	}
}

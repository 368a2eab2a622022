/*
 * Holds the question, inflater and gesture detector that subclasses set before building, and makes
 * web views of the question's HTML. A swipe over the children reaches the detector while the
 * children still get the touch, and updateFontSize walks the whole view tree to apply the user's
 * size.
 */
package com.meldenor.a.v5.layoutUtils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.meldenor.a.v5.pojo.Question;

/**
 * Base of the layouts that show a question: its HTML through WebViewFactory, and the text size
 * the user chose.
 */
public class QuestionLayout extends LinearLayout {

	protected LayoutInflater inflater;
	protected Question question;
	protected GestureDetector gestureDetector;

	public QuestionLayout(Context context, AttributeSet attrs){
		super(context, attrs);
	}

	public void setInflater(LayoutInflater inflater){
		this.inflater = inflater;
	}

	public void setQuestion(Question question){
		this.question = question;
	}

	public void setGestureDetector(GestureDetector gestureDetector){
		this.gestureDetector = gestureDetector;
	}

	/**
	 * The web views take the touches, so a swipe over them reaches the detector here.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev){
		if (gestureDetector != null)
			gestureDetector.onTouchEvent(ev);
		// Returning false lets every event go on to the children; the detector only watches.
		return false;
	}

	protected View getWebView(String html){
		// Needs setInflater and setQuestion called first; the question's topic id is passed on to
		// the factory.
		return new WebViewFactory().getPopulatedWebview(html, inflater, getContext(), question.getTopic().getId());
	}

	public void updateFontSize(){
		updateFontSize(this, FontProvider.getUserSpecifiedFontSizeForWebView(getContext()));
	}

	private static void updateFontSize(ViewGroup group, int size){
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			// The web view test comes before the ViewGroup test, since a WebView is itself a
			// ViewGroup and would otherwise be walked instead of resized.
			if (child instanceof MeldenorWebView)
				((MeldenorWebView) child).getSettings().setDefaultFontSize(size);
			else if (child instanceof ChoiceRow)
				((ChoiceRow) child).setTextSize(size);
			else if (child instanceof ViewGroup)
				updateFontSize((ViewGroup) child, size);
		}
	}
}

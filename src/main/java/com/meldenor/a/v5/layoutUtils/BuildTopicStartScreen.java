package com.meldenor.a.v5.layoutUtils;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.meldenor.a.v5.MyApp;
import com.meldenor.a.v5.pojo.Topic;
import com.meldenor.a.viewer.R;

/**
 * The start page of the topic the activity was opened with: its name and the Start button.
 */
public class BuildTopicStartScreen {

	private Activity activity;
	private LayoutInflater inflater;

	public BuildTopicStartScreen(Activity activity, LayoutInflater inflater){
		this.activity = activity;
		this.inflater = inflater;
	}

	public View build(){
		View v = inflater.inflate(R.layout.topic_start_screen, null);
		// The intent must carry "topic_id". An unknown id gives a new topic that is not saved and
		// has no name; a database error gives null.
		Topic topic = Topic.getOrCreateById(((MyApp) activity.getApplication()).getHelper(), activity.getIntent().getStringExtra("topic_id"), false);
		((TextView) v.findViewById(R.id.topicStartName)).setText(topic.getName());
		return v;
	}
}

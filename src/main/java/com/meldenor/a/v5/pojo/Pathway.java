package com.meldenor.a.v5.pojo;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Arrays;
import java.util.List;

/**
 * One learning path: the ids of its topics, in order, kept comma separated.
 */
@DatabaseTable
public class Pathway extends DBModel {

	@DatabaseField
	private String topic_ids;

	public List<String> getTopicIds(){
		// Comma separated, so ids must hold no comma: "a,b,c" gives [a, b, c]. The list is fixed
		// size.
		return Arrays.asList(topic_ids.split(","));
	}

	public void setTopicIds(List<String> ids){
		this.topic_ids = String.join(",", ids);
	}
}

package com.meldenor.a.v5.pojo;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;

import java.sql.SQLException;

/**
 * Base of the stored models: a string id and the dao that saves the object.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public abstract class DBModel extends BaseDaoEnabled {

	public static final int synced = 0;
	public static final int not_synced = 1;

	// The primary key; createOrUpdate matches the row by it.
	@DatabaseField(id = true)
	private String id;

	public String getId(){
		return id;
	}

	public void setId(String id){
		this.id = id;
	}

	public void save() throws SQLException {
		// dao must be set first. Objects made with new need setDao, as Topic and TopicsLoader do.
		dao.createOrUpdate(this);
	}

	/**
	 * A change made by the user: beforeSaveAsUser marks it before it is saved.
	 */
	public void save_as_user() throws SQLException {
		beforeSaveAsUser();
		save();
	}

	// Does nothing here; models override it to mark a user's change.
	protected void beforeSaveAsUser() throws SQLException {
	}
}

/*
 * Opens the app's SQLite database through OrmLite, creates the pathway, topic and question tables,
 * and hands out a DAO for each, all keyed by a string id.
 */
package com.meldenor.a.v5.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.meldenor.a.v5.pojo.Pathway;
import com.meldenor.a.v5.pojo.Question;
import com.meldenor.a.v5.pojo.Topic;
import com.meldenor.a.v5.utils.MeldenorLog;

import java.sql.SQLException;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

	private static final String DATABASE_NAME = "meldenor.db";
	/**
	 * Raising this makes Android call onUpgrade on devices holding an older database, which drops
	 * and rebuilds all three tables.
	 */
	private static final int DATABASE_VERSION = 1;

	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
		// A SQLException is only logged, and the tables after the failing one are not created.
		try {
			TableUtils.createTable(connectionSource, Pathway.class);
			TableUtils.createTable(connectionSource, Topic.class);
			TableUtils.createTable(connectionSource, Question.class);
		} catch (SQLException e) {
			MeldenorLog.Log(e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
		// the content is loaded again from the server, so older tables are simply made anew
		try {
			// Dropped in the reverse of the creation order; the true flag makes OrmLite ignore
			// errors such as a table that does not exist.
			TableUtils.dropTable(connectionSource, Question.class, true);
			TableUtils.dropTable(connectionSource, Topic.class, true);
			TableUtils.dropTable(connectionSource, Pathway.class, true);
		} catch (SQLException e) {
			MeldenorLog.Log(e);
		}
		// Rebuilds the three tables empty.
		onCreate(db, connectionSource);
	}

	public Dao<Question, String> getQuestionDao() throws SQLException {
		return getDao(Question.class);
	}

	public Dao<Topic, String> getTopicDao() throws SQLException {
		return getDao(Topic.class);
	}

	public Dao<Pathway, String> getPathwayDao() throws SQLException {
		return getDao(Pathway.class);
	}
}

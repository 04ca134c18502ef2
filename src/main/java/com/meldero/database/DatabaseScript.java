/*
 * Describes the local tables as lists of column definitions and passes each to DatabaseHelper to
 * create. executeScript builds DownloadDetails and VideoSeekDetails for a new database through the
 * helper's own connection, while executeUpdateScript runs the schema step for one version number
 * against the database it is handed. Running upgrade cases 2 and then 3 leaves VideoSeekDetails
 * and the TransactionEndDate column as executeScript builds them fresh. Creation errors are
 * printed, not thrown, so one failed table does not stop the rest.
 */
package com.meldero.database;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;

class DatabaseScript {

	/**
	 * Single helper used for every create, drop, existence check and raw query below.
	 */
	private DatabaseHelper databaseHelper;

	public DatabaseScript(DatabaseHelper databaseHelper) {
		this.databaseHelper = databaseHelper;
	}

	/**
	 * Static factory that copies its five arguments into a new ColumnCreator; the default is
	 * passed as text such as "0", or null, and is not checked here.
	 */
	public static ColumnCreator getColumnCreator(String columnName, ColumnDataType columnDataType,
	                                             String columnDefaultValue,
	                                             boolean primaryKey, boolean notNull) {

		ColumnCreator columnCreator = new ColumnCreator();
		columnCreator.setColumnName(columnName);
		columnCreator.setColumnDataType(columnDataType);
		columnCreator.setColumnDefaultValue(columnDefaultValue);
		columnCreator.setPrimaryKey(primaryKey);
		columnCreator.setNotNull(notNull);
		return columnCreator;
	}

	void executeScript() {

		TableCreator tableCreator = new TableCreator();
		ArrayList<ColumnCreator> columnCreatorArrayList = new ArrayList<>();

		//DownloadDetails Table
		tableCreator.setTableName(DBConstants.TableDownloadDetails);
		columnCreatorArrayList.add(getColumnCreator(DBConstants.Name, ColumnDataType.TEXT, null, false, false));
		columnCreatorArrayList.add(getColumnCreator(DBConstants.MediaURL, ColumnDataType.TEXT, null, false, false));
		columnCreatorArrayList.add(getColumnCreator(DBConstants.PreviewImageUrl, ColumnDataType.TEXT, null, false, false));
		columnCreatorArrayList.add(getColumnCreator(DBConstants.ShowID, ColumnDataType.INTEGER, "0", false, false));
		// DownloadId is the primary key, so each download id can appear in one row only.
		columnCreatorArrayList.add(getColumnCreator(DBConstants.DownloadId, ColumnDataType.INTEGER, "0", true, false));
		columnCreatorArrayList.add(getColumnCreator(DBConstants.DownloadStatus, ColumnDataType.TEXT, null, false, false));
		columnCreatorArrayList.add(getColumnCreator(DBConstants.VideoQuality, ColumnDataType.TEXT, null, false, false));
		columnCreatorArrayList.add(getColumnCreator(DBConstants.DownloadUrl, ColumnDataType.TEXT, null, false, false));
		columnCreatorArrayList.add(getColumnCreator(DBConstants.UserID, ColumnDataType.TEXT, null, false, false));
		columnCreatorArrayList.add(getColumnCreator(DBConstants.TransactionEndDate, ColumnDataType.TEXT, null, false, false));
		tableCreator.setColumnCreatorArrayList(columnCreatorArrayList);
		createTable(tableCreator);

		// A separate creator and list keep the seek columns out of the download table definition.
		TableCreator tableCreator1 = new TableCreator();
		ArrayList<ColumnCreator> columnCreatorArrayList1 = new ArrayList<>();

		//VideoSeek Table
		tableCreator1.setTableName(DBConstants.TableVideoSeekDetails);
		// ShowID alone is the primary key, so one row is kept per show whatever the UserID; here
		// UserID is INTEGER, unlike TEXT in DownloadDetails.
		columnCreatorArrayList1.add(getColumnCreator(DBConstants.ShowID, ColumnDataType.INTEGER, "0", true, true));
		columnCreatorArrayList1.add(getColumnCreator(DBConstants.UserID, ColumnDataType.INTEGER, "0", false, true));
		columnCreatorArrayList1.add(getColumnCreator(DBConstants.SeekValue, ColumnDataType.TEXT, "0", false, false));
		columnCreatorArrayList1.add(getColumnCreator(DBConstants.SeekWindow, ColumnDataType.TEXT, "0", false, false));
		columnCreatorArrayList1.add(getColumnCreator(DBConstants.Duration, ColumnDataType.INTEGER, "0", false, false));
		tableCreator1.setColumnCreatorArrayList(columnCreatorArrayList1);
		createTable(tableCreator1);
	}

	void executeUpdateScript(SQLiteDatabase db, int dbVersion) {

		// Each case is the step for reaching that version only; nothing falls through, so a caller
		// that skips versions skips their changes.
		switch (dbVersion) {
		// Versions 1 and 4 only log the number and change no schema.
		case 1:
			Log.e("DB_VERSION", dbVersion + "");
			break;

		case 2:
			Log.e("DB_VERSION", dbVersion + "");

			//VideoSeek Table
			TableCreator tableCreator1 = new TableCreator();
			ArrayList<ColumnCreator> columnCreatorArrayList1 = new ArrayList<>();
			tableCreator1.setTableName(DBConstants.TableVideoSeekDetails);
			columnCreatorArrayList1.add(getColumnCreator(DBConstants.ShowID, ColumnDataType.INTEGER, "0", true, true));
			columnCreatorArrayList1.add(getColumnCreator(DBConstants.UserID, ColumnDataType.INTEGER, "0", false, true));
			columnCreatorArrayList1.add(getColumnCreator(DBConstants.SeekValue, ColumnDataType.TEXT, "0", false, false));
			tableCreator1.setColumnCreatorArrayList(columnCreatorArrayList1);
			// Upgrade steps pass the db they were given instead of letting the helper open its own
			// connection.
			createTableViaUpgrade(db, tableCreator1);

			//drop the existing TransactionDetails table
			if (databaseHelper.isTableExists(db, DBConstants.TableTransactionDetails)) {
				databaseHelper.dropTable(db, DBConstants.TableTransactionDetails);
			}

			// SQLite rejects ADD COLUMN for a column that already exists, so this must run only on
			// a DownloadDetails table made before TransactionEndDate was part of it.
			String query1 = "ALTER TABLE '" + DBConstants.TableDownloadDetails + "' ADD COLUMN '" + DBConstants.TransactionEndDate + "' TEXT";
			databaseHelper.execRawQuery(db, query1);

			break;

		case 3:
			//drop the existing VideoSeek table before recreating it
			if (databaseHelper.isTableExists(db, DBConstants.TableVideoSeekDetails)) {
				databaseHelper.dropTable(db, DBConstants.TableVideoSeekDetails);
			}


			//VideoSeek Table
			TableCreator tableCreator3 = new TableCreator();
			ArrayList<ColumnCreator> columnCreatorArrayList3 = new ArrayList<>();
			tableCreator3.setTableName(DBConstants.TableVideoSeekDetails);
			columnCreatorArrayList3.add(getColumnCreator(DBConstants.ShowID, ColumnDataType.INTEGER, "0", true, true));
			columnCreatorArrayList3.add(getColumnCreator(DBConstants.UserID, ColumnDataType.INTEGER, "0", false, true));
			columnCreatorArrayList3.add(getColumnCreator(DBConstants.SeekValue, ColumnDataType.TEXT, "0", false, false));
			columnCreatorArrayList3.add(getColumnCreator(DBConstants.SeekWindow, ColumnDataType.TEXT, "0", false, false));
			columnCreatorArrayList3.add(getColumnCreator(DBConstants.Duration, ColumnDataType.INTEGER, "0", false, false));

			tableCreator3.setColumnCreatorArrayList(columnCreatorArrayList3);
			createTableViaUpgrade(db, tableCreator3);

			break;

		case 4:
			Log.e("DB_VERSION", dbVersion + "");
			break;


		// Any other version number makes no change.
		default:
			break;

		}

	}

	private void createTable(TableCreator tableCreator) {
		// Any exception is printed and swallowed, so executeScript goes on to the next table and
		// its caller never learns of the failure.
		try {
			databaseHelper.createTable(tableCreator);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void createTableViaUpgrade(SQLiteDatabase db, TableCreator tableCreator) {
		try {
			databaseHelper.createTable(db, tableCreator);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

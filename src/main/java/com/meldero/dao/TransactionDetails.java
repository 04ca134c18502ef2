/*
 * Maps rows of the local TransactionDetails table to objects and back, one row per show-and-user
 * pair. insertOrUpdate asks DatabaseHelper whether the pair exists and then updates or inserts.
 * getAll and getByID run a raw SELECT and turn each row into an object through
 * getObjectFromCursor. The column names written on save and read on load must match, including
 * ShoName.
 */
package com.meldero.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.util.Log;

import com.meldero.database.DatabaseHelper;

import java.util.ArrayList;

public class TransactionDetails {

    public int showId;
    public int userId;

    public TransactionDetails(){

    }

    public TransactionDetails(int showId, int userId){
        this.showId = showId;
        this.userId = userId;
    }

    // db table ==> TransactionDetails

    public String transactionDate = "";
    public String transactionStartDate = "";
    public String transactionEndDate = "";
    public String showName = "";
    public String transactionAmount = "";
    public String transactionChannel = "";
    public int remainingDays;
    public int extUserTransactionID;


    /**
     * Saves the fields of the argument rather than this object. When the ShowID/UserID pair
     * exists, only the other columns are updated, matched by that pair. Otherwise the key columns
     * are added before the insert, so an update never rewrites the key. The boolean is whatever
     * the helper's update or insert reports.
     */
    public boolean insertOrUpdate(DatabaseHelper databaseHelper, TransactionDetails transactionDetails){
        ContentValues contentValues = new ContentValues();
        contentValues.put("TransactionDate",transactionDetails.transactionDate);
        contentValues.put("TransactionStartDate",transactionDetails.transactionStartDate);
        contentValues.put("TransactionEndDate",transactionDetails.transactionEndDate);
        contentValues.put("RemainingDays",transactionDetails.remainingDays);
        // The column is spelled ShoName here and in getObjectFromCursor, and renaming it in only
        // one place would stop the show name from loading.
        contentValues.put("ShoName",transactionDetails.showName);
        contentValues.put("TransactionAmount",transactionDetails.transactionAmount);
        contentValues.put("TransactionChannel",transactionDetails.transactionChannel);
        contentValues.put("ExtUserTransactionID",transactionDetails.extUserTransactionID);

        boolean isSuccess = false;

        // Both IDs go in as decimal text, so show 12 and user 5 become "12" and "5".
        if(databaseHelper.checkIfAlreadyExist("TransactionDetails",new String[]{"ShowID","UserID"},new String[]{""+transactionDetails.showId,""+transactionDetails.userId})){
            isSuccess = databaseHelper.UpdateRecord("TransactionDetails",contentValues,"ShowID=? AND UserID=?",new String[]{""+transactionDetails.showId,""+transactionDetails.userId});
        }else {
            contentValues.put("ShowID",transactionDetails.showId);
            contentValues.put("UserID",transactionDetails.userId);
            isSuccess = databaseHelper.InsertRecord("TransactionDetails",contentValues);
        }

        return isSuccess;
    }

    public ArrayList<TransactionDetails> getAll(DatabaseHelper objDatabaseHelper) {
        ArrayList<TransactionDetails> transactionDetailsList = new ArrayList<>(0);
        // The table name comes from the class's simple name, so renaming the class changes which
        // table is read.
        String strQuery = "SELECT * FROM " + getClass().getSimpleName();
        Log.i("Query getByID", strQuery);
        Cursor cursor = objDatabaseHelper.getAllrecords(strQuery);
        // A null cursor or an empty result gives an empty list, and a non-null cursor is closed
        // either way.
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    transactionDetailsList.add(getObjectFromCursor(cursor));
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return transactionDetailsList;
    }

    /**
     * Returns null when no row matches, and reads only the first row when several match. The user
     * ID is quoted and escaped by sqlEscapeString, so a'b becomes 'a''b', while the int showID
     * needs no quoting. A null userID produces UserID = NULL, which SQL equality never matches, so
     * the result is then null.
     */
    public TransactionDetails getByID(DatabaseHelper objDBHelper, int showID, String userID) {
        TransactionDetails transactionDetails = null;
        String strQuery = "SELECT * FROM " + getClass().getSimpleName() + " WHERE ShowID = " + showID + " AND  UserID = "
                + (userID == null ? "NULL" : DatabaseUtils.sqlEscapeString(userID));
        Log.i("Query getByID", strQuery);
        Cursor cursor = objDBHelper.getAllrecords(strQuery);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                transactionDetails = getObjectFromCursor(cursor);
            }
            cursor.close();
        }
        return transactionDetails;
    }

    /**
     * Reads the row the cursor currently points at, so callers must move it first. Text columns
     * come back as stored, including null.
     */
    private TransactionDetails getObjectFromCursor(Cursor cursor){
        TransactionDetails transactionDetails = new TransactionDetails();
        transactionDetails.userId = cursor.getInt(cursor.getColumnIndex("UserID"));
        transactionDetails.showId = cursor.getInt(cursor.getColumnIndex("ShowID"));
        transactionDetails.remainingDays = cursor.getInt(cursor.getColumnIndex("RemainingDays"));
        transactionDetails.extUserTransactionID = cursor.getInt(cursor.getColumnIndex("ExtUserTransactionID"));
        transactionDetails.transactionDate = cursor.getString(cursor.getColumnIndex("TransactionDate"));
        transactionDetails.transactionStartDate = cursor.getString(cursor.getColumnIndex("TransactionStartDate"));
        transactionDetails.transactionEndDate = cursor.getString(cursor.getColumnIndex("TransactionEndDate"));
        transactionDetails.showName = cursor.getString(cursor.getColumnIndex("ShoName"));
        transactionDetails.transactionAmount = cursor.getString(cursor.getColumnIndex("TransactionAmount"));
        transactionDetails.transactionChannel = cursor.getString(cursor.getColumnIndex("TransactionChannel"));
        return transactionDetails;
    }
}

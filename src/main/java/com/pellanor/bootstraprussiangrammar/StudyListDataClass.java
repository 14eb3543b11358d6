/*
 * Keeps a study list of examples, each a pair of topic index and example index, in a per-channel
 * table of the bootstrap.db SQLite database. SetupForStudyList must be called first. It records
 * the channel id that every other method uses to build the table name channelid_studylist_table,
 * and it creates that table if sqlite_master does not list it. Adding or removing entries goes
 * through StudyListChange, which broadcasts the new count locally under the action
 * studylistchange. One shared instance is reached through getInstance.
 */
package com.pellanor.bootstraprussiangrammar;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;

public class StudyListDataClass extends SQLiteOpenHelper
{
    private Context mainContext;

    private static final String DATABASE_NAME = "bootstrap.db";

    private static StudyListDataClass mInstance = null;
    /**
     * The context given on the first call is the one kept for the database and for broadcasts;
     * contexts passed on later calls are ignored.
     */
    public static synchronized StudyListDataClass getInstance(Context ctx)
    {
        if (mInstance == null)
        {
            mInstance = new StudyListDataClass(ctx);
        }
        return mInstance;
    }
    public StudyListDataClass(Context context)
    {
        // Version 1 with empty onCreate and onUpgrade: tables are made on demand by
        // SetupForStudyList, not when the database file is created.
        super(context, DATABASE_NAME, null, 1);
        mainContext = context;
    }
    @Override
    public void onCreate(SQLiteDatabase db)
    {
    }
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
    }

    String channelid;
    public void SetupForStudyList(String theChannelId)
    {
        channelid = theChannelId;
        String studyListTableName = theChannelId + "_studylist_table";

        String selectQuery = "SELECT name FROM sqlite_master WHERE type='table' AND name='" + studyListTableName + "'";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        // A count of 0 means no table by that name exists yet. For example, channel russian gives
        // the table russian_studylist_table.
        if (cursor.getCount() == 0)
        {
            // score defaults to -1 and topicid is filled in by PutOnStudyList. The AUTOINCREMENT
            // id grows with each insert.
            String CREATE_TABLE_ENTRIES = "CREATE TABLE " + studyListTableName + " (id INTEGER PRIMARY KEY AUTOINCREMENT, topicid TEXT, topicindex INTEGER NOT NULL, exampleindex INTEGER NOT NULL, score INTEGER DEFAULT -1)";
            db.execSQL(CREATE_TABLE_ENTRIES);
        }
        cursor.close();
    }

    public boolean IsOnStudyList(int topicIndex, int theExampleIndex)
    {
        String tableName = channelid + "_studylist_table";
        // The indexes are quoted as text, but SQLite applies the INTEGER affinity of topicindex
        // and exampleindex to them before comparing, so numeric matches still hit.
        String selectQuery = "SELECT * FROM " + tableName + " WHERE topicindex = '" + topicIndex + "' AND exampleindex = '" + theExampleIndex + "'";

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        boolean ret;
        if (cursor.getCount() > 0)
        {
            ret = true;
        }
        else
        {
            ret = false;
        }
        cursor.close();
        return ret;
    }

    public ArrayList<ContentValues> GetAllStudyListExamples()
    {
        ArrayList<ContentValues> ret = new ArrayList<>();

        String tableName = channelid + "_studylist_table";
        String selectQuery = "SELECT * FROM " + tableName + " WHERE 1";

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.getCount() > 0)
        {
            cursor.moveToFirst();
            do
            {
                // Only the two indexes are copied into each ContentValues, and an empty table
                // gives an empty list.
                int topicIndex = cursor.getInt(cursor.getColumnIndex("topicindex"));
                int exampleIndex = cursor.getInt(cursor.getColumnIndex("exampleindex"));

                ContentValues row = new ContentValues();
                row.put("topicindex", topicIndex);
                row.put("exampleindex", exampleIndex);
                ret.add(row);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return ret;
    }

    public ContentValues GetExampleAtStudyListPosition(int position)
    {
        String tableName = channelid + "_studylist_table";
        String selectQuery = "SELECT * FROM " + tableName + " WHERE 1";

        ContentValues ret = null;

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        cursor.moveToFirst();
        int index = 0;
        do
        {
            // Walks the rows in the order the query returns them until it reaches the position-th
            // one, counting from 0. A position past the last row leaves ret null.
            if (index == position)
            {
                int topicIndex = cursor.getInt(cursor.getColumnIndex("topicindex"));
                int exampleIndex = cursor.getInt(cursor.getColumnIndex("exampleindex"));

                ret = new ContentValues();
                ret.put("topicindex", topicIndex);
                ret.put("exampleindex", exampleIndex);
                break;
            }
            index++;
        }
        while (cursor.moveToNext());

        cursor.close();

        return ret;
    }

    public int GetRowForStudyListExample(int topicIndex, int exampleIndex)
    {
        String tableName = channelid + "_studylist_table";
        String selectQuery = "SELECT * FROM " + tableName + " WHERE 1";

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        cursor.moveToFirst();
        int index = 0;
        do
        {
            int tIndex = cursor.getInt(cursor.getColumnIndex("topicindex"));
            int eIndex = cursor.getInt(cursor.getColumnIndex("exampleindex"));
            // Returns the 0-based position of the first matching row. For example, rows
            // (1,2),(3,4) and a search for (3,4) give 1. If nothing matches, the loop runs past
            // the last row and returns the number of rows.
            if (tIndex == topicIndex && eIndex == exampleIndex)
            {
                break;
            }
            index++;
        }
        while (cursor.moveToNext());

        cursor.close();

        return index;
    }

    public void PutOnStudyList(int topicIndex, int theExampleIndex )
    {
        String tableName = channelid + "_studylist_table";

        // Nothing stops the same pair from being added twice; each insert adds a new row.
        String ENTRY_WORD = "INSERT INTO " + tableName + "(topicid, topicindex, exampleindex) VALUES ('studylist', " + topicIndex + ", " + theExampleIndex + ")";
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL(ENTRY_WORD);

        StudyListChange();

        UserDataClass.getInstance().SetLastAction("PutOnStudyList", topicIndex + " | " + theExampleIndex);
    }

    public void TakeOffStudyList(int topicIndex, int theExampleIndex )
    {
        String tableName = channelid + "_studylist_table";
        // Deletes every row with this pair, so duplicates added by PutOnStudyList all go at once.
        String sqlDelStatement = "DELETE FROM " + tableName + " WHERE topicindex = '" + topicIndex + "' AND exampleindex = '" + theExampleIndex + "'";
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL(sqlDelStatement);

        StudyListChange();

        UserDataClass.getInstance().SetLastAction("TakeOffStudyList", topicIndex + " | " + theExampleIndex);
    }

    public void TakeOffStudyListByRow(int row )
    {
        String tableName = channelid + "_studylist_table";
        // LIMIT row,1 skips row entries in id order and keeps the next one, so row 0 deletes the
        // lowest id and row 2 the third lowest.
        String sqlDelStatement = "DELETE FROM " + tableName + " WHERE id = (select id from (select id from " + tableName + " order by id limit " + row + ",1) as tbl)";
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL(sqlDelStatement);

        StudyListChange();
    }



    public int NumberOnStudyList()
    {
        int ret = 0;

        String tableName = channelid + "_studylist_table";
        String selectQuery = "SELECT * FROM " + tableName + " WHERE 1";

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        // The count of all rows in the channel's table, read from the cursor without stepping
        // through it.
        ret = cursor.getCount();
        cursor.close();

        return ret;
    }
    private void StudyListChange()
    {
        int j = NumberOnStudyList();

        Intent intent = new Intent("studylistchange");
        intent.putExtra("number", j);
        // Receivers registered for studylistchange with LocalBroadcastManager get the new total in
        // the extra named number.
        LocalBroadcastManager.getInstance(mainContext).sendBroadcast(intent);
    }
}

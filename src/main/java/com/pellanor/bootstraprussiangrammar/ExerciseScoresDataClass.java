/*
 * Keeps per-exercise scores for each channel in one SQLite database, with one table per channel
 * named channelid plus "_scores_table". SetupForExerciseScores has to run for a channel before
 * GetScore, SetScore or ResetAllScores, because it is the step that creates and fills that table.
 * The helper's own onCreate and onUpgrade leave the schema alone. Row layout comes from
 * TopicsDataClass: one row per topic and example, each starting at score -1.
 */
package com.pellanor.bootstraprussiangrammar;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.lang.reflect.Field;

public class ExerciseScoresDataClass extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "bootstrap.db";
    private Context mainContext = null;

    private static ExerciseScoresDataClass mInstance = null;
    /**
     * Returns one shared helper; the context from the first call is kept and later contexts are
     * ignored.
     */
    public static synchronized ExerciseScoresDataClass getInstance(Context ctx) {
        if (mInstance == null) {
            mInstance = new ExerciseScoresDataClass(ctx);
        }
        return mInstance;
    }

    public ExerciseScoresDataClass(Context context) {
        super(context, DATABASE_NAME, null, 1);
        this.mainContext = context;
    }

    /**
     * Reads a static int field by name through reflection; the Field passed to getInt is ignored
     * for a static field, and any lookup or access failure, including a non-static field, gives
     * -1.
     */
    public static int getResId(String variableName, Class<?> c) {
        try {
            Field idField = c.getDeclaredField(variableName);
            return idField.getInt(idField);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    // Function to use if we currently have no scores for these exercises
    public void SetupForExerciseScores(String channelid) {
        String TABLE_NAME = channelid+"_scores_table";
        String query = "SELECT name FROM sqlite_master WHERE type='table' AND name=?";

        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = db.rawQuery(query, new String[]{TABLE_NAME});
        // A count of zero means the table is missing, so creating and filling happen only once per
        // channel.
        if(cursor.getCount() == 0) {
            db.execSQL("CREATE TABLE "+TABLE_NAME+" (id INTEGER PRIMARY KEY AUTOINCREMENT, topicid TEXT NOT NULL, topicindex INTEGER NOT NULL, exampleindex INTEGER NOT NULL, score INTEGER DEFAULT -1)");

            // Now we need to populate the table with topics and exercises
            SetupScores(db, channelid, TABLE_NAME);
        }
        cursor.close();
    }

    private void SetupScores(SQLiteDatabase db, String channelid, String TABLE_NAME) {
        // Example: two topics with 3 and 1 examples yield four rows, (0,0), (0,1), (0,2) and
        // (1,0), as topicindex and exampleindex.
        int numberOfTopics = TopicsDataClass.getInstance(mainContext).GetNumberOfTopicsForChannel(channelid);
        for (int i=0;i<numberOfTopics;i++) {
            ContentValues topicdata = TopicsDataClass.getInstance(mainContext).GetTopicForChannelAtIndex(channelid, i);
            String topicid = topicdata.getAsString("topicid");
            int numberofexamples = topicdata.getAsInteger("numexamples");
            for (int j=0;j<numberofexamples;j++) {
                ContentValues cv = new ContentValues();
                cv.put("topicid", topicid);
                cv.put("topicindex", i);
                cv.put("exampleindex", j);
                cv.put("score", -1);
                db.insert(TABLE_NAME, null, cv);
            }
        }
    }

    // Get the score associated with a exercise
    public int GetScore(String channelid, int topicindex, int exampleindex) {
        // Looks the row up by topic and example index only and takes the first match; a missing
        // row and an unscored row both give -1.
        String TABLE_NAME = channelid+"_scores_table";
        SQLiteDatabase db = getWritableDatabase();

        Cursor cursor = db.rawQuery("SELECT * FROM "+TABLE_NAME+" WHERE topicindex = '"+topicindex+"' AND exampleindex = '"+exampleindex+"'", null);
        int score = -1;
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                score = cursor.getInt(cursor.getColumnIndex("score"));
            }
        }
        cursor.close();
        return score;
    }

    // Set a score for a particular exercise
    public void SetScore(String channelid, int topicindex, int exampleindex, int score) {
        String TABLE_NAME = channelid+"_scores_table";
        SQLiteDatabase db = getWritableDatabase();

        // Changes every row with this topic and example index; when no row matches, nothing
        // changes.
        String updatequery = "UPDATE "+TABLE_NAME+" SET score="+score+" WHERE topicindex="+topicindex+" AND exampleindex="+exampleindex;
        db.execSQL(updatequery);
    }

    // Sets all scores back to -1
    public void ResetAllScores(String channelid) {
        String TABLE_NAME = channelid+"_scores_table";
        SQLiteDatabase db = getWritableDatabase();
        // WHERE 1 is true for each row, so the whole channel table is reset.
        String updatequery = "UPDATE "+TABLE_NAME+" SET score=-1 WHERE 1";
        db.execSQL(updatequery);
    }

    /**
     * Left empty because tables are created per channel by SetupForExerciseScores, not when the
     * database file is made.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {

    }
}

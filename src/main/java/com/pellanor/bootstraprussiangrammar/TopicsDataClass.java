/*
 * Keeps each channel's topic list in an SQLite table named after the channel ID plus
 * "_topics_table". The table is created and filled once from a bundled raw text file. Each row
 * tracks a download status for its word file. A chain of downloads runs one file at a time: each
 * completion or error callback picks the next row, preferring indexes queued in the in-memory
 * priority list. The downloadingChannel field guards the chain. Callers use zero-based topic
 * indexes, and the row id is always index + 1. The class also parses QR code text and offers two
 * text searches over titles and descriptions, one of which returns short word-context snippets.
 */
package com.pellanor.bootstraprussiangrammar;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Database version 1 with empty onCreate and onUpgrade, so no table exists until
 * SetupForTopicsIndex is called for a channel; every other table method assumes that call has
 * happened.
 */
public class TopicsDataClass extends SQLiteOpenHelper {
    //Context Stuff
    private Context mainContext;

    //Database Stuff
    private static final String DATABASE_NAME = "bootstrap.db";

    //Singleton
    private static TopicsDataClass mInstance= null;

    //File Downloading
    private String downloadingChannel = null;

    //Priority Downloads
    private List<Integer> priorityDownloads = null;

    /**
     * Starts with an empty priority list.
     */
    public TopicsDataClass(Context context) {
        super(context, DATABASE_NAME, null, 1);
        mainContext = context;
        priorityDownloads = new ArrayList<>();
    }

    /**
     * Synchronized so concurrent first calls still create a single instance.
     */
    public static synchronized TopicsDataClass getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new TopicsDataClass(context);
        }
        return mInstance;
    }

    /**
     * Reads a static int field by name through reflection; getInt ignores its receiver argument
     * for static fields. For example, getResId("russian", R.raw.class) returns the id behind
     * R.raw.russian, and any failure, such as an unknown name, gives -1.
     */
    public static int getResId(String resName, Class<?> c) {
        try {
            Field idField = c.getDeclaredField(resName);
            return idField.getInt(idField);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Left empty because per-channel tables are created on demand by SetupForTopicsIndex.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Runs the create-and-fill step only when the channel's table is absent, so an existing table
     * is never reloaded from the resource.
     */
    public void SetupForTopicsIndex(String channelID){
        String TABLE_NAME=channelID+"_topics_table";

        //Check if the table already exists
        String sqlTableExists = "SELECT name FROM sqlite_master WHERE type='table' AND name='"+TABLE_NAME+"'";
        SQLiteDatabase db=this.getWritableDatabase();  //opening the database in write mode
        // A zero-row result from sqlite_master means the table does not exist yet.
        Cursor cursor = db.rawQuery(sqlTableExists, null);

        //If the topics table is not in the database then create it and fill it
        if(cursor.getCount() == 0){
            // On a fresh table AUTOINCREMENT gives the first inserted line id 1, so line n of the
            // resource (zero-based) lands at id n + 1, which every index lookup here relies on.
            String create_table = "CREATE TABLE "+TABLE_NAME+" (" +
                    "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "topicid TEXT NOT NULL, " +
                    "title TEXT NOT NULL, " +
                    "description TEXT NOT NULL, " +
                    "filename TEXT NOT NULL, " +
                    "numexamples INTEGER DEFAULT 0, " +
                    "downloadstatus INTEGER DEFAULT 0)";
            db.execSQL(create_table);

            //Read in the topics from the raw resource
            try (InputStream inputStream = mainContext.getResources().openRawResource(R.raw.russian);
                 BufferedReader inBuff = new BufferedReader(new InputStreamReader(inputStream))) {
                // Zero-based line counter, passed on so InsertWordFile can mark the first ten
                // lines.
                int i = 0;


                String inputLine = inBuff.readLine();
                while(inputLine != null){
                    // Each line carries five fields separated by "≠": topic id, title,
                    // description, filename and example count.
                    String[] SplitArray = inputLine.split("≠");
                    InsertWordFile(db, TABLE_NAME, SplitArray, i);
                    inputLine = inBuff.readLine();
                    i++;
                }
            } catch (FileNotFoundException e) {
                // A read error leaves the table created with only the rows inserted so far, and
                // since the table now exists, later calls do not refill it.
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        //Close the cursor
        cursor.close();
    }

    /**
     * Expects at least five fields and a numeric fifth one; a blank line splits into a single
     * field and throws an index exception, which the IOException handlers in the caller do not
     * catch.
     */
    private void InsertWordFile(SQLiteDatabase db, String TABLE_NAME, String[] SplitArray, int i){
        int downloadStatus;
        String TOPICID = SplitArray[0];
        String TITLE = SplitArray[1];
        String DESCRIPTION = SplitArray[2];
        String FILENAME = SplitArray[3];
        int NUMEXAMPLES = Integer.parseInt(SplitArray[4]);
        if(i<10){
            downloadStatus = 9;
        }else {
            downloadStatus = 0;
        }

        //Insert the topic into the table
        ContentValues values = new ContentValues();
        values.put("topicid", TOPICID);
        values.put("title", TITLE);
        values.put("description", DESCRIPTION);
        values.put("filename", FILENAME);
        values.put("numexamples", NUMEXAMPLES);
        values.put("downloadstatus", downloadStatus);
        db.insert(TABLE_NAME, null, values);
    }

    /**
     * "WHERE 1" matches every row, so this is the channel's topic count; a missing table makes
     * rawQuery throw.
     */
    public int GetNumberOfTopicsForChannel(String channelID){
        String TABLE_NAME=channelID+"_topics_table";
        String sqlTopicExists = "SELECT * FROM "+TABLE_NAME+" WHERE 1";
        SQLiteDatabase db=this.getWritableDatabase();  //opening the database in write mode
        Cursor cursor = db.rawQuery(sqlTopicExists, null);

        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * Returns the row at id index + 1 as column-name keyed values, or null when no such row
     * exists; index 0 reads id 1.
     */
    public ContentValues GetTopicForChannelAtIndex(String channelID, int index){
        String TABLE_NAME=channelID+"_topics_table";
        String sqlTopicExists = "SELECT * FROM "+TABLE_NAME+" WHERE id = '"+(index+1)+"'";
        SQLiteDatabase db=this.getWritableDatabase();  //opening the database in write mode
        Cursor cursor = db.rawQuery(sqlTopicExists, null);

        ContentValues topicValues = null;
        if(cursor.getCount() > 0) {
            topicValues = new ContentValues();
            cursor.moveToFirst();
            DatabaseUtils.cursorRowToContentValues(cursor,topicValues);
        }

        cursor.close();

        return topicValues;
    }

    /**
     * Gives -1 when no row has id index + 1.
     */
    public int GetNumExamples(String channelID, int index){
        String TABLE_NAME = channelID + "_topics_table";
        String sqlTopicExists = "SELECT * FROM " + TABLE_NAME + " WHERE id = '" + (index+1) + "'";
        SQLiteDatabase db = this.getWritableDatabase();  //opening the database in write mode
        Cursor cursor = db.rawQuery(sqlTopicExists, null);
        int numExamples = -1;

        if(cursor != null && cursor.getCount() > 0){
            cursor.moveToFirst();
            numExamples = cursor.getInt(cursor.getColumnIndex("numexamples"));
        }
        cursor.close();

        return numExamples;
    }

    /**
     * The condition id > 0 matches every row, so this also turns the ten rows seeded as downloaded
     * back to pending.
     */
    public void ResetDownloaded(String channelID){
        String TABLE_NAME=channelID+"_topics_table";
        SQLiteDatabase db=this.getWritableDatabase();  //opening the database in write mode

        ContentValues cv = new ContentValues();
        cv.put("downloadstatus", 0);

        //Update the downloaded file
        db.update(TABLE_NAME, cv, "id>?",
                new String[]{"0"});
    }

    /**
     * A second start while any chain runs is ignored, even for another channel.
     */
    public void StartDownloadWordFilesForChannel(String channelID){
        if(downloadingChannel == null) {
            downloadingChannel = channelID;
            DownloadWordFilesForChannel(downloadingChannel);
        }
    }

    /**
     * The download already in flight still finishes and updates its row, but the next
     * DownloadWordFilesForChannel call fails the channel check and starts nothing.
     */
    public void StopDownloadingWordFiles(){
        downloadingChannel = null;
    }

    /**
     * Touches only the russian table and only ids above 10, leaving the ten seeded rows as they
     * are, and also stops the chain.
     */
    public void DEBUGResetDownloaded(){
        downloadingChannel = null;
        String sqlString = "UPDATE russian_topics_table SET downloadstatus=0 WHERE id>10";
        SQLiteDatabase db=this.getWritableDatabase();  //opening the database in write mode
        db.execSQL(sqlString);
    }

    /**
     * Status 0 makes the in-order pass pick this topic again.
     */
    public void ResetDownloadStatus(String channelID, int index){
        SQLiteDatabase db=this.getWritableDatabase();  //opening the database in write mode
        SetDownloadStatus(db, channelID, index, 0);
    }

    /**
     * Queues a topic only when its status is 0 (pending) or 11 (error); rows already marked 9 are
     * skipped. Repeated calls for the same pending index add repeated entries.
     */
    public void InsertPriorityDownload(String channelID, int index){
        SQLiteDatabase db=this.getWritableDatabase();  //opening the database in write mode
        String TABLE_NAME = channelID+"_topics_table";
        String sqlWordFilesExists = "SELECT * FROM "+TABLE_NAME+" WHERE id = '"+(index+1)+"'";
        Cursor cursor = db.rawQuery(sqlWordFilesExists, null);

        if(cursor != null && cursor.getCount()>0){
            cursor.moveToFirst();
            int downloadStatus = cursor.getInt(cursor.getColumnIndex("downloadstatus"));
            if(downloadStatus == 0 || downloadStatus == 11) {
                priorityDownloads.add(index);
                // Starts a chain only for subscription status 1 and only when none is running;
                // otherwise the queued index waits for the next chain to reach it.
                if (UserDataClass.getInstance().GetChannelSubStatus(channelID) == 1){
                    if (downloadingChannel == null){
                        downloadingChannel = channelID;
                        DownloadWordFilesForChannel(downloadingChannel);
                    }
                }
            }
        }
        cursor.close();
    }

    /**
     * Chooses the next row: the priority head if the list is not empty, else the first row still
     * at status 0. Rows at 11 are not picked by the in-order query, so a failed file returns only
     * through the priority list or a reset.
     */
    private void DownloadWordFilesForChannel(String channelID){
        // When the status is 0 nothing runs and downloadingChannel is cleared, so a later start
        // is not blocked.
        if(UserDataClass.getInstance().GetChannelSubStatus(channelID) != 0){
            String TABLE_NAME=channelID+"_topics_table";
            SQLiteDatabase db=this.getWritableDatabase();  //opening the database in write mode
            String sqlTopicExists;
            // The head holds a zero-based index, so a head of 14 selects id 15.
            if (priorityDownloads != null & priorityDownloads.size()>0){
                //Download priority
                sqlTopicExists = "SELECT * FROM "+TABLE_NAME+" WHERE id = '"+(priorityDownloads.get(0)+1)+"'";
            }else {
                //Download order
                sqlTopicExists = "SELECT * FROM " + TABLE_NAME + " WHERE downloadstatus = 0 LIMIT 1";
            }
            Cursor cursor = db.rawQuery(sqlTopicExists, null);

            // No matching row ends the chain and clears the guard; if the priority head has no
            // row, the chain also ends here and that entry stays queued.
            if(cursor == null || cursor.getCount() <=0) {
                //Mark that we are finished download word files
                downloadingChannel = null;
                //Close the cursor
                cursor.close();
                return;
            }
            cursor.moveToFirst();
            String filename = cursor.getString(cursor.getColumnIndex("filename"));
            // Converts the row id back to the zero-based index used by status updates and
            // broadcasts.
            int topicIndex = cursor.getInt(cursor.getColumnIndex("id"))-1;
            //Close the cursor
            cursor.close();

            // Fails after a stop, or when another channel holds the guard, and then no download
            // starts.
            if (downloadingChannel != null && downloadingChannel.equals(channelID)) {
                DownloadWordFile(db, channelID, topicIndex, filename);
            }
        } else {
            downloadingChannel = null;
        }
    }

    /**
     * The URL is the configured base, then the channel ID, then the version suffix. Both callbacks
     * call DownloadWordFilesForChannel again, so files download in sequence, each one started from
     * the previous one's callback and reusing the captured db handle.
     */
    private void DownloadWordFile(SQLiteDatabase db, String channelID, int topicIndex, String filename){
        String urlLink = _GlobalVariables.getInstance().returnWordFilesURL()+channelID+_GlobalVariables.getInstance().returnWordFilesVersion();

        ServerDownloadFileClass serverDownloadFileTask = new ServerDownloadFileClass(mainContext);
        serverDownloadFileTask.setServerTaskListener(new ServerDownloadFileClass.OnServerTaskListener() {
            @Override
            public void downloadComplete(String file) {
                //Remove the item from the priority queue
                boolean priorityExists = (priorityDownloads != null);
                // Removes by value via Integer.valueOf; a plain int argument would select
                // List.remove(int index) and remove by position instead. Only the first matching
                // entry goes.
                priorityExists = priorityExists & (priorityDownloads.size() > 0);
                if (priorityExists) {
                    priorityDownloads.remove(Integer.valueOf(topicIndex));
                }
                //A file has been downloaded Set the downloadstatus to 9
                SetDownloadStatus(db, channelID, topicIndex, 9);

                //Send a broadcast update
                Intent downloadCompletedIntent = new Intent("statuschange");
                // Listeners for the "statuschange" action tell completions from errors by the
                // "type" extra and find the row through "channelid" and "index".
                downloadCompletedIntent.putExtra("type", "downloaded");
                downloadCompletedIntent.putExtra("channelid", channelID);
                downloadCompletedIntent.putExtra("file", filename);
                downloadCompletedIntent.putExtra("index", topicIndex);
                LocalBroadcastManager.getInstance(mainContext).sendBroadcast(downloadCompletedIntent);

                //Download the next one
                DownloadWordFilesForChannel(channelID);
            }

            @Override
            public void error(String errorString) {
                //SetDownloadStatus to 11 for error
                SetDownloadStatus(db, channelID, topicIndex, 11);

                //Send a broadcast update
                Intent downloadErrorIntent = new Intent("statuschange");
                // Error broadcasts carry the same extras as completions, with type
                // "downloaderror".
                downloadErrorIntent.putExtra("type", "downloaderror");
                downloadErrorIntent.putExtra("channelid", channelID);
                downloadErrorIntent.putExtra("file",filename);
                downloadErrorIntent.putExtra("index", topicIndex);
                LocalBroadcastManager.getInstance(mainContext).sendBroadcast(downloadErrorIntent);

                //Record the error as the last action
                UserDataClass.getInstance().SetLastAction("DOWNLOAD ERROR", errorString);

                //Remove the item from the priority queue
                boolean priorityExists = (priorityDownloads != null);
                priorityExists = priorityExists & (priorityDownloads.size() > 0);
                if (priorityExists) {
                    // Dropping the failed index here, with its row now at 11, keeps the next
                    // selection from picking the same file again.
                    priorityDownloads.remove(Integer.valueOf(topicIndex));
                }

                //Download the next one
                DownloadWordFilesForChannel(channelID);
            }

            @Override
            public void downloadProgress(int progress) {

            }
        });
        // Arguments go in the order URL, filename, channel ID.
        serverDownloadFileTask.execute(urlLink, filename, channelID);
    }

    /**
     * Maps the zero-based index to id index + 1; the status values used here are 0 pending, 9
     * downloaded and 11 error.
     */
    private void SetDownloadStatus(SQLiteDatabase db, String channelID, int topicIndex, int status){
        String TABLE_NAME=channelID+"_topics_table";
        String sqlString = "UPDATE "+TABLE_NAME+" SET downloadstatus="+status+" WHERE id="+(topicIndex+1);
        db.execSQL(sqlString);
    }

    /**
     * The first parameter is used as the channel ID. A missing row reports 0, the same as pending.
     */
    public int GetDownloadStatusForID(String channelIndex, int id){
        String TABLE_NAME = channelIndex+"_topics_table";
        String sqlTopicExists = "SELECT * FROM "+TABLE_NAME+" WHERE id = '"+(id+1)+"'";
        SQLiteDatabase db=this.getWritableDatabase();  //opening the database in write mode

        int downloadStatus = 0;
        Cursor cursor = db.rawQuery(sqlTopicExists, null);
        if(cursor != null && cursor.getCount()>0){
            //Check the download status
            cursor.moveToFirst();
            downloadStatus = cursor.getInt(cursor.getColumnIndex("downloadstatus"));
        }
        //Close the cursor
        cursor.close();
        return downloadStatus;
    }

    /**
     * Needs the host marker, exactly one "/" so the slash split gives two parts, and exactly one
     * "#" after it; it returns the text between the slash and the hash, so a tail of "abc#123"
     * gives "abc". Any other shape gives null.
     */
    public String GetQRCodeLanguage(String rawQRCode){
        if(rawQRCode.contains("qrcodes.example/")){
            String[] slashParts = rawQRCode.split("/");
            if(slashParts.length == 2){
                String[] hashParts = slashParts[1].split("#");
                if(hashParts.length == 2) {
                    return hashParts[0];
                }
            }
        }
        return null;
    }

    /**
     * Parses like GetQRCodeLanguage but returns the text after the hash, "123" for a tail of
     * "abc#123".
     */
    public String GetValidQRCode(String rawQRCode){
        if(rawQRCode.contains("qrcodes.example/")){
            String[] slashParts = rawQRCode.split("/");
            if(slashParts.length == 2){
                String[] hashParts = slashParts[1].split("#");
                if(hashParts.length == 2) {
                    return hashParts[1];
                }
            }
        }
        return null;
    }

    /**
     * The code is bound as a query argument. The result is the zero-based index of the first
     * matching row, or -1 when no topicid matches.
     */
    public int GetTopicIndexForQRCode(String channelID, String deciphered){
        String TABLE_NAME = channelID + "_topics_table";
        String sqlTopicExists = "SELECT * FROM "+TABLE_NAME+" WHERE topicid = ?";
        SQLiteDatabase db=this.getWritableDatabase();  //opening the database in write mode
        Cursor wordFilesCursor = db.rawQuery(sqlTopicExists, new String[]{deciphered});

        int index = -1;

        //If there is a match
        if(wordFilesCursor.getCount() > 0) {
            ContentValues topicValues = new ContentValues();
            wordFilesCursor.moveToFirst();
            DatabaseUtils.cursorRowToContentValues(wordFilesCursor, topicValues);
            index = topicValues.getAsInteger("id");
            index = index - 1;
        }
        wordFilesCursor.close();

        return index;
    }

    /**
     * Matches text found anywhere in the lowercased title or description. The results are raw row
     * ids, which start at 1, unlike the zero-based indexes the other lookups take. A "%" or "_" in
     * the search text acts as a LIKE wildcard.
     */
    public ArrayList<Integer> DoFuzzySearch(String channelID, String textToSearch){
        ArrayList<Integer> searchResults = new ArrayList<>();

        String TABLE_NAME=channelID+"_topics_table";
        SQLiteDatabase db=this.getWritableDatabase();  //opening the database in write mode

        //Put everything lowercase for the fuzzysearch
        textToSearch = textToSearch.toLowerCase(Locale.ROOT);
        String sqlTopicExists;

        //Do fuzzysearch
        sqlTopicExists = "SELECT * FROM "+TABLE_NAME+" WHERE LOWER(title) like ? OR LOWER(description) like ?";

        Cursor cursor = db.rawQuery(sqlTopicExists, new String[]{"%"+textToSearch+"%", "%"+textToSearch+"%"});
        //If there is a match
        if(cursor.getCount() > 0){
            cursor.moveToFirst();
            do {
                int topicIndex = cursor.getInt(cursor.getColumnIndex("id"));
                searchResults.add(topicIndex);
            } while (cursor.moveToNext());
        }
        //Close the cursor
        cursor.close();

        return searchResults;
    }

    /**
     * Scores every row, not just SQL matches. The lowercased "title. description" text is compared
     * with the pattern, scores above 0.95 are kept, a seven-word context is attached, and the
     * results are sorted by score, best first.
     */
    public ArrayList<MatchResult> DoFuzzyPatternSearch(String channelID, String textToSearch){
        ArrayList<MatchResult> searchResults = new ArrayList<>();

        String TABLE_NAME=channelID+"_topics_table";
        SQLiteDatabase db=this.getWritableDatabase();  //opening the database in write mode

        String sqlTopicExists;

        //Do fuzzysearch
        sqlTopicExists = "SELECT * FROM "+TABLE_NAME+" WHERE 1";

        Cursor cursor = db.rawQuery(sqlTopicExists, null);
        //If there is a match
        if(cursor.getCount() > 0){
            cursor.moveToFirst();
                do{
                    int topicIndex = cursor.getInt(cursor.getColumnIndex("id"))-1;
                    String titleText = cursor.getString(cursor.getColumnIndex("title"));
                    //Remove the comments after the #
                    String description = cursor.getString(cursor.getColumnIndex("description"));
                    // Keeps only the text before the first "#"; an empty description still yields
                    // one empty element, so index 0 is always present.
                    String[] splitDescription = description.split("#");
                    description = splitDescription[0];
                    //Make the description text
                    String fullText = titleText+". "+description;
                    //Remove all the mark characters from the text to search
                    fullText = fullText.replace("*", "");
                    // "¶" becomes a space so the words on either side stay separate when the
                    // context is split into words.
                    fullText = fullText.replace("¶", " ");
                    fullText = fullText.replace("^", "");

                    MatchResult matchResult = fuzzyPatternLike(fullText.toLowerCase(), textToSearch.toLowerCase(), topicIndex);
                    // For a 200-character text whose best window needs 2 edits at location 50, the
                    // score is 1 - 2/200 = 0.99, minus 50/200/500 = 0.0005, giving 0.9895, so the
                    // row is kept.
                    if(matchResult.getScore() > 0.95){
                        //Returns the topic index and the position where the closes match is
                        //If the score above x then add to the search results
                        //Add the context
                        matchResult.context = getContextAtIndex(fullText, matchResult.getLocation());
                        //Add to match results list
                        searchResults.add(matchResult);
                    }
                }while (cursor.moveToNext());
        }
        //Close the cursor
        cursor.close();

        //Sort the fuzzylist
        Collections.sort(searchResults, new MatchResultComparator());

        return searchResults;
    }

    //Objects
    public static class MatchResult {
        /**
         * Between 0 and 1 after clamping in fuzzyPatternLike.
         */
        private double score;
        /**
         * Character offset where the best window starts, or -1 when the pattern is longer than the
         * text.
         */
        private int location;
        /**
         * Zero-based topic index.
         */
        private int topicindex;
        /**
         * Starts empty and is set by DoFuzzyPatternSearch, which can reach this private field from
         * the outer class.
         */
        private String context;
        public MatchResult(int tIndex, double score, int location, String context) {
            this.score = score;
            this.location = location;
            this.topicindex = tIndex;
            this.context = context;
        }
        public double getScore() {
            return score;
        }
        public int getLocation() {
            return location;
        }
        public int getTopicIndex() {
            return topicindex;
        }
        public String getContext() {
            return context;
        }
    }

    /**
     * Higher scores sort first; Collections.sort is stable, so equal scores keep their table
     * order.
     */
    public class MatchResultComparator implements Comparator<MatchResult> {

        @Override
        public int compare(MatchResult o1, MatchResult o2) {
            // Sort by descending score
            return Double.compare(o2.getScore(), o1.getScore());
        }
    }

    /**
     * Slides a window as long as the pattern across the text and keeps the smallest edit distance;
     * the strict < keeps the earliest window when distances tie. If the pattern is longer than the
     * text the loop never runs, minDist stays at Integer.MAX_VALUE, and the score clamps to 0 with
     * location -1.
     */
    public static MatchResult fuzzyPatternLike (String text, String pattern, int tIndex) {
        int minDist = Integer.MAX_VALUE;
        int bestLoc = -1;
        for (int i=0; i<text.length()-pattern.length()+1; i++) {
            String substring = text.substring(i,i+pattern.length());
            int dist = levenshteinDistance(substring,pattern);
            if (dist < minDist) {
                minDist = dist;
                bestLoc = i;
            }
        }
        // For the text "grammar rules" (13 chars) and the pattern "rules" found exactly at 8, this
        // gives 1.0, and the next line subtracts 8/13/500 ≈ 0.0012, for about 0.9988.
        double score = 1.0 - (double)minDist/Math.max(text.length(),pattern.length());
        // The position penalty never exceeds 1/500 = 0.002, so it only favours earlier matches
        // among near-equal scores.
        score = score - (double) bestLoc / (text.length()) / 500;
        score = Math.max(0.0, score);
        MatchResult matchResult = new MatchResult(tIndex, score, bestLoc, "");
        return matchResult;
    }

    /**
     * Dynamic programming over every prefix pair, using time and memory proportional to the
     * product of the two lengths; "kitten" against "sitting" gives 3.
     */
    public static int levenshteinDistance (String lhs, String rhs) {
        int lhsLength = lhs.length();
        int rhsLength = rhs.length();

        // the matrix of distances between all prefixes
        int[][] distance = new int[lhsLength + 1][rhsLength + 1];

        // Row 0 and column 0 hold the cost of building a prefix from nothing, which equals its
        // length.
        for (int i = 0; i <= lhsLength; i++) {
            for (int j = 0; j <= rhsLength; j++) {
                if (i == 0) {
                    distance[i][j] = j;
                } else if (j == 0) {
                    distance[i][j] = i;
                } else if (lhs.charAt(i - 1) == rhs.charAt(j - 1)) {
                    // matching letters cost nothing
                    distance[i][j] = distance[i - 1][j - 1];
                } else {
                    // cheapest of replace, delete and insert
                    distance[i][j] = Math.min(distance[i - 1][j - 1], Math.min(distance[i - 1][j], distance[i][j - 1])) + 1;
                }
            }
        }

        return distance[lhsLength][rhsLength];
    }

    /**
     * Runs the word-index and context helpers on a fixed sample at character offset 100; it splits
     * on single spaces, while getContextAtIndex splits on runs of whitespace.
     */
    public void TEST(){

        String bigText = "The Narrative/Exclamation form - 다 ending. So far we have been using the informal high form of verbs which end in 요. This form is used to address people of a higher status than the speaker. Many other verb forms (conjugations) exist in Korean. One such very common form is the Narrative or Exclamation form. It is used when the speaker making a remark that is not directed to a listener. The speaker is making a remark or exclamation (perhaps to him/herself) and/or expects no response from anyone. • For descriptive verbs we use the dictionary form. • For action verbs we add ㄴ/은다 to the Verb stem. The Narrative or Exclamation can also be used in the past and future tenses: • Past tense: Action and descriptive Verb stem + 았/었/였다  • Future tense: Action and descriptive Verb stem + ㄹ/을 것이다 or 겠다 or even 거다. This form is common in written Korean reflecting the fact that no one in particular is being addressed directly.";

        int targetIndex = 100;
        int wordAtIndex = getWordIndexAtLocation(bigText, targetIndex);
        String[] bigTextSplit = bigText.split(" ");

        String context = getWordsAroundIndex(bigTextSplit, wordAtIndex);

    }

    /**
     * Turns a character offset into a word window. An offset outside the text makes
     * getWordIndexAtLocation return -1, and getWordsAroundIndex then returns null.
     */
    public static String getContextAtIndex(String bigText, int targetLocation) {
        // Remove leading and trailing whitespaces
        String trimStr = bigText.trim();

        // Get the word index at the target location
        int wordLocation = getWordIndexAtLocation(trimStr.trim(), targetLocation);

        // Split into an array of words, as getWordIndexAtLocation counts them
        String[] words = trimStr.split("\\s+");

        // Get the words around the target location
        return getWordsAroundIndex(words, wordLocation);
    }

    /**
     * Finds the word containing the offset, then returns the position of the first equal word in
     * the split list, so a repeated word maps to its first occurrence. In "a cat sat on a mat",
     * offset 13 lands on the second "a", which yields 0.
     */
    private static int getWordIndexAtLocation(String text, int location) {
        if (text == null || text.isEmpty() || location < 0 || location >= text.length()) {
            return -1; // Invalid input
        }

        // Move left to find the beginning of the word
        while (text.charAt(location) == ' '){
            location--;
        }
        int start = location;
        while (start > 0 && !Character.isWhitespace(text.charAt(start))) {
            start--;
        }
        // A start that stopped on whitespace steps past it, while a start that reached 0 is
        // already the first character of the text.
        if (start != 0) {
            start++; // Move one step forward to exclude the whitespace
        }

        // Move right to find the end of the word
        int end = location;
        // The end index is exclusive, matching substring.
        while (end < text.length() && !Character.isWhitespace(text.charAt(end))) {
            end++;
        }

        String word = text.substring(start, end);
        String[] wordList = text.split("\\s+");

        for(int i=0; i<wordList.length; i++){
            String w = wordList[i];
            if(w.equals(word)){
                return i;
            }
        }
        return -1;
    }

    /**
     * Picks up to seven words, three on each side of the target, and shifts the window when the
     * target is near either end. With 20 words and target 1, it shows words 0 to 6 with a trailing
     * "..."; with target 18, it shows words 13 to 19 with a leading "...". A null array or
     * negative target gives null.
     */
    private static String getWordsAroundIndex(String[] words, int targetIndex) {
        if (words == null || targetIndex < 0) {
            return null; // Invalid input
        }

        int startIndex = Math.max(0, targetIndex - 3);
        int endIndex = Math.min(words.length, targetIndex + 4);

        if (targetIndex < 3) {
            // If the target index is less than 3, start from the beginning of the array
            startIndex = 0;
        }

        if (endIndex - startIndex < 7) {
            // Adjust the startIndex and endIndex to ensure 7 words in total
            if (words.length - startIndex < 7) {
                startIndex = Math.max(0, words.length - 7);
                endIndex = words.length;
            } else {
                endIndex = Math.min(words.length, startIndex + 7);
            }
        }

        // ONLY SHOW 7 WORDS

        StringBuilder result = new StringBuilder();
        for (int i = startIndex; i < endIndex; i++) {
            result.append(words[i]).append(" ");
        }

        // Add ellipsis if needed
        if (startIndex > 0) {
            // The leading "..." attaches directly to the first word, as in "...word", marking
            // omitted words before the window.
            result.insert(0, "...");
        }
        if (endIndex < words.length) {
            result.append("...");
        }

        // Trim removes the space left after the last word when no trailing ellipsis follows.
        return result.toString().trim();
    }



}

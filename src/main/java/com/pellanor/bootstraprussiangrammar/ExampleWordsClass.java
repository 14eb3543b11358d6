/*
 * Keeps, for each channel, an SQLite table of words with an accented form and Base64-encoded MP3
 * audio, and plays that audio on request. The table is filled from a raw text resource in which
 * each line holds three fields separated by '≠'. SetupExampleWords sets the channel, whose name
 * prefixes every table later queried, starts the load in the background and creates the
 * MediaPlayer, so it must run before PlayMP3ForWord. Lookups match the word column exactly and
 * return the first row's value or null. CheckDatabase compares the stored row count with the
 * resource's line count and, when they differ, reruns the load in a mode that inserts only words
 * not yet stored.
 */
package com.pellanor.bootstraprussiangrammar;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.media.MediaPlayer;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.Base64;

public class ExampleWordsClass extends SQLiteOpenHelper
{
    private static final String DATABASE_NAME = "bootstrap.db";
    private static ExampleWordsClass mInstance = null;
    private MediaPlayer mediaPlayer;
    private Context mainContext;
    /**
     * Prefix of the table name '<channelid>_examplewords_table', giving each channel its own
     * table. Until SetupExampleWords sets it the value is null, and string concatenation then
     * makes the prefix the text "null".
     */
    private String channelid;
    /**
     * Set by CheckDatabase; it is true only when the table's row count equals the resource's line
     * count.
     */
    private boolean tableOK = false;

    public ExampleWordsClass(Context context)
    {
        super(context, DATABASE_NAME , null, 1);
        mainContext = context;
    }

    /**
     * Synchronized so two threads calling at once cannot both see null and build two helpers. Any
     * context passed after the first call is ignored, and the first one is kept for all resource
     * and cache access.
     */
    public static synchronized ExampleWordsClass getInstance(Context context)
    {
        if (mInstance == null)
        {
            mInstance = new ExampleWordsClass(context);
        }
        return mInstance;
    }


    /**
     * Left empty because no table is fixed at database creation; each channel's table is created
     * on demand in do_SetupExampleWords.
     */
    @Override
    public void onCreate(SQLiteDatabase db)
    {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        // You can implement this method if you want to perform any necessary upgrade operations
    }

    private void CheckDatabase()
    {
        String strTableName = channelid + "_examplewords_table";

        // Looks the name up in sqlite_master, so the cursor holds one row if the table exists and
        // none if it does not.
        String checkTableQuery = "SELECT name FROM sqlite_master WHERE type='table' AND name='" + strTableName + "'";

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(checkTableQuery, null);

        if (cursor.getCount() == 0)
        {
            //Table does not exist so recreate.
            cursor.close();
            tableOK = false;
            do_SetupExampleWords(channelid,false);
        }
        else
        {
            //Table Exists.

            //Check the database is bigger than 0.
            String selectQuery = "SELECT COUNT(*) FROM '" + strTableName + "'";
            Cursor cursor2 = db.rawQuery(selectQuery, null);
            int rowCount = 0;

            if (cursor2 != null && cursor2.getCount() > 0 )
            {
                // The table has rows.
                cursor2.moveToFirst();
                // COUNT(*) yields a single row, whose first column is the number of stored words.
                rowCount = cursor2.getInt(0);
            }
            else
            {
                //The table is empty or does not exist.
                RetryCreateDatabase();
            }

            cursor2.close();


            // Get the length of the long text file
            int textFileLength = 0;
            // Counts lines with readLine, the same way the load reads them, so a complete table
            // has exactly one row per line.
            InputStream inputStream = mainContext.getResources().openRawResource(R.raw.russian_words_java);
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            String line;
            try {
                while ((line = reader.readLine()) != null) {
                    textFileLength++;
                }
                reader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }


            // Any difference reruns the load with addMissingItems true. For example, 2990 rows
            // against 3000 lines inserts only the ten words that the lookup does not find; the
            // table is not emptied first.
            if (rowCount != textFileLength)
            {
                tableOK = false;
                do_SetupExampleWords(channelid,true);
            }
            else
            {
                tableOK = true;
            }
        }
    }


    public void SetupExampleWords(final String arg_channelid)
    {
        // The table load runs on a background thread while the player is created at once on the
        // caller's thread. Lookups made before the load finishes may therefore find no row; the
        // channel is set at once, so that they look in its table.
        channelid = arg_channelid;
        // AsyncTask.execute runs the load on the shared serial executor, off the calling thread,
        // because reading and inserting every line of the resource can take a long time.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                do_SetupExampleWords(arg_channelid,false);
            }
        });

        // A new player is made on each call. Its completion listener does nothing, so the player
        // stays completed until PlayBase64 resets it.
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                // Nothing to do when playback completes.
            }
        });
    }



    private void do_SetupExampleWords(String arg_channelid, boolean addMissingItems)
    {
        // The channel is set again here because CheckDatabase and the background task both call
        // this method directly.
        channelid = arg_channelid;
        Cursor cursor;


        String strTableName = channelid + "_examplewords_table";
        String checkTableQuery = "SELECT name FROM sqlite_master WHERE type='table' AND name='" + strTableName + "'";


        SQLiteDatabase db = this.getWritableDatabase();
        cursor = db.rawQuery(checkTableQuery, null);

        // Nothing is done when the table exists and addMissingItems is false, so calling
        // SetupExampleWords again for a loaded channel adds no duplicate rows.
        if ((cursor.getCount() == 0)||addMissingItems)
        {
            if (cursor.getCount() == 0 )
            {
                String createTableQuery = "CREATE TABLE " + strTableName +
                        " (id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                        "word STRING NOT NULL, " +
                        "accentedword STRING NOT NULL, " +
                        "mp3 STRING NOT NULL)";

                db.execSQL(createTableQuery);
            }

            String insertQuery = "insert into " + strTableName +" (word, accentedword, mp3) values (?,?,?);";
            // Compiled once and rebound for each line, so the insert SQL is not parsed again for
            // every word; clearBindings leaves the statement empty for the next line.
            SQLiteStatement insert_stmt = db.compileStatement(insertQuery);


            InputStream inputStream = mainContext.getResources().openRawResource(R.raw.russian_words_java);
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            String line = null;

            try
            {
                line = reader.readLine();
            } catch (IOException e)
            {
                e.printStackTrace();
            }

            while (line != null)
            {
                // Each line needs at least three fields: a line with fewer makes columns[2] throw,
                // and fields after the third are ignored.
                String[] columns = line.split("≠"); // Split the line by the '≠' separator
                String word = columns[0]; // Get the word
                String accentedword = columns[1]; // Get the accentedword
                String mp3 = columns[2]; // Get the mp3



                boolean blnWordToAdd;
                // On a first load every line is inserted without a lookup; only the top-up pass
                // checks whether the word is already stored.
                if (addMissingItems)
                {
                    //Check the word alredy exists.
                    String selectQuery = "SELECT * FROM " + strTableName + " WHERE word = ?";
                    cursor = db.rawQuery(selectQuery, new String[]{word});

                    if (cursor != null) {
                        // The row exists.
                        if (cursor.getCount() > 0) {
                            blnWordToAdd = false;
                        }else{
                            blnWordToAdd = true;
                        }
                    }else{
                        blnWordToAdd = true;
                    }
                }
                else
                {
                    blnWordToAdd = true;
                }

                if (blnWordToAdd)
                {
                    insert_stmt.bindString(1, word);
                    insert_stmt.bindString(2, accentedword);
                    insert_stmt.bindString(3, mp3);
                    insert_stmt.executeInsert();
                    insert_stmt.clearBindings();
                }

                try
                {
                    line = reader.readLine();
                } catch (IOException e)
                {
                    e.printStackTrace();
                }
            }

            try
            {
                reader.close();
            } catch (IOException e)
            {
                e.printStackTrace();
            }
        }

        cursor.close();
    }


    public String returnMP3Base64(String argword)
    {
        String strTableName = channelid + "_examplewords_table";

        //get the row.
        String selectQuery = "SELECT * FROM " + strTableName + " WHERE word = ?";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{argword});
        String mp3;

        // Only the first matching row is read. No match, for example while the background load is
        // still running, gives null.
        if (cursor != null && cursor.getCount() > 0) {
            // The row exists.
            cursor.moveToFirst();
            mp3 = cursor.getString(cursor.getColumnIndex("mp3"));
        }else {
            mp3 = null;
        }
        cursor.close();
        return mp3;
    }

    public String returnAccentedWord(String argword)
    {
        String strTableName = channelid + "_examplewords_table";

        //get the row.
        String selectQuery = "SELECT * FROM " + strTableName + " WHERE word = ?";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{argword});
        String accentedword;

        if (cursor != null && cursor.getCount() > 0) {
            // The row exists.
            cursor.moveToFirst();
            accentedword = cursor.getString(cursor.getColumnIndex("accentedword"));
        }else {
            accentedword = null;
        }
        cursor.close();
        return accentedword;
    }

    private void RetryCreateDatabase()
    {
    }

    private void PlayBase64(String strData)
    {
        byte[] data;

        try
        {
            // Decode the Base64 string
            data = Base64.getDecoder().decode(strData.getBytes("UTF-8"));

            // Create a temporary file to store the audio data
            File tempFile;
            // The decoded bytes go to a temp file in the app's cache directory so the player can
            // be given a file descriptor.
            tempFile = File.createTempFile("kurchina", "mp3", mainContext.getCacheDir());
            // This is only a backstop; the file is deleted explicitly once the player holds its
            // descriptor.
            tempFile.deleteOnExit();

            // Write the audio data to the temporary file
            FileOutputStream fos = new FileOutputStream(tempFile);
            fos.write(data);
            fos.close();

            // Set the data source to the temporary file
            mediaPlayer.reset();
            FileInputStream fis = new FileInputStream(tempFile);
            mediaPlayer.setDataSource(fis.getFD());
            // The player keeps its own copy of the descriptor, so the file can go
            fis.close();
            tempFile.delete();
            // prepare is synchronous, so the calling thread waits until the audio is ready to
            // start.
            mediaPlayer.prepare();

            // Start playback
            mediaPlayer.start();
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }


    public void PlayMP3ForWord(String argword)
    {
        String strBase64;
        // Playback uses the mediaPlayer that SetupExampleWords creates.
        strBase64 = returnMP3Base64(argword);
        // A word with no row has nothing to play
        if (strBase64 != null) PlayBase64(strBase64);
    }


}

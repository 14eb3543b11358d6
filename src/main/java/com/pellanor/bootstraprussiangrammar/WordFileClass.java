/*
 * Copies each topic's words file from the app's raw resources into internal storage under a folder
 * named after the language, then loads one topic at a time, XOR-ing its bytes with a key made from
 * the language and topic index. The loaded text is cached with its topic index and example count.
 * Every accessor reloads when asked for a different index, then pulls fields out of the
 * plist-style text with plain string splits. File names come from TopicsDataClass, and the cache
 * is keyed by topic index only, not by language.
 */
package com.pellanor.bootstraprussiangrammar;

import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;

public class WordFileClass {
    /**
     * The first getInstance call fixes the context kept for file and resource access; contexts
     * passed later are ignored.
     */
    private static WordFileClass INSTANCE = null;
    private Context mainContext;

    /**
     * -1 means no topic is loaded; WordsFileLoad sets it back to -1 when loading fails.
     */
    private int nLoadedWordfileIndex = -1;
    /**
     * -1 means the example count has not yet been parsed from the loaded text.
     */
    private int nLoadedWordfileNumExamples = -1;
    private String loadedWordFileXML;

    public WordFileClass(Context context) {
        mainContext = context;
    }


    public static synchronized WordFileClass getInstance(Context context) {
        if(INSTANCE == null) {
            INSTANCE = new WordFileClass(context);
        }

        return INSTANCE;
    }


    /**
     * Reads the static int field named resName from the given class by reflection, e.g. an R.raw
     * entry, and returns its resource id, or -1 when the lookup fails.
     */
    private static int getResId(String resName, Class<?> c) {

        try {
            Field idField = c.getDeclaredField(resName);
            return idField.getInt(idField);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }


    /**
     * Runs the copy on AsyncTask's shared background executor and returns at once.
     */
    public void CopyFreeWordsFilesToMemory(String theChannel, int theNumFree) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                CopyWordsFilesToMemoryWork(theChannel, theNumFree);
            }
        });
    }


    /**
     * Copies topics 0 to maxtoget - 1 for the language, skipping files that already exist, so
     * repeated calls only fill gaps. An IOException ends the loop and leaves the rest uncopied.
     */
    public void CopyWordsFilesToMemoryWork(String theLang, int maxtoget) {
        try {
            String sTopLevelDir = mainContext.getFilesDir().getAbsolutePath() + File.separator + theLang;
            File theDir = new File(sTopLevelDir);
            if (!theDir.exists()) theDir.mkdirs(); // make sure directory is there first

            int ntopic = 0;
            while ((ntopic < maxtoget)) {
                ContentValues cvCurrent = TopicsDataClass.getInstance(null).GetTopicForChannelAtIndex(theLang, ntopic);
                String filenameprefix =  cvCurrent.getAsString("filename");

                // strip the four character extension to get the raw resource name
                String sChoppedString = filenameprefix.substring(0, filenameprefix.length() - 4);

                // The stored file keeps the full name, while the resource name drops the last four
                // characters, e.g. "abc.dat" is copied from the raw resource "abc".
                String sFullPath = sTopLevelDir + File.separator + filenameprefix;
                File theFile = new File(sFullPath);
                // if the text already exists in memory then don't bother. otherwise write it in
                if (!theFile.exists()) {
                    // The empty file is created before the resource is read; the FileOutputStream
                    // below then overwrites it.
                    theFile.createNewFile();

                    int resId = getResId(sChoppedString, R.raw.class);

                    InputStream inputStream = mainContext.getResources().openRawResource(resId);
                    // The buffer is sized from available() and filled with a single read.
                    int size = inputStream.available();
                    byte[] buffer = new byte[size];
                    inputStream.read(buffer);
                    inputStream.close();

                    FileOutputStream fos = new FileOutputStream(sFullPath);
                    fos.write(buffer);
                    fos.close();
                }

                ntopic++;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Records the index before loading and clears the cached text and count, so the accessors'
     * index check sees the new topic. The key is the language, "_" and the index, e.g.
     * "russian_3". Returns true only when the file was found and decoded.
     */
    public boolean WordsFileLoad(String theLang, int theTopicIndex) {
        nLoadedWordfileIndex = theTopicIndex; // will start loading so setting this
        loadedWordFileXML = null;
        nLoadedWordfileNumExamples = -1;

        ContentValues cvCurrent = TopicsDataClass.getInstance(null).GetTopicForChannelAtIndex(theLang, theTopicIndex);

        String sidstring = cvCurrent.getAsString("filename");

        String sFilePath = mainContext.getFilesDir().getAbsolutePath() + File.separator + theLang + File.separator + sidstring;

        try {
            loadedWordFileXML = decrypt(sFilePath, theLang + "_" + theTopicIndex);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // a topic that did not load is not kept as loaded, so the next call tries again
        if (loadedWordFileXML == null) nLoadedWordfileIndex = -1;

        return loadedWordFileXML != null;
    }


    /**
     * Returns null for a missing file or a directory. Otherwise each byte is XOR-ed with the key
     * byte at the same position modulo the key length, e.g. with a 9-byte key, byte 9 uses key
     * byte 0, and the result is decoded as UTF-8.
     */
    private String decrypt(String inputFile, String secretKey) throws IOException {
        File file = new File(inputFile);

        if (!file.exists() || file.isDirectory()) {
            return null;    }

        byte[] key = secretKey.getBytes(StandardCharsets.US_ASCII);
        int keyLen = key.length;
        byte[] data = Files.readAllBytes(Paths.get(inputFile));
        int dataLen = data.length;

        byte[] result = new byte[dataLen];

        int keyIdx = 0;
        for(int dataIdx = 0; dataIdx < dataLen; dataIdx++, keyIdx++) {
            if (keyIdx == keyLen) {
                keyIdx = 0;
            }
            result[dataIdx] = (byte)(data[dataIdx] ^ key[keyIdx]);
        }

        return new String(result, StandardCharsets.UTF_8);
    }


    /**
     * Parses the count once per load and caches it until the next load. Tabs are removed, then the
     * text between the numexamples key line and the closing integer tag is taken, e.g.
     * "<key>numexamples</key>\n<integer>12</integer>\n" gives 12.
     */
    public int WordsFileGetNumExamples(String theLang, int nTopicNum) {
        if (nTopicNum != nLoadedWordfileIndex) {
            WordsFileLoad(theLang, nTopicNum);
        }

        // needs to be here after reload of the file
        if (nLoadedWordfileNumExamples == -1) {
            String plistText = loadedWordFileXML.replace("\t", "");
            nLoadedWordfileNumExamples = Integer.parseInt(plistText.split("<key>numexamples</key>\n")[1].split("</integer>\n")[0].replace("<integer>", ""));
        }

        return nLoadedWordfileNumExamples;
    }


    public String WordsFileGetTitle(String theLang, int nTopicNum) {
        if (nTopicNum != nLoadedWordfileIndex) {
            WordsFileLoad(theLang, nTopicNum);
        }

        // Same approach as the example count: the text after the title key line up to the next
        // closing string tag, with the opening tag removed.
        String plistText = loadedWordFileXML.replace("\t", "");
        return plistText.split("<key>title</key>\n")[1].split("</string>\n")[0].replace("<string>", "");
    }


    public String WordsFileGetDescription(String theLang, int nTopicNum) {
        if (nTopicNum != nLoadedWordfileIndex) {
            WordsFileLoad(theLang, nTopicNum);
        }

        String plistText = loadedWordFileXML.replace("\t", "");
        return plistText.split("<key>description</key>\n")[1].split("</string>\n")[0].replace("<string>", "");
    }


    public ContentValues WordsFileGetExample(String theLang, int nTopicNum, int nExampleNum) {
        if (nTopicNum != nLoadedWordfileIndex) {
            WordsFileLoad(theLang, nTopicNum);
        }

        // Removes tabs and newlines, takes the text inside the first array element and drops its
        // first seven characters. Splitting the rest on "<dict>" gives the pieces that nExampleNum
        // indexes.
        String plistText = loadedWordFileXML.replace("\t", "").replace("\n", "");
        String arrayText = plistText.split("<array>")[1].split("</array>")[0];
        String dictsText = arrayText.substring(7, arrayText.length());

        String[] dicts = dictsText.split("<dict>");
        String exampleDict = dicts[nExampleNum];

        // Each field is the text after its key tag and opening string tag, up to the next closing
        // string tag.
        String english = exampleDict.split("meaning</key><string>")[1].split("</string>")[0];
        String notes = exampleDict.split("note</key><string>")[1].split("</string>")[0];
        String examplestring = exampleDict.split("phrase</key><string>")[1].split("</string>")[0];

        ContentValues cvexample = new ContentValues();
        cvexample.put("example", examplestring);
        cvexample.put("english", english);
        cvexample.put("notes", notes);

        return cvexample;
    }



    public String WordsFileGetMP3(String theLang, int nTopicNum, int nExampleNum) {
        if (nTopicNum != nLoadedWordfileIndex) {
            WordsFileLoad(theLang, nTopicNum);
        }

        String plistText = loadedWordFileXML.replace("\t", "").replace("\n", "");
        String arrayText = plistText.split("<array>")[1].split("</array>")[0];

        String dictsText = arrayText.substring(7, arrayText.length());

        String[] dicts = dictsText.split("<dict>");
        String exampleDict = dicts[nExampleNum];

        // Returns the text stored between the data tags as it is, without decoding it.
        String truemp3 = exampleDict.split("mp3</key><data>")[1].split("</data>")[0];

        return truemp3;
    }


    /**
     * Splits the description on "#" and uses the second piece only if it holds "musts&lt;", e.g.
     * "text#musts&lt;a,b&gt;" gives [a, b]; runs of commas count as one separator. Returns null
     * when there is no such piece.
     */
    public ArrayList<String> WordFileGetMusts(String theLang, int nTopicNum) {
        String sdesc = WordsFileGetDescription(theLang, nTopicNum);

        sdesc = sdesc.trim(); // get rid of all leading and trailing whitespace/newlines
        String[] split1 = sdesc.split("#");

        if ((split1.length > 1) && (split1[1].contains("musts&lt;")))
        {
            String sMustImports = split1[1].replace("musts&lt;", "").replace("&gt;", "");

            return new ArrayList<String> (Arrays.asList(sMustImports.split("[,]+")));
        }

        return null;
    }


    public ArrayList<String> WordFileGetOnlyOnes(String theLang, int nTopicNum) {
        String sdesc = WordsFileGetDescription(theLang, nTopicNum);

        sdesc = sdesc.trim();
        // Everything after the first "#onlyone&lt;" marker is the list, e.g.
        // "x#onlyone&lt;p,q&gt;" gives [p, q]. Returns null when the marker is absent.
        String[] split1 = sdesc.split("#onlyone&lt;");

        if (split1.length > 1)
        {
            // there is a list of 'onlyones'
            String sOnlyOnes = split1[1];
            sOnlyOnes = sOnlyOnes.replace("&gt;", "");

            return new ArrayList<String> (Arrays.asList(sOnlyOnes.split("[,]+")));
        }

        return null;
    }

}

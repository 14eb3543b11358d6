/*
 * Keeps the user's id, counters, saved position and subscription markers in a private
 * SharedPreferences file named "CPUserOptions", behind a lazily created process-wide singleton.
 * Setup must run with an Activity before any other method, because every getter and setter goes
 * through prefs and editor, which stay null until then. SetupNewUser makes a random 64-character
 * user id on first run and registers it with the server through ServerStuffClass, repeating the
 * registration on later runs while "cp_useruploaded" reads false. Subscription markers hold an
 * encoded copy of that id, which GetChannelSubStatus checks against the stored one. The use and
 * session counters decide when TryAppReviewPrompt asks for a review.
 */
package com.pellanor.bootstraprussiangrammar;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

import java.util.Base64;
import java.util.Date;
import java.util.Map;
import java.util.TimeZone;

public class UserDataClass {
    /**
     * Created on the first getInstance call; the method is synchronized so two threads calling it
     * first still share one instance.
     */
    private static UserDataClass INSTANCE = null;
    private SharedPreferences prefs = null;
    /**
     * One editor is made in Setup and reused for every write in this class, each followed by a
     * synchronous commit.
     */
    private SharedPreferences.Editor editor;

    private UserDataClass() { }

    public static synchronized UserDataClass getInstance() {
        if(INSTANCE == null) {
            INSTANCE = new UserDataClass();
        }

        return INSTANCE;
    }

    /**
     * Calling this again rebinds prefs to the same "CPUserOptions" file and replaces the shared
     * editor.
     */
    public void Setup(Activity theActivity) {
        prefs = theActivity.getSharedPreferences("CPUserOptions", theActivity.MODE_PRIVATE);
        editor = prefs.edit();
    }

    public void SetupNewUser(Context context) {
        String sUserID = getInstance().GetPrefString("cp_userid");
        boolean bUserUploaded = getInstance().GetPrefBool("cp_useruploaded");

        // GetPrefString defaults to null, so null here means the id key has never been written,
        // which also holds after Reset.
        if (sUserID == null) {
            // this is the first time the app has been used -  set up a new user
            sUserID = MiscClass.getInstance().ramdomString(64);
            SetPrefString("cp_userid", sUserID);

            // The device's ANDROID_ID is stored beside the user id and sent to the server with it.
            String sUDID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            SetPrefString("cp_udid", sUDID);

            String currentTimeZone = TimeZone.getDefault().getID();
            SetPrefString("cp_timezone", currentTimeZone);

            // Nothing in this method sets cp_useruploaded, so the else-if branch below repeats
            // this registration on every later run while that flag reads false.
            ServerStuffClass.getInstance().addUser(sUserID, sUDID, currentTimeZone);

            // Starts at 1 so that the first launch already counts as one use.
            SetPrefInteger("cp_numuses", 1);

            SetPrefBoolean("cp_audiofeedback", false);

        } else if (!bUserUploaded) {
            // in this case probably previous failed to be uploaded to server
            String sUDID = getInstance().GetPrefString("cp_udid");

            // Reuses the timezone stored on first run rather than the device's current default.
            String currentTimeZone = getInstance().GetPrefString("cp_timezone");

            ServerStuffClass.getInstance().addUser(sUserID, sUDID, currentTimeZone);
        }

    }

    // ********** Getters and setters


    public boolean UseAudioFeedback() { return getInstance().GetPrefBool("cp_audiofeedback"); }


    /**
     * Adds one to the stored count (missing counts as 0), commits, reports the increment to the
     * server, and stores the time of this use in whole seconds, e.g. 5,000 ms becomes 5.
     */
    public void IncrementNumUses() {
        int numusess = prefs.getInt("cp_numuses", 0);
        numusess++;
        editor.putInt("cp_numuses", numusess);
        editor.commit();
        String sUserID = getInstance().GetPrefString("cp_userid");
        ServerStuffClass.getInstance().incrementNumUses(sUserID);

        int when = (int) (System.currentTimeMillis() / 1000L);
        SetPrefInteger("cp_whenlastused", when);
    }


    /**
     * With newsession true the count is first reset to 0 and then raised to 1, so the opening
     * action of a session counts; with false and a stored 4 the result is 5.
     */
    public void IncrementSessionActions(boolean newsession) {
        if (newsession) {
            editor.putInt("cp_sessionactions", 0);
            editor.commit();
        }

        int sessionactions = prefs.getInt("cp_sessionactions", 0);
        sessionactions++;
        editor.putInt("cp_sessionactions", sessionactions);
        editor.commit();
    }


    /**
     * GetState reads these three keys back; this method is their writer.
     */
    public void SetState(String currentTopic, String theBody, int topicIndex) {
        getInstance().SetPrefString("cp_mainstate", currentTopic);
        getInstance().SetPrefString("cp_substate", theBody);
        getInstance().SetPrefInteger("cp_stateindex", topicIndex);
    }


    /**
     * A missing topic or body comes back as null and a missing index as 0.
     */
    public ContentValues GetState() {
        String mainstate = getInstance().GetPrefString("cp_mainstate");
        String substate = getInstance().GetPrefString("cp_substate");
        int stateindex = getInstance().GetPrefInteger("cp_stateindex");

        ContentValues cv = new ContentValues();
        cv.put("mainstate", mainstate);
        cv.put("substate", substate);
        cv.put("stateindex", stateindex);

        return cv;
    }


    /**
     * Reads the same key as UseAudioFeedback.
     */
    public boolean PlayAudioFeedback() {
        return prefs.getBoolean("cp_audiofeedback", false);
    }


    // ********** Generic setters / getters


    public void DumpAllPrefs() {
        Log.i("declan_log", "------ DumpAllPrefs ------");

        // Logs every stored key with its value.
        Map<String,?> keys = prefs.getAll();
        for(Map.Entry<String,?> entry : keys.entrySet()){
            Log.i("declan_log", entry.getKey() + ": " + entry.getValue().toString());
        }
    }


    public String GetPrefString(String key) {
        return prefs.getString(key, null);
    }


    public void SetPrefString(String key, String value) {
        editor.putString(key, value);
        editor.commit();
    }


    /**
     * The -1 default lets a caller tell a missing key from a stored 0, which GetPrefInteger
     * cannot.
     */
    public int GetPrefIntegerMinusDefault(String key) {
        return prefs.getInt(key, -1);
    }


    public int GetPrefInteger(String key) {
        return prefs.getInt(key, 0);
    }


    public void SetPrefInteger(String key, Integer value) {
        editor.putInt(key, value);
        editor.commit();
    }


    public long GetPrefLong(String key) {
        return prefs.getLong(key, 0);
    }


    public void SetPrefLong(String key, Long value) {
        editor.putLong(key, value);
        editor.commit();
    }


    public Boolean GetPrefBool(String key) {
        return prefs.getBoolean(key, false);
    }


    public void SetPrefBoolean(String key, Boolean value) {
        editor.putBoolean(key, value);
        editor.commit();
    }


    public void RemovePrefForKey(String key) {
        editor.remove(key);
        editor.commit();
    }


    /**
     * Clears every key, the user id included, so the next SetupNewUser treats the device as new
     * and creates a fresh id.
     */
    public void Reset() {
        editor.clear();
        editor.commit();
    }

    /**
     * Writes four keys per channel: the marker, the purchase token, an acknowledged flag reset to
     * false, and the expiry. The marker is the user id rotated by half its length and
     * Base64-encoded, e.g. "abcdef" becomes "defabc" before encoding. A missing id is encoded as
     * an empty string.
     */
    public void SetSubbedToChannel(String channel, long expiry, String token) {
        String subscriptionKey = "cp_sub_" + channel;
        String subTokenKey = "cp_subtoken_" + channel;
        String subAcknowledgedKey = "cp_subacknowledged_" + channel; // set when the activity checks with the server that the purchase is a correct sub
        String subTimeKey = "cp_subtime_" + channel;
        String sUserID = prefs.getString("cp_userid", "");

        // encode userid - do some basic insurance against tampering with sharedprefs
        int halfLength = sUserID.length() / 2;
        sUserID = sUserID.substring(halfLength, sUserID.length()) + sUserID.substring(0, halfLength);
        String sEncoded = Base64.getEncoder().encodeToString(sUserID.getBytes());

        editor.putString(subscriptionKey, sEncoded);
        editor.putString(subTokenKey, token);
        editor.putBoolean(subAcknowledgedKey, false);
        editor.putLong(subTimeKey, expiry);
        editor.commit();
    }


    /**
     * Removes only the marker and expiry; the token and acknowledged flag stay stored.
     */
    public void RemoveSubForChannel(String channel) {
        String subscriptionKey = "cp_sub_" + channel;
        editor.remove(subscriptionKey);

        String subTimeKey = "cp_subtime_" + channel;
        editor.remove(subTimeKey);

        editor.commit();
    }


    /**
     * Returns seconds since the stored check-in time in milliseconds, e.g. a stored time 90,000 ms
     * in the past gives 90. When nothing is stored yet, it stores the current time and returns 0.
     */
    public long GetCheckedInAppAgo() {
        // this is the time in seconds. Used for when user comes back on a different day
        if (prefs.contains("cp_checkinapptime")) {
            long lastcheckintime = prefs.getLong("cp_checkinapptime", new Date().getTime());
            return (new Date().getTime() - lastcheckintime) / 1000;
        }

        SetCheckedInAppNow();
        return 0;
    }


    public void SetCheckedInAppNow() {
        long nMillisecs = new Date().getTime();
        editor.putLong("cp_checkinapptime", nMillisecs);
        editor.commit();
    }


    /**
     * Checks only that a marker exists for the "russian" channel, without the decode-and-compare
     * that GetChannelSubStatus does.
     */
    public boolean HavePurchased() {
        String channelLocalE = GetPrefString("cp_sub_" + "russian");
        if (channelLocalE != null) {
            // they have purchased some channel
            return true;
        } else {
            return false;
        }
    }


    /**
     * Returns 1 when the channel's marker decodes back to the stored user id, else 0. The decode
     * reverses SetSubbedToChannel: Base64-decode, then move the first half to the end, e.g.
     * "defabc" becomes "abc" + "def".
     */
    public int GetChannelSubStatus(String channel) {
        // this is the authenticator stuff - no one can get past this part without being subbed
        String subscriptionkey = "cp_sub_" + channel;

        // check in the cache - if not there then can't validate - default to failing test

        if ((prefs != null) && (prefs.contains(subscriptionkey))) {
            String channelLocalE = prefs.getString(subscriptionkey, null);
            byte[] bytesDecoded = Base64.getDecoder().decode(channelLocalE);
            channelLocalE = new String(bytesDecoded);
            int halfLength = channelLocalE.length() / 2;
            String nubby = channelLocalE.substring(0, halfLength);
            channelLocalE = channelLocalE.substring(halfLength, channelLocalE.length());
            channelLocalE = channelLocalE + nubby; // should be back to normal

            if (channelLocalE.equals(prefs.getString("cp_userid", ""))) {
                return 1;
            }
        }

        return 0;
    }


    // *****  This is what was happening last when user reviewed app

    public void SetLastAction(String lastaction, String lastactionvalue) {
        // Sends the user id, device id and the given action to setLastAction.php on the app's
        // server. A null value, as TryAppReviewPrompt passes, is concatenated as the text "null".
        String setLActionPHP = _GlobalVariables.getInstance().returnAppURL() + "setLastAction.php";

        String sUserID = GetPrefString("cp_userid");
        String sUDID = GetPrefString("cp_udid");

        String sParams = "userid=" + sUserID + "&udid=" + sUDID + "&lastaction=" + lastaction + "&lastactionvalue=" + lastactionvalue;

        // Runs the request with a listener that ignores the reply.
        ServerCallPHPClass scphpc = new ServerCallPHPClass();
        scphpc.setServerTaskListener(new ServerCallPHPClass.OnServerTaskListener() {
            @Override
            public void serverResponse(String output) {
                // the response is not needed
            }
        });
        scphpc.execute(setLActionPHP, sParams);
    }


    /**
     * Asks for a review when there have been more than 20 uses, more than 10 actions in this
     * session, and more than 259,200 seconds (three days) since the stored prompt time. The first
     * call stores the current time, so the earliest prompt is three days after that call.
     */
    public void TryAppReviewPrompt(Activity context) {
        long lastappreviewprompttime;

        // this is in millisecs
        if (prefs.contains("cp_lastappreviewprompttime")) {
            lastappreviewprompttime = prefs.getLong("cp_lastappreviewprompttime", new Date().getTime());
        } else {
            long nMillisecs = new Date().getTime();
            lastappreviewprompttime = nMillisecs;
            editor.putLong("cp_lastappreviewprompttime", lastappreviewprompttime);
            editor.commit();
        }

        long nowtime = new Date().getTime();

        int numuses = prefs.getInt("cp_numuses", 0);
        int sessionactions = prefs.getInt("cp_sessionactions", 0);
        // Milliseconds since the last prompt, converted to whole seconds.
        int agotime = (int) ((nowtime - lastappreviewprompttime) / 1000);

        if ((numuses > 20) && (sessionactions > 10) && (agotime > (60 * 60 * 24 * 3))) {
            // the next prompt waits another three days from this one
            editor.putLong("cp_lastappreviewprompttime", nowtime);
            editor.commit();

            ReviewManager manager = ReviewManagerFactory.create(context);
            Task<ReviewInfo> request = manager.requestReviewFlow();
            // The review UI is launched only when the request succeeds, and "REVIEW REQUEST" is
            // reported once the flow ends, whatever its outcome.
            request.addOnCompleteListener(task -> {
                if (task.isSuccessful()) {
                    // We can get the ReviewInfo object
                    ReviewInfo reviewInfo = task.getResult();
                    Task<Void> flow = manager.launchReviewFlow(context, reviewInfo);
                    flow.addOnCompleteListener(task2 -> {
                        // The flow has finished. The API does not indicate whether the user
                        // reviewed or not, or even whether the review dialog was shown. Thus, no
                        // matter the result, we continue our app flow.
                        SetLastAction("REVIEW REQUEST", null);
                    });
                }
            });
        }
    }

}

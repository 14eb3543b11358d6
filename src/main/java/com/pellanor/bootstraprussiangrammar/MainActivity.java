/*
 * Splash screen that sets up the app's shared data singletons, using the grammar language from
 * _GlobalVariables, before its own super.onCreate runs. It then shows the splash layout and, after
 * 1500 ms, starts MainFrameActivity, finishes itself and fades out. The posted runnable is kept on
 * a field handler so that onDestroy can cancel it if the splash goes away first.
 */
package com.pellanor.bootstraprussiangrammar;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.analytics.FirebaseAnalytics;

public class MainActivity extends AppCompatActivity {

    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Created on the main thread, so the delayed runnable runs there; as a field it lets onDestroy
     * cancel the same pending post.
     */
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        String languagefromresources = _GlobalVariables.getInstance().returnAppGrammarLanguage();

        UserDataClass.getInstance().Setup(MainActivity.this);
        UserDataClass.getInstance().SetupNewUser(MainActivity.this);

        TopicsDataClass.getInstance(MainActivity.this);
        TopicsDataClass.getInstance(MainActivity.this).SetupForTopicsIndex(languagefromresources);

        ExerciseScoresDataClass.getInstance(MainActivity.this);
        ExerciseScoresDataClass.getInstance(MainActivity.this).SetupForExerciseScores(languagefromresources);

        WordFileClass.getInstance(MainActivity.this);
        WordFileClass.getInstance(MainActivity.this).CopyFreeWordsFilesToMemory(languagefromresources, 10);

        // Example words are set up for the fixed value "russian" rather than the language read
        // above.
        ExampleWordsClass.getInstance(MainActivity.this).SetupExampleWords("russian");

        StudyListDataClass.getInstance( MainActivity.this);
        StudyListDataClass.getInstance( MainActivity.this).SetupForStudyList(languagefromresources);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        int SPLASH_TIME = 1500;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent myIntent = new Intent(getBaseContext(), MainFrameActivity.class);
                MainActivity.this.startActivity(myIntent);

                // kill this activity
                MainActivity.this.finish();

                // Called after finish to give the closing splash a fade-out exit and the next
                // screen no enter animation.
                overridePendingTransition(0, R.anim.fade_out);
            }
        }, SPLASH_TIME);


        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

    }



    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // A splash left early, or recreated, opens no main screen of its own
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

}

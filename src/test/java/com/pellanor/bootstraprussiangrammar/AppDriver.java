package com.pellanor.bootstraprussiangrammar;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Starts the app as Android would and drives it the way a person does. */
public final class AppDriver {
    private AppDriver() {}

    /** Drives the main frame's lifecycle as Android would: pause, resume, recreate. */
    public static ActivityController<MainFrameActivity> controller;

    /**
     * Launches the app through its launcher intent, lets the splash hand over and returns the
     * main frame once the topic list and the free word files are ready.
     */
    public static MainFrameActivity launch() throws Exception {
        // The app keeps its data classes and its broadcast manager in static singletons; each run
        // starts with none, as a new process does.
        for (Class<?> c : new Class<?>[]{UserDataClass.class, TopicsDataClass.class, ExerciseScoresDataClass.class,
                WordFileClass.class, ExampleWordsClass.class, StudyListDataClass.class, InAppPurchaseClass.class,
                androidx.localbroadcastmanager.content.LocalBroadcastManager.class}) {
            for (java.lang.reflect.Field f : c.getDeclaredFields()) {
                if (f.getType() == c) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        // The device's audio: every clip the app hands the player lasts one second.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));

        android.app.Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> splashClass = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        Activity splash = Robolectric.buildActivity(splashClass, launcher).setup().get();
        pass(1500);
        Intent next = shadowOf(splash).getNextStartedActivity();
        controller = Robolectric.buildActivity(MainFrameActivity.class, next).setup();
        MainFrameActivity frame = controller.get();
        File words = new File(app.getFilesDir(), "russian/russian_9.xml");
        waitFor(() -> words.exists() && words.length() > 0
                && ExampleWordsClass.getInstance(null).returnAccentedWord("я") != null
                && !texts(frame.findViewById(R.id.holderFrameLayout)).isEmpty());
        return frame;
    }

    /** Taps a row of the topic list and waits for the screen it opens, which it returns. */
    public static androidx.fragment.app.Fragment openFromList(MainFrameActivity frame, int index) throws Exception {
        androidx.recyclerview.widget.RecyclerView list = frame.findViewById(R.id.selectTopicRecyclerView);
        row(list, index).performClick();
        TextView title = frame.findViewById(R.id.mainFrameTitleTextView);
        waitFor(() -> title.getText().toString().equals("Topic " + (index + 1)));
        pass(300);
        return frame.getSupportFragmentManager().findFragmentById(R.id.holderFrameLayout);
    }

    /**
     * Puts a word file for the topic on the device, in the file format the app reads, with these
     * phrases as its examples.
     */
    public static void writeTopic(int index, String description, String... phrases) throws Exception {
        String mp3 = WordFileClass.getInstance(null).WordsFileGetMP3("russian", 0, 0);
        StringBuilder xml = new StringBuilder("<plist version=\"1.0\">\n<dict>\n<key>title</key>\n<string>Test topic</string>\n"
                + "<key>description</key>\n<string>" + description + "</string>\n"
                + "<key>numexamples</key>\n<integer>" + phrases.length + "</integer>\n<key>examples</key>\n<array>\n");
        for (String phrase : phrases) {
            xml.append("<dict>\n<key>meaning</key>\n<string>Meaning.</string>\n<key>mp3</key>\n<data>").append(mp3)
                    .append("</data>\n<key>note</key>\n<string>note</string>\n<key>phrase</key>\n<string>").append(phrase)
                    .append("</string>\n</dict>\n");
        }
        xml.append("</array>\n</dict>\n</plist>\n");
        byte[] key = ("russian_" + index).getBytes(StandardCharsets.US_ASCII);
        byte[] data = xml.toString().getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < data.length; i++) data[i] ^= key[i % key.length];
        Files.write(new File(RuntimeEnvironment.getApplication().getFilesDir(), "russian/russian_" + index + ".xml").toPath(), data);
    }

    /** Scrolls a list to a row and returns that row's view. */
    public static View row(androidx.recyclerview.widget.RecyclerView list, int position) {
        list.scrollToPosition(position);
        pass(10);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The fragment of that type that the main frame holds, or null. */
    @SuppressWarnings("unchecked")
    public static <T extends androidx.fragment.app.Fragment> T overlay(MainFrameActivity frame, Class<T> type) {
        for (androidx.fragment.app.Fragment f : frame.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return (T) f;
        }
        return null;
    }

    /** Taps a button of the main frame and returns the view of the overlay it opens. */
    public static View openOverlay(MainFrameActivity frame, int button, Class<? extends androidx.fragment.app.Fragment> type) {
        frame.findViewById(button).performClick();
        pass(300);
        return overlay(frame, type).getView();
    }

    /** The main frame's title. */
    public static String title(MainFrameActivity frame) {
        return text(frame.getWindow().getDecorView(), R.id.mainFrameTitleTextView);
    }

    /** The text of a TextView below a view. */
    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Lets the given time pass on the main looper's clock. */
    public static void pass(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper until the condition holds; background tasks and timers run meanwhile. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for the app");
            Thread.sleep(20);
        }
    }

    /** The visible texts below a view, in layout order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) return texts;
        if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    /** Saves what the activity shows as target/screens/NAME.png. */
    public static File screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsoluteFile();
    }
}

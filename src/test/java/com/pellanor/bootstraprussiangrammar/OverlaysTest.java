/*
 * Tests of the main activity's overlay screens: search, QR scanning, settings with its sub-pages,
 * help and book, and the what's-new check at launch. Each test launches the activity, opens an
 * overlay by tapping a frame button, acts on that overlay's views and then checks what the
 * activity shows. The checks cover which fragment holds the main frame, which overlay is still
 * present, which intent was started and what the app's singleton classes now store. The QR test
 * feeds made-up camera frames through two private helpers that reach the scanner's camera by
 * reflection, so it depends on the private field names those helpers read.
 */
package com.pellanor.bootstraprussiangrammar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Switch;

import androidx.recyclerview.widget.RecyclerView;

import com.budiyev.android.codescanner.CodeScanner;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class OverlaysTest {

    @Test
    public void searchListsTheMatchingTopicFirstAndOpensIt() throws Exception {
        MainFrameActivity frame = AppDriver.launch();
        // openOverlay gets the frame button to tap and the overlay class expected to appear; the
        // search field, button and results list are found in the view it returns.
        View search = AppDriver.openOverlay(frame, R.id.mainFrameSearchButton, SearchFragment.class);
        RecyclerView results = search.findViewById(R.id.searchRecyclerView);
        ((EditText) search.findViewById(R.id.editTextSearch)).setText("Gender");
        search.findViewById(R.id.searchButton).performClick();
        AppDriver.pass(10);
        // A search for "Gender" is expected to put topic 3 first, with its full title in the
        // phrase view.
        View first = AppDriver.row(results, 0);
        assertEquals("3", AppDriver.text(first, R.id.seachTopicNumTextView));
        assertEquals("Noun gender: он, она, оно", AppDriver.text(first, R.id.seachTopicPhraseTextView));
        // The count from this search is kept so that the empty search below can be compared
        // against it.
        int found = results.getAdapter().getItemCount();

        // An empty search leaves the results as they were.
        ((EditText) search.findViewById(R.id.editTextSearch)).setText("");
        search.findViewById(R.id.searchButton).performClick();
        AppDriver.pass(10);
        assertEquals(found, results.getAdapter().getItemCount());
        assertEquals("3", AppDriver.text(AppDriver.row(results, 0), R.id.seachTopicNumTextView));

        // A locked topic that lands where a free one was shows its lock.
        ((EditText) search.findViewById(R.id.editTextSearch)).setText("accusative");
        search.findViewById(R.id.searchButton).performClick();
        AppDriver.pass(10);
        // The lock check on row 0 matters because that row held unlocked topic 3 a moment ago;
        // topic 3 has now moved to index 2, which the tap below relies on.
        assertEquals("11", AppDriver.text(AppDriver.row(results, 0), R.id.seachTopicNumTextView));
        assertEquals(View.VISIBLE, AppDriver.row(results, 0).findViewById(R.id.seachTopicImageViewLock).getVisibility());
        assertEquals("3", AppDriver.text(AppDriver.row(results, 2), R.id.seachTopicNumTextView));

        AppDriver.row(results, 2).performClick();
        // The tap on row 2 closes the search overlay and puts topic 3 into the main frame, and its
        // topic index is 2, one below the number the row shows.
        AppDriver.waitFor(() -> AppDriver.title(frame).equals("Topic 3"));
        AppDriver.pass(300);
        assertNull(AppDriver.overlay(frame, SearchFragment.class));
        assertEquals(2, ((TopicFragment) frame.getSupportFragmentManager().findFragmentById(R.id.holderFrameLayout)).getTopicindex());
    }

    /** Shows the camera a frame holding a QR code of the text. */
    private static void showCamera(QRFragment qr, String text) throws Exception {
        Camera camera = camera(qr);
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The code is made square with the preview height as its side, so every row of it fits in
        // the frame; for example, a 640x480 preview gives a 480 by 480 code in the left 480
        // columns.
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.height, size.height);
        // A YUV 4:2:0 frame holds a full-size luma plane followed by two chroma planes of a
        // quarter that size each, so it takes width*height*3/2 bytes; 640x480 gives 307200 luma
        // bytes and 460800 bytes in all.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // 128 is the neutral chroma value, so the chroma bytes left from this fill keep the
        // picture grey-scale, and only the luma plane is written below.
        Arrays.fill(frame, (byte) 128);
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                // Columns to the right of the square code stay white, and dark modules get luma 0
                // against 255 for the rest.
                boolean dark = x < code.getWidth() && code.get(x, y);
                frame[y * size.width + x] = (byte) (dark ? 0 : 255);
            }
        }
        // Robolectric's camera shadow hands the frame to the camera's preview callback, as a live
        // preview would.
        shadowOf(camera).invokePreviewCallback(frame);
    }

    /** The camera that the QR overlay holds, or null. */
    private static Camera camera(QRFragment qr) throws Exception {
        // Both fields are private, so they are opened by reflection; if either field is renamed,
        // getDeclaredField throws NoSuchFieldException and the QR test fails.
        java.lang.reflect.Field scannerField = QRFragment.class.getDeclaredField("mCodeScanner");
        scannerField.setAccessible(true);
        java.lang.reflect.Field cameraField = CodeScanner.class.getDeclaredField("camera");
        cameraField.setAccessible(true);
        // The camera is read from the scanner at call time, so the pause and resume checks see
        // whatever the scanner holds at that moment.
        return (Camera) cameraField.get(scannerField.get(qr));
    }

    @Test
    public void qrCodeOfATopicOpensItAndOtherTextIsRefused() throws Exception {
        // The camera feature is declared before launch so that the package manager reports a
        // camera whenever the app asks during startup.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        MainFrameActivity frame = AppDriver.launch();

        // Without the permission the overlay asks for it, and the preview starts once it is granted.
        AppDriver.openOverlay(frame, R.id.mainFrameQRButton, QRFragment.class);
        // The overlay's permission request is read back from the activity's shadow; granting the
        // permission in the shadow application and then calling onRequestPermissionsResult by hand
        // takes the place of the user's answer to the system dialog.
        ShadowActivity.PermissionsRequest request = shadowOf(frame).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        frame.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        AppDriver.pass(10);
        assertEquals("Permission Granted", ShadowToast.getTextOfLatestToast());
        // The camera is let go while the app is away, and taken again when it comes back.
        QRFragment qr = AppDriver.overlay(frame, QRFragment.class);
        // Pausing and resuming go through AppDriver.controller, and the camera field is checked
        // after each step.
        AppDriver.controller.pause();
        assertNull(camera(qr));
        AppDriver.controller.resume();
        assertNotNull(camera(qr));

        // Text that names no topic brings up the invalid-code alert instead of opening anything.
        showCamera(qr, "https://example.org/not-a-topic");
        AppDriver.waitFor(() -> AppDriver.overlay(frame, YSAlertFragment.class) != null);
        YSAlertFragment alert = AppDriver.overlay(frame, YSAlertFragment.class);
        assertEquals("Invalid QR Code", AppDriver.text(alert.getView(), R.id.alertMainTextView));
        // "Yes" scans again.
        alert.getView().findViewById(R.id.alertButtonLeft).performClick();
        AppDriver.pass(300);
        assertNull(AppDriver.overlay(frame, YSAlertFragment.class));

        // This text is expected to open topic 3, index 2, and to close the QR overlay, which the
        // title and the main frame's fragment confirm.
        showCamera(qr, "qrcodes.example/russian#rg03");
        AppDriver.waitFor(() -> AppDriver.title(frame).equals("Topic 3"));
        AppDriver.pass(300);
        assertNull(AppDriver.overlay(frame, QRFragment.class));
        assertEquals(2, ((TopicFragment) frame.getSupportFragmentManager().findFragmentById(R.id.holderFrameLayout)).getTopicindex());
    }

    @Test
    public void settingsListOptionsSharingContactAndLegalPages() throws Exception {
        MainFrameActivity frame = AppDriver.launch();
        View settings = AppDriver.openOverlay(frame, R.id.mainFrameOptionsButton, SettingsFragment.class);
        RecyclerView rows = settings.findViewById(R.id.settingsRecyclerView);
        // The list holds five rows; rows 0 to 3 are tapped below and the title of row 4 is read.
        assertEquals(5, rows.getAdapter().getItemCount());
        assertEquals("Version 1.2.6 (54)", AppDriver.text(settings, R.id.settingsVersionTextView));
        assertEquals("Terms and conditions", AppDriver.text(AppDriver.row(rows, 4), R.id.settingsTextView));

        AppDriver.row(rows, 1).performClick();
        // Row 1 starts a chooser that wraps a send intent, and the inner intent is read from the
        // chooser's EXTRA_INTENT.
        Intent share = shadowOf(frame).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertEquals(Intent.ACTION_SEND, ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        AppDriver.row(rows, 2).performClick();
        // Row 2 also goes through a chooser; its inner intent carries the support address as the
        // first EXTRA_EMAIL entry.
        Intent email = ((Intent) shadowOf(frame).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT));
        assertEquals("support@company.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        // Row 3 opens the legal overlay on the privacy page, which loads from the app's assets,
        // and the overlay's image button returns to settings.
        AppDriver.row(rows, 3).performClick();
        AppDriver.pass(300);
        View legal = AppDriver.overlay(frame, SettingsLegalFragment.class).getView();
        assertEquals("Privacy policy", AppDriver.text(legal, R.id.settingsLegalTitleTextView));
        assertEquals("file:///android_asset/privacy.html", shadowOf((WebView) legal.findViewById(R.id.settingsLegalWebView)).getLastLoadedUrl());
        legal.findViewById(R.id.settingsLegalImageButton).performClick();
        AppDriver.pass(300);
        assertNull(AppDriver.overlay(frame, SettingsLegalFragment.class));
        settings = AppDriver.overlay(frame, SettingsFragment.class).getView();

        // A score is stored for topic 0 first so that the reset below has something to clear;
        // after the reset the score reads -1 and the reset button is disabled.
        ExerciseScoresDataClass.getInstance(null).SetScore("russian", 0, 1, 1);
        AppDriver.row(settings.findViewById(R.id.settingsRecyclerView), 0).performClick();
        AppDriver.pass(300);
        View options = AppDriver.overlay(frame, SettingsOptionsFragment.class).getView();
        Switch autoStudyList = options.findViewById(R.id.settingsOptionsStudyListSwitch);
        assertFalse(autoStudyList.isChecked());
        // The switch starts off, and the tap stores true under cp_autostudylist at once, with no
        // wait before the check.
        autoStudyList.performClick();
        assertTrue(UserDataClass.getInstance().GetPrefBool("cp_autostudylist"));
        options.findViewById(R.id.settingsResetButton).performClick();
        AppDriver.pass(300);
        // Reset asks for confirmation in an alert; its left button confirms, and the score is
        // already cleared when that click returns.
        AppDriver.overlay(frame, YSAlertFragment.class).getView().findViewById(R.id.alertButtonLeft).performClick();
        assertEquals(-1, ExerciseScoresDataClass.getInstance(null).GetScore("russian", 0, 1));
        assertFalse(options.findViewById(R.id.settingsResetButton).isEnabled());
    }

    /**
     * The en-rGB qualifier sets the device locale to English in the United Kingdom, and the store
     * link expected from the book button is the one for that locale.
     */
    @Test
    @Config(qualifiers = "en-rGB")
    public void helpShowsItsPageAndTheBookLinksToTheLocalStore() throws Exception {
        MainFrameActivity frame = AppDriver.launch();
        View help = AppDriver.openOverlay(frame, R.id.mainFrameHelpButton, HelpFragment.class);
        assertEquals("file:///android_asset/help.html", shadowOf((WebView) help.findViewById(R.id.keyboardhelpWebView)).getLastLoadedUrl());
        // Tapping helpTopView closes the help overlay.
        help.findViewById(R.id.helpTopView).performClick();
        AppDriver.pass(300);
        assertNull(AppDriver.overlay(frame, HelpFragment.class));

        AppDriver.openOverlay(frame, R.id.mainFrameBookButton, BookFragment.class).findViewById(R.id.bookAmazonImageButton).performClick();
        Intent store = shadowOf(frame).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://www.amazon.co.uk/dp/0646861433", store.getDataString());
    }

    @Test
    public void whatsNewRecordsThisVersionAndShowsNothing() throws Exception {
        MainFrameActivity frame = AppDriver.launch();
        // The what's-new preference for this version is written during launch; once it is set, the
        // topic list is expected with no what's-new overlay, so the version is recorded without
        // anything being shown.
        AppDriver.waitFor(() -> UserDataClass.getInstance().GetPrefString("cp_whatsnew_1.2.6") != null);
        AppDriver.pass(300);
        assertNotNull(AppDriver.overlay(frame, SelectTopicFragment.class));
        assertNull(AppDriver.overlay(frame, WhatsNewFragment.class));
    }
}

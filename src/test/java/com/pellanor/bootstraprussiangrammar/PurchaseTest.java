/*
 * Tests of registration with the app's server and of the in-app purchase flow for the Russian
 * course. AppServer is started before each test, and the tests look up the form posts it recorded
 * by script name, such as addUser.php, setLastAction.php and addSub.php. The purchase sheet is
 * reached through the locked topic at list index 10, and a purchase is passed to
 * InAppPurchaseClass through its onPurchasesUpdated callback. The tests then read the subscription
 * status, download status and screens back from the app's singletons and fragments, and they find
 * alerts by their main text through the alert helper.
 */
package com.pellanor.bootstraprussiangrammar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.Map;

import appserver.AppServer;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {

    @Before
    public void startServer() throws Exception {
        // The server is started before every test, so the posts that launch and purchase make have
        // somewhere to go.
        AppServer.start();
    }

    private static YSAlertFragment alert(MainFrameActivity frame, String title) {
        // Only alerts whose view exists are checked, since the title is read from that view; a
        // null result means no matching alert yet, which waitFor conditions can test again and
        // again.
        for (Fragment f : frame.getSupportFragmentManager().getFragments()) {
            if (f instanceof YSAlertFragment && f.getView() != null && AppDriver.text(f.getView(), R.id.alertMainTextView).equals(title)) {
                return (YSAlertFragment) f;
            }
        }
        return null;
    }

    /** Opens topic 11, taps its purchase button and waits for the price. */
    private static View openPurchaseSheet(MainFrameActivity frame) throws Exception {
        // Index 10 in the list is topic 11, which opens as a locked screen with a purchase button.
        AppDriver.openFromList(frame, 10).getView().findViewById(R.id.topicLockedButton).performClick();
        AppDriver.pass(300);
        View sheet = AppDriver.overlay(frame, InAppPurchaseFragment.class).getView();
        // The sheet shows its monthly text layout only after the price has arrived, so waiting for
        // it makes the price text readable.
        AppDriver.waitFor(() -> sheet.findViewById(R.id.inapppurchaseMonthlyTextLayout).getVisibility() == View.VISIBLE);
        return sheet;
    }

    @Test
    public void firstLaunchRegistersTheUserWithTheServer() throws Exception {
        AppDriver.launch();
        // Registration ends with cp_useruploaded set, and by then the stored user ID is 64
        // characters long.
        AppDriver.waitFor(() -> UserDataClass.getInstance().GetPrefBool("cp_useruploaded"));
        String userId = UserDataClass.getInstance().GetPrefString("cp_userid");
        assertEquals(64, userId.length());
        // The addUser post for this user is found by its userid field; if no such post was
        // recorded, findFirst().get() throws and the test fails.
        Map<String, String> added = AppServer.posts("addUser.php").stream()
                .filter(post -> userId.equals(post.get("userid"))).findFirst().get();
        assertEquals("russian", added.get("language"));
        assertEquals("android", added.get("platform"));
        // The lastaction value is compared exactly as the app sends it.
        AppDriver.waitFor(() -> AppServer.posts("setLastAction.php").stream().anyMatch(post -> userId.equals(post.get("userid"))
                && "openned app".equals(post.get("lastaction"))));
    }

    @Test
    public void withoutPaymentTheSheetShowsThePriceButNothingUnlocks() throws Exception {
        MainFrameActivity frame = AppDriver.launch();
        View sheet = openPurchaseSheet(frame);
        assertEquals("$4.99 onetime payment", AppDriver.text(sheet, R.id.inapppurchasePriceTextView));

        // A tap disables the buy layout while the store flow runs and enables it again when the
        // flow ends; with no payment the status for russian stays 0.
        View buy = sheet.findViewById(R.id.inapppurchaseMonthlyLayout);
        buy.performClick();
        assertFalse(buy.isEnabled());
        AppDriver.waitFor(buy::isEnabled);
        assertEquals(0, UserDataClass.getInstance().GetChannelSubStatus("russian"));

        // A restore with nothing owned shows the failure alert and leaves the status at 0.
        sheet.findViewById(R.id.inapppurchaseRestoreButton).performClick();
        AppDriver.waitFor(() -> alert(frame, "Purchase Restore Failed") != null);
        assertEquals(0, UserDataClass.getInstance().GetChannelSubStatus("russian"));
    }

    @Test
    public void aPurchaseUnlocksTheTopicsAndDownloadsTheirWordFiles() throws Exception {
        MainFrameActivity frame = AppDriver.launch();
        // The server lacks the file that topic 12 names now.
        TopicsDataClass.getInstance(null).getWritableDatabase().execSQL(
                "UPDATE russian_topics_table SET filename = ? WHERE id = 12", new Object[]{"russian_99.xml"});
        View sheet = openPurchaseSheet(frame);
        sheet.findViewById(R.id.inapppurchaseMonthlyLayout).performClick();
        AppDriver.pass(10);

        // The store reports the purchase that the user has just made.
        Purchase purchase = new Purchase("{\"productId\":\"grammar_russian\",\"purchaseState\":1,"
                + "\"purchaseToken\":\"token-1\",\"orderId\":\"order-1\",\"purchaseTime\":1765000000000}", "");
        InAppPurchaseClass.getInstance(frame, "russian").onPurchasesUpdated(
                BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(),
                Collections.singletonList(purchase));
        AppDriver.waitFor(() -> alert(frame, "Thank you!") != null);
        // The status moves from 0 to 1 by the time the thank-you alert is up.
        assertEquals(1, UserDataClass.getInstance().GetChannelSubStatus("russian"));
        AppDriver.waitFor(() -> AppServer.posts("addSub.php").stream().anyMatch(post -> "order-1".equals(post.get("orderid"))));

        TopicsDataClass topics = TopicsDataClass.getInstance(null);
        // Download status is read per topic id: the test waits for 11 on id 11 and then expects 9
        // on id 10.
        AppDriver.waitFor(() -> topics.GetDownloadStatusForID("russian", 11) == 11);
        assertEquals(9, topics.GetDownloadStatusForID("russian", 10));
        // The locked screen has turned into the topic.
        AppDriver.waitFor(() -> frame.getSupportFragmentManager().findFragmentById(R.id.holderFrameLayout) instanceof TopicFragment);
        AppDriver.pass(300);
        TopicFragment topic = (TopicFragment) frame.getSupportFragmentManager().findFragmentById(R.id.holderFrameLayout);
        assertEquals("The accusative case", AppDriver.text(topic.getView(), R.id.topicTitleTextView));
        RecyclerView examples = topic.getView().findViewById(R.id.topicExamplesRecyclerView);
        assertEquals("Я вижу маму.", AppDriver.text(AppDriver.row(examples, 0), R.id.phraseTextView));

        // The alert is dismissed first; Back then returns to the list, where row 10 has lost its
        // lock and row 11 shows the error icon for its missing file.
        alert(frame, "Thank you!").getView().findViewById(R.id.alertButtonLeft).performClick();
        AppDriver.pass(300);
        frame.findViewById(R.id.backImageButton).performClick();
        AppDriver.waitFor(() -> AppDriver.title(frame).equals("Russian"));
        AppDriver.pass(300);
        RecyclerView list = frame.findViewById(R.id.selectTopicRecyclerView);
        assertEquals(View.GONE, AppDriver.row(list, 10).findViewById(R.id.topicImageViewLock).getVisibility());
        assertEquals(View.VISIBLE, AppDriver.row(list, 11).findViewById(R.id.topicImageViewError).getVisibility());
        // Tapping the topic whose download failed brings up the Setup Error alert instead of
        // opening it.
        AppDriver.row(list, 11).performClick();
        AppDriver.waitFor(() -> alert(frame, "Setup Error") != null);
    }

    @Test
    public void theDailySilentRestoreWithNothingOwnedLeavesTheTopicsLocked() throws Exception {
        // Two days in milliseconds is 2*24*60*60*1000 = 172,800,000; the check time is written
        // straight into CPUserOptions before launch so that the daily check is due.
        long twoDaysAgo = System.currentTimeMillis() - 2 * 24 * 60 * 60 * 1000L;
        RuntimeEnvironment.getApplication().getSharedPreferences("CPUserOptions", Context.MODE_PRIVATE)
                .edit().putLong("cp_checkinapptime", twoDaysAgo).commit();
        MainFrameActivity frame = AppDriver.launch();
        // The check time is renewed during launch, so the elapsed value drops from two days to
        // below 60.
        assertTrue(UserDataClass.getInstance().GetCheckedInAppAgo() < 60);
        AppDriver.pass(100);
        // After the silent restore finds nothing, the status stays 0 and the row for topic 11
        // keeps its lock.
        assertEquals(0, UserDataClass.getInstance().GetChannelSubStatus("russian"));
        assertEquals(View.VISIBLE, AppDriver.row(frame.findViewById(R.id.selectTopicRecyclerView), 10)
                .findViewById(R.id.topicImageViewLock).getVisibility());
    }
}

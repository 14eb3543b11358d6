/*
 * Runs a one-time in-app purchase screen for a channel. It reads the channel id and topic index
 * from its arguments, animates in, and keeps the price row hidden until the billing listener
 * reports a price for the configured product. Billing events then drive the screen: a price fills
 * the row and lets a tap start the purchase flow, a cancel or error re-enables the row, and a
 * purchase or successful restore records the purchase through SetPurchased and shows an alert. The
 * screen closes through AnimateClose, which a fling on the content or the alert's button can
 * trigger, and the fragment removes itself when the fade ends.
 */
package com.pellanor.bootstraprussiangrammar;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.view.GestureDetectorCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.lang.reflect.Field;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class InAppPurchaseFragment extends Fragment {

    /**
     * Channel id from the arguments, used for the subscription status check, for recording the
     * purchase and for queuing downloads.
     */
    private String g_channelid;
    /**
     * Topic index from the arguments, handed to the priority download queue once a purchase is
     * recorded.
     */
    private int g_topicindex;
    /**
     * Product whose price events are shown; price events for any other product id are ignored.
     */
    private String g_productid;

    /**
     * Terms text shown under the purchase option; onViewCreated turns each newline into a shrunken
     * paragraph break.
     */
    private static String completeString ="Payment will be charged to your Google Play account at confirmation of purchase. You can manage your purchase by accessing your Google Play Account after purchase.\n" +
            "All personal data is handled under the terms and conditions of Lumen Studio's privacy policy. More details can be found here: http://www.lumenstudio.example/privacy/ and http://www.lumenstudio.example/termsofuse/";

    private InAppPurchaseClass inAppPurchaseClass;

    /**
     * Price in micro-units from the billing event; -1 means no price has arrived yet, and the
     * purchase tap does nothing until it changes.
     */
    private long monthlyPrice = -1;

    /**
     * Receives only touches on the content layout, where a fling closes the screen.
     */
    private GestureDetectorCompat mDetector;

    @Override
    public void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The arguments bundle must be set by the caller; if getArguments() returned null these
        // lines would throw.
        g_channelid = getArguments().getString("channelid");
        g_topicindex = getArguments().getInt("topicindex");

        g_productid = _GlobalVariables.getInstance().returnInappProductID();

        mDetector = new GestureDetectorCompat( getContext(), new MyGestureListener());
    }

    @Override
    public View onCreateView( LayoutInflater inflater,  ViewGroup container,  Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_inapppurchase, container, false);
    }

    /**
     * Looks up a static int field by name on class c through reflection, for example a resource id
     * on a generated R class; for a static field the object passed to getInt is ignored, and any
     * failure, such as an unknown name, returns -1.
     */
    public static int getResId(String resName, Class<?> c) {
        try {
            Field idField = c.getDeclaredField(resName);
            return idField.getInt(idField);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    @Override
    public void onViewCreated(final View view,  Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        UserDataClass.getInstance().GetChannelSubStatus(g_channelid);

        // The price row stays hidden while its progress indicator shows; the price callback swaps
        // the two.
        view.findViewById(R.id.inapppurchaseMonthlyTextLayout).setVisibility(View.GONE);

        // A user with an earlier purchase sees a replacement note instead of the free trial offer.
        if (UserDataClass.getInstance().HavePurchased() == true) {
            // replace free trail text
            view.findViewById(R.id.freeTrailMainTextView).setVisibility(View.GONE);
            ((TextView)view.findViewById(R.id.freeTrailSubTextView)).setText("You have already participated in the free trail.");
        }

        // For "A.\nB" this gives "A.\n\nB"; the match spans indexes 2 to 4, so the span below
        // covers only index 3, the second newline, leaving a small gap instead of a full blank
        // line.
        String periodString = completeString.replaceAll("\n", "\n\n");
        SpannableString spanString = new SpannableString(periodString);

        // shrink the second newline of each paragraph break to a small gap
        Pattern pattern = Pattern.compile("\n\n");
        Matcher matcher = pattern.matcher(periodString);
        while (matcher.find()) {
            // The true flag makes the size 5 in density-independent pixels.
            AbsoluteSizeSpan a = new AbsoluteSizeSpan(5, true);
            spanString.setSpan(a, matcher.start()+1, matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        ((TextView)view.findViewById(R.id.subscriptionConditionsTextView)).setText(spanString);

        LinearLayout mainlayout = view.findViewById(R.id.inapppurchaseMainLayout);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1f);
        alphaAnimation.setDuration(250);
        mainlayout.startAnimation(alphaAnimation);

        LinearLayout contentlayout = view.findViewById(R.id.inapppurchaseContentLayout);
        // Scales only the height, from 0.01 to 1, with the pivot at the bottom edge, so the panel
        // grows upward from its bottom.
        ScaleAnimation scaleAnimation = new ScaleAnimation( 1f, 1f, 0.01f, 1.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 1.0f );
        scaleAnimation.setDuration(250);
        contentlayout.startAnimation(scaleAnimation);

        contentlayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mDetector.onTouchEvent(event);
                // Returning true consumes every touch on the panel, so the detector sees the whole
                // gesture and touches do not fall through to views behind it.
                return true;
            }
        });

        inAppPurchaseClass = InAppPurchaseClass.getInstance(getActivity(), "russian");
        inAppPurchaseClass.BillingClientSetup();

        // or get a callback to the products when available:
        inAppPurchaseClass.SetSubscribeDataClassListener(new InAppPurchaseClass.SubscribeDataClassListener() {
            @Override
            public void SubscribeDataClassListenerCallback( final ContentValues params) {
                 // Each event is expected to carry a "type" key; a missing one would throw on
                 // equals.
                 String type = params.getAsString("type");
                 if (type.equals("prices")) {
                     String productid = params.getAsString("productId");
                     if (productid.equals(g_productid)) {

                         // update the price display on the main thread
                         Handler mainHandler = new Handler(Looper.getMainLooper());
                         mainHandler.post(new Runnable() {
                             @Override
                             public void run() {
                                 ((TextView)view.findViewById(R.id.inapppurchasePriceTextView)).setText(params.getAsString("price")+" onetime payment");
                                 // Any value other than -1 lets the purchase tap start the flow.
                                 monthlyPrice = params.getAsLong("price_amount_micros");
                                 view.findViewById(R.id.inapppurchaseMonthlyProgress).setVisibility(View.GONE);
                                 view.findViewById(R.id.inapppurchaseMonthlyTextLayout).setVisibility(View.VISIBLE);
                             }
                         });
                     }

                 } else if (type.equals("user_cancelled")) {
                     // The row was disabled when the flow started, so a cancelled or failed flow
                     // makes it tappable again.
                     EnablePurchaseLayouts( true);
                 } else if (type.equals("some_error")) {
                     EnablePurchaseLayouts( true);
                 } else if (type.equals("restored")) {
                     // The "success" key must be present, since unboxing a null Boolean would
                     // throw.
                     boolean success = params.getAsBoolean("success");
                     if (success == true) {
                         SetPurchased(params);
                         // Passing true makes dismissing the alert close this screen; the failure
                         // alert below passes false and leaves it open.
                         ShowAlert("Purchase Restored", "Your previous in-app purchase has been restored.", "OK",true);
                         UserDataClass.getInstance().SetLastAction("inapp RESTORED",g_productid);
                     } else {
                         ShowAlert("Purchase Restore Failed", "We could not find any previous in-app purchases.", "OK",false);
                         UserDataClass.getInstance().SetLastAction("inapp restore FAILED",g_productid);
                     }
                 } else if (type.equals("purchased")) {
                    SetPurchased(params);
                    ShowAlert("Thank you!", "Thank you for your purchase! The topics are now being setup - this could take a minute or two.", "OK",true);
                    UserDataClass.getInstance().SetLastAction("inapp PURCHASED",g_productid);
                 }
            }
        });

        LinearLayout monthlylayout = view.findViewById(R.id.inapppurchaseMonthlyLayout);
        monthlylayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (monthlyPrice != -1) {
                    // Disabling the row while the flow runs blocks a second purchase tap; the
                    // cancel and error branches re-enable it.
                    EnablePurchaseLayouts( false);
                    inAppPurchaseClass.StartPurchaseFlow(0);
                }
            }
        });

        Button restorebutton = getView().findViewById(R.id.inapppurchaseRestoreButton);
        restorebutton.setOnClickListener(new  View.OnClickListener() {
            @Override
            public void onClick( View view) {
                InAppPurchaseClass skins = InAppPurchaseClass.getInstance(getActivity(), g_channelid);
                skins.TryRestorePurchases(false);
            }
        });
    }

    /**
     * Adds an alert fragment over the host's mainframeLayout with a fade-in, leaving this screen
     * underneath. Only the left button acts: when close is true it runs the close animation and
     * broadcasts "inappclosed" locally, otherwise it does nothing here.
     */
    private void ShowAlert(String maintext, String secondtext, String buttonlefttext, final boolean close) {

        YSAlertFragment ysalertfragment = new YSAlertFragment();
        YSAlertFragment.YSAlertFragmentListener yr = new YSAlertFragment.YSAlertFragmentListener() {
            public void leftButtonClick() {
                if (close) {
                    AnimateClose(getView());

                    Intent newIntent = new Intent("inappclosed");
                    LocalBroadcastManager.getInstance(getContext()).sendBroadcast(newIntent);
                }
            }
            public void rightButtonClick() {
            }
        };
        ysalertfragment.setYSAlertFragmentListener(yr);

        Bundle arguments = new Bundle();
        arguments.putString( "mainText", maintext);
        arguments.putString("secondText", secondtext);
        arguments.putString("buttonLeftText", buttonlefttext);
        ysalertfragment.setArguments( arguments);

        FragmentTransaction ft = this.getActivity().getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.fade_in,0);
        ft.add(R.id.mainframeLayout, ysalertfragment).commit();

    }

    /**
     * Records a purchase only while the channel's status is 0, so a repeated purchase or restore
     * event does not store it again or requeue downloads. It stores the time and token, broadcasts
     * "purchased" locally with both, queues the topic index as a priority download, and then
     * starts the word file downloads for the channel.
     */
    private void SetPurchased(ContentValues params) {
        // only set if not already subscribed to this channel
        if (UserDataClass.getInstance().GetChannelSubStatus(g_channelid) == 0) {
            // The "purchaseTime" key must be present, since unboxing a null Long would throw.
            long purchaseTime = params.getAsLong("purchaseTime");
            String purchaseToken = params.getAsString("purchaseToken");
            UserDataClass.getInstance().SetSubbedToChannel(g_channelid, purchaseTime, purchaseToken);
            Intent newIntent = new Intent("purchased");
            newIntent.putExtra("channelid", "russian");
            newIntent.putExtra("purchaseTime", new Long(purchaseTime));
            newIntent.putExtra("purchaseToken", purchaseToken);
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(newIntent);
            TopicsDataClass.getInstance(this.getActivity()).InsertPriorityDownload(g_channelid, g_topicindex);
            TopicsDataClass.getInstance(null).StartDownloadWordFilesForChannel(g_channelid);
        }
    }

    /**
     * Disabling also drops the row to half opacity so the blocked state is visible; enabling
     * restores full opacity.
     */
    private void  EnablePurchaseLayouts( boolean enable) {

        LinearLayout monthlybutton = getView().findViewById(R.id.inapppurchaseMonthlyLayout);

        if (enable == true) {
            monthlybutton.setEnabled(true);
            monthlybutton.setAlpha(1.0f);
        } else {
            monthlybutton.setEnabled(false);
            monthlybutton.setAlpha(0.5f);
        }
    }

    /**
     * Shrinks the content panel toward its bottom edge while the whole layout fades out, both over
     * 250 ms; only the end of the fade removes the fragment, so the removal waits for the
     * animation.
     */
    private void AnimateClose(View view) {

        LinearLayout contentlayout = view.findViewById(R.id.inapppurchaseContentLayout);
        ScaleAnimation scaleAnimation = new ScaleAnimation( 1f, 1f, 1.0f, 0.01f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 1.0f );
        scaleAnimation.setDuration(250);
        contentlayout.startAnimation(scaleAnimation);

        LinearLayout mainlayout = view.findViewById(R.id.inapppurchaseMainLayout);

        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
        alphaAnimation.setDuration(250);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                // close fragment
                if (getActivity() == null) return; // already gone with its activity
                FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                ft.remove( InAppPurchaseFragment.this);
                ft.commit();
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        mainlayout.startAnimation(alphaAnimation);

    }

    /**
     * Any fling on the content panel closes the screen, whatever its direction or speed; unlike
     * the alert path, it sends no "inappclosed" broadcast.
     */
    class MyGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onFling(MotionEvent event1, MotionEvent event2,
                               float velocityX, float velocityY) {
            AnimateClose(getView());

            return true;
        }

    }
}

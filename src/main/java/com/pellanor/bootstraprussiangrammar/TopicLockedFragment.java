package com.pellanor.bootstraprussiangrammar;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

// The TopicLockedFragment is a fragment for the topic view that cannot be opened

public class TopicLockedFragment extends Fragment {

    // Views
    CardView topicLockedPremiumCardView;

    // Buttons
    Button topicLockedButton;

    // Class variables (Primitives and Strings)
    private String channelid = null;
    private int topicindex = -1;
    private boolean waiting = false;
    private boolean downloadfailed = false;

    // Interfaces
    private InAppClickListener mainActivityClickListener;

    // Receivers

    private BroadcastReceiver inAppClosedMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (downloadfailed) {
                // The alert is shown from the main thread, and only while this screen is still there
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isAdded()) ShowDownloadErrorAlert();
                    }
                }, 1500);
            }
        }
    };

    // Registers status change messages sent when the topic download status changes
    private BroadcastReceiver statusMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int index = intent.getIntExtra("index",-1);
            String status = intent.getStringExtra("type");

            if (index == topicindex && status.equals("downloaded")) {
                mainActivityClickListener.SwapTopicFragment(topicindex);
            }

        }
    };

    private BroadcastReceiver topicSubscribed = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            final int downloadStatus = TopicsDataClass.getInstance(getContext()).GetDownloadStatusForID(channelid, topicindex);

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (downloadStatus == 9) {

                        mainActivityClickListener.SwapTopicFragment(topicindex);
                    }
                    else {
                        CardView premiumCard = getView().findViewById(R.id.topicLockedPremiumCardView);
                        premiumCard.setVisibility(View.GONE);

                        CardView loadingCard = getView().findViewById(R.id.topicLockedLoadingCardView);
                        loadingCard.setVisibility(View.VISIBLE);

                        if (downloadStatus == 11) {
                            downloadfailed = true;
                        }
                    }
                }
            });
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        channelid = getArguments().getString("channelid");
        topicindex = getArguments().getInt("topicindex");
        waiting = getArguments().getBoolean("waiting");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_topiclocked, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        // Title, description and paragraph

        ContentValues topicValues = TopicsDataClass.getInstance(getContext()).GetTopicForChannelAtIndex(channelid, topicindex);

        String title = topicValues.getAsString("title");
        TextView titletv = getView().findViewById(R.id.topicLockedTitleTextView);
        titletv.setText(Html.fromHtml(title, Html.FROM_HTML_MODE_COMPACT));

        // Slashes become zero-width spaces that mark bold runs
        String full_description = topicValues.getAsString("description").replace('/', '\u200b');
        char endchar = full_description.charAt(full_description.length() - 1);
        if (endchar == '\u00b6') {
            full_description = full_description.substring(0,full_description.length() - 1);
        }
        full_description = full_description.replace("\u00b6", "\n\u0000");

        Spannable description = MiscClass.getInstance().DoDescriptionSpannable(full_description);

        TextView descriptiontv = getView().findViewById(R.id.topicLockedDescriptionTextView);
        descriptiontv.setText(description, TextView.BufferType.SPANNABLE);

        // Paragraph

        TextView paraOneTextView = getView().findViewById(R.id.bookParaOneTextView);

        String paragraphoneString = "To access all 200 Russian grammar topics with over 3,000 examples, please register your copy of /BootStrap Grammar/.¶/Tap here/ now to make a one-time life-time in-app purchase that unlocks all the topics forever.";

        paragraphoneString = paragraphoneString.replace("\u00b6", "\n\u0000");
        paragraphoneString = paragraphoneString.replace('/', '\u200b');

        Spannable paraOneSpannable = new SpannableString(paragraphoneString);

        int boldStartIndex = -1;

        for (int i = 0; i < paragraphoneString.length() - 1; i++) {

           if (paragraphoneString.charAt(i) == '\n') {
               paraOneSpannable.setSpan(new RelativeSizeSpan(1.5f), i + 1, i + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
           }
           else if (paragraphoneString.charAt(i) == '\u200b') {
               if (boldStartIndex == -1) {
                   boldStartIndex = i;
               }
               else {
                   StyleSpan boldSpan = new StyleSpan(android.graphics.Typeface.BOLD);
                   paraOneSpannable.setSpan(boldSpan, boldStartIndex + 1, i+1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                   boldStartIndex = -1;
               }
           }
        }

        paraOneTextView.setText(paraOneSpannable, TextView.BufferType.SPANNABLE);

        // Button

        topicLockedButton = getView().findViewById(R.id.topicLockedButton);
        topicLockedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainActivityClickListener.onItemClick(getView(), topicindex);
            }
        });

        if (waiting) {
            CardView premiumCard = getView().findViewById(R.id.topicLockedPremiumCardView);
            premiumCard.setVisibility(View.GONE);

            CardView loadingCard = getView().findViewById(R.id.topicLockedLoadingCardView);
            loadingCard.setVisibility(View.VISIBLE);
        }
        else {
            CardView loadingCard = getView().findViewById(R.id.topicLockedLoadingCardView);
            loadingCard.setVisibility(View.GONE);
        }

        // Message listeners
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(topicSubscribed, new IntentFilter("purchased"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(statusMessageReceiver, new IntentFilter("statuschange"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(inAppClosedMessageReceiver, new IntentFilter("inappclosed"));
    }


    private void ShowDownloadErrorAlert() {

        YSAlertFragment ysalertFragment = new YSAlertFragment();
        ysalertFragment.setYSAlertFragmentListener(new YSAlertFragment.YSAlertFragmentListener() {
            @Override
            public void leftButtonClick() {
                mainActivityClickListener.CloseMe();
            }

            @Override
            public void rightButtonClick() {

            }
        });

        Bundle bundle = new Bundle();
        bundle.putString("mainText", "Setup Error");
        bundle.putString("secondText", "There was an error setting up this topic.\n\nTap OK to close the topic and select it again to retry.");
        bundle.putString("buttonLeftText", "OK");
        ysalertFragment.setArguments(bundle);
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.fade_in, 0);
        transaction.add(R.id.mainframeLayout, ysalertFragment);

        transaction.commit();

    }


    // Fragment listeners

    public interface InAppClickListener{
        boolean onItemClick(View view, int position);
        boolean SwapTopicFragment(int topicIndex);
        boolean CloseMe();
    }

    public void SetInAppClickListener(InAppClickListener listener) {
        mainActivityClickListener = listener;
    }

    public void Close() {

        // Broadcasts

        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(topicSubscribed);
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(statusMessageReceiver);
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(inAppClosedMessageReceiver);
    }
}

/*
 * Shows an overlay panel about a companion book, with a button that opens the book's store page.
 * When the view is created, the outer layout fades in and the content panel grows upward from its
 * bottom edge, each over 250 ms. Tapping the top area or flinging on the content panel runs the
 * reverse animations, and the fragment is removed once the fade-out ends. The gesture detector
 * built in onCreate must exist before onViewCreated attaches the touch listener that feeds it.
 * Opening the panel and pressing the store button are each recorded through UserDataClass.
 */
package com.pellanor.bootstraprussiangrammar;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.view.GestureDetectorCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import java.util.Locale;

public class BookFragment extends Fragment
{
    /**
     * Turns raw touches on the content panel into gestures; only a fling is acted on, through
     * MyGestureListener.
     */
    private GestureDetectorCompat mDetector;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mDetector = new GestureDetectorCompat(getContext(),new MyGestureListener());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_book, container, false);
    }

    public void onViewCreated(final View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        final View bookTopView = view.findViewById(R.id.bookTopView);
        bookTopView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The area is disabled first so a second tap cannot start another close animation
                // and a second removal while the first is still running.
                bookTopView.setEnabled(false);
                animateClose(view);
            }
        });

        TextView tV = view.findViewById(R.id.bookParaOneTextView);
        tV.setText("A companion book to this app is now available. The 550-page book contains all the content contained in this app - including 200 grammar topics and over 3000 example phrases.");

        tV = view.findViewById(R.id.bookParaTwoTextView);
        tV.setText("So if you prefer to have the grammar set out in book form but would also like to be able to listen to the example sentences, then the book/app combination is perfect for you.");

        ImageButton btnAmazon = view.findViewById(R.id.bookAmazonImageButton);
        btnAmazon.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                GotoAmazon();
            }
        });

        //Fade in main layout.
        LinearLayout llMain = view.findViewById(R.id.bookMainLayout);
        AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f);
        fadeIn.setDuration(250);
        llMain.startAnimation(fadeIn);

        //Scale in information layout.
        LinearLayout informationLinearLayout = view.findViewById(R.id.bookContentLayout);
        // The Y scale runs from 0.01 to 1 around a pivot at 1.0 of the panel's own height, its
        // bottom edge, so the panel unrolls upward while its width stays fixed.
        Animation a = new ScaleAnimation(1.0f, 1.0f, 0.01f, 1.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 1.0f);
        a.setDuration(250);
        informationLinearLayout.startAnimation(a);

        informationLinearLayout.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // Returning true consumes every event, including the first down. The panel must
                // claim the down to keep getting the move and up events the detector needs to see
                // a fling, and touches do not pass to views underneath.
                mDetector.onTouchEvent(event);
                return true;
            }
        });


        // Recorded with an empty detail string; the store button later records its own action with
        // the built address as detail.
        UserDataClass.getInstance().SetLastAction("Book - Viewed","");

    }

    private void GotoAmazon()
    {
        String strASIN = _GlobalVariables.getInstance().returnBookASIN();


        //
        // Get the country
        //
        String countryCode = Locale.getDefault().getCountry();

        // For example, "JP" appends "co.jp" and "GB" appends "co.uk"; any country not listed here
        // falls back to "com". The path "/dp/" and the identifier from _GlobalVariables are added
        // after that.
        String url = "https://www.amazon.";
        if (countryCode.equals("AU"))
        {
            url = url + "com.au";
        }
        else if (countryCode.equals("CA"))
        {
            url = url + "ca";
        }
        else if (countryCode.equals("JP"))
        {
            url = url + "co.jp";
        }
        else if (countryCode.equals("NL"))
        {
            url = url + "nl";
        }
        else if (countryCode.equals("IT"))
        {
            url = url + "it";
        }
        else if (countryCode.equals("ES"))
        {
            url = url + "es";
        }
        else if (countryCode.equals("FR"))
        {
            url = url + "fr";
        }
        else if (countryCode.equals("DE"))
        {
            url = url + "de";
        }
        else if (countryCode.equals("GB"))
        {
            url = url + "co.uk";
        }
        else
        {
            url = url + "com";
        }

        url = url + "/dp/" + strASIN;


        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));


        UserDataClass.getInstance().SetLastAction("Book - Clicked Amazon button",url);
    }


    private void animateClose(View view)
    {
        //Scale information layout.
        LinearLayout informationLinearLayout = view.findViewById(R.id.bookContentLayout);
        // Mirrors the opening animation: the Y scale goes from 1 to 0.01 toward the bottom edge.
        // It runs beside the 250 ms fade, so both end together.
        Animation a = new ScaleAnimation(1.0f, 1.0f, 1.0f, 0.01f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 1.0f);
        a.setDuration(250);
        informationLinearLayout.startAnimation(a);

        //Fade out main layout, then remove this fragment.
        LinearLayout llMain = view.findViewById(R.id.bookMainLayout);
        AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.0f);
        fadeOut.setDuration(250);
        fadeOut.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                // Removal waits for the fade to end so the panel is not removed mid-animation. A
                // fragment no longer attached to its activity has already gone with it.
                if (getActivity() == null) return;
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.remove(BookFragment.this);
                transaction.commit();
            }
        });
        llMain.startAnimation(fadeOut);


    }


    /**
     * An inner class, so it can call the fragment's animateClose; a fling in any direction and at
     * any speed closes the panel.
     */
    class MyGestureListener extends GestureDetector.SimpleOnGestureListener
    {
        @Override
        public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY)
        {
            // getView() gives the fragment's root, the same view that onViewCreated passes to the
            // tap handler's close call.
            animateClose(getView());
            return true;
        }

    }
}

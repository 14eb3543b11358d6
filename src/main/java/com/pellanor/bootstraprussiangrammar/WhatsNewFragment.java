/*
 * Shows a "what's new" panel for one app version. onCreate reads the version, two HTML texts and
 * an image resource id from the fragment's arguments, so those arguments must be set before it is
 * added. onViewCreated fills the views, tints the image, grows the content up from its bottom edge
 * and reports "WhatsNew" with the version through UserDataClass.SetLastAction. Either button plays
 * the closing animation and calls the listener, and the fragment removes itself when the fade
 * ends.
 */
package com.pellanor.bootstraprussiangrammar;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

public class WhatsNewFragment extends Fragment {

    /**
     * Both callbacks fire as soon as the button is pressed, before the closing animation ends and
     * the fragment is removed.
     */
    public interface WhatsNewFragmentListener {
        void leftButtonClick();

        void rightButtonClick();
    }

    String version;
    String toptext;
    int imgres;
    String bottomtext;

    /**
     * May stay null; clicks then only close the panel.
     */
    private WhatsNewFragment.WhatsNewFragmentListener listener = null;

    public void setWhatsNewFragmentListener(WhatsNewFragment.WhatsNewFragmentListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments must be non-null here, so the fragment has to be created with an arguments
        // Bundle.
        version = getArguments().getString("version");
        toptext = getArguments().getString("toptext");
        // getInt gives 0 when the key is missing, which is not a valid resource id for
        // decodeResource below.
        imgres = getArguments().getInt("imgres");
        bottomtext = getArguments().getString("bottomtext");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        View layout = inflater.inflate(R.layout.fragment_whatsnew, container, false);


        return layout;
    }


        @Override
    public void onViewCreated(View layout, Bundle savedInstanceState) {
        super.onViewCreated(layout, savedInstanceState);

        ((TextView)layout.findViewById(R.id.whatsnewMainTextView)).setText("Whats new in version " + version);
        ((TextView)layout.findViewById(R.id.whatsnewTopTextView)).setText(Html.fromHtml(toptext));

        ImageView imgView = layout.findViewById(R.id.whatsnewExtraImageView);
        // The drawable id from the arguments is decoded to a Bitmap and tinted with the app's blue
        // colour.
        Bitmap bitMap = BitmapFactory.decodeResource(this.getContext().getResources(), imgres);
        imgView.setImageBitmap(bitMap);
        imgView.setColorFilter(ContextCompat.getColor(getContext(), R.color.colorYaarnBlue));

        ((TextView)layout.findViewById(R.id.whatsnewBottomTextView)).setText(Html.fromHtml(bottomtext));

        // Both buttons start the same closing animation and differ only in which listener method
        // they call.
        layout.findViewById(R.id.whatsnewButtonLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                animateClose(layout);
                if (listener != null) {
                    listener.leftButtonClick();
                }
            }
        });

        layout.findViewById(R.id.whatsnewButtonRight).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                animateClose(layout);
                if (listener != null) {
                    listener.rightButtonClick();
                }
            }
        });

        LinearLayout theLinearLayout  = layout.findViewById(R.id.whatsnewContentLayout);

        // Scales height from 1% to full with the pivot at the bottom edge, so the content unrolls
        // upward over 250 ms while width stays fixed.
        Animation anim = new ScaleAnimation(
                1f, 1f, // Start and end values for the X axis scaling
                0.01f, 1f, // Start and end values for the Y axis scaling
                Animation.RELATIVE_TO_SELF, 1f, // Pivot point of X scaling
                Animation.RELATIVE_TO_SELF, 1f); // Pivot point of Y scaling
        anim.setDuration(250);
        theLinearLayout.startAnimation(anim);


        // report the shown version as the last action
        UserDataClass.getInstance().SetLastAction("WhatsNew", version);

    }


    /**
     * Shrinks the content back toward its bottom edge while the whole panel fades out, both over
     * 250 ms. Removal waits for the fade's end callback so the fade is seen before the view goes.
     */
    private void animateClose(View layout) {

        LinearLayout theLinearLayout  = layout.findViewById(R.id.whatsnewContentLayout);

        Animation anim = new ScaleAnimation(
                1f, 1f, // Start and end values for the X axis scaling
                1f, 0.01f, // Start and end values for the Y axis scaling
                Animation.RELATIVE_TO_SELF, 1f, // Pivot point of X scaling
                Animation.RELATIVE_TO_SELF, 1f); // Pivot point of Y scaling
        anim.setDuration(250);
        theLinearLayout.startAnimation(anim);

        RelativeLayout topLayout = layout.findViewById(R.id.whatsnewMainLayout);

        AlphaAnimation anim2 = new AlphaAnimation(1.0f, 0.0f);
        anim2.setDuration(250);

        anim2.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {    }

            @Override
            public void onAnimationRepeat(Animation animation) { }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (getActivity() == null) return; // already gone with its activity
                FragmentManager manager = getActivity().getSupportFragmentManager();
                FragmentTransaction transaction = manager.beginTransaction();
                // Removes this fragment from the activity's support fragment manager.
                transaction.remove(WhatsNewFragment.this);
                transaction.commit();
            }
        });

        topLayout.startAnimation(anim2);
    }

}

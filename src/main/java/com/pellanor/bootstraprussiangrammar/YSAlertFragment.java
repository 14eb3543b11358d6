/*
 * Shows an alert built from four string arguments read in onCreate. When its view is created it
 * fades in and grows. Any tap on the backdrop or a button disables the controls, collapses and
 * fades the alert out, and removes the fragment once the fade ends. The buttons call an optional
 * listener. The second text and the right button are hidden when their arguments are null.
 */
package com.pellanor.bootstraprussiangrammar;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

public class YSAlertFragment extends Fragment {

	private String mainText,secondText,buttonLeftText,buttonRightText;

	public interface YSAlertFragmentListener {

		void leftButtonClick();

		void rightButtonClick();
	}

	private YSAlertFragmentListener listener = null;

	public void setYSAlertFragmentListener(
			YSAlertFragmentListener listener) {
		this.listener = listener;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		// getArguments() must return a bundle before onCreate runs. A missing key leaves the field
		// null, which later hides the second text or the right button.
		mainText = getArguments().getString("mainText");
		secondText = getArguments().getString("secondText");
		buttonLeftText = getArguments().getString("buttonLeftText");
		buttonRightText = getArguments().getString("buttonRightText");
		
	}

	/**
	 * Called first when closing, so taps during the 250 ms close animation cannot start a second
	 * close or call the listener again; it needs getView() to be non-null.
	 */
	private void DisableAll(){
		View alertTopView=getView().findViewById(R.id.alertTopView); 
		alertTopView.setEnabled(false);
		Button alertButtonLeftT=getView().findViewById(R.id.alertButtonLeft);
		alertButtonLeftT.setEnabled(false);
		Button alertButtonRightT=getView().findViewById(R.id.alertButtonRight);
		alertButtonRightT.setEnabled(false);

	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_alert, container, false);
		return v;
	}

	@Override
	public void onViewCreated(final View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		

		TextView alertMainTextView=view.findViewById(R.id.alertMainTextView);
		// mainText is parsed as HTML, while secondText below is set as plain text.
		alertMainTextView.setText(Html.fromHtml(mainText));
		
		TextView alertSecondTextView=view.findViewById(R.id.alertSecondTextView);
		if (secondText!=null) alertSecondTextView.setText(secondText);
		else alertSecondTextView.setVisibility(View.GONE);
		
        // A tap on the backdrop closes the alert without calling the listener.
        view.findViewById(R.id.alertTopView).setOnClickListener(new View.OnClickListener(){
            public void onClick(View v)
            {
                animateClose(view);
            }
        });

		Button alertButtonLeft=view.findViewById(R.id.alertButtonLeft);
		alertButtonLeft.setText(buttonLeftText);
		alertButtonLeft.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						
						// The listener runs at once, while the close animation is still playing
						// and before the fragment is removed.
						animateClose(view);

						if (listener != null) listener.leftButtonClick();
						
					}
		
		});
		
		Button alertButtonRight=view.findViewById(R.id.alertButtonRight);
		// A null right-button text gives a one-button alert.
		if (buttonRightText!=null){
			
			alertButtonRight.setText(buttonRightText);
					alertButtonRight.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {

							animateClose(view);

							if (listener != null) listener.rightButtonClick();
						}
			
			});
			
		}
		else alertButtonRight.setVisibility(View.GONE);
		
	 	LinearLayout alertMainLayout=view.findViewById(R.id.alertMainLayout);
	 	AlphaAnimation fadeAlphaAnimation = new AlphaAnimation(0f, 1f);
		fadeAlphaAnimation.setDuration(250);        
		fadeAlphaAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override public void onAnimationStart(Animation arg0) {}
			@Override public void onAnimationRepeat(Animation arg0) {}
			public void onAnimationEnd(Animation arg0) {
	
			}
		});
	 	alertMainLayout.startAnimation(fadeAlphaAnimation);
	 	
	 	LinearLayout alertContentLayout=view.findViewById(R.id.alertContentLayout);

	 	// Scales Y only, from 1% to full height, with the pivot at the bottom-right (1.0, 1.0
	 	// relative to self), so the content grows upward from its bottom edge alongside the 250 ms
	 	// fade.
	 	Animation a = new ScaleAnimation(1, 1, 0.01f, 1, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 1.0f);
		a.setDuration(250);
		alertContentLayout.startAnimation(a);
	 	
	}
	
	 private void animateClose(View view) {
		 
		 DisableAll();
		 
		 LinearLayout alertContentLayout=view.findViewById(R.id.alertContentLayout);
		 
	 	// Reverse of the opening scale: the height shrinks to 1% toward the bottom edge over the
	 	// same 250 ms as the fade, so both finish together.
	 	Animation animation1 = new ScaleAnimation(1, 1, 1, 0.01f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 1.0f);
	 	animation1.setDuration(250);
	 	alertContentLayout.startAnimation(animation1);
	 	
	 	LinearLayout alertMainLayout=view.findViewById(R.id.alertMainLayout);
	 	AlphaAnimation fadeAlphaAnimation = new AlphaAnimation(1f, 0f);
	 	fadeAlphaAnimation.setDuration(250);        
	 	fadeAlphaAnimation.setAnimationListener(new Animation.AnimationListener() {
	 		@Override public void onAnimationStart(Animation arg0) {}
	 		@Override public void onAnimationRepeat(Animation arg0) {}
	 		public void onAnimationEnd(Animation arg0) {
	 			// Removal waits for the fade to finish. A fragment no longer attached has already
	 			// gone with its activity.
	 			if (getActivity() == null) return;
	 			final FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
	 			ft.remove(YSAlertFragment.this);
	 			ft.commit();
	 		}
	 	});
	 	// Only this fade's end callback removes the fragment.
	 	alertMainLayout.startAnimation(fadeAlphaAnimation);
	 	
	 	
	 }

}

/*
 * Collects shared helpers: a lazily created singleton holding an app-in-background flag, random
 * strings, file copying, relative-time text, tap and fade animations, removal of Hebrew marks, a
 * hyphenated code generator, slash-to-HTML markup and a styled description builder. The state-free
 * helpers need only their arguments, and the static ones need no instance. The animation helpers
 * all start Android animators and react in listeners once they end, so their results appear after
 * the call returns.
 */
package com.pellanor.bootstraprussiangrammar;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.LeadingMarginSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MiscClass {
    private Activity currentActivity;
    /**
     * Set by callers through SetAppInBackground and read through IsAppInBackground; nothing here
     * sets it apart from those calls.
     */
    private boolean bolAppInBackGround = false;
    public boolean IsAppInBackground() {return bolAppInBackGround;}
    public void SetAppInBackground(boolean bolInBasckGround) {bolAppInBackGround = bolInBasckGround;}
    private static MiscClass INSTANCE = null;
    /**
     * Synchronized, so two threads asking at once still get one instance; the instance lives for
     * the rest of the process.
     */
    public static synchronized MiscClass getInstance() {
        if (INSTANCE == null)
            INSTANCE = new MiscClass();
        return(INSTANCE);
    }
    public void setCurrentActivity(Activity activity) {
        currentActivity = activity;
    }
    /**
     * Draws each character from 62 letters and digits with SecureRandom; a length of 0 gives an
     * empty string, and a negative length makes the StringBuilder constructor throw
     * NegativeArraySizeException.
     */
    public static String ramdomString(int length) {
        final SecureRandom random = new SecureRandom();
        final String allChars = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
        StringBuilder builder = new StringBuilder(length);
        for(int i = 0 ; i < length ; i++) {
            int r = random.nextInt(allChars.length());
            char randomChar = allChars.charAt(r);
            builder.append(randomChar);
        }
        return builder.toString();
    }
    /**
     * An existing dst is overwritten from its start, since FileOutputStream is opened without
     * append.
     */
    public void copyFile(File src, File dst) throws IOException {
        InputStream in = null;
        OutputStream out = null;

        try {
            in = new FileInputStream(src);
            out = new FileOutputStream(dst);

            // Copy the bits from input stream to output stream
            byte[] buf = new byte[1024];
            int len;
            // read returns -1 at end of file, so the loop stops there; the 1024-byte buffer only
            // bounds each chunk, not the file size.
            while ((len = in.read(buf)) > 0)
                out.write(buf, 0, len);
        } finally {
            if (in != null) in.close();
            if (out != null) out.close();
        }
    }
    /**
     * Takes a Unix time in seconds and names the largest whole unit that has passed; for example a
     * diff of 90000 s gives 0 months, 0 weeks and 1 day, so "1 day ago". A timestamp in the future
     * gives a negative diff, so every unit is below 1 and the result is "just now".
     */
    public String TimeToString(int timestamp) {
        int nowTimestamp = (int)(System.currentTimeMillis()/1000);
        int diff = nowTimestamp - timestamp;
        // A month is counted as 30 days, so 29 days reads as "4 weeks ago" and 30 days as "1 month
        // ago".
        int months = diff/(60*60*24*30);
        int weeks = diff/(60*60*24*7);
        int days = diff/(60*60*24);
        int hours = diff/60/60;
        int mins = diff/60;
        String strResult;
        if (months > 0) {
            if (months>1) strResult = String.format("%d months ago",months);
            else strResult = String.format("%d month ago",months);
        } else if (weeks > 0) {
            if (weeks>1) strResult = String.format("%d weeks ago",weeks);
            else strResult = String.format("%d week ago",weeks);
        } else if (days > 0) {
            if (days>1) strResult = String.format("%d days ago",days);
            else strResult = String.format("%d day ago",days);
        } else if (hours > 0) {
            if (hours>1) strResult = String.format("%d hours ago",hours);
            else strResult = String.format("%d hour ago",hours);
        } else if (mins > 0) {
            if (mins>1) strResult = String.format("%d mins ago",mins);
            else strResult = String.format("%d min ago",mins);
        } else strResult = "just now";
        return strResult;
    }
    /**
     * Grows the layout to 105% and back, 250 ms each way, and blocks further taps until it ends.
     */
    public void AnimateLinearLayoutTap(LinearLayout arg_button) {
        // Disabled so a second tap cannot start an overlapping animation; onAnimationEnd turns it
        // back on.
        arg_button.setEnabled(false);
        arg_button.setPivotX(0f); // so it bounces from left side, if you wanted too
        PropertyValuesHolder ScaleX = PropertyValuesHolder.ofFloat("scaleX", 1.05f); // zoom in by 105%
        PropertyValuesHolder ScaleY = PropertyValuesHolder.ofFloat("scaleY", 1.05f); // zoom in by 105%
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(arg_button, ScaleX, ScaleY);
        animator.setDuration(250);
        animator.setStartDelay(0);
        // One repeat in REVERSE mode plays the scale back down, so the view ends at its starting
        // size after 500 ms in all.
        animator.setRepeatCount(1);
        animator.setRepeatMode(ObjectAnimator.REVERSE);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }
            @Override
            public void onAnimationEnd(Animator animation) {
                arg_button.setEnabled(true);
            }
            @Override
            public void onAnimationCancel(Animator animation) {
            }
            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animator.start();

    }
    /**
     * Same tap effect as AnimateLinearLayoutTap but with a 110% zoom and a brightening to full
     * opacity that reverses back to the saved alpha.
     */
    public void AnimateButtonTap(ImageButton arg_button) {
        float saved_alpha = arg_button.getAlpha();
        arg_button.setEnabled(false);
        // Starting from the saved alpha lets the reverse pass return a half-transparent button to
        // its own alpha rather than to 1.
        PropertyValuesHolder ZoomInAlpha = PropertyValuesHolder.ofFloat("alpha", saved_alpha, 1f);
        PropertyValuesHolder ScaleX = PropertyValuesHolder.ofFloat("scaleX", 1.1f); // zoom in by 110%
        PropertyValuesHolder ScaleY = PropertyValuesHolder.ofFloat("scaleY", 1.1f); // zoom in by 110%
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(arg_button, ZoomInAlpha, ScaleX, ScaleY);
        animator.setDuration(250);
        animator.setStartDelay(0);
        animator.setRepeatCount(1);
        animator.setRepeatMode(ObjectAnimator.REVERSE);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }
            @Override
            public void onAnimationEnd(Animator animation) {
                arg_button.setEnabled(true);
            }
            @Override
            public void onAnimationCancel(Animator animation) {
            }
            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animator.start();
    }
    /**
     * Drops each code point from U+05B0 to U+05C4 and keeps every other one; an empty string gives
     * an empty string.
     */
    public String RemoveHebrewVowels(String arg_str) {
        StringBuilder sb_without_vowels = new StringBuilder();
        for (int i = 0; i < arg_str.length(); i++) {
            int codePoint = arg_str.codePointAt(i);
            if (!(codePoint >= 0x05B0 && codePoint <= 0x05C4))
                sb_without_vowels.appendCodePoint(codePoint);
            // a code point of two chars is taken whole
            if (Character.isSupplementaryCodePoint(codePoint)) i++;
        }
        return sb_without_vowels.toString();
    }
    /**
     * false fades the view out over 250 ms and then sets GONE; true sets it VISIBLE and fades it
     * in from 0.
     */
    public void AnimateViewVisibleGone(boolean arg_boolean, View arg_view) {
        if (!arg_boolean) {
            arg_view.animate()
                    .alpha(0f)
                    .setDuration(250)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            arg_view.setVisibility(View.GONE);
                        }
                    });
        } else {
            // Alpha goes to 0 before VISIBLE so the view does not show at full opacity for a frame
            // before the fade starts.
            arg_view.setAlpha(0f);
            arg_view.setVisibility(View.VISIBLE);
            // animate() hands back the same animator for this view, so a listener is set here too;
            // otherwise one left by an earlier hide call would set GONE at the end of this
            // fade-in.
            arg_view.animate()
                    .alpha(1f)
                    .setDuration(250)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                        }
                    });
        }
    }
    /**
     * Fades the text out in 150 ms, swaps the text only once it is invisible, then fades back in
     * over 250 ms.
     */
    public static void AnimateTextViewChange(Context arg_context, final TextView arg_textview, final String arg_text) {
        Animation anim_out = AnimationUtils.loadAnimation(arg_context, android.R.anim.fade_out);
        anim_out.setDuration(150);
        final Animation anim_in  = AnimationUtils.loadAnimation(arg_context, android.R.anim.fade_in);
        anim_in.setDuration(250);
        anim_out.setAnimationListener(new Animation.AnimationListener()  {
            public void onAnimationStart(Animation anim) {}
            public void onAnimationRepeat(Animation anim) {}
            public void onAnimationEnd(Animation anim)
            {
                arg_textview.setText(arg_text);
                anim_in.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {}
                    @Override
                    public void onAnimationRepeat(Animation animation) {}
                    @Override
                    public void onAnimationEnd(Animation animation) {}
                });
                arg_textview.startAnimation(anim_in);
            }
        });
        arg_textview.startAnimation(anim_out);
    }
    /**
     * Same fade-out, swap, fade-in sequence as AnimateTextViewChange, with a bitmap in place of
     * text.
     */
    public static void ImageViewAnimatedChange(Context c, final ImageView v, final Bitmap new_image) {
        Animation anim_out = AnimationUtils.loadAnimation(c, android.R.anim.fade_out);
        anim_out.setDuration(150);
        final Animation anim_in  = AnimationUtils.loadAnimation(c, android.R.anim.fade_in);
        anim_in.setDuration(250);
        anim_out.setAnimationListener(new Animation.AnimationListener()  {
            public void onAnimationStart(Animation anim) {}
            public void onAnimationRepeat(Animation anim) {}
            public void onAnimationEnd(Animation anim)
            {
                v.setImageBitmap(new_image);
                anim_in.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {}
                    @Override
                    public void onAnimationRepeat(Animation animation) {}
                    @Override
                    public void onAnimationEnd(Animation animation) {}
                });
                v.startAnimation(anim_in);
            }
        });
        v.startAnimation(anim_out);
    }
    /**
     * Builds a code of 11 distinct characters in groups of three, such as "k3x-9fa-2mq-b7",
     * followed by one check letter.
     */
    public String CreateDeclanCode() {
        List<Character> chars = new ArrayList<Character>();
        for (int i=0; i< 26; i++) chars.add((char)('a'+i));
        for (int i=0; i<10; i++) chars.add((char)('0'+i));
        Collections.shuffle(chars);
        // '0' and 'o' are taken out after the shuffle, leaving 34 characters, so the first 11
        // never include either of them.
        chars.remove(new Character('0'));
        chars.remove(new Character('o'));
        StringBuilder sb_result = new StringBuilder();
        // A hyphen follows indexes 2, 5 and 8, so the 11 characters plus 3 hyphens make 14 before
        // the check letter.
        for (int i=0;i<11;i++) {
            sb_result.append(chars.get(i));
            if (i%3==2&&i!=11) sb_result.append('-');
        }
        // The check letter comes from the first two characters of the code: with 'k' (107) and '3'
        // (51) the difference is 56, 56 % 26 = 4, which appends 'e'.
        char last_char = sb_result.charAt(0);
        char second_last_char = sb_result.charAt(1);
        int last_char_value = Math.abs(last_char-second_last_char)%26;
        sb_result.append((char)('a'+last_char_value));
        return sb_result.toString();
    }
    /**
     * Each '/' alternately opens and closes italics, so "a/b/c" becomes "a<i>b</i>c"; an odd count
     * of slashes leaves the last tag open.
     */
    public String SlashesToItalics(String arg_str) {
        String result_str = "";
        boolean bolItalicsOpen = false;
        for (int i=0;i<arg_str.length();i++) {
            char c = arg_str.charAt(i);
            String str = "";
            if (c=='/') {
                if (!bolItalicsOpen) {
                    str = "<i>";
                    bolItalicsOpen = true;
                } else {
                    str = "</i>";
                    bolItalicsOpen = false;
                }
            } else str = String.valueOf(c);
            result_str+=str;
        }
        return result_str;
    }
    /**
     * Like SlashesToItalics but with bold tags, and each newline ends one paragraph and starts the
     * next, so "x/y/\nz" becomes "<p>x<b>y</b></p><p>z".
     */
    public String SlashesToBold(String arg_str) {
        String result_str = "";
        boolean bolBoldOpen = false;
        for (int i=0;i<arg_str.length();i++) {
            char c = arg_str.charAt(i);
            String str = "";
            if (c=='\n') {
                str = "</p><p>";
            } else if (c == '/') {
                if (!bolBoldOpen) {
                    str = "<b>";
                    bolBoldOpen = true;
                } else {
                    str = "</b>";
                    bolBoldOpen = false;
                }
            } else str = String.valueOf(c);
            result_str+=str;
        }
        // The opening "<p>" is added here once; no closing "</p>" is added after the last
        // paragraph.
        return "<p>"+result_str;
    }
    /**
     * Cleans a description and styles it: chars at 256 or above get bold runs, lines that begin
     * with a bullet or dash get a hanging indent, and the char after each newline is enlarged.
     */
    public Spannable DoDescriptionSpannable(String arg_description) {
        // Only the text before the first '#' is used; a string with no '#' is used whole.
        String strFrontMattered = arg_description.split("#")[0];
        // A '\0' is put after each newline so the loop below can find where each line begins.
        String description = strFrontMattered.replace('^','\'').trim().replace("•","● ")
                .replace(" --","—").replace(" -","—").replace("&lt;","<").replace("&gt;",">")
                .replace("\n","\n\0");
        Spannable s = new SpannableString(description);
        int len = description.length();
        int uniCmdStart = -1;
        int startBullet = -1;
        for (int i=0;i<len;i++) {
            // The enlarged char is the '\0' added after the newline, which is always present, so i
            // + 2 never passes the end.
            if (description.charAt(i)=='\n') s.setSpan(new RelativeSizeSpan(1.3f), i + 1, i + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (uniCmdStart == -1 && description.charAt(i)>=256) uniCmdStart = i;
            // A bold run ends at the first char below 256 and the span covers that char too, since
            // its end is i+1.
            if (uniCmdStart != -1 && description.charAt(i)<256) {
                s.setSpan(new StyleSpan(Typeface.BOLD), uniCmdStart, i+1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                uniCmdStart = -1;
            }
            // A line is indented if a '●' or '—' appears in it; the span runs to the next '\0',
            // which marks the start of the following line, or to the last char.
            if (startBullet==-1&&(description.charAt(i)=='●'||description.charAt(i)=='—')) startBullet = i;
            if (startBullet>-1&&(description.charAt(i)=='\0'||i==len-1)) {
                // The start moves back one char so the span takes in the char before the bullet,
                // and stays at 0 when the bullet is the first char.
                if (--startBullet<0) startBullet = 0;
                // Standard(0,30) leaves the first line at the margin and indents wrapped lines by
                // 30 pixels so they align under the text after the bullet.
                s.setSpan(new LeadingMarginSpan.Standard(0,30),startBullet,i,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                startBullet = -1;
            }
        }
        // A run that reaches the end of the text is made bold too
        if (uniCmdStart != -1) s.setSpan(new StyleSpan(Typeface.BOLD), uniCmdStart, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return s;
    }
}

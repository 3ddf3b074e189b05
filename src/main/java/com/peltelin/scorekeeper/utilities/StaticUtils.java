/*
 * Stateless static helpers for the screens: rendering an SVG into a view's background off the main
 * thread, filling edit-text preference summaries, parsing integers with a fallback, naming photo
 * files, cropping bitmaps to circles, formatting times and ordinal places, converting dp to pixels
 * and running circular reveal and hide animations.
 */
package com.peltelin.scorekeeper.utilities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.preference.EditTextPreference;
import android.support.annotation.Nullable;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewAnimationUtils;

import com.caverock.androidsvg.PreserveAspectRatio;
import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;

import java.io.File;
import java.io.InputStream;

public abstract class StaticUtils {

    public static final String TAG = "StaticUtils";

    public static void asyncSetSVGScaledBackground(final View view,
                                                   final InputStream rawResourceStream) {
        // Posting defers reading the view's size until the view runs this on the main thread;
        // parsing and rendering then move to a new thread so they do not block it.
        view.post(new Runnable() {

            @Override
            public void run() {
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            SVG svg = SVG.getFromInputStream(rawResourceStream);
                            // Slice scaling aligned top-left makes the drawing cover the whole
                            // bitmap, cropping whatever overflows the right or bottom edge.
                            svg.setDocumentPreserveAspectRatio(PreserveAspectRatio.FULLSCREEN_START);
                            svg.setDocumentWidth(view.getWidth());

                            final Bitmap bitmap = Bitmap.createBitmap(view.getWidth(),
                                    view.getHeight(), Bitmap.Config.ARGB_8888);
                            Canvas canvas = new Canvas(bitmap);
                            svg.renderToCanvas(canvas);

                            // The bitmap goes back to the main thread through a second post,
                            // because views may only be changed there.
                            view.post(new Runnable() {

                                @Override
                                public void run() {
                                    view.setBackgroundDrawable(new BitmapDrawable(view.getContext()
                                            .getResources(), bitmap));
                                }

                            });

                        } catch (SVGParseException e) {
                            // Only parse errors are caught and logged; the background is then left
                            // unchanged.
                            Log.e(TAG, Log.getStackTraceString(e));
                        }
                    }
                }).start();

            }
        });
    }

    public static void loadPrefsHelper(EditTextPreference pref, String prefKey, String defaultVal) {
        // prefKey is used as the stored text: with a default given and the text null or empty, the
        // summary shows the default, otherwise the text itself; e.g. ("", "None") shows "None",
        // but the edit box still gets "".
        if (defaultVal != null && (prefKey == null || prefKey.length() == 0))
            pref.setSummary(defaultVal);
        else
            pref.setSummary(prefKey);
        pref.setText(prefKey);
    }

    public static void loadPrefsHelper(EditTextPreference pref, String prefKey) {
        loadPrefsHelper(pref, prefKey, null);
    }

    public static Integer defaultStringToInt(String numString, Integer defaultVal) {
        Integer toReturn;
        try {
            // Surrounding spaces are trimmed, so " 42 " gives 42 while "4x" or "" gives
            // defaultVal; only NumberFormatException is caught, so a null string throws instead of
            // falling back.
            toReturn = Integer.parseInt(numString.trim());
        } catch (NumberFormatException e) {
            toReturn = defaultVal;
        }
        return toReturn;
    }

    public static File getOutputImageFile(Context context) {
        //create output folder
        File mediaStorageDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);

        // The current time in milliseconds names the file; the file itself is not created here.
        String timeStamp = Long.toString(System.currentTimeMillis());
        return new File(mediaStorageDir, timeStamp + ".jpg");
    }

    public static Bitmap getRoundedBitmap(Bitmap bitmap, int rad) {
        // rad is the output's side length, so the circle's radius is rad / 2; rad 200 gives a
        // 200×200 bitmap clipped to a 100-pixel-radius circle, with the whole source scaled into
        // that square regardless of its aspect ratio.
        Bitmap output = Bitmap.createBitmap(rad,
                rad, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        Path clipPath = new Path();
        clipPath.addCircle((rad - 1.0f) / 2.0f, (rad - 1.0f) / 2.0f, rad / 2.0f, Path.Direction.CCW);
        canvas.clipPath(clipPath);
        canvas.drawBitmap(bitmap,
                new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                new Rect(0, 0, rad, rad),
                null);

        return output;
    }

    public static boolean deleteFile(String filePath) {
        return (filePath != null && new File(filePath).delete());
    }

    public static String secondsToTimeString(int seconds) {
        // E.g. 125 gives "02:05"; minutes are not wrapped into hours, so 6000 gives "100:00".
        int mins = seconds / 60;
        int secs = seconds % 60;
        return String.format("%02d:%02d", mins, secs);
    }

    public static void createCircleReveal(View v, @Nullable AnimatorListenerAdapter listener) {
        int cx = v.getWidth() / 2;
        int cy = v.getHeight() / 2;
        // The distance from the centre to a corner, so the circle covers the whole view; a 200×100
        // view gives about 111.8.
        float finalRadius = (float) Math.hypot(cx, cy);
        Animator anim = ViewAnimationUtils.createCircularReveal(v, cx, cy, 0, finalRadius);
        if (listener != null) anim.addListener(listener);
        v.setVisibility(View.VISIBLE);
        anim.start();
    }

    public static void createCircleHide(final View v, @Nullable AnimatorListenerAdapter listener) {
        int cx = v.getWidth() / 2;
        int cy = v.getHeight() / 2;
        float initialRadius = (float) Math.hypot(cx, cy);
        Animator anim = ViewAnimationUtils.createCircularReveal(v, cx, cy, initialRadius, 0);
        if (listener != null) anim.addListener(listener);
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Hides the view once the shrinking circle closes; without this it would show in
                // full again after the animation.
                v.setVisibility(View.INVISIBLE);
            }
        });
        anim.start();

    }

    public static float dpToPx(Resources resources, int dpVal) {
        // E.g. 16 dp on a density of 2.0 gives 32 pixels.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpVal, resources.getDisplayMetrics());
    }

    public static String positionToString(int position) {
        String toReturn = String.valueOf(position);
        // 11th, 12th and 13th take "th" despite their last digit
        int lastTwo = Math.abs(position % 100);
        // E.g. 112 gives "112th" and 23 gives "23rd"; abs keeps negative positions in range, and
        // the last character of "-1" is still "1", giving "-1st".
        if (lastTwo >= 11 && lastTwo <= 13) return toReturn + "th";
        int length = toReturn.length();
        String lastDigit = toReturn.substring(length - 1, length);
        switch (lastDigit) {
            case "1":
                toReturn += "st";
                break;
            case "2":
                toReturn += "nd";
                break;
            case "3":
                toReturn += "rd";
                break;
            default:
                toReturn += "th";
        }
        return toReturn;
    }

}

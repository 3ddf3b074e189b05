/*
 * Launches outside apps from a context: a plain-text share of the app's promotion text with a
 * link, the app's store page, and a feedback email with a fixed recipient and subject. The store
 * and email launches catch a missing handler and show a short toast. The share launch does not
 * catch it.
 */
package com.peltelin.scorekeeper.utilities;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.widget.Toast;

import com.peltelin.scorekeeper.R;

public class IntentUtils {

    private static final String DEV_EMAIL = "dev@scorekeeper.example";

    public static void fireShareIntent(Context context) {
        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        String shareBody = context.getString(R.string.share_app_text) + " https://share.example/app";
        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
        context.startActivity(sharingIntent);
    }

    public static void fireStoreIntent(Context context) {
        // The market scheme opens the store app on this package's page; with no app to handle it,
        // the ActivityNotFoundException leads to the error toast instead.
        Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            context.startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, R.string.error_play_store, Toast.LENGTH_SHORT).show();
        }
    }

    public static void fireEmailIntent(Context context, @Nullable String message) {
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        String subject = context.getString(R.string.app_name) + "v2 Feedback";
        emailIntent.setType("plain/text");
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{DEV_EMAIL});
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
        // Body text is added only when a message is given; with null the email app opens with an
        // empty body.
        if (message != null) emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, message);
        try {
            // Send the intent to the user's chosen email app.
            context.startActivity(emailIntent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(context, R.string.error_email_app, Toast.LENGTH_SHORT).show();
        }
    }

}

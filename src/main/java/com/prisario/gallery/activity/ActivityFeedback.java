package com.prisario.gallery.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.prisario.gallery.R;
import com.prisario.gallery.base.BaseActivity;

import util.Logger;

/**
 * Feedback screen: hands the user to a mail app with the subject filled in, then closes. AdHelper
 * lists it among the screens on which no ad shows.
 */
public class ActivityFeedback extends BaseActivity {

    /**
     * Opens the mail composer and ends the screen before any view is made. Without a mail app
     * the screen just closes.
     */
    @Override
    protected boolean parseIntent(Bundle savedInstanceState) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.d("ActivityFeedback", e);
        }
        finish();
        return true;
    }
}

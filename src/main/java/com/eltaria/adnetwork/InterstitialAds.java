/*
 * Shows one ad as a full-screen activity. show() stores the ad, its preloaded banner bitmap and
 * the listener in static fields, then starts InterstitialActivity, which reads those fields in
 * onCreate to fill its views. The banner and the action button open the ad and finish the screen,
 * while the close button and Back only finish it and report onAdClosed.
 */
package com.eltaria.adnetwork;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.eltaria.adnetwork.listener.AdListener;
import com.eltaria.adnetwork.model.AdItem;
import com.eltaria.adnetwork.launcher.AdLauncher;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

public class InterstitialAds {

    /**
     * Shared state written by show() and read by the activity. It must be set before the activity
     * is created, since onCreate uses ad without a null check.
     */
    private static AdListener listener;
    private static Bitmap adImage;
    private static AdItem ad;

    /**
     * Shows the ad full screen with its banner image; the listener hears what the user does with it
     */
    public static void show(Context context, AdItem item, Bitmap image, AdListener adListener) {
        ad = item;
        adImage = image;
        listener = adListener;
        // FLAG_ACTIVITY_NEW_TASK lets the screen start from a Context that is not an Activity,
        // such as an application context.
        context.startActivity(new Intent(context, InterstitialActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public static class InterstitialActivity extends Activity {
        private Context context;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The listener hears onAdShown before the layout is inflated, so the event is reported
            // even if filling the views later throws.
            if(listener!=null) listener.onAdShown();
            setContentView(R.layout.interstitialLayout);
            context = getApplicationContext();

            LinearLayout container = findViewById(R.id.container);
            ImageView bannerImage = findViewById(R.id.bannerImage);
            ImageButton closeButton = findViewById(R.id.closeButton);
            Button actionButton = findViewById(R.id.actionButton);
            TextView titleText = findViewById(R.id.adTitle);
            TextView subtitleText = findViewById(R.id.subtitleText);
            TextView footerText = findViewById(R.id.footerText);
            RatingBar ratingBar = findViewById(R.id.ratingBar);
            titleText.setText(ad.getTitle());
            subtitleText.setText(ad.getDescription());
            footerText.setText(ad.getFooterText());
            actionButton.setText(ad.getActionText().toUpperCase());
            // the loaded image becomes the background of the container
            Glide.with(this).load(ad.getImageUrl()).asBitmap().into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> transition) {
                    // Runs when Glide has the bitmap, after onCreate has returned, so the
                    // container is first drawn without this background.
                    BitmapDrawable bg = new BitmapDrawable(InterstitialActivity.this.getResources(), bitmap);
                    container.setBackground(bg);
                }
            });

            // A rating of exactly 0.0 counts as no rating and hides the bar; any other value, such
            // as 4.5, is shown.
            if(ad.getRating() != 0.0F) {
                ratingBar.setRating(ad.getRating());
            } else {
                ratingBar.setVisibility(View.GONE);
            }
            // The banner uses the bitmap handed to show() rather than a download, so it appears at
            // once.
            bannerImage.setImageBitmap(adImage);
            bannerImage.setContentDescription(ad.getTitle());
            bannerImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeAd();
                }
            });
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closing finishes the screen and reports onAdClosed but does not open the ad.
                    finish();
                    if (listener != null) listener.onAdClosed();
                }
            });
            actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeAd();
                }
            });
            actionButton.requestFocus();
        }
        @Override
        public void onBackPressed() {
            if(listener!=null) listener.onAdClosed();
            super.onBackPressed();
        }

        /**
         * AdLauncher reports onAdClicked and any later events to the same listener. On this path
         * onAdClosed is never sent.
         */
        private void closeAd() {
            AdLauncher.openAd(context,ad,listener);
            finish();
        }

    }
}

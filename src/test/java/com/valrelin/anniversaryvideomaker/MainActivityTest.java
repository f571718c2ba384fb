/*
 * Robolectric tests of MainActivity on a 411x891 dp screen. They cover the layout on start, a
 * served native ad replacing the placeholder frame, and which screen each feature button opens.
 * They also cover an interstitial delaying one opening while the interval after it lets later ones
 * through, the rate, share and store actions, and the back-button rating dialog. The After method
 * clears two static ad holders so no test inherits ads from the one before.
 */
package com.valrelin.anniversaryvideomaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.valrelin.anniversaryvideomaker.photoframe.ListFramesActivity;
import com.valrelin.anniversaryvideomaker.slideshow.activity.SelectImageActivity;
import com.valrelin.anniversaryvideomaker.theme.ListThemeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class MainActivityTest {

    @After
    public void forgetAds() {
        // Both are static, so without this an ad loaded in one test would still be held in the
        // next.
        NativeUtils.mNativeUtils = null;
        InterstitialUtils.mInterstitialUtils = null;
    }

    private MainActivity start() {
        // setup takes the activity through create, start, resume and becoming visible; idling the
        // main looper then runs the work it posted.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void opensFullScreenWithFrameAndEmptyAdSlot() {
        MainActivity activity = start();
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        View frame = activity.findViewById(R.id.mainframelayout);
        assertEquals(View.VISIBLE, frame.getVisibility());
        // Equal layout width and height means the frame is square.
        assertEquals(frame.getLayoutParams().width, frame.getLayoutParams().height);
        // No ad was served, so the ad container stays empty.
        assertEquals(0, activity.mNativeAdview.getChildCount());
    }

    @Test
    public void servedNativeAdReplacesTheFrame() {
        // Served before start so that the activity's startup ad load can receive it.
        AdLoader.serveNext(new NativeAd("Anniversary cards", null, "Install", null, 4.5, null));
        MainActivity activity = start();
        assertEquals(View.GONE, activity.findViewById(R.id.mainframelayout).getVisibility());
        NativeAdView ad = (NativeAdView) activity.mNativeAdview.getChildAt(0);
        assertEquals("Anniversary cards", ((TextView) ad.getHeadlineView()).getText().toString());
        // The body is hidden but keeps its space (INVISIBLE), the icon is removed from the layout
        // (GONE), and the rating stays visible.
        assertEquals(View.INVISIBLE, ad.getBodyView().getVisibility());
        assertEquals(View.GONE, ad.getIconView().getVisibility());
        assertEquals(View.VISIBLE, ad.getStarRatingView().getVisibility());
    }

    @Test
    public void featureButtonsOpenTheirScreensAfterTheInterstitialStep() {
        MainActivity activity = start();
        // Set to true first so the final assertion shows that opening these screens clears it.
        MyApplication.isBreak = true;
        int[] buttons = {R.id.status_maker, R.id.slideshow_maker, R.id.photo_frame, R.id.ic_my_video};
        Class<?>[] screens = {ListThemeActivity.class, SelectImageActivity.class, ListFramesActivity.class, MyVideoActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            activity.findViewById(buttons[i]).performClick();
            // getNextStartedActivity also removes the intent it returns, so each check sees only
            // that button's intent.
            assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
        assertFalse(MyApplication.isBreak);
    }

    @Test
    public void aHeldInterstitialShowsFirstThenTheIntervalSkipsAds() {
        InterstitialAd ad = new InterstitialAd();
        InterstitialAd.serveNext(ad);
        MainActivity activity = start();
        // No ad is held yet: the screen opens at once and an ad loads.
        activity.findViewById(R.id.photo_frame).performClick();
        assertNotNull(shadowOf(activity).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idle();

        activity.findViewById(R.id.photo_frame).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // With an ad held, the click shows it and starts nothing until the ad is dismissed.
        assertNull(shadowOf(activity).getNextStartedActivity());
        ad.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        // Dismissing the ad starts the screen the click asked for.
        assertEquals(ListFramesActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Within the interval after a shown ad, the screen opens at once.
        activity.findViewById(R.id.photo_frame).performClick();
        assertNotNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void storeLinksOpenOrToastAndShareSendsTheText() {
        MainActivity activity = start();
        activity.findViewById(R.id.ic_rate_us).performClick();
        Intent rate = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        // The rate intent's data is package_name itself.
        assertEquals(GeneralValues.package_name, rate.getDataString());

        activity.findViewById(R.id.ic_share_app).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(GeneralValues.share_string + GeneralValues.package_name, share.getStringExtra(Intent.EXTRA_TEXT));

        // Makes startActivity throw when no activity resolves the intent, as on a device without a
        // store app, so the toast path runs.
        shadowOf(activity.getApplication()).checkActivities(true);
        activity.findViewById(R.id.OpenMarriageApp).performClick();
        // The expected text starts with a space and must match exactly.
        assertEquals(" unable to find market app", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backShowsTheRatingDialog() {
        MainActivity activity = start();
        activity.onBackPressed();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button opens the store page and records in app_preferences that the app was
        // rated, without closing the activity.
        assertEquals(GeneralValues.package_name, shadowOf(activity).getNextStartedActivity().getDataString());
        assertFalse(activity.getSharedPreferences("app_preferences", Context.MODE_PRIVATE).getBoolean("app_rate", true));
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The neutral button finishes the activity.
        assertTrue(activity.isFinishing());
    }
}

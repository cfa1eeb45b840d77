/*
 * Shows saved media in two tabs, PICTURES and VIDEOS, through a ViewPager fed by MediaPagerAdapter
 * and linked to a SlidingTabLayout. Each resume loads a fresh interstitial ad, which onBackPressed
 * shows only when the stored rateCount is above 2 and the ad has finished loading. Once the
 * activity has been paused, every later resume offers a rate dialog until the user taps rate,
 * which stores isRated in the default shared preferences.
 */
package talvanex.whatsappstatus.saver;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;

import com.meldeto.MediaPagerAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.sliding.SlidingTabLayout;
import com.utils.common.AppUtils;

public class RecentStoriesActivity extends AppCompatActivity {
    /**
     * Set in onCreate and cleared in onDestroy.
     */
    public static RecentStoriesActivity instance;
    MediaPagerAdapter pagerAdapter;
    ViewPager pager;
    CharSequence[] tabTitles = {"PICTURES", "VIDEOS"};
    SlidingTabLayout tabLayout;

    private InterstitialAd interstitialAd;
    /**
     * Read once from the rateCount preference in onCreate; a value of 3 or more lets the back key
     * show the interstitial.
     */
    int rateCount;
    SharedPreferences prefs;
    SharedPreferences.Editor prefEditor;
    Toolbar toolbar;
    /**
     * Set by the first onPause and not reset in this class, so only resumes after a pause show the
     * rate dialog.
     */
    boolean paused;

    private void showRateDialog() {
        // prefEditor stays null until onCreate has run, and isRated is false until the user has
        // taken the rate path.
        if (prefEditor != null && !prefs.getBoolean("isRated", false)) {
            final Dialog dialog = new Dialog(this, R.style.CustomDialogTheme);
            View content = getLayoutInflater().inflate(R.layout.rate_dialog, null);
            dialog.setContentView(content);
            content.findViewById(R.id.rlRate).setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    try {
                        startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + getPackageName())));
                    } catch (ActivityNotFoundException unused) {
                        startActivity(new Intent("android.intent.action.VIEW", Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
                    }
                    // Only the rate button records isRated. Cancel just closes the dialog, so the
                    // dialog comes back on a later resume.
                    prefEditor.putBoolean("isRated", true);
                    prefEditor.commit();
                    dialog.dismiss();
                }
            });
            content.findViewById(R.id.rlCancel).setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Does nothing if the ad has not finished loading.
     */
    public void showInterstitial() {
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void onBackPressed() {
        if (rateCount > 2) {
            showInterstitial();
        }
        super.onBackPressed();
    }

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The screen stays on while this screen is open; the flag is cleared again in onDestroy.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_downloads);
        instance = this;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // The screen size is stored in static fields of AppUtils for other code to read.
        AppUtils.screenWidth = displayMetrics.widthPixels;
        AppUtils.screenHeight = displayMetrics.heightPixels;
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        pager = (ViewPager) findViewById(R.id.pager);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        rateCount = prefs.getInt("rateCount", 0);
        prefEditor = prefs.edit();
        // The tab count comes from tabTitles, which gives two pages.
        pagerAdapter = new MediaPagerAdapter(getSupportFragmentManager(), tabTitles, tabTitles.length, true);
        pager.setAdapter(pagerAdapter);
        tabLayout = (SlidingTabLayout) findViewById(R.id.tabLayout);
        tabLayout.setDistributeEvenly(true);
        tabLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
            @Override
            public int getIndicatorColor(int i) {
                // The same white for every tab indicator.
                return Color.WHITE;
            }
        });
        tabLayout.setViewPager(pager);
    }

    protected void onDestroy() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        instance = null;
        super.onDestroy();
    }

    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            // The toolbar's up arrow goes through onBackPressed, so it gets the same interstitial
            // check as the back key.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(menuItem);
        }
    }

    protected void onPause() {
        paused = true;
        super.onPause();
    }

    protected void onResume() {
        // A new InterstitialAd is created and loaded on every resume, replacing the previous one.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.adId));
        interstitialAd.loadAd(new AdRequest.Builder().build());
        if (paused) {
            showRateDialog();
        }
        super.onResume();
    }
}

/*
 * Shows up to nine image tiles in a square grid of three rows; the tiles' file paths arrive in the
 * launching intent's "a" string list. Each tile's toggle shares that tile's file with one target
 * app, and the save button writes every tile to the public DCIM folder on a background task.
 * onCreate decodes the paths into MyBitmap, and SetImageCrop, the save task and SetOnInsta all use
 * the same index order. After a successful save, at most one ready interstitial is shown, and
 * closing it, or having none ready, calls intentActivity to return to MainActivity.
 */
package com.my.instagrid;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

import java.io.File;
import java.util.ArrayList;

public class SaveActivity extends AppCompatActivity implements View.OnClickListener{
    /**
     * Tile views in grid order: entry k of MyBitmap and arrayList belongs to the k-th of these.
     */
    SqureImageView   one,two,three,four,five,six,seven,eight,nine;
    RelativeLayout Rone,Rtwo,Rthree,Rfour,Rfive,Rsix,Rseven,Reight,Rnine;
    ImageView back;
    TextView save;
    ToggleButton Tone,Ttwo,Tthree,Tfour,Tfive,Tsix,Tseven,Teight,Tnine;
    LinearLayout FirstRow,SecondRow,ThirdRow;
    /**
     * Decoded tiles, one per path in arrayList and in the same order; the save task writes exactly
     * these.
     */
    ArrayList<Bitmap> MyBitmap = new ArrayList<>();
    AdView adView;
    RelativeLayout ad_view;
    /**
     * Source file paths of the tiles, replaced in onCreate by the intent extra; SetOnInsta shares
     * the file at a given index from here, not a copy written by a save.
     */
    ArrayList<String> arrayList = new ArrayList<>();
    /**
     * interstitialAd is checked before mInterstitialAd after a save; both load once in onCreate,
     * and only the first one found ready is shown.
     */
    private InterstitialAd interstitialAd;
    private com.google.android.gms.ads.InterstitialAd mInterstitialAd;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload);
        // Registered under this name so that Utils.closeAllScreens, called from intentActivity,
        // finishes this screen along with the others.
        Utils.addActivities("SaveActivity", SaveActivity.this);
        this.arrayList = getIntent().getStringArrayListExtra("a");
        // Must run before the listeners below and SetImageCrop, which use the views it looks up.
        initialization();
        Tone.setOnClickListener(this);
        Ttwo.setOnClickListener(this);
        Tthree.setOnClickListener(this);
        Tfour.setOnClickListener(this);
        Tfive.setOnClickListener(this);
        Tsix.setOnClickListener(this);
        Tseven.setOnClickListener(this);
        Teight.setOnClickListener(this);
        Tnine.setOnClickListener(this);
        back.setOnClickListener(this);
        save.setOnClickListener(this);
        // decodeFile returns null for a path it cannot decode, and that null keeps its slot, so
        // indexes still line up with arrayList.
        MyBitmap.clear();
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inPreferredConfig = Bitmap.Config.ARGB_8888;
        for (int k = 0; k < arrayList.size(); k++) {
            MyBitmap.add(BitmapFactory.decodeFile(arrayList.get(k)));
        }
        SetImageCrop(MyBitmap);
        ad_view = (RelativeLayout)findViewById(R.id.ad_view);
        // The banner is added to the ad_view container and loaded at once; the two interstitials
        // below load in the background so one may be ready when a save finishes.
        adView = new AdView(this, getResources().getString(R.string.fb_banner_id_bottom), AdSize.BANNER_HEIGHT_50);
        ad_view = (RelativeLayout) findViewById(R.id.ad_view);
        ad_view.addView(adView);
        adView.loadAd();
        AdSettings.addTestDevice("YOUR_TEST_DEVICE_HASH");
        interstitialAd = new InterstitialAd(SaveActivity.this, getResources().getString(R.string.fbinterid3));
        interstitialAd.loadAd();
        mInterstitialAd = new com.google.android.gms.ads.InterstitialAd(SaveActivity.this);
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.admobinterid3));
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
    }


    /**
     * The first three tiles are always set, so the list needs at least three entries; only counts
     * of 3, 6 or 9 change row visibility. Example: with 6 bitmaps FirstRow is hidden, SecondRow
     * shown, and tiles four to six get entries 3 to 5. ThirdRow is never touched here, and any
     * other count leaves rows as the layout defines them.
     */
    private void SetImageCrop(ArrayList<Bitmap> MyBitmap) {
        one.setImageBitmap(MyBitmap.get(0));
        two.setImageBitmap(MyBitmap.get(1));
        three.setImageBitmap(MyBitmap.get(2));
        if(MyBitmap.size()==3){
            FirstRow.setVisibility(View.GONE);
            SecondRow.setVisibility(View.GONE);
        }
        else if(MyBitmap.size()==6){
            FirstRow.setVisibility(View.GONE);
            SecondRow.setVisibility(View.VISIBLE);
            four.setImageBitmap(MyBitmap.get(3));
            five.setImageBitmap(MyBitmap.get(4));
            six.setImageBitmap(MyBitmap.get(5));
        }
        else if(MyBitmap.size()==9) {
            FirstRow.setVisibility(View.VISIBLE);
            SecondRow.setVisibility(View.VISIBLE);
            four.setImageBitmap(MyBitmap.get(3));
            five.setImageBitmap(MyBitmap.get(4));
            six.setImageBitmap(MyBitmap.get(5));
            seven.setImageBitmap(MyBitmap.get(6));
            eight.setImageBitmap(MyBitmap.get(7));
            nine.setImageBitmap(MyBitmap.get(8));
        }
    }
    /**
     * Writes every tile through Utils.saveImage off the main thread, then on the main thread
     * reports the outcome and moves on to an ad or intentActivity.
     */
    private class Background extends AsyncTask<String, Void, Boolean> {

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Disabled before the writes start, so a second tap cannot start a second save.
            save.setEnabled(false);
        }

        @Override
        public Boolean doInBackground(String... strings) {
            // Stops at the first tile that cannot be written; tiles written before it stay on
            // disk, so a retry writes them again under new names.
            for (int k = 0; k < MyBitmap.size(); k++) {
              if (Utils.saveImage(SaveActivity.this, MyBitmap.get(k)) == null) {
                  return false;
              }
            }

            return true;
        }

        @Override
        public void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            if (!aBoolean) {
                // A tile was not written: say so and let the user try again.
                Toast.makeText(SaveActivity.this,"Image Can't be saved",Toast.LENGTH_SHORT).show();
                save.setEnabled(true);
                return;
            }
            Toast.makeText(SaveActivity.this,"Save sucessfully.. ",Toast.LENGTH_SHORT).show();
            // Stays disabled after success, so the same grid is not saved twice.
            save.setEnabled(false);
            // intentActivity runs from onInterstitialDismissed, so the screen changes only once
            // the user closes the ad.
            if (interstitialAd.isAdLoaded()) {
                interstitialAd.show();
                interstitialAd.setAdListener(new InterstitialAdListener() {
                    @Override
                    public void onInterstitialDisplayed(Ad ad) {

                    }

                    @Override
                    public void onInterstitialDismissed(Ad ad) {
                        intentActivity();
                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {

                    }

                    @Override
                    public void onAdLoaded(Ad ad) {

                    }

                    @Override
                    public void onAdClicked(Ad ad) {

                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {

                    }
                });
            } else if (mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
                mInterstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        intentActivity();
                    }

                    @Override
                    public void onAdOpened() {
                        super.onAdOpened();
                    }

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                    }

                    @Override
                    public void onAdFailedToLoad(int i) {
                        super.onAdFailedToLoad(i);
                    }

                    @Override
                    public void onAdLeftApplication() {
                        super.onAdLeftApplication();
                    }

                    @Override
                    public void onAdClicked() {
                        super.onAdClicked();
                    }
                });
            } else {
                // No ad is ready, so the screen is left at once.
                intentActivity();
            }
        }
    }

    /**
     * pos is a tile index from 0 to 8 into arrayList. The file is exposed through FileProvider
     * with the authority shown, which has to match the provider the app declares. The intent is
     * limited to one package, so a device without that app throws ActivityNotFoundException and
     * gets the toast; only that exception is caught.
     */
    public void SetOnInsta(int pos){
        try
        {
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("image/*");
            share.setPackage("com.instagram.android");
            share.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, "com.my.instagrid.fileprovider", new File(this.arrayList.get(pos))));
            startActivity(share);
        }
        catch(ActivityNotFoundException e)
        {
            Toast.makeText(getApplicationContext(),"Please Install Instagram Application",
                    Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Binds each field to its layout view; the second toggle's id is spelled TTwo, and onClick
     * uses the same spelling.
     */
    public void initialization(){
        one = (SqureImageView)findViewById(R.id.one);
        two = (SqureImageView)findViewById(R.id.two);
        three = (SqureImageView)findViewById(R.id.three);
        four = (SqureImageView)findViewById(R.id.four);
        five = (SqureImageView)findViewById(R.id.five);
        six = (SqureImageView)findViewById(R.id.six);
        seven = (SqureImageView)findViewById(R.id.seven);
        eight = (SqureImageView)findViewById(R.id.eight);
        nine = (SqureImageView)findViewById(R.id.nine);
        Rone = (RelativeLayout)findViewById(R.id.Rone);
        Rtwo = (RelativeLayout)findViewById(R.id.Rtwo);
        Rthree = (RelativeLayout)findViewById(R.id.Rthree);
        Rfour = (RelativeLayout)findViewById(R.id.Rfour);
        Rfive = (RelativeLayout)findViewById(R.id.Rfive);
        Rsix = (RelativeLayout)findViewById(R.id.Rsix);
        Rseven = (RelativeLayout)findViewById(R.id.Rseven);
        Reight = (RelativeLayout)findViewById(R.id.Reight);
        Rnine = (RelativeLayout)findViewById(R.id.Rnine);
        Tone = (ToggleButton) findViewById(R.id.Tone);
        Ttwo = (ToggleButton)findViewById(R.id.TTwo);
        Tthree= (ToggleButton)findViewById(R.id.Tthree);
        Tfour= (ToggleButton)findViewById(R.id.Tfour);
        Tfive= (ToggleButton)findViewById(R.id.Tfive);
        Tsix= (ToggleButton)findViewById(R.id.Tsix);
        Tseven= (ToggleButton)findViewById(R.id.Tseven);
        Teight= (ToggleButton)findViewById(R.id.Teight);
        Tnine= (ToggleButton)findViewById(R.id.Tnine);
        FirstRow=(LinearLayout)findViewById(R.id.firstRow);
        SecondRow = (LinearLayout)findViewById(R.id.Secondrow);
        ThirdRow = (LinearLayout)findViewById(R.id.thirdrow);
        back = (ImageView)findViewById(R.id.Toolback);
        save = (TextView)findViewById(R.id.Toolsave);
    }

    /**
     * Toggles Tone to Tnine map in order to tile indexes 0 to 8; save starts a new Background
     * task, whose onPreExecute disables the button so only one save runs at a time.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.Tone:
                setToggle(Tone);
                SetOnInsta(0);
                break;
            case R.id.TTwo:
                setToggle(Ttwo);
                SetOnInsta(1);
                break;
            case R.id.Tthree:
                setToggle(Tthree);
                SetOnInsta(2);
                break;
            case R.id.Tfour:
                setToggle(Tfour);
                SetOnInsta(3);
                break;
            case R.id.Tfive:
                setToggle(Tfive);
                SetOnInsta(4);
                break;
            case R.id.Tsix:
                setToggle(Tsix);
                SetOnInsta(5);
                break;
            case R.id.Tseven:
                setToggle(Tseven);
                SetOnInsta(6);
                break;
            case R.id.Teight:
                setToggle(Teight);
                SetOnInsta(7);
                break;
            case R.id.Tnine:
                setToggle(Tnine);
                SetOnInsta(8);
                break;
            case R.id.Toolback:
                onBackPressed();
                break;
            case R.id.Toolsave:
                new Background().execute();
                break;
        }
    }

    /**
     * closeAllScreens finishes every activity registered through Utils.addActivities, this one
     * included, and empties the registry before MainActivity is started; finish() then ends this
     * screen as well.
     */
    public void intentActivity(){
        Utils.closeAllScreens();
        startActivity(new Intent(getApplicationContext(), MainActivity.class));
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * The unchecked state and black text set first are overwritten straight away, so the button
     * always ends checked with white text.
     */
    public void setToggle(View view){
        ToggleButton btn = (ToggleButton) view;
        btn.setChecked(false);
        btn.setTextColor(getResources().getColor(R.color.Black));
        btn.setChecked(true);
        btn.setTextColor(getResources().getColor(R.color.white));
    }


    /**
     * Clears the files directly inside DCIM/Camera/NineCrop and temp under the external storage
     * root; tiles written by Utils.saveImage go to DCIM/9Square InstaPost and are left in place.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        String root = String.valueOf(Environment.getExternalStorageDirectory());
        File nineCropFolder = new File(root+"/DCIM/Camera/NineCrop");
        File tempFolder = new File(root+"/temp");
        Utils.DeleteFolder(this,nineCropFolder);
        Utils.DeleteFolder(this,tempFolder);
    }
}

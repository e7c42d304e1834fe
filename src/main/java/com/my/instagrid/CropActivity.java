/*
 * Lets the user frame a picture in an ImageCropView, choose a grid of 3 columns by 1, 2 or 3 rows,
 * then cuts the framed area into tiles and passes their saved paths to SaveActivity. onCreate
 * loads the image from the launching intent's data and wires the radio group and the rotate, back
 * and tick controls. It also starts loading a banner and two interstitial ads. The rows field, set
 * by the radio group, is the state that crop reads to pick the tile layout. The tick control runs
 * Background, whose worker step calls crop to fill the shared GlobalArrayList; its UI step checks
 * the result, may show an interstitial, and then hands the list, reversed, to SaveActivity under
 * the extra key "a".
 */
package com.my.instagrid;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AdSize;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.my.instagrid.android.helloyako.imagecrop.view.ImageCropView;

import java.util.ArrayList;
import java.util.List;

public class CropActivity extends AppCompatActivity {
    ImageView rotate, tick, back;
    private ImageCropView imageCropView;
    /**
     * Number of tile rows crop produces. It starts at 3 to match the 3x3 setup in onCreate and is
     * changed only by the radio group.
     */
    int rows = 3;
    RadioGroup radioGroup;
    private com.google.android.gms.ads.InterstitialAd mInterstitialAd;
    private com.facebook.ads.InterstitialAd interstitialAd;
    /**
     * Saved tile paths, written by crop on the Background worker thread and read in onPostExecute
     * on the UI thread. crop clears it first, so it holds only the latest run.
     */
    public List<String> GlobalArrayList;
    com.facebook.ads.AdView adView;
    RelativeLayout ad_view;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop);
        Utils.addActivities("CropActivity", this);
        imageCropView = (ImageCropView) findViewById(R.id.image);
        radioGroup = (RadioGroup)findViewById(R.id.radioGroup) ;
        rotate = (ImageView) findViewById(R.id.rotateiv);
        tick = (ImageView) findViewById(R.id.Tooltick);
        back = (ImageView) findViewById(R.id.Toolback) ;
        GlobalArrayList = new ArrayList<String>() ;
        // The activity must be started with a data URI, whose string form is used as the image
        // file path; a launch without data fails here.
        imageCropView.setImageFilePath(getIntent().getData().toString());
        // The initial 3:3 ratio and three rows agree with the default rows = 3.
        imageCropView.setAspectRatio(3,3);
        imageCropView.ToSetNumberOfRows(3);

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each case updates rows and the view's row count before checking the bitmap. If
                // isPossibleCrop fails, the grid setting still changes, the aspect ratio keeps its
                // previous value, and a toast is shown.
                switch (checkedId){
                    case R.id.radio_1:
                    {
                        rows = 1 ;
                        imageCropView.ToSetNumberOfRows(1);
                        if (isPossibleCrop(3,1))
                        {
                            imageCropView.setAspectRatio(3,1);
                        }
                        else
                        {
                            Toast.makeText(CropActivity.this, R.string.can_not_crop, Toast.LENGTH_SHORT).show();
                        }



                        break;
                    }
                    case R.id.radio_2:
                    {
                        rows = 2 ;
                        imageCropView.ToSetNumberOfRows(2);
                        if (isPossibleCrop(3,2))
                        {
                            imageCropView.setAspectRatio(3,2);
                        }
                        else
                        {
                            Toast.makeText(CropActivity.this, R.string.can_not_crop, Toast.LENGTH_SHORT).show();
                        }


                        break;
                    }
                    case R.id.radio_3:
                    {
                        rows = 3 ;
                        imageCropView.ToSetNumberOfRows(3);
                        if (isPossibleCrop(3,3))
                        {
                            // 1:1 is the same shape as 3 columns by 3 rows.
                            imageCropView.setAspectRatio(1,1);
                        }
                        else
                        {
                            Toast.makeText(CropActivity.this, R.string.can_not_crop, Toast.LENGTH_SHORT).show();

                        }


                        break;
                    }
                }
            }
        });
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed() ;
            }
        });
        tick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored while the view reports a scale change or rotation in progress,
                // so the crop only starts from a settled view.
                if (imageCropView.isChangingScale() || imageCropView.isRotate()) {
                    return;
                }
                new Background().execute();
            }
        });
        rotate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Replaces the view's image with a copy turned 90 degrees, so width and height
                // swap; for example, 800x600 becomes 600x800.
                imageCropView.setImageBitmap(toRotateImage(imageCropView.getViewBitmap()));
            }
        });

        ad_view = (RelativeLayout)findViewById(R.id.ad_view);

        adView = new com.facebook.ads.AdView(this,getResources().getString(R.string.fb_banner_id_bottom), AdSize.BANNER_HEIGHT_50);

        ad_view = (RelativeLayout)findViewById(R.id.ad_view);
        ad_view.addView(adView);

        // Request an ad
        adView.loadAd();


        AdSettings.addTestDevice("142bbc71-2f4e-49a9-a782-c06d2fce9477");

        // Both interstitials start loading here so that one may be ready by the time onPostExecute
        // runs. The com.facebook.ads one is checked first there.
        interstitialAd = new com.facebook.ads.InterstitialAd(this,getResources().getString(R.string.fbinterid2)) ;
        interstitialAd.loadAd();

        mInterstitialAd = new com.google.android.gms.ads.InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.admobinterid2));
        mInterstitialAd.loadAd(new AdRequest.Builder().build());


    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    /**
     * Returns false when the view has no bitmap yet. Otherwise it is true when the width is at
     * least ratioCountX and the height at least ratioCountY.
     */
    private boolean isPossibleCrop(int ratioCountX, int ratioCountY) {
        Bitmap bitmap = imageCropView.getViewBitmap();
        if (bitmap == null) return false;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        return width >= ratioCountX
                && height >= ratioCountY;
    }


    /**
     * Splits the cropped bitmap into grid tiles and saves each one, collecting the saved paths in
     * GlobalArrayList in row-major order (top-left first, bottom-right last). The tile layout
     * follows rows: 3 gives 3x3, 2 gives 3 columns by 2 rows, 1 gives 3 columns by 1 row. A tile
     * that could not be written leaves null as its path.
     */
    public void crop(Bitmap bitmap) {
        ArrayList<Bitmap> bitmaps = new ArrayList<>();
        // Clearing first keeps a repeated tap from adding paths to those of an earlier run. With a
        // null bitmap, the list stays empty.
        GlobalArrayList.clear();
        if (bitmap == null) {
            Toast.makeText(this, "Image Can't be null", Toast.LENGTH_SHORT).show();
        } else {
            if (rows ==3){
                int w = bitmap.getWidth();
                int h = bitmap.getHeight();
                // Each tile is 0.33 of each side, placed at multiples of side/3. For w = 1000, the
                // columns start at 0, 333 and 666 and are each 330 wide, so the last one ends at
                // 996 and stays inside the bitmap; rows follow the same rule with h.
                bitmaps.add(Bitmap.createBitmap(bitmap, 0, 0,(int)( 0.33*(w)), (int)( 0.33*(h))));
                bitmaps.add(Bitmap.createBitmap(bitmap, w / 3, 0, (int)( 0.33*(bitmap.getWidth())), (int)( 0.33*(bitmap.getHeight()))));
                bitmaps.add(Bitmap.createBitmap(bitmap, w / 3 + w / 3, 0, (int)( 0.33*(bitmap.getWidth())), (int)( 0.33*(bitmap.getHeight()))));
                bitmaps.add(Bitmap.createBitmap(bitmap, 0, h / 3, (int)( 0.33*(bitmap.getWidth())), (int)( 0.33*(bitmap.getHeight()))));
                bitmaps.add(Bitmap.createBitmap(bitmap, w / 3, h / 3, (int)( 0.33*(bitmap.getWidth())), (int)( 0.33*(bitmap.getHeight()))));
                bitmaps.add(Bitmap.createBitmap(bitmap, w / 3 + w / 3, h / 3, (int)( 0.33*(bitmap.getWidth())), (int)( 0.33*(bitmap.getHeight()))));
                bitmaps.add(Bitmap.createBitmap(bitmap, 0, h / 3 + h / 3, (int)( 0.33*(bitmap.getWidth())), (int)( 0.33*(bitmap.getHeight()))));
                bitmaps.add(Bitmap.createBitmap(bitmap, w / 3, h / 3 + h / 3, (int)( 0.33*(bitmap.getWidth())), (int)( 0.33*(bitmap.getHeight()))));
                bitmaps.add(Bitmap.createBitmap(bitmap, w / 3 + w / 3, h / 3 + h / 3, (int)( 0.33*(bitmap.getWidth())), (int)( 0.33*(bitmap.getHeight()))));
                // Saving in list order keeps the row-major order, so the index of a path matches
                // the tile's grid position.
                for (int i = 0; i < bitmaps.size(); i++) {
                    GlobalArrayList.add(Utils.saveImageToExternalStorage(this,bitmaps.get(i)));

                }

            }
            
            else if (rows == 2){
                ArrayList<Bitmap> bitmaps1 = new ArrayList<>();

                int w = bitmap.getWidth();
                int h = bitmap.getHeight() ;
                // Two rows of half height. For h = 601, each tile is 300 tall, at y = 0 and y =
                // 300, so the last pixel row is left out; columns work as in the 3x3 case.
                bitmaps1.add(Bitmap.createBitmap(bitmap, 0, 0,(int)( 0.33*(w)), (h)/2));
                bitmaps1.add(Bitmap.createBitmap(bitmap, w / 3, 0, (int)( 0.33*(bitmap.getWidth())), (h)/2));
                bitmaps1.add(Bitmap.createBitmap(bitmap, w / 3 + w / 3, 0, (int)( 0.33*(bitmap.getWidth())), (h)/2));
                bitmaps1.add(Bitmap.createBitmap(bitmap, 0, h/2, (int)( 0.33*(bitmap.getWidth())), (h)/2));
                bitmaps1.add(Bitmap.createBitmap(bitmap, w / 3, h/2, (int)( 0.33*(bitmap.getWidth())), (h)/2));
                bitmaps1.add(Bitmap.createBitmap(bitmap, w / 3 + w / 3, h/2, (int)( 0.33*(bitmap.getWidth())), (h)/2));
                for (int i = 0; i < bitmaps1.size(); i++) {
                    GlobalArrayList.add(Utils.saveImageToExternalStorage(this,bitmaps1.get(i)));

                }
            }
            else if (rows == 1) {
                int w = bitmap.getWidth();
                int h = bitmap.getHeight();
                // With a single row, every tile spans the full height, and only the widths are cut
                // into thirds.
                bitmaps.add(Bitmap.createBitmap(bitmap, 0, 0, (int) (0.33 * (w)),  (h)));
                bitmaps.add(Bitmap.createBitmap(bitmap, w / 3, 0, (int) (0.33 * (w)), (h)));
                bitmaps.add(Bitmap.createBitmap(bitmap, w / 3 + w / 3, 0, (int) (0.33 * (bitmap.getWidth())), (bitmap.getHeight())));

                for (int i = 0; i < bitmaps.size(); i++) {
                    GlobalArrayList.add(Utils.saveImageToExternalStorage(this, bitmaps.get(i)));

                }
            }
        }


    }

    /**
     * Recurses once per element, so the call depth grows with the list size. For example, [a, b,
     * c] becomes [c, b, a]. Lists of zero or one element come back unchanged, and the same list
     * object is always returned.
     */
    public ArrayList<String> ToReverseArrayList(ArrayList<String> alist)
    {
        // Reverses the list in place
        if (alist.size() > 1) {
            // Removing the first value of original arraylist and storing it in a variable
            String value = alist.remove(0);
            // Reversing the rest of the arraylist recursively
            ToReverseArrayList(alist);
            // Appending the removed first value at the end
            alist.add(value);
        }
        return alist;
    }


    /**
     * Rescaling to the same width and height produces the bitmap that the 90-degree matrix is
     * applied to. The result covers the full source, with width and height exchanged.
     */
    private Bitmap toRotateImage(Bitmap bitmap) {
        Matrix mat = new Matrix();
        mat.postRotate(90);
        bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(), true);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                bitmap.getHeight(), mat, true);
    }

    /**
     * Runs the crop off the UI thread behind a progress dialog the user cannot cancel. The Boolean
     * result is true only when a cropped bitmap existed and every tile path came back non-null.
     */
    private class Background extends AsyncTask<String, Void, Boolean> {
        ProgressDialog pDialog;
        @Override
        public Boolean doInBackground(String... strings) {
            // A null result means the view had nothing to crop; returning before crop leaves
            // GlobalArrayList as the last run left it.
            Bitmap loadedbitmap = imageCropView.getCroppedImage();
            if (loadedbitmap == null) {
                return false;
            }
            crop(loadedbitmap);
            // A null path stands for a tile that could not be written.
            return !GlobalArrayList.contains(null);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(CropActivity.this);
            pDialog.setMessage("Wait while loading...");
            pDialog.setIndeterminate(true);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        public void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // The dialog is dismissed before any branch, so it never stays over an ad,
            // SaveActivity or the error toast.
            pDialog.dismiss();
            if (aBoolean) {

                // In both ad branches, SaveActivity starts only from the dismiss or close
                // callback, so it opens once the ad is gone. The listener is attached right after
                // show().
                if (interstitialAd.isAdLoaded()) {
                    interstitialAd.show();
                    interstitialAd.setAdListener(new InterstitialAdListener() {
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

                        @Override
                        public void onInterstitialDisplayed(Ad ad) {

                        }

                        @Override
                        public void onInterstitialDismissed(Ad ad) {
                            Intent i = new Intent(CropActivity.this, SaveActivity.class);
                            // Reversing turns the row-major list into bottom-right-first order
                            // before it goes to SaveActivity. GlobalArrayList itself is reversed,
                            // because ToReverseArrayList works on the list it is given.
                            GlobalArrayList = ToReverseArrayList((ArrayList<String>) GlobalArrayList);
                            i.putStringArrayListExtra("a", (ArrayList<String>) GlobalArrayList);
                            startActivity(i);
                        }
                    }) ;


                } else if (mInterstitialAd.isLoaded()) {

                    mInterstitialAd.show();
                    mInterstitialAd.setAdListener(new AdListener(){
                        @Override
                        public void onAdLoaded(){

                        }
                        @Override
                        public void onAdFailedToLoad(int errorCode){

                        }
                        @Override
                        public void onAdOpened(){

                        }
                        @Override
                        public void onAdLeftApplication(){

                        }
                        @Override
                        public void onAdClosed(){
                            Intent i = new Intent(CropActivity.this, SaveActivity.class);
                            // Same reverse-and-send step as the com.facebook.ads branch.
                            GlobalArrayList = ToReverseArrayList((ArrayList<String>) GlobalArrayList);
                            i.putStringArrayListExtra("a", (ArrayList<String>) GlobalArrayList);
                            startActivity(i);

                        }
                        @Override
                        public void onAdClicked(){

                        }
                    }) ;

                } else {

                    // Same hand-off as the ad callbacks, run at once when neither interstitial is
                    // loaded.
                    Intent i = new Intent(CropActivity.this, SaveActivity.class);
                    GlobalArrayList = ToReverseArrayList((ArrayList<String>) GlobalArrayList);
                    i.putStringArrayListExtra("a", (ArrayList<String>) GlobalArrayList);
                    startActivity(i);
                }
            } else {
                // Reached when getCroppedImage returned null, or when a tile could not be written.
                Toast.makeText(CropActivity.this, GlobalArrayList.contains(null) ? "Image Can't be saved" : "Image Can't be null", Toast.LENGTH_SHORT).show();
            }
        }
    }
}

/*
 * Starts the app: on creation it asks for write access to shared storage if that is not yet
 * granted, and its one button sends an ACTION_GET_CONTENT request for any image type. The result
 * comes back through onActivityResult, which passes on only a successful pick that carries a URI.
 */
package com.my.instagrid;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * The start screen: its button opens the system image picker, and the picked photo opens in
 * CropActivity as that intent's data.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * Request code that ties the picker's result to this screen's request; onActivityResult
     * ignores results with any other code.
     */
    static final int PICK_IMAGE = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The tiles and the saved pictures are written to shared storage.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // The request is asynchronous and does not block the screen, so the picker button is
            // set up whether or not access is granted.
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
        }
        findViewById(R.id.select).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
                pick.setType("image/*");
                startActivityForResult(pick, PICK_IMAGE);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or a result with no intent or no URI, opens nothing, as
        // MainActivityTest checks.
        if (requestCode == PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            Intent crop = new Intent(this, CropActivity.class);
            // The URI is handed on as it is; this screen never opens it.
            crop.setData(data.getData());
            startActivity(crop);
        }
    }
}

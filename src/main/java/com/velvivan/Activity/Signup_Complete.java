/*
 * Shows the clinic logo and a button coloured with GeneralValues.header. The button opens
 * ClinicDetail and finishes this screen, so Back from there does not return here.
 */
package com.velvivan.Activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.velvivan.R;
import com.velvivan.Utilities.GeneralValues;
import com.velvivan.Utilities.ImageLoader;

/**
 * Last step of a new account's profile (after Signup_addpet): a closing message and a button on
 * to ClinicDetail.
 */
public class Signup_Complete extends Activity {
    Button go_to_clinic;
    private ImageLoader imgLoader;
    ImageView logo_image;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.signup_complete);
        imgLoader = new ImageLoader(this, null);
        logo_image = (ImageView) findViewById(R.id.logo_image);
        imgLoader.DisplayImage(GeneralValues.logo_Url, logo_image);
        go_to_clinic = (Button) findViewById(R.id.go_to_clinic);
        // Color.parseColor throws IllegalArgumentException if the header value is not a colour
        // string it recognises.
        go_to_clinic.setBackgroundColor(Color.parseColor(GeneralValues.header));
        go_to_clinic.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(Signup_Complete.this, ClinicDetail.class));
                // Closing here removes the completion screen from the back stack once the user
                // moves on.
                finish();
            }
        });
    }
}

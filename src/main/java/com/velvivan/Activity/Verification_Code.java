/*
 * Reads the integer "token" extra and compares the trimmed input with its decimal text. On a match
 * it passes the same integer to NewPassword under another key and closes itself. A blank or wrong
 * entry only puts an error on the field, and nothing here limits the number of tries.
 */
package com.velvivan.Activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.velvivan.R;
import com.velvivan.Utilities.GeneralValues;
import com.velvivan.Utilities.ImageLoader;

/**
 * Takes the reset code the server mailed. It must equal the "token" extra from Forgot_Password;
 * NewPassword then gets it as "user_email_Token".
 */
public class Verification_Code extends Activity {
    EditText et_verification_code;
    Button verify_code;
    int token;
    private ImageLoader imgLoader;
    ImageView logo_image;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.verification_code);
        // Bundle.getInt returns 0 when the "token" key is absent.
        token = getIntent().getExtras().getInt("token");
        et_verification_code = (EditText) findViewById(R.id.et_verification_code);
        verify_code = (Button) findViewById(R.id.verify_code);
        imgLoader = new ImageLoader(this, null);
        logo_image = (ImageView) findViewById(R.id.logo_image);
        imgLoader.DisplayImage(GeneralValues.logo_Url, logo_image);
        verify_code.setBackgroundColor(Color.parseColor(GeneralValues.header));
        verify_code.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String code = et_verification_code.getText().toString().trim();
                if (code.isEmpty()) {
                    et_verification_code.requestFocus();
                    et_verification_code.setError(getResources().getString(R.string.fillMandatory));
                } else if (!code.equals(String.valueOf(token))) {
                    et_verification_code.requestFocus();
                    et_verification_code.setError("Code not Matched");
                } else {
                    Intent intent = new Intent(Verification_Code.this, NewPassword.class);
                    // The integer itself is passed on, not the typed text.
                    intent.putExtra("user_email_Token", token);
                    startActivity(intent);
                    finish();
                }
            }
        });
    }
}

/*
 * Edits one photo in memory. A picture comes from the camera, written to a time-stamped file under
 * Pictures/In_Touch, or from the gallery picker. It is decoded and copied into the mutable bitmap
 * picture. Text draws straight onto that bitmap, so each line is baked in and cannot be undone,
 * while Font only changes the typeface for later Text draws. Save writes the current bitmap as a
 * new PNG in Pictures. The pending camera URI survives recreation of the activity through the
 * instance-state bundle.
 */
package com.velvivan.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.velvivan.Adapter.FontListAdapter;
import com.velvivan.Adapter.ImageEditingToolAdapter;
import com.velvivan.R;
import com.velvivan.Utilities.GeneralValues;
import com.velvivan.Utilities.MyCustomTextView;
import com.velvivan.Utilities.MyExceptionHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

/**
 * Pet Photo Booth: Photo takes or picks a picture, Text writes a line on it in the chosen font
 * (Font lists assets/fonts/*.ttf), Save writes it to the device's Pictures.
 */
public class PetPics_Editing extends Activity {

    /**
     * The gallery request uses the literal 100. onActivityResult handles only these two codes.
     */
    private static final int CAMERA_CAPTURE_IMAGE_REQUEST_CODE = 111;
    MyCustomTextView back;
    ImageView edit_image;
    GridView tool_list;
    RelativeLayout relativeHeader1;
    /**
     * The click handler switches on these exact labels, so renaming one here breaks its tool.
     */
    ArrayList<String> tools = new ArrayList<String>(Arrays.asList("Photo", "Text", "Font", "Save"));
    ArrayList<String> fonts_name = new ArrayList<String>();
    /**
     * The camera's target file, or the URI the gallery returns. onActivityResult decodes from it.
     */
    private Uri fileUri;
    /**
     * Null until an image loads. Text and Save check it before using it.
     */
    Bitmap picture;
    Typeface typeface = Typeface.DEFAULT;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pet_pics_editing);

        Thread.setDefaultUncaughtExceptionHandler(new MyExceptionHandler(this, SplashScreen.class));

        relativeHeader1 = (RelativeLayout) findViewById(R.id.relativeHeader1);
        relativeHeader1.setBackgroundColor(Color.parseColor(GeneralValues.header));
        edit_image = (ImageView) findViewById(R.id.edit_image);
        back = (MyCustomTextView) findViewById(R.id.tv_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        tool_list = (GridView) findViewById(R.id.tool_list);
        // Without icon ids every tool shows R.mipmap.image.
        tool_list.setAdapter(new ImageEditingToolAdapter(this, tools, fileUri));
        tool_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (tools.get(position)) {
                    case "Photo":
                        takeImageMethod();
                        break;
                    case "Text":
                        if (picture == null) {
                            Toast.makeText(PetPics_Editing.this, "Please choose a photo first", Toast.LENGTH_SHORT).show();
                        } else {
                            askText();
                        }
                        break;
                    case "Font":
                        chooseFont();
                        break;
                    case "Save":
                        if (picture == null) {
                            Toast.makeText(PetPics_Editing.this, "Please choose a photo first", Toast.LENGTH_SHORT).show();
                        } else {
                            savePicture();
                        }
                        break;
                }
            }
        });
    }

    // take image from Camera or Gallery, as AddPet does
    private void takeImageMethod() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.customdialog);

        Button take_Photo = (Button) dialog.findViewById(R.id.take_Photo);
        Button choose_Photo = (Button) dialog.findViewById(R.id.choose_Photo);
        Button cancel = (Button) dialog.findViewById(R.id.cancel);

        take_Photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The file name has one-second resolution, for example IMG_<yyyyMMdd_HHmmss>.jpg.
                File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "In_Touch");
                dir.mkdirs();
                fileUri = Uri.fromFile(new File(dir, "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date()) + ".jpg"));
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // With EXTRA_OUTPUT the camera writes to the file and may return no data, so the
                // URI is kept in the field instead.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
                startActivityForResult(intent, CAMERA_CAPTURE_IMAGE_REQUEST_CODE);
                dialog.dismiss();
            }
        });
        choose_Photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
                photoPickerIntent.setType("image/*");
                startActivityForResult(photoPickerIntent, 100);
                dialog.dismiss();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The activity can be destroyed while the camera is open. Saving the URI lets
        // onActivityResult find the file after recreation.
        outState.putParcelable("file_uri", fileUri);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        fileUri = savedInstanceState.getParcelable("file_uri");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results and unknown request codes are ignored, and the current picture stays.
        if (resultCode != RESULT_OK || (requestCode != CAMERA_CAPTURE_IMAGE_REQUEST_CODE && requestCode != 100)) {
            return;
        }
        try {
            if (requestCode == 100) {
                // Only the gallery returns its URI in data; the camera result reuses the fileUri
                // stored earlier.
                fileUri = data.getData();
            }
            // The image is decoded at full size. If it cannot be decoded the result is null, so
            // the copy throws and the catch below runs.
            Bitmap bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(fileUri));
            // Text is drawn on a mutable copy.
            picture = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            edit_image.setImageBitmap(picture);
        } catch (Exception e) {
            // Any failure shows this toast and keeps the previous picture.
            Toast.makeText(this, "Failed to Get Image Due to Memory Issue", Toast.LENGTH_SHORT).show();
        }
    }

    private void askText() {
        final EditText et_text = new EditText(this);
        new AlertDialog.Builder(this)
                .setTitle("Text")
                .setView(et_text)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                        paint.setColor(Color.WHITE);
                        paint.setShadowLayer(2, 1, 1, Color.BLACK);
                        paint.setTypeface(typeface);
                        // The starting text size is a tenth of the width. For a 1000 px picture
                        // that is 100 px; with 900 px of room, a line measuring 1200 px is scaled
                        // to 100 × 900 / 1200 = 75 px.
                        paint.setTextSize(picture.getWidth() / 10f);
                        String text = et_text.getText().toString();
                        // A line wider than the picture between its two margins is drawn smaller, so all of it shows.
                        float room = picture.getWidth() * 0.9f;
                        float width = paint.measureText(text);
                        if (width > room) {
                            paint.setTextSize(paint.getTextSize() * room / width);
                        }
                        new Canvas(picture).drawText(text,
                                picture.getWidth() / 20f, picture.getHeight() * 0.9f, paint);
                        // The bitmap is passed to the view again, which together with invalidate
                        // makes it redraw the changed pixels.
                        edit_image.setImageBitmap(picture);
                        edit_image.invalidate();
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    private void chooseFont() {
        // Cleared first so that opening the dialog again does not list each font twice.
        fonts_name.clear();
        try {
            for (String file : getAssets().list("fonts")) {
                if (file.endsWith(".ttf")) {
                    fonts_name.add(file.substring(0, file.length() - 4));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(R.layout.custom_font_dialog);
        ListView selectfont_list = (ListView) dialog.findViewById(R.id.selectfont_list);
        selectfont_list.setAdapter(new FontListAdapter(this, fonts_name));
        selectfont_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The typeface is rebuilt from the asset path and used only by later Text draws;
                // text already drawn keeps its font.
                typeface = Typeface.createFromAsset(getAssets(), "fonts/" + fonts_name.get(position) + ".ttf");
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void savePicture() {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        // A new file name per save, with one-second resolution.
        File file = new File(dir, "PetPhoto_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date()) + ".png");
        try {
            FileOutputStream out = new FileOutputStream(file);
            // PNG is lossless, so the quality value 100 is ignored.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            Toast.makeText(this, "Saved to " + file.getAbsolutePath(), Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            // Any failure to open, write or close the file ends in this toast.
            Toast.makeText(this, "Could not save the picture", Toast.LENGTH_LONG).show();
        }
    }
}

/*
 * Shows a store message when Splash has stored one, then sends a chosen picture onward: the
 * gallery button's result is read whole and passed to ActivityGallery2 as bytes under "img", while
 * the camera button's result is saved as a JPEG file whose path goes to CameraImgView under "img".
 * The dialog's button opens the store page of the package stored under "NewValue".
 */
package com.telvira.uni;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Shows the message that Splash stored, then opens a picture from the gallery in the editor, or
 * a new photo from the camera in CameraImgView.
 */
public class MainActivity extends Activity implements View.OnClickListener {

	/**
	 * onActivityResult tells the gallery and camera results apart by these two request codes.
	 */
	private int PICK_IMG = 1;
	private int TAKE_PHOTO = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		findViewById(R.id.galleryBttn).setOnClickListener(this);
		findViewById(R.id.cameraBttn).setOnClickListener(this);

		final SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		// Both flags must be true; a missing key reads as false, so no dialog appears before
		// anything has been stored.
		if (prefs.getBoolean("SHOW", false) && prefs.getBoolean("Alert", false)) {
			new AlertDialog.Builder(this).setTitle(prefs.getString("Title", ""))
					.setMessage(prefs.getString("Body", ""))
					.setPositiveButton("Get it", new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							startActivity(new Intent(Intent.ACTION_VIEW, Uri
									.parse("market://details?id="
											+ prefs.getString("NewValue", ""))));
						}
					}).show();
		}
	}

	public void onClick(View v) {
		if (v.getId() == R.id.galleryBttn) {
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			startActivityForResult(intent, PICK_IMG);
		} else {
			startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), TAKE_PHOTO);
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick or photo opens nothing; in that case the result intent may also be
		// null.
		if (resultCode != RESULT_OK)
			return;
		try {
			if (requestCode == PICK_IMG) {
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				try (InputStream in = getContentResolver().openInputStream(data.getData())) {
					byte[] buffer = new byte[8192];
					// Copies in 8 KB chunks until read stops returning data; for example, 20000
					// bytes arrive as 8192, 8192 and 3616.
					for (int n; (n = in.read(buffer)) > 0;)
						bytes.write(buffer, 0, n);
				}

				Intent intent = new Intent(this, ActivityGallery2.class);
				intent.putExtra("img", bytes.toByteArray());
				startActivity(intent);
			} else if (requestCode == TAKE_PHOTO) {
				// The camera hands back a small photo; it is kept in the app's own storage, and
				// CameraImgView gets its path, a URI that ImageView reads straight from the file.
				Bitmap photo = (Bitmap) data.getExtras().get("data");
				// The name is fixed, so each new photo overwrites the previous one.
				File file = new File(getFilesDir(), "photo.jpg");
				try (FileOutputStream out = new FileOutputStream(file)) {
					photo.compress(Bitmap.CompressFormat.JPEG, 100, out);
				}

				Intent intent = new Intent(this, CameraImgView.class);
				intent.putExtra("img", file.getPath());
				startActivity(intent);
			}
		} catch (IOException e) {
			// The concatenation turns a null message into the text "null" instead of passing null
			// to the log.
			Log.e("Error", "" + e.getMessage());
		}
	}
}

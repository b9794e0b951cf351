/*
 * Shows one image whose URI string arrives in the required "img" extra; a missing extras bundle or
 * string makes this fail.
 */
package com.telvira.uni;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;

public class CameraImgView extends Activity {

	private ImageView imgVw;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.camera_imgview_layout);

		imgVw = findViewById(R.id.cameraImgViewId);

		Bundle bundle = getIntent().getExtras();

		String imgUri = bundle.getString("img");

		imgVw.setImageURI(Uri.parse(imgUri));
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();

	}

}

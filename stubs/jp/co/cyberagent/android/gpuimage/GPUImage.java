package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;
import android.net.Uri;

/**
 * Stand-in for the GPUImage library's GPUImage, an OpenGL ES renderer that Robolectric cannot
 * run: it only holds the image that its view is given, and applies no filter to it.
 */
public class GPUImage {

	public interface OnPictureSavedListener {
		void onPictureSaved(Uri uri);
	}

	Bitmap image;

	public void deleteImage() {
		image = null;
	}
}

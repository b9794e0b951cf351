package com.telvira.uni;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import java.io.ByteArrayOutputStream;

/**
 * Crop screen: shows the picture whose bytes arrive under "img"; a finger dragged over it marks
 * a rectangle, and Done returns that part (the whole picture when none is marked) as JPEG bytes
 * under "img_cropped".
 */
public class CropPic extends Activity {

	private Bitmap picture;
	private CropView cropView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		byte[] bytes = getIntent().getByteArrayExtra("img");
		picture = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		cropView = new CropView(this);

		Button done = new Button(this);
		done.setText("Done");
		done.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Rect r = cropView.crop;
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				Bitmap.createBitmap(picture, r.left, r.top, r.width(), r.height())
						.compress(Bitmap.CompressFormat.JPEG, 100, out);
				setResult(RESULT_OK, new Intent().putExtra("img_cropped", out.toByteArray()));
				finish();
			}
		});

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(done);
		layout.addView(cropView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		setContentView(layout);
	}

	/**
	 * Draws the picture scaled to fit from its top left corner, and the marked rectangle over it.
	 * The rectangle is kept in picture pixels.
	 */
	class CropView extends View {

		Rect crop = new Rect(0, 0, picture.getWidth(), picture.getHeight());
		private float startX, startY;
		private Paint paint = new Paint();

		CropView(Context context) {
			super(context);
			paint.setColor(Color.YELLOW);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(3);
		}

		private float scale() {
			return Math.min((float) getWidth() / picture.getWidth(),
					(float) getHeight() / picture.getHeight());
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			float x = event.getX() / scale(), y = event.getY() / scale();
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				startX = x;
				startY = y;
			} else {
				Rect r = new Rect((int) Math.min(startX, x), (int) Math.min(startY, y),
						(int) Math.max(startX, x), (int) Math.max(startY, y));
				// an empty or stray mark leaves the last rectangle as it is
				if (r.intersect(0, 0, picture.getWidth(), picture.getHeight()))
					crop = r;
				invalidate();
			}
			return true;
		}

		@Override
		protected void onDraw(Canvas canvas) {
			canvas.scale(scale(), scale());
			canvas.drawBitmap(picture, 0, 0, null);
			canvas.drawRect(crop, paint);
		}
	}
}

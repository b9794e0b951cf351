/*
 * Shows an image received as a byte array in the "img" extra and lets the user apply GPU filters,
 * set their strength, crop the image and overlay frames, then saves the result as a JPEG. Three
 * views are stacked in picLayout. The GPUImageView renders the filter, the ScaleImageView above it
 * shows the rendered result scaled to that view, and frameImg holds a frame bitmap on top. The
 * effects and frames buttons share one horizontal list, and each click swaps in its own adapter
 * and item-click handler. Cropping runs in CropPic and returns through onActivityResult, and
 * saving draws the img and frame drawing caches into one bitmap.
 */
package com.telvira.uni;

import Utilss.Constants;
import Utilss.FiltersData;
import Utilss.GPUImageFilterTools;
import Utilss.HorizontalListView;
import Utilss.ScaleImageView;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

public class ActivityGallery2 extends Activity implements View.OnClickListener,
GPUImage.OnPictureSavedListener{

	private GPUImageView mGPUImageView;
	/**
	 * Last filter handed to the GPU view; switchFilterTo compares its class with a newly chosen
	 * filter, and cancel resets it to null.
	 */
	private GPUImageFilter mFilter;
	private ScaleImageView img;
	/**
	 * Decoded once from the intent and kept as the source for the first scaled display and for the
	 * cancel reset.
	 */
	private Bitmap orginalImg;
	private RelativeLayout picLayout;
	/**
	 * Request code for the crop activity, matched in onActivityResult.
	 */
	private int PIC_CROP = 1;
	private int numberOfFilter = Constants.numberOfFilter;
	private int numOfFrames = Constants.numofFrames;
	/**
	 * Rebuilt each time a new filter is installed; radioGroupHandler only adjusts when it is
	 * non-null.
	 */
	private GPUImageFilterTools.FilterAdjuster mFilterAdjuster;
	/**
	 * Counts down for every radio button created, so the first row's buttons get ids -1, -2 and
	 * -3, and later rows continue downward without reset.
	 */
	private int radioBttnId = -1;
	/**
	 * Counts up from 1 for every radio group built, including rows rebuilt on scrolling.
	 */
	private int radioGroupId = 1;
	/**
	 * Counts down from 100 for every frame thumbnail built.
	 */
	private int imgId = 100;
	private HorizontalListView listview;
	private ArrayList<Integer> allImgEffects;
	private ImageView effectsBttn;
	/**
	 * Per filter position, which strength preset (1 to 3) the next tap selects; 0 means never
	 * tapped.
	 */
	private Integer numOfClickRadio[] = new Integer[numberOfFilter];
	/**
	 * One slot per filter position, holding the radio group most recently built for that row; a
	 * slot stays null until its row is shown.
	 */
	private ArrayList<RadioGroup> allRadioGroups;
	private FiltersData data;
	/**
	 * width and height are captured once, after the first layout, and used to scale the original
	 * and cropped bitmaps.
	 */
	private int width = 0;
	private int height = 0;
	private int isFirst = 0;
    private ImageView frameImg;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gallery);
		initialize();

	}

	/**
	 * Wires the buttons, stacks the three views, decodes the intent image, sizes the per-filter
	 * state and starts with the frames list showing.
	 */
	public void initialize() {
		
		
		findViewById(R.id.button_save).setOnClickListener(this);

		findViewById(R.id.button_cancel).setOnClickListener(this);
		effectsBttn = findViewById(R.id.effectsBttn);
		effectsBttn.setOnClickListener(this);
		findViewById(R.id.cropBttn).setOnClickListener(this);
		findViewById(R.id.FramesBttn).setOnClickListener(this);

		picLayout = findViewById(R.id.picLayout);

		mGPUImageView = new GPUImageView(this);
		frameImg = new ImageView(this);
		img = new ScaleImageView(this);

		setGpuListener();

		// Add them to the picLayout as child

		picLayout.addView(mGPUImageView);
		// Later children draw on top, so this order keeps the frame over the filtered copy over
		// the GPU view.
		picLayout.addView(img);
		picLayout.addView(frameImg);

		// get the bitmap image from the intent
		byte[] bitmapdata = getIntent().getExtras().getByteArray("img");

		// The caller must supply the "img" bytes; if the extra is missing, bitmapdata is null and
		// reading its length throws.
		orginalImg = BitmapFactory.decodeByteArray(bitmapdata, 0,
				bitmapdata.length);

		mGPUImageView.setImage(orginalImg);
		mGPUImageView.setBackgroundColor(Color.BLACK);

		listview = findViewById(R.id.listview);

		allRadioGroups = new ArrayList<RadioGroup>(numberOfFilter);

		data = new FiltersData();

		// Clicks start at zero so the first tap selects preset 1, and the null fills let getView
		// call set(position, ...) on an index that already exists.
		for (int i = 0; i < numberOfFilter; i++) {
			numOfClickRadio[i] = 0;
			allRadioGroups.add(null);
		}

		allImgEffects = new ArrayList<Integer>();

		// Thumbnails are found by name, pic1 for position 0 up to picN; a name with no drawable
		// yields id 0.
		for (int i = 0; i < Constants.numberOfFilter; i++) {
			int id = getResources().getIdentifier(
					this.getPackageName() + ":drawable/" + "pic" + (i + 1),
					null, null);
			allImgEffects.add(id);
		}
        
		setFramesBttnListener();
		

	}

	// Once the layout is done, take its size and show the scaled original image
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Focus changes repeat, but the flag limits this to the first one, when layout has given
		// the GPU view its size.
		if (isFirst == 0) {
			width = mGPUImageView.getWidth();
			height = mGPUImageView.getHeight();
			img.setImageBitmap(Bitmap.createScaledBitmap(orginalImg, width,
					height, true));
			isFirst = 1;
		}
	}

	/**
	 * Both listeners only log and return false, so touches are not consumed and still reach other
	 * handlers.
	 */
	public void setGpuListener() {

		img.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				Log.i("img", "true");
				return false;
			}
		});

		mGPUImageView.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				Log.i("mGpu", "true");
				return false;
			}
		});
	}

	/**
	 * Puts the filter list in the shared list view; a tap opens the filter dialog for that
	 * position and steps that row's strength preset.
	 */
	public void setEffectBttnListener() {

		listview.setBackgroundColor(Color.BLACK);
		listview.setAdapter(new GalleryListAdapter(this));
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long rowId) {

				// Presets cycle on repeated taps: 1, 2, 3, then the fourth tap wraps back to 1.
				ActivityGallery2.this.numOfClickRadio[position]++;

				if (ActivityGallery2.this.numOfClickRadio[position] > 3)
					ActivityGallery2.this.numOfClickRadio[position] = 1;

				// The chosen filter is rendered on the GPU view and then copied into img at the
				// GPU view's size, because img is what the user sees and what save() reads.
				GPUImageFilterTools
						.showDialog(
								ActivityGallery2.this,
								position,
								new GPUImageFilterTools.OnGpuImageFilterChosenListener() {

									@Override
									public void onGpuImageFilterChosenListener(
											final GPUImageFilter filter) {
										switchFilterTo(filter);

										Log.i("Before", "true");
										Bitmap b = mGPUImageView
												.getImageWithEffect();
										Log.i("After", "true");

										img.setImageBitmap(Bitmap
												.createScaledBitmap(b,
														mGPUImageView
																.getWidth(),
														mGPUImageView
																.getHeight(),
														true));

									}
								});

				if (!data.isContain(position))
					radioGroupHandler(position,
							ActivityGallery2.this.numOfClickRadio[position]);

			}
		});
	}
	
	/**
	 * Puts the frame list in the shared list view; a tap loads drawable frame(position+1), scales
	 * it to the GPU view's size and sets it on the overlay.
	 */
	public void setFramesBttnListener(){

		
		listview.setBackgroundColor(Color.BLACK);

		listview.setAdapter(new FrameListAdapter(this));
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long rowId) {
				
				int id = getResources().getIdentifier(
						getPackageName() + ":drawable/" + "frame" + (position + 1),
						null, null);

				Bitmap bmp = BitmapFactory.decodeResource(getApplicationContext()
						.getResources(), id);
				bmp = Bitmap.createScaledBitmap(bmp, mGPUImageView.getWidth(),
						mGPUImageView.getHeight(), true);
				frameImg.setImageBitmap(bmp);
				
				
			}
		});
		
		
	}

	/**
	 * Any return from the crop activity reinstalls the effects list, but only a non-null result
	 * replaces the images. The cropped bitmap is scaled to the size captured at first focus, and
	 * the old GPU image is deleted before the new one is set.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == PIC_CROP) {
			// get the returned data
			if (data != null) {
				byte[] imgCropped = data.getByteArrayExtra("img_cropped");

				Bitmap returnBitp = BitmapFactory.decodeByteArray(imgCropped, 0,
						imgCropped.length);
				returnBitp = Bitmap.createScaledBitmap(returnBitp, width, height,
						true);
				mGPUImageView.getmGPUImage().deleteImage();
				mGPUImageView.setImage(returnBitp);
				
				img.setImageBitmap(returnBitp);
			}
			
			setEffectBttnListener();

		}
	}

	/**
	 * One row per filter, built fresh on each call (convertView is not reused): a thumbnail plus a
	 * three-button radio group pinned to the bottom. Each group is recorded so radioGroupHandler
	 * can restyle it.
	 */
	class GalleryListAdapter extends BaseAdapter {

		Context context;

		public GalleryListAdapter(Context context) {
			this.context = context;
		}

		public int getCount() {
			return numberOfFilter;
		}

		public Object getItem(int position) {

			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			
			
            RelativeLayout layout = new RelativeLayout(context);
            
			// 20dp converted to pixels; half goes on each side, so each row gets 10dp of padding
			// left and right.
			int padding = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 20, getResources()
							.getDisplayMetrics());
			RelativeLayout.LayoutParams relparams;

			relparams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

			layout.setLayoutParams(relparams);

			ImageView img = new ImageView(context);

			img.setImageResource(allImgEffects.get(position));

			layout.addView(img);

			RadioGroup group = new RadioGroup(context);
			group.setId(radioGroupId++);
			group.setOrientation(RadioGroup.HORIZONTAL);
			for (int i = 0; i < 3; i++) {
				RadioButton bttn = new RadioButton(context);
				bttn.setId(radioBttnId--);
				bttn.setButtonDrawable(R.drawable.radio_unselected);
				group.addView(bttn);
			}
			RelativeLayout.LayoutParams groupParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			groupParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			layout.addView(group, groupParams);
			layout.setPadding(padding / 2, 0, padding / 2, 0);
			// Rebuilding a row overwrites this slot, so the handler always restyles the newest
			// view for that position.
			allRadioGroups.set(position, group);

            return layout;
            
           }
	}
	
	/**
	 * One image per frame, drawn from drawable frame(position+1), so position 0 shows frame1.
	 */
	class FrameListAdapter extends BaseAdapter{

		Context context;
		
		public FrameListAdapter(Context context){
			this.context = context;
		}
		@Override
		public int getCount() {
			return numOfFrames;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			ImageView img = new ImageView(context);
			
			img.setId(imgId--);
			
			
			int id = context.getResources().getIdentifier(
					context.getPackageName() + ":drawable/" + "frame" + (position + 1 ),
					null, null);
			
			img.setImageResource(id);
			
			
			
			
			
			return img;
		}
		
		
	
	}

	/**
	 * numofClick 1, 2 or 3 selects one button's drawable and the matching entry of the filter's
	 * adjust list. For example, 2 marks the middle button and passes nAdjust.get(1) to the
	 * adjuster. Other values change nothing but still re-render. The row's group must already
	 * exist.
	 */
	void radioGroupHandler(int position, int numofClick) {

		RadioGroup group = allRadioGroups.get(position);

		ArrayList<Integer> nAdjust = data.getFiltersAdjust(position);

		if (numofClick == 1) {
			((RadioButton) group.getChildAt(0))
					.setButtonDrawable(R.drawable.radio_selected);
			((RadioButton) group.getChildAt(1))
					.setButtonDrawable(R.drawable.radio_unselected);
			((RadioButton) group.getChildAt(2))
					.setButtonDrawable(R.drawable.radio_unselected);

			if (mFilterAdjuster != null)
				mFilterAdjuster.adjust(nAdjust.get(0));
		}

		else if (numofClick == 2) {

			((RadioButton) group.getChildAt(0))
					.setButtonDrawable(R.drawable.radio_unselected);
			((RadioButton) group.getChildAt(1))
					.setButtonDrawable(R.drawable.radio_selected);
			((RadioButton) group.getChildAt(2))
					.setButtonDrawable(R.drawable.radio_unselected);
			if (mFilterAdjuster != null)
				mFilterAdjuster.adjust(nAdjust.get(1));

		} else if (numofClick == 3) {

			((RadioButton) group.getChildAt(0))
					.setButtonDrawable(R.drawable.radio_unselected);
			((RadioButton) group.getChildAt(1))
					.setButtonDrawable(R.drawable.radio_unselected);
			((RadioButton) group.getChildAt(2))
					.setButtonDrawable(R.drawable.radio_selected);

			if (mFilterAdjuster != null)
				mFilterAdjuster.adjust(nAdjust.get(2));
		}

		// Re-renders so the new adjustment shows on the GPU view.
		mGPUImageView.requestRender();
	}

	/**
	 * Writes a JPEG named with the current milliseconds into a folder under the public Pictures
	 * directory, then asks the media scanner to index it. The toast appears before any writing is
	 * done.
	 */
	public void save() {

		String folderName = "Camera Effects";

		String fileName = System.currentTimeMillis() + ".jpg";

		Toast.makeText(getApplicationContext(),
				"Saved To : " + folderName + "/" + fileName, Toast.LENGTH_LONG)
				.show();

		File mediaStorageDir = new File(Environment
				.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				folderName);

		// mkdir creates only the last directory, so the Pictures directory itself must already
		// exist.
		if (!mediaStorageDir.exists()) {
			mediaStorageDir.mkdir();
		}

		// Create a media file name
		File mediaFile = new File(mediaStorageDir.getPath() + File.separator
				+ fileName);
		
		Bitmap Frm = null;
		
		// If the frame capture fails, Frm stays null; drawing it below has its own try, so the
		// image is still written without a frame.
		try {
			
			mediaFile.createNewFile();
			
			frameImg.setDrawingCacheEnabled(true);
			// The copy is taken before the cache is disabled, because disabling the cache discards
			// its bitmap.
			Frm = Bitmap.createBitmap(frameImg.getDrawingCache());
			frameImg.setDrawingCacheEnabled(false);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		

		
		img.setDrawingCacheEnabled(true);
		Bitmap GPUImg = Bitmap.createBitmap(img.getDrawingCache());
		img.setDrawingCacheEnabled(false);
		

		// The output takes img's size and the captured bitmap's pixel config.
		Bitmap bmOverlay = Bitmap.createBitmap(img.getWidth(), img.getHeight(),
				GPUImg.getConfig());
		Canvas canvas = new Canvas(bmOverlay);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		paint.setDither(true);		
		// img is drawn at its offset inside its parent.
		canvas.drawBitmap(GPUImg, img.getLeft(), img.getTop(), null);
		
		try{
		canvas.drawBitmap(Frm, 0, 0,null);
		}
		catch(Exception e){
			e.printStackTrace();
		}
		
		
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			// The whole JPEG, at quality 100, is built in memory before the file is opened.
			bmOverlay.compress(Bitmap.CompressFormat.JPEG, 100, bytes);

			try (FileOutputStream fos = new FileOutputStream(mediaFile.getPath())) {
				fos.write(bytes.toByteArray());
			}

			// Scanning makes the new file visible to gallery apps; the completion callback does
			// nothing.
			MediaScannerConnection.scanFile(this,
					new String[] { mediaFile.toString() }, null,
					new MediaScannerConnection.OnScanCompletedListener() {
						public void onScanCompleted(String path, Uri uri) {
						}
					});

		} catch (IOException e) {
			Log.e("Error", "" + e.getMessage());
		}
	}

	// ///////////////////////////// CLICK Handle///////////////
	public void onClick(View v) {

		if (v.getId() == R.id.button_save) {

			this.save();
		}

		else if (v.getId() == R.id.effectsBttn) {
			setEffectBttnListener();

		} 
		else if(v.getId() == R.id.FramesBttn){
			setFramesBttnListener();
		}
		else if (v.getId() == R.id.cropBttn) {
			// The crop activity always receives the original intent bytes, not the filtered or
			// previously cropped image.
			Intent crop = new Intent(this, CropPic.class);
			crop.putExtra("img", getIntent().getByteArrayExtra("img"));
			startActivityForResult(crop, PIC_CROP);
		}

		// Reset to the original image and clear the frame
		else if (v.getId() == R.id.button_cancel) {

			// Views are removed and re-added in the same order to keep the stacking, with a new
			// GPU view in place of the old one and the filter cleared.
			picLayout.removeView(frameImg);
			picLayout.removeView(img);
			picLayout.removeView(mGPUImageView);
			mGPUImageView = new GPUImageView(this);
			mFilter = null;
			picLayout.addView(mGPUImageView);
			picLayout.addView(img);
			frameImg.setImageBitmap(null);
			picLayout.addView(frameImg);
			
			

			mGPUImageView.setImage(orginalImg);
			mGPUImageView.setBackgroundColor(Color.BLACK);
			img.setImageBitmap(Bitmap.createScaledBitmap(orginalImg, width,
					height, true));

			// The new GPU view needs its touch listener set again.
			setGpuListener();
			return;

		}

	}
	
	

	@Override
	public void onPictureSaved(Uri uri) {
		Toast.makeText(this, "Saved: " + uri.toString(), Toast.LENGTH_SHORT)
				.show();

	}

	/**
	 * The filter and adjuster are replaced only when none is set or the new filter is a different
	 * class; choosing the same class again keeps the current filter and its adjustment.
	 */
	private void switchFilterTo(GPUImageFilter filter) {
		Log.d("CURRENT FILTER", filter.getUniformTexture() + "");
		if (mFilter == null
				|| (filter != null && !mFilter.getClass().equals(
						filter.getClass()))) {
			mFilter = filter;
			mGPUImageView.setFilter(mFilter);
			mFilterAdjuster = new GPUImageFilterTools.FilterAdjuster(mFilter);

		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();

	}
	
	/**
	 * Reports zero items, so a list using it shows nothing and never asks it for a view.
	 */
	class EmptyListAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return null;
		}
		
	}
}

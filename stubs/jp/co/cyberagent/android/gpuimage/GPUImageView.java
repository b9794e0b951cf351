package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * Stand-in for the GPUImage library's GPUImageView, which draws through OpenGL ES: it shows the
 * image that it is given and, like the GL view, takes the whole size its parent offers. It keeps
 * the filter set on it but applies none: getImageWithEffect gives the current image unfiltered.
 */
public class GPUImageView extends ImageView {

	private final GPUImage gpuImage = new GPUImage();
	private GPUImageFilter filter;

	public GPUImageView(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
				MeasureSpec.getSize(heightMeasureSpec));
	}

	public void setImage(Bitmap bitmap) {
		gpuImage.image = bitmap;
		setImageBitmap(bitmap);
	}

	public void setFilter(GPUImageFilter filter) {
		this.filter = filter;
		requestRender();
	}

	public GPUImageFilter getFilter() {
		return filter;
	}

	public void requestRender() {
		invalidate();
	}

	public Bitmap getImageWithEffect() {
		return gpuImage.image;
	}

	public GPUImage getmGPUImage() {
		return gpuImage;
	}
}

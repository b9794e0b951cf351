package jp.co.cyberagent.android.gpuimage;

/**
 * Stand-in for the GPUImage library's contrast filter: the contrast is kept, and no pixel is changed.
 */
public class GPUImageContrastFilter extends GPUImageFilter {

	private float contrast;

	public void setContrast(float contrast) {
		this.contrast = contrast;
	}
}

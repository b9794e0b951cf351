package jp.co.cyberagent.android.gpuimage;

/**
 * Stand-in for the GPUImage library's sepia filter: the intensity is kept, and no pixel is changed.
 */
public class GPUImageSepiaFilter extends GPUImageFilter {

	private float intensity;

	public void setIntensity(float intensity) {
		this.intensity = intensity;
	}
}

package jp.co.cyberagent.android.gpuimage;

/**
 * Stand-in for the GPUImage library's brightness filter: the brightness is kept, and no pixel is changed.
 */
public class GPUImageBrightnessFilter extends GPUImageFilter {

	private float brightness;

	public void setBrightness(float brightness) {
		this.brightness = brightness;
	}
}

package jp.co.cyberagent.android.gpuimage;

/**
 * Stand-in for the GPUImage library's base filter: there is no GL program, so no uniform has a
 * location and getUniformTexture answers GL's "not found", -1.
 */
public class GPUImageFilter {

	public int getUniformTexture() {
		return -1;
	}
}

package Utilss;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSepiaFilter;

/**
 * Makes the filter of each effect position and adjusts its strength. The position already names
 * the effect, so showDialog hands the new filter straight to the listener.
 */
public class GPUImageFilterTools {

	public static void showDialog(Context context, int position,
			OnGpuImageFilterChosenListener listener) {
		GPUImageFilter filter;
		switch (position) {
		case 0:
			filter = new GPUImageSepiaFilter();
			break;
		case 1:
			filter = new GPUImageContrastFilter();
			break;
		case 2:
			filter = new GPUImageBrightnessFilter();
			break;
		default:
			filter = new GPUImageGrayscaleFilter();
		}
		listener.onGpuImageFilterChosenListener(filter);
	}

	public interface OnGpuImageFilterChosenListener {
		void onGpuImageFilterChosenListener(GPUImageFilter filter);
	}

	/**
	 * Maps a strength of 0..100 percent onto the range of its filter; a filter without a
	 * strength is left as it is.
	 */
	public static class FilterAdjuster {

		private final GPUImageFilter filter;

		public FilterAdjuster(GPUImageFilter filter) {
			this.filter = filter;
		}

		public void adjust(int percent) {
			if (filter instanceof GPUImageSepiaFilter)
				((GPUImageSepiaFilter) filter).setIntensity(range(percent, 0f, 2f));
			else if (filter instanceof GPUImageContrastFilter)
				((GPUImageContrastFilter) filter).setContrast(range(percent, 0f, 2f));
			else if (filter instanceof GPUImageBrightnessFilter)
				((GPUImageBrightnessFilter) filter).setBrightness(range(percent, -1f, 1f));
		}

		private float range(int percent, float start, float end) {
			return start + (end - start) * percent / 100f;
		}
	}
}

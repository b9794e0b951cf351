package jp.co.cyberagent.android.gpuimage;

/**
 * Stand-in for the GPUImage library's grayscale filter: no pixel is changed.
 */
public class GPUImageGrayscaleFilter extends GPUImageFilter {
}

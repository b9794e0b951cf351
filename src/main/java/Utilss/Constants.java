package Utilss;

/**
 * How many effects and frames the editor offers; their thumbnails are the drawables pic1..picN
 * and frame1..frameN.
 */
public class Constants {

	public static final int numberOfFilter = 4;
	public static final int numofFrames = 3;
}

package Utilss;

import android.content.Context;
import android.widget.ImageView;

/**
 * The editor's picture view: an ImageView that takes the size of the bitmap it is given.
 */
public class ScaleImageView extends ImageView {

	public ScaleImageView(Context context) {
		super(context);
	}
}

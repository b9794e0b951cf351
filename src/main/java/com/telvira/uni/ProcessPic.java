/*
 * Activity that only runs the base onCreate and sets no layout.
 */
package com.telvira.uni;

import android.app.Activity;
import android.os.Bundle;

public class ProcessPic extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	

}

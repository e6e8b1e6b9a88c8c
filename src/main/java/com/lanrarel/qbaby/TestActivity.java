/*
 * Shows the jour_add layout and keeps a reference to its VideoView; no playback or recording is
 * started here.
 */
package com.lanrarel.qbaby;

import android.os.Bundle;
import android.widget.VideoView;

import com.lanrarel.qbaby.base.NoMenuActivity;

public class TestActivity extends NoMenuActivity{

	private static final int TAKE_VIDEO = 2;
    private VideoView vView;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jour_add);
		 vView=(VideoView)findViewById(R.jour.video);
		
	}

}

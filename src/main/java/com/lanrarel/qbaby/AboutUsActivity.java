/*
 * Shows a static about screen and rewires the shared title bar so that its only control is a back
 * arrow, which closes this screen.
 */
package com.lanrarel.qbaby;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lanrarel.qbaby.base.NoMenuActivity;

public class AboutUsActivity extends NoMenuActivity {
	
	@Override
    public void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);  
        setContentView(R.layout.aboutus);
    } 
	
	@Override
	protected void initTopMenu(){
		super.initTopMenu();
		// Both sides of the bar are cleared after the base setup, so the arrow added below is the
		// only button left on it.
		leftTitle.removeAllViews();
		rightTitle.removeAllViews();
		TextView title = (TextView) findViewById(R.title_main.title); 
		title.setText(R.string.about_us);
		
        //添加左边返回
        Button lfBtn = addLeftButtonArrow("返回");
        lfBtn.setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			finish();
    		}
    	});
	}
	
}

/*
 * Inflates one journal item layout, chosen by a picture count from 0 to 9, and looks up its text
 * views and image views once so callers can fill them without searching the view tree again. The
 * constructor does all the lookups; the setters then write strings into the cached text views;
 * getBaseView hands back the inflated root for display. The picture count fixes both the layout
 * and the number of image slots for the life of the object, so a different count needs a new
 * instance.
 */
package com.lanrarel.qbaby.view;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrarel.qbaby.R;

import java.util.ArrayList;
import java.util.List;

public class ViewCache {
    
    /**
     * Root of the inflated layout; every cached child view below was found inside this view.
     */
    private View baseView;  
    private TextView content;
    private TextView create;
    private TextView jour_when;
    private TextView cmt_num;
    private TextView like_num;
    private TextView time1;
    private TextView time2;  
    
    /**
     * Image views in order, pic01 first, so index i holds picture i+1; for a count n from 1 to 9
     * it holds n entries, and for 0 it stays empty.
     */
    private List<ImageView> photoList = new ArrayList<ImageView>();
    
    // Layouts indexed by picture count (0 = text only)
    private Integer[] views = {
            R.layout.jour_item_t,
            R.layout.jour_item_1,
            R.layout.jour_item_2,
            R.layout.jour_item_3,
            R.layout.jour_item_4,
            R.layout.jour_item_5,
            R.layout.jour_item_6,
            R.layout.jour_item_7,
            R.layout.jour_item_8,
            R.layout.jour_item_9};
    
    /**
     * picNum is used both as an index into views and as the image count, so it must be 0 to 9;
     * values such as 10 or -1 make views[picNum] throw ArrayIndexOutOfBoundsException before
     * anything is looked up.
     */
    public ViewCache(LayoutInflater inflater, int picNum) {  
        // Inflating with a null root leaves the view without a parent, so the caller must attach
        // it to a container itself.
        this.baseView = inflater.inflate(views[picNum], null);                 
        // In a new instance every field is still null, so each check passes and each lookup runs
        // exactly once; findViewById returns null when the chosen layout has no view with that id,
        // so a field can stay null.
        if (content == null) {  
            content = (TextView) baseView.findViewById(R.item.text1); 
        }
        if (create == null) {  
        	create = (TextView) baseView.findViewById(R.jour.creator); 
        }
        if (jour_when == null) {  
        	jour_when = (TextView) baseView.findViewById(R.jour.jour_when); 
        }	
        if (cmt_num == null) {  
        	cmt_num = (TextView) baseView.findViewById(R.jour.cmt_num); 
        }
        if (like_num == null) {  
        	like_num = (TextView) baseView.findViewById(R.jour.like_num); 
        }
        
        if (time1 == null) {  
            time1 = (TextView) baseView.findViewById(R.jour.time1); 
        }
        if (time2 == null) {  
        	time2 = (TextView) baseView.findViewById(R.jour.time2); 
        }
        // Each case adds pic01 up to the matching number, for example picNum 3 gives [pic01,
        // pic02, pic03]; a layout missing one of those ids puts a null into the list at that
        // position.
        switch (picNum) {
            case 1:
                {
                    photoList.add((ImageView) baseView.findViewById(R.jour.pic01));
                    break;
                }
            case 2:
                {
                    photoList.add((ImageView) baseView.findViewById(R.jour.pic01));
                    photoList.add((ImageView) baseView.findViewById(R.jour.pic02));
                    break;
                }
            case 3:
                {
                    photoList.add((ImageView) baseView.findViewById(R.jour.pic01));
                    photoList.add((ImageView) baseView.findViewById(R.jour.pic02));
                    photoList.add((ImageView) baseView.findViewById(R.jour.pic03));
                    break;
                }
            case 4:
                {
                    photoList.add((ImageView) baseView.findViewById(R.jour.pic01));
                    photoList.add((ImageView) baseView.findViewById(R.jour.pic02));
                    photoList.add((ImageView) baseView.findViewById(R.jour.pic03));
                    photoList.add((ImageView) baseView.findViewById(R.jour.pic04));
                    break;
                }
            case 5:
                {
                    photoList.add((ImageView) baseView.findViewById(R.jour.pic01));
                    photoList.add((ImageView) baseView.findViewById(R.jour.pic02));
                    photoList.add((ImageView) baseView.findViewById(R.jour.pic03));
                    photoList.add((ImageView) baseView.findViewById(R.jour.pic04));
                    photoList.add((ImageView) baseView.findViewById(R.jour.pic05));
                    break;
                }
            case 6:
                {
                    photoList.add((ImageView) baseView.findViewById(R.jour.pic01));
                    photoList.add((ImageView) baseView.findViewById(R.jour.pic02));
                    photoList.add((ImageView) baseView.findViewById(R.jour.pic03));
                    photoList.add((ImageView) baseView.findViewById(R.jour.pic04));
                    photoList.add((ImageView) baseView.findViewById(R.jour.pic05));
                    photoList.add((ImageView) baseView.findViewById(R.jour.pic06));
                    break;
                }
            case 7:
                {
                    photoList.add((ImageView) baseView.findViewById(R.jour.pic01));
                    photoList.add((ImageView) baseView.findViewById(R.jour.pic02));
                    photoList.add((ImageView) baseView.findViewById(R.jour.pic03));
                    photoList.add((ImageView) baseView.findViewById(R.jour.pic04));
                    photoList.add((ImageView) baseView.findViewById(R.jour.pic05));
                    photoList.add((ImageView) baseView.findViewById(R.jour.pic06));
                    photoList.add((ImageView) baseView.findViewById(R.jour.pic07));
                    break;
                }
            case 8:
                {
                    photoList.add((ImageView) baseView.findViewById(R.jour.pic01));
                    photoList.add((ImageView) baseView.findViewById(R.jour.pic02));
                    photoList.add((ImageView) baseView.findViewById(R.jour.pic03));
                    photoList.add((ImageView) baseView.findViewById(R.jour.pic04));
                    photoList.add((ImageView) baseView.findViewById(R.jour.pic05));
                    photoList.add((ImageView) baseView.findViewById(R.jour.pic06));
                    photoList.add((ImageView) baseView.findViewById(R.jour.pic07));
                    photoList.add((ImageView) baseView.findViewById(R.jour.pic08));
                    break;
                }
            case 9:
                {
                    photoList.add((ImageView) baseView.findViewById(R.jour.pic01));
                    photoList.add((ImageView) baseView.findViewById(R.jour.pic02));
                    photoList.add((ImageView) baseView.findViewById(R.jour.pic03));
                    photoList.add((ImageView) baseView.findViewById(R.jour.pic04));
                    photoList.add((ImageView) baseView.findViewById(R.jour.pic05));
                    photoList.add((ImageView) baseView.findViewById(R.jour.pic06));
                    photoList.add((ImageView) baseView.findViewById(R.jour.pic07));
                    photoList.add((ImageView) baseView.findViewById(R.jour.pic08));
                    photoList.add((ImageView) baseView.findViewById(R.jour.pic09));
                    break;
                }
            // picNum 0 reaches here, leaving photoList empty to match the text-only layout.
            default:
                break;
        }
    }
    
    /**
     * Writes to the view found during construction; if the chosen layout has no view with the
     * time1 id, time1 is null and this throws NullPointerException.
     */
    public void setTime1View(String time) {  
        time1.setText(time);  
    }
    
    public void setTime2View(String time) {  
        time2.setText(time);  
    }
       
    /**
     * content was looked up under R.item.text1 rather than R.jour, so that id must exist in every
     * one of the ten layouts for this call to work.
     */
    public void setContentView(String text) {  
    	content.setText(text);  
    }
    
    /**
     * Returns the same root object on every call until setBaseView replaces it.
     */
    public View getBaseView() {  
    	return baseView;  
    }  

    
    /**
     * Only the root reference changes; content, the time views and photoList still point into the
     * previously inflated view, so the setters keep writing there.
     */
    public void setBaseView(View baseView) {  
    	this.baseView = baseView;  
    } 
   
}

/*
 * Shows a borderless dialog with a grid of six icons whose clicks open other screens of the app.
 * The single-argument constructor fills griditem, sets up the window and calls initGrid, which
 * turns each icon id into an adapter row. The caller then passes the owning activity to bindEvent,
 * so that a click on the grid starts the screen tied to that position. Grid positions follow the
 * order of griditem, so reordering the icons changes which screen each one opens.
 */
package com.lanrarel.qbaby.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleAdapter;

import com.lanrarel.qbaby.JourSearchActivity;
import com.lanrarel.qbaby.JourTagListActivity;
import com.lanrarel.qbaby.PhotoSearchActivity;
import com.lanrarel.qbaby.R;
import com.lanrarel.qbaby.WacthMeActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GridDialog extends Dialog {

	private GridView gridview;
	/**
	 * Each entry is a one-element array holding a drawable id; index 0 is the only slot initGrid
	 * reads.
	 */
	private List<int[]> griditem = new ArrayList<int[]>();

	public GridDialog(Context context) {
		super(context);
		griditem.add(new int[] { R.drawable.btn_all });
		griditem.add(new int[] { R.drawable.btn_gallery });
		griditem.add(new int[] { R.drawable.btn_search });
		griditem.add(new int[] { R.drawable.btn_growing });
		griditem.add(new int[] { R.drawable.btn_firsttime });
		griditem.add(new int[] { R.drawable.btn_memory });

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.grid_dialog);
		setCanceledOnTouchOutside(true);

		WindowManager.LayoutParams lp = this.getWindow().getAttributes();
		this.getWindow().setAttributes(lp);
		this.getWindow().setBackgroundDrawableResource(R.drawable.bg_grid);
		lp.dimAmount = 0;
		initGrid();
	}

	public GridDialog(Context context, int theme) {
		super(context, theme);
		griditem.add(new int[] { R.drawable.btn_all });
		griditem.add(new int[] { R.drawable.btn_gallery });
		griditem.add(new int[] { R.drawable.btn_search });
		griditem.add(new int[] { R.drawable.btn_growing });
		griditem.add(new int[] { R.drawable.btn_firsttime });
		griditem.add(new int[] { R.drawable.btn_memory });
	}

	public GridDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);

		griditem.add(new int[] { R.drawable.btn_all });
		griditem.add(new int[] { R.drawable.btn_gallery });
		griditem.add(new int[] { R.drawable.btn_search });
		griditem.add(new int[] { R.drawable.btn_growing });
		griditem.add(new int[] { R.drawable.btn_firsttime });
		griditem.add(new int[] { R.drawable.btn_memory });
	}

	/**
	 * Each map stores the id under "image", and SimpleAdapter binds that key to the grid_pic view
	 * of dig_item, using an Integer value as an image resource. It must run after setContentView,
	 * because mygridview is looked up in the dialog's own layout.
	 */
	private void initGrid() {
		List<Map<String, Object>> item = new ArrayList<Map<String, Object>>();

		for (int[] icon : griditem) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("image", icon[0]);
			item.add(map);
		}

		SimpleAdapter sAdapter = new SimpleAdapter(this.getContext(), item,
				R.layout.dig_item, new String[] { "image" },
				new int[] { R.id.grid_pic });
		gridview = (GridView) this.findViewById(R.id.mygridview);
		gridview.setAdapter(sAdapter);
	}

	/**
	 * Records the activity as owner, which redirect reads, and installs the click handler.
	 * gridview must already have been assigned by initGrid.
	 */
	public void bindEvent(final Activity activity) {
		this.setOwnerActivity(activity);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int item,
					long id) {
				// item is the clicked position. Position 0 only closes the dialog, and 1 to 3 open
				// a screen with no extras. Positions 4 and 5 both open JourTagListActivity,
				// passing "fid" as 2 and 1 respectively. Every case dismisses the dialog before
				// starting its activity.
				switch (item) {
				case 0:
					GridDialog.this.dismiss();
					break;
				case 1:
					GridDialog.this.dismiss();
					Intent it1 = new Intent();
					it1.setClass(GridDialog.this.getContext(),
							PhotoSearchActivity.class);
					GridDialog.this.getContext().startActivity(it1);
					break;
				case 2:
					GridDialog.this.dismiss();
					Intent it = new Intent();
					it.setClass(GridDialog.this.getContext(),
							JourSearchActivity.class);
					GridDialog.this.getContext().startActivity(it);
					break;
				case 3:
					GridDialog.this.dismiss();
					Intent it2 = new Intent();
					it2.setClass(GridDialog.this.getContext(),
							WacthMeActivity.class);
					GridDialog.this.getContext().startActivity(it2);
					break;
				case 4:
					GridDialog.this.dismiss();
					Intent it3 = new Intent();
					it3.setClass(GridDialog.this.getContext(),
							JourTagListActivity.class);
					Bundle bd = new Bundle();
					bd.putInt("fid", 2);
					it3.putExtras(bd);
					GridDialog.this.getContext().startActivity(it3);
					break;
				case 5:
					GridDialog.this.dismiss();
					Intent it4 = new Intent();
					it4.setClass(GridDialog.this.getContext(),
							JourTagListActivity.class);
					Bundle bd1 = new Bundle();
					bd1.putInt("fid", 1);
					it4.putExtras(bd1);
					GridDialog.this.getContext().startActivity(it4);
					break;
				}
			}
		});
	}

	/**
	 * Starts cls only when the owner activity is of a different class, so picking the current
	 * screen leaves the dialog open. It depends on the owner that bindEvent sets.
	 */
	private void redirect(Class<?> cls) {
		if (this.getOwnerActivity().getClass() != cls) {
			this.dismiss();
			Intent it = new Intent();
			it.setClass(this.getContext(), cls);
			this.getContext().startActivity(it);
		}
	}
}

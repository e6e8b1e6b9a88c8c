/*
 * Shows a dialog with a grid of five icons that start capture or entry actions for the owning
 * activity. These are the camera for a photo or a video, JourAddActivity with an "FCN" number, or
 * a chooser between picking an image and taking a photo. As in GridDialog, the single-argument
 * constructor builds the window and adapter, and bindEvent wires clicks to the activity. Camera
 * and picker requests go through activity.startActivityForResult, so their results reach that
 * activity under the ParameterConfig request codes. For photos, the output location is left in the
 * static photoUri.
 */
package com.lanrarel.qbaby.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.lanrarel.qbaby.JourAddActivity;
import com.lanrarel.qbaby.R;
import com.lanrarel.qbaby.util.ParameterConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PhotoGridDialog extends Dialog {

	private GridView gridview;
	private List<int[]> griditem = new ArrayList<int[]>();
	/**
	 * takePhoto sets this when storage is mounted, to the MediaStore row the camera writes into.
	 * It is static so the activity handling the result can read it, and a later capture overwrites
	 * it.
	 */
	public static Uri photoUri;

	public PhotoGridDialog(Context context) {
		super(context);
		griditem.add(new int[] { R.drawable.btn_photo });
		griditem.add(new int[] { R.drawable.btn_video });
		griditem.add(new int[] { R.drawable.btn_record });
		griditem.add(new int[] { R.drawable.btn_note });
		griditem.add(new int[] { R.drawable.btn_pic });

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.grid_dialog);
		setCanceledOnTouchOutside(true);

		WindowManager.LayoutParams lp = this.getWindow().getAttributes();
		this.getWindow().setAttributes(lp);
		this.getWindow().setBackgroundDrawableResource(R.drawable.bg_grid);
		lp.dimAmount = 0;
		initGrid();
	}

	public PhotoGridDialog(Context context, int theme) {
		super(context, theme);
		griditem.add(new int[] { R.drawable.btn_photo });
		griditem.add(new int[] { R.drawable.btn_video });
		griditem.add(new int[] { R.drawable.btn_record });
		griditem.add(new int[] { R.drawable.btn_note });
		griditem.add(new int[] { R.drawable.btn_pic });
	}

	public PhotoGridDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);

		griditem.add(new int[] { R.drawable.btn_photo });
		griditem.add(new int[] { R.drawable.btn_video });
		griditem.add(new int[] { R.drawable.btn_record });
		griditem.add(new int[] { R.drawable.btn_note });
		griditem.add(new int[] { R.drawable.btn_pic });
	}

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

	public void bindEvent(final Activity activity) {
		this.setOwnerActivity(activity);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int item,
					long id) {
				Intent it;
				Bundle bd;
				// Positions follow griditem: 0 takes a photo and 1 records video. Positions 2 and
				// 3 open JourAddActivity with "FCN" 3 and 5, and 4 shows the chooser. The grid
				// dialog is dismissed first in each case.
				switch (item) {
				case 0:
					PhotoGridDialog.this.dismiss();
					takePhoto(activity, ParameterConfig.RESULT_CAPTURE_PHOTO);
					break;
				case 1:
					PhotoGridDialog.this.dismiss();
					Intent pit = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
					// An EXTRA_VIDEO_QUALITY of 0 requests low-quality video from the camera app.
					pit.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
					activity.startActivityForResult(pit, ParameterConfig.REQUEST_CODE_TAKE_VIDEO);
					break;
				case 2:
					PhotoGridDialog.this.dismiss();
					it = new Intent();
					bd = new Bundle();
					bd.putInt("FCN", 3);
					it.putExtras(bd);
					it.setClass(PhotoGridDialog.this.getContext(),
							JourAddActivity.class);
					PhotoGridDialog.this.getContext().startActivity(it);
					break;
				case 3:
					PhotoGridDialog.this.dismiss();
					it = new Intent();
					bd = new Bundle();
					bd.putInt("FCN", 5);
					it.putExtras(bd);
					it.setClass(PhotoGridDialog.this.getContext(),
							JourAddActivity.class);
					PhotoGridDialog.this.getContext().startActivity(it);
					break;
				case 4:
					PhotoGridDialog.this.dismiss();
					// The chooser is built on this dialog's context even though the dialog was
					// just dismissed. Choice 0 picks an image through ACTION_GET_CONTENT, reported
					// as REQUEST_WEEK_PICK_PHOTO. Choice 1 takes a photo reported as
					// REQUEST_WEEK_TAKE_PHOTO, and 2 only closes the chooser.
					new AlertDialog.Builder(getContext())
							.setTitle(R.string.chose_title).setItems(
									R.array.items_chose_photo,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog, int which) {
											switch (which) {
											case 0:
												dialog.dismiss();
												Intent intent = new Intent(
														Intent.ACTION_GET_CONTENT);
												intent.setType("image/*");
												activity.startActivityForResult(
														intent,
														ParameterConfig.REQUEST_WEEK_PICK_PHOTO);
												break;
											case 1:
												dialog.dismiss();
												takePhoto(activity, ParameterConfig.REQUEST_WEEK_TAKE_PHOTO);
												break;
											case 2:
												dialog.dismiss();
												break;
											}
										}

									}).show();
					break;
				}
			}
		});
	}

	/**
	 * Starts cls only when the owner activity, set by bindEvent, is of a different class.
	 */
	private void redirect(Class<?> cls) {
		if (this.getOwnerActivity().getClass() != cls) {
			this.dismiss();
			Intent it = new Intent();
			it.setClass(this.getContext(), cls);
			this.getContext().startActivity(it);
		}
	}

	/**
	 * Inserts an empty row into the external images table to get a Uri and keeps it in photoUri.
	 * It then passes that Uri to the camera as EXTRA_OUTPUT, so the image is written there, and
	 * uses to as the request code the activity will receive. Without mounted external storage, it
	 * only shows a toast and starts no request.
	 */
	private void takePhoto(Activity activity, int to) {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			ContentValues values = new ContentValues();
			photoUri = getContext().getContentResolver().insert(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
			activity.startActivityForResult(intent, to);
		} else {
			Toast.makeText(getContext(), "内存卡不存在", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * A click-listener form of the same chooser shown for grid position 4, to be attached to a
	 * view. It calls the outer takePhoto, so it can only be created from a PhotoGridDialog
	 * instance.
	 */
	class ShowChosePicDialog implements View.OnClickListener {
		Activity activity;

		public ShowChosePicDialog(Activity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View view) {
			new AlertDialog.Builder(getContext()).setTitle(R.string.chose_title)
					.setItems(R.array.items_chose_photo,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									switch (which) {
									case 0:
										dialog.dismiss();
										Intent intent = new Intent(
												Intent.ACTION_GET_CONTENT);
										intent.setType("image/*");
										activity.startActivityForResult(
												intent, ParameterConfig.REQUEST_WEEK_PICK_PHOTO);
										break;
									case 1:
										dialog.dismiss();
										takePhoto(activity, ParameterConfig.REQUEST_WEEK_TAKE_PHOTO);
										break;
									case 2:
										dialog.dismiss();
										break;
									}
								}

							}).show();
		}
	}
}

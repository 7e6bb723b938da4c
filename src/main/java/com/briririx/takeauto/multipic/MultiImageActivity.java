/*
 * Scans the media store once on create, groups image paths by folder and shows the largest folder
 * in the grid. Tapping the bottom bar opens a popup list of every folder, and choosing one swaps
 * the grid's adapter. The selection lives in the static MyAdapter.mSelectedImage, so it is not
 * tied to any one folder's adapter. selectClick vetoes picks past the limit, and the OK button
 * copies the selection into the result Intent and finishes.
 */
package com.briririx.takeauto.multipic;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.briririx.takeauto.R;
import com.briririx.takeauto.app.main.BaseFormActivity;
import com.briririx.takeauto.tools.DialogTools;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Picks images from the media store: a grid of one folder's images, a folder list from the bottom
 * bar, and at most MAX_NUMBER selected (zero or less means no limit). The header's right button
 * returns the absolute paths under "RESULT_IMAGELIST".
 */
public class MultiImageActivity extends BaseFormActivity {
	public static final String MAX_NUMBER = "MAX_NUMBER";

	private int maxNumber;
	private GridView mGridView;
	private TextView mChooseDir;
	private TextView mTotalCount;
	private View mBottomLy;
	private PopupWindow mDirPopup;
	private List<ImageFolder> mFolders = new ArrayList<ImageFolder>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_multi_activity);
		// The default is -1 when the caller sets no extra, and selectClick treats -1, like any
		// value of zero or less, as no limit.
		maxNumber = getIntent().getIntExtra(MAX_NUMBER, -1);
		setLeftButtonOnDefaultClickListen();
		setFormTitle(R.string.camera_dialog_photo_title);
		setRightButtonText(R.string.dialog_button_ok);
		setRightButtonOnClickListen(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Nothing picked leaves the result cancelled, so callers keep what they had.
				if (MyAdapter.mSelectedImage.size() > 0) {
					Intent data = new Intent();
					// Copied into a new ArrayList because the extra takes an ArrayList. It is read
					// from the static list, not from the adapter now shown.
					data.putStringArrayListExtra("RESULT_IMAGELIST", new ArrayList<String>(MyAdapter.mSelectedImage));
					setResult(RESULT_OK, data);
				}
				finish();
			}
		});

		// Called before the first grid adapter exists. The selection list is static, so it
		// outlives any single visit to this screen.
		MyAdapter.initSelectedImageList();
		mGridView = (GridView) findViewById(R.id.id_gridView);
		mChooseDir = (TextView) findViewById(R.id.id_choose_dir);
		mTotalCount = (TextView) findViewById(R.id.id_total_count);
		mBottomLy = findViewById(R.id.id_bottom_ly);
		mBottomLy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDirPopup();
			}
		});

		// Fills mFolders synchronously on the main thread, which must happen before the largest
		// folder can be picked.
		scanImages();
		// Starts with the folder that holds the most images.
		ImageFolder biggest = null;
		for (ImageFolder folder : mFolders) {
			// Strictly greater keeps the first of several equal-sized folders. Folders arrive in
			// order of their newest image, so sizes 3, 5, 5 pick the second folder.
			if (biggest == null || folder.names.size() > biggest.names.size()) {
				biggest = folder;
			}
		}
		// With no JPEG or PNG found, or a null cursor, the grid is left with no adapter.
		if (biggest != null) {
			showFolder(biggest);
		}
	}

	/**
	 * Groups every JPEG and PNG in the media store by its folder, newest first.
	 */
	private void scanImages() {
		// LinkedHashMap keeps folders in first-seen order. With the newest-first sort, that is the
		// order of each folder's newest image.
		LinkedHashMap<String, ImageFolder> map = new LinkedHashMap<String, ImageFolder>();
		// Only the file path column is read. MIME_TYPE must match one of the two values, so other
		// image types are skipped.
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA },
				MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=?",
				new String[] { "image/jpeg", "image/png" }, MediaStore.Images.Media.DATE_MODIFIED + " desc");
		// A null cursor leaves mFolders empty.
		if (cursor == null) {
			return;
		}
		while (cursor.moveToNext()) {
			String path = cursor.getString(0);
			if (path == null) {
				continue;
			}
			File file = new File(path);
			// The parent path, not the folder name, is the map key, so two folders with the same
			// name in different places stay apart.
			String dir = file.getParent();
			ImageFolder folder = map.get(dir);
			if (folder == null) {
				folder = new ImageFolder();
				folder.dir = dir;
				folder.name = new File(dir).getName();
				// The first row seen for a folder is its newest image, and it becomes the folder's
				// cover in the popup.
				folder.firstImagePath = path;
				map.put(dir, folder);
			}
			// Only the file name is stored. The directory is kept once on the folder and passed
			// alongside the names to MyAdapter.
			folder.names.add(file.getName());
		}
		cursor.close();
		mFolders.addAll(map.values());
	}

	private void showFolder(ImageFolder folder) {
		// A new adapter is made for each folder shown. The OK button reads the static selection,
		// not this adapter.
		mGridView.setAdapter(new MyAdapter(this, folder.names, R.layout.layout_multi_grid_item, folder.dir, selectClick));
		mChooseDir.setText(folder.name);
		// The count text is the number of images followed by a fixed suffix.
		mTotalCount.setText(folder.names.size() + "张");
	}

	private void showDirPopup() {
		// Inflated with a null parent, so the size comes from the PopupWindow constructor below
		// rather than the layout root.
		View view = LayoutInflater.from(this).inflate(R.layout.layout_multi_list_dir, null);
		ListView listDir = (ListView) view.findViewById(R.id.id_list_dir);
		// Lists mFolders by reference, so the popup shows exactly what scanImages found.
		listDir.setAdapter(new CommonAdapter<ImageFolder>(this, mFolders, R.layout.layout_multi_list_dir_item) {
			@Override
			public void convert(ViewHolder helper, ImageFolder item) {
				helper.setImageByUrl(R.id.id_dir_item_image, item.firstImagePath);
				TextView name = helper.getView(R.id.id_dir_item_name);
				name.setText(item.name);
				TextView count = helper.getView(R.id.id_dir_item_count);
				count.setText(item.names.size() + "张");
			}
		});
		listDir.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				mDirPopup.dismiss();
				// The click position indexes mFolders directly, which holds because this list gets
				// no header views.
				showFolder(mFolders.get(position));
			}
		});
		// A new popup is built on each tap, 70 percent of the screen height tall, so 1280 pixels
		// gives 896. It is focusable, so it takes touches and the back key.
		mDirPopup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				(int) (getResources().getDisplayMetrics().heightPixels * 0.7), true);
		// A background, here the transparent colour 0, is set so that touches outside can dismiss
		// the popup.
		mDirPopup.setBackgroundDrawable(new ColorDrawable(0));
		mDirPopup.setOutsideTouchable(true);
		// Anchored to the window's bottom edge and lifted by the bar's height, so the popup sits
		// just above the bottom bar.
		mDirPopup.showAtLocation(mBottomLy, Gravity.BOTTOM, 0, mBottomLy.getHeight());
	}

	/**
	 * Refuses a pick past maxNumber.
	 */
	private MyAdapter.ViewOnClick selectClick = new MyAdapter.ViewOnClick() {
		@Override
		public boolean beforeOnClick(List<String> mSelectedImage) {
			// The check runs before a click takes effect, so a size equal to maxNumber already
			// means full. With maxNumber 3 and 3 picked, a fourth is refused; with 0 or -1 nothing
			// is ever refused.
			if (maxNumber > 0 && mSelectedImage.size() >= maxNumber) {
				DialogTools.alertDialog(MultiImageActivity.this, R.string.alert_multiimage_maxnumber);
				return false;
			}
			return true;
		}

		@Override
		public boolean afterOnClick(List<String> mSelectedImage) {
			return true;
		}
	};

	/**
	 * One folder of images: its path, its name, the newest image and the image file names.
	 */
	private static class ImageFolder {
		String dir;
		String name;
		String firstImagePath;
		/**
		 * File names only, in newest-first order, without the directory.
		 */
		List<String> names = new ArrayList<String>();
	}
}

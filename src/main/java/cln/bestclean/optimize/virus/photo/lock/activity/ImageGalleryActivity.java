/*
 * Lists the device's external images grouped by the name of their parent folder. loadImages
 * queries the media store on a background thread to fill folderImages, then sends message 1 to
 * handler. On the main thread, handler turns the map into ImageFolder entries and a
 * GroupGridAdapter. Tapping a folder opens ListImageActivity with that folder's paths, and when it
 * returns RESULT_OK the map is rebuilt from scratch and the same result goes to this activity's
 * caller.
 */
package cln.bestclean.optimize.virus.photo.lock.activity;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import cln.bestclean.optimize.virus.AntiVirusApplication;
import cln.bestclean.optimize.virus.R;
import cln.bestclean.optimize.virus.base.LockActivity;
import cln.bestclean.optimize.virus.photo.lock.model.ImageFolder;
import cln.bestclean.optimize.virus.photo.lock.adapter.GroupGridAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImageGalleryActivity extends LockActivity {

	private ProgressDialog progressDialog;
	/**
	 * Keys are the parent directory's name alone, so folders with the same name in different
	 * places share one list. Each list runs from newest to oldest.
	 */
	private HashMap<String, List<String>> folderImages = new HashMap<String, List<String>>();
	private GridView gridView;
	private GroupGridAdapter folderAdapter;
	private List<ImageFolder> folders = new ArrayList<ImageFolder>();
	/**
	 * Carries a folder's paths when they can't travel in the intent. ListImageActivity reads this
	 * list when the intent has no "data" extra.
	 */
	public static ArrayList<String> selectedPaths = new ArrayList<String>();

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case 1: {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				// This runs only after the loader thread is done with folderImages, because
				// sending message 1 is that thread's last step. The result is null when no images
				// were found.
				folders = buildFolders(folderImages);

				folderAdapter = new GroupGridAdapter(ImageGalleryActivity.this, folders, gridView);
				gridView.setAdapter(folderAdapter);
			}
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_gallery);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayShowHomeEnabled(true);
		}

		gridView = (GridView) findViewById(R.id.main_grid);

		loadImages();

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
				// folders and folderImages are linked by folder name: the position picks the grid
				// entry, and that entry's name picks its path list.
				List<String> list = folderImages.get(folders.get(position).getName());
				Intent i = new Intent(view.getContext(), ListImageActivity.class);
				i.putExtra("toolbar_name", folders.get(position).getName());
				i.putExtra("toolbar_count", folders.get(position).getCount());

				try {
					i.putStringArrayListExtra("data", (ArrayList<String>) list);

					ImageGalleryActivity.this.startActivityForResult(i, 0);
				} catch (Exception e) {
					// If passing the list through the intent fails, the paths are copied into the
					// static selectedPaths and the activity is started without the "data" extra.
					if (selectedPaths != null) {
						selectedPaths.clear();
					}
					selectedPaths.addAll(list);
					i.removeExtra("data");
					ImageGalleryActivity.this.startActivityForResult(i, 0);
					e.printStackTrace();
				}
			}
		});
	}

	private void loadImages() {

		// Nothing is loaded when external storage isn't mounted. No message is sent in that case,
		// so the grid gets no adapter.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			progressDialog = ProgressDialog.show(this,
					getResources().getString(R.string.applock_progress_dlg_title),
					getResources().getString(R.string.imagelock_progress_dlg_loading));

			new Thread(new Runnable() {
				public void run() {
					Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
					ContentResolver mContentResolver = ImageGalleryActivity.this.getContentResolver();

					// Asks only for JPEG, PNG, JPG and GIF MIME types, sorted from oldest to
					// newest modification time.
					Cursor mCursor = mContentResolver.query(mImageUri, null,
							MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=? or "
									+ MediaStore.Images.Media.MIME_TYPE + "=? or "
									+ MediaStore.Images.Media.MIME_TYPE + "=?",
							new String[] { "image/jpeg", "image/png", "image/jpg", "image/gif" },
							MediaStore.Images.Media.DATE_MODIFIED);

					// An empty or missing result still sends message 1, so the progress dialog is
					// dismissed.
					if (mCursor == null || mCursor.getColumnCount() == 0 || mCursor.getCount() <= 0) {
						if (mCursor != null) {
							mCursor.close();
						}
						handler.sendEmptyMessage(1);
						return;
					}

					// Walking backwards from the last row visits the newest image first. Each
					// folder list therefore starts with its most recent image, which buildFolders
					// uses as the cover.
					mCursor.moveToLast();

					try {
						// The loop stops at the first row whose DATA column is null, or when there
						// is no earlier row.
						while (! mCursor.isNull(mCursor.getColumnIndex(MediaStore.Images.Media.DATA))) {
							String path = mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media.DATA));

							if (path != null) {
								File mediaFile = new File(path);

								// Rows that point at files which no longer exist are deleted from
								// the media store instead of being listed.
								if (mediaFile != null && mediaFile.exists() && mediaFile.getParentFile() != null) {
									String dirName = mediaFile.getParentFile().getName();
									if (!folderImages.containsKey(dirName)) {
										List<String> paths = new ArrayList<String>();
										paths.add(path);
										folderImages.put(dirName, paths);
									} else {
										List<String> paths = folderImages.get(dirName);
										paths.add(path);
									}
								} else {
									mContentResolver.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
											MediaStore.Images.Media.DATA + "=?", new String[] { path });
								}
							}

							if (mCursor != null && mCursor.moveToPrevious()) {
								continue;
							} else {
								break;
							}
						}
					} catch (IllegalStateException e) {
						e.printStackTrace();
					}

					if (mCursor != null && !mCursor.isClosed()) {
						mCursor.close();
					}

					handler.sendEmptyMessage(1);
				}
			}).start();

		}

	}

	/**
	 * Builds one ImageFolder per map entry, using the list's size as the count and its first path
	 * as the cover. It returns null, not an empty list, for an empty map, and the folder order
	 * follows HashMap iteration, which is not fixed.
	 */
	private List<ImageFolder> buildFolders(HashMap<String, List<String>> folderImages) {
		List<ImageFolder> folders = null;
		if (folderImages.size() == 0)
			return folders;
		folders = new ArrayList<ImageFolder>();
		for (Map.Entry<String, List<String>> m : folderImages.entrySet()) {
			ImageFolder folder = new ImageFolder();
			String key = m.getKey();
			List<String> images = m.getValue();
			folder.setName(key);
			folder.setCount(images.size());
			folder.setCoverPath(images.get(0));
			folders.add(folder);
		}
		return folders;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (resultCode == RESULT_OK) {

			// A fresh map is needed because loadImages only adds to the map it finds, so reusing
			// the old one would list every path twice.
			folderImages = new HashMap<String, List<String>>();
			loadImages();

			// Passes the change on, so this activity's own caller also sees RESULT_OK.
			setResult(RESULT_OK);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		}

		return true;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Sets the shared flag each time this screen comes to the front; ListImageActivity does
		// the same.
		AntiVirusApplication.isGalleryDialogSuppressed = true;
	}

	@Override
	protected void onStop() {
		// Dismissing the dialog here and nulling the field means a loader that finishes later
		// finds no dialog to dismiss.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}

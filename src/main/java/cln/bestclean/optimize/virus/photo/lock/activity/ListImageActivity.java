/*
 * Shows one folder's images in a selectable grid and moves the chosen files into a hidden
 * directory. The title, count and path list come from the intent sent by ImageGalleryActivity, or
 * from its static selectedPaths when the list wasn't sent. The select-all button toggles the
 * adapter's selection. The lock button runs an AsyncTask that renames each selected file, then on
 * the main thread drops the moved paths, rebuilds the grid and reports RESULT_OK so the folder
 * list reloads.
 */
package cln.bestclean.optimize.virus.photo.lock.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridView;

import cln.bestclean.optimize.virus.AntiVirusApplication;
import cln.bestclean.optimize.virus.R;
import cln.bestclean.optimize.virus.base.LockActivity;
import cln.bestclean.optimize.virus.photo.lock.adapter.GridImageAdapter;
import cln.bestclean.optimize.virus.photo.lock.util.MediaFiles;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ListImageActivity extends LockActivity {

	private GridImageAdapter imageAdapter;
	private GridView gridView;
	private List<String> imagePaths;
	private ProgressDialog progressDialog;
	private int count;
	private String title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list_image);

		title = getString(R.string.imagelock_title_activity_image_gallery);
		count = 0;

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		if (getIntent().hasExtra("toolbar_name")) {
			title = getIntent().getStringExtra("toolbar_name");
		}
		if (getIntent().hasExtra("toolbar_count")) {
			count = getIntent().getIntExtra("toolbar_count", 0);
		}
		setSupportActionBar(toolbar);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayShowHomeEnabled(true);
		}

		updateTitle();

		gridView = (GridView) findViewById(R.id.child_grid);
		if (getIntent().hasExtra("data")) {
			imagePaths = getIntent().getStringArrayListExtra("data");
		} else {
			// In this branch imagePaths is the shared static list itself, so removing locked paths
			// later changes that list too.
			imagePaths = ImageGalleryActivity.selectedPaths;
		}

		imageAdapter = new GridImageAdapter(ListImageActivity.this, imagePaths, gridView);
		gridView.setAdapter(imageAdapter);
		findViewById(R.id.select_all).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				HashMap<Integer, Boolean> seclectedItems = imageAdapter.getSelectedItems();
				// Selection is cleared only when every item has an entry and all entries are true;
				// a missing or false entry selects all instead. Example: 5 items with 5 entries,
				// all true, clears the selection; 5 items with 4 entries selects all.
				if (imageAdapter.getCount() == seclectedItems.size()) {
					boolean allSelected = true;
					for (Map.Entry<Integer, Boolean> entry : seclectedItems.entrySet()) {
						if (! entry.getValue()) {
							allSelected = false;
							break;
						}
					}

					if (allSelected) {
						imageAdapter.clearSelection();
					} else {
						imageAdapter.selectAllItems();
					}
				} else {
					imageAdapter.selectAllItems();
				}

				imageAdapter.notifyDataSetChanged();
			}
		});
		findViewById(R.id.lock).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				final List<Integer> selected = imageAdapter.getSelectedPositions();
				// With nothing selected, no task or dialog is started.
				if (selected.isEmpty()) {
					return;
				}

				// 隐藏图片
				new AsyncTask<Void, Void, List<String>>() {
					@Override
					protected List<String> doInBackground(Void... params) {
						List<String> lockedPaths = new ArrayList<String>();

						for (int position : selected) {
							// Positions past the end of the list are skipped.
							if (position >= imagePaths.size())
								continue;

							String path = imagePaths.get(position);

							String encodedName = MediaFiles.encodePath(path);

							Context context = ListImageActivity.this;
							if (context == null) {
								return Collections.emptyList();
							}

							File hiddenDir = MediaFiles.getHiddenDir(context);
							File destFile = new File(hiddenDir, encodedName);
							File srcFile = new File(path);

							// A file counts as locked only if it exists and the rename succeeds.
							// File.renameTo returns false instead of throwing, for example across
							// filesystems, and such a file stays where it is with its media row
							// kept.
							if (srcFile.exists() && srcFile.renameTo(destFile)) {
								lockedPaths.add(path);

								// 告诉系统图片被删除了
								// Deleting the row stops the media store listing a file that has
								// moved.
								getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
										MediaStore.Images.Media.DATA + "=?", new String[] { path });
							}
						}

						if (! lockedPaths.isEmpty())
							return lockedPaths;
						else
							return Collections.emptyList();
					}

					@Override
					protected void onPreExecute() {
						Resources resources = getResources();
						progressDialog = ProgressDialog.show(ListImageActivity.this,
								resources.getString(R.string.applock_progress_dlg_title),
								resources.getString(R.string.imagelock_progress_dlg_locking));
					}

					@Override
					protected void onPostExecute(List<String> lockedPaths) {
						onLockFinished(lockedPaths);
					}

					protected void onLockFinished(List<String> lockedPaths) {
						if (progressDialog != null && progressDialog.isShowing()) {
							progressDialog.dismiss();
							progressDialog = null;
						}

						// When no file was moved, neither the list nor the result changes.
						if (! lockedPaths.isEmpty()) {
							setResult(RESULT_OK);
							for (String path : lockedPaths) {
								// Removing by value drops the first matching entry for each moved
								// path.
								imagePaths.remove(path);
							}

							// A new adapter over the shortened list replaces the old one, and the
							// title count is then read from it.
							imageAdapter = new GridImageAdapter(ListImageActivity.this, imagePaths, gridView);
							gridView.setAdapter(imageAdapter);
							imageAdapter.notifyDataSetChanged();

							count = imageAdapter.getCount();
							updateTitle();
						}
					}
				}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Sets the same shared flag as ImageGalleryActivity each time this screen comes to the
		// front.
		AntiVirusApplication.isGalleryDialogSuppressed = true;
	}

	@Override
	protected void onStop() {
		// Nulling the dialog here means onLockFinished, if it runs later, finds no dialog to
		// dismiss.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		super.onStop();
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
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Formats the title as the name followed by the count, for example "Camera (12)". It does
	 * nothing while no action bar is set.
	 */
	public void updateTitle() {
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null)
			actionBar.setTitle(title + " (" + count + ")");
	}
}

/*
 * Drives the photo vault screens end to end over the test media store: the two-tab vault, hiding
 * from the Recent tab, locking a whole album through the album and picture lists, and opening a
 * hidden photo to unlock or delete it. Helpers reach into the vault's fragments to read adapter
 * items and tap list cells. Activities started for a result are built by hand from the recorded
 * intent, and their result is fed back through receiveResult. Tab 0 lists hidden files and tab 1
 * recent photos; background loading is awaited with waitFor and main-looper work with idle after
 * each step.
 */
package cln.bestclean.optimize.virus.photo.lock;

import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import cln.bestclean.optimize.virus.R;
import cln.bestclean.optimize.virus.photo.lock.activity.ImageGalleryActivity;
import cln.bestclean.optimize.virus.photo.lock.activity.ListImageActivity;
import cln.bestclean.optimize.virus.photo.lock.activity.PhotoVaultActivity;
import cln.bestclean.optimize.virus.photo.lock.activity.ShowImageActivity;
import cln.bestclean.optimize.virus.photo.lock.floatwindoiw.FloatWindowHelper;
import cln.bestclean.optimize.virus.photo.lock.fragment.HomeFragment;
import cln.bestclean.optimize.virus.photo.lock.fragment.RecentFragment;
import cln.bestclean.optimize.virus.photo.lock.util.MediaFiles;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;

import static android.os.Looper.getMainLooper;
import static cln.bestclean.optimize.virus.photo.lock.PhotoTestSupport.mediaRows;
import static cln.bestclean.optimize.virus.photo.lock.PhotoTestSupport.photo;
import static cln.bestclean.optimize.virus.photo.lock.PhotoTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PhotoVaultActivityTest {
    @Rule
    public TemporaryFolder storage = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        PhotoTestSupport.setUp(storage.getRoot());
    }

    private PhotoVaultActivity openVault() {
        // setup runs create through resume, visible attaches the window so views can be laid out
        // and clicked, and the idle runs loading posted during start.
        PhotoVaultActivity vault = Robolectric.buildActivity(PhotoVaultActivity.class).setup().visible().get();
        shadowOf(getMainLooper()).idle();
        return vault;
    }

    private static RecyclerView list(PhotoVaultActivity vault, int tab) {
        // The fragments list is indexed by pager tab.
        return (RecyclerView) vault.fragments.get(tab).getView().findViewById(R.id.imagelock_list);
    }

    private static List<String> items(PhotoVaultActivity vault, int tab) {
        RecyclerView.Adapter<?> adapter = list(vault, tab).getAdapter();
        // Each tab has its own adapter type, and any non-zero tab is read as the Recent adapter.
        return tab == 0 ? ((cln.bestclean.optimize.virus.photo.lock.adapter.GalleryAdapter) adapter).getItems()
                : ((cln.bestclean.optimize.virus.photo.lock.adapter.RecentAdapter) adapter).getItems();
    }

    private static void tap(PhotoVaultActivity vault, int tab, int position) {
        RecyclerView rv = list(vault, tab);
        // A RecyclerView creates no view holders until it is measured and laid out, so a full
        // 1080x1920 pass is forced; without it findViewHolderForAdapterPosition returns null.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        rv.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.child_image).performClick();
    }

    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The idle runs work the positive button posts before the test checks results.
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void opensWithHiddenAndRecentTabs() throws Exception {
        File a = photo("DCIM/Camera/a.jpg");
        // a photo taken a month ago is not recent
        File old = photo("DCIM/Camera/old.jpg");
        ContentValues taken = new ContentValues();
        // Thirty days in milliseconds is 2,592,000,000, above the int maximum 2,147,483,647, so
        // 30L keeps the product in long.
        taken.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis() - 30L * 24 * 60 * 60 * 1000);
        // The update sends no change notice, so it is made before the vault opens and its first
        // load sees the older date.
        RuntimeEnvironment.getApplication().getContentResolver().update(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, taken,
                MediaStore.Images.Media.DATA + "=?", new String[]{old.getAbsolutePath()});
        PhotoVaultActivity vault = openVault();

        ViewPager pager = (ViewPager) vault.findViewById(R.id.id_viewpager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("Hidden", pager.getAdapter().getPageTitle(0));
        assertEquals("Recent", pager.getAdapter().getPageTitle(1));
        assertTrue(vault.fragments.get(0) instanceof HomeFragment);
        assertTrue(vault.fragments.get(1) instanceof RecentFragment);
        assertEquals(0, items(vault, 0).size());
        // Nothing is hidden yet, and only a counts as recent.
        assertEquals(Arrays.asList(a.getAbsolutePath()), items(vault, 1));
    }

    @Test
    public void hideFromRecentMovesPhotoToHiddenTabAndKeepsAFailedMoveListed() throws Exception {
        File a = photo("DCIM/Camera/a.jpg");
        // a path whose encoded name is longer than a file name may be, so its move fails
        Random random = new Random(1);
        char[] dir = new char[200];
        char[] name = new char[200];
        String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789_-";
        for (int i = 0; i < 200; i++) {
            dir[i] = chars.charAt(random.nextInt(64));
            name[i] = chars.charAt(random.nextInt(64));
        }
        File tooLong = photo("DCIM/" + new String(dir) + "/" + new String(name) + ".jpg");
        PhotoVaultActivity vault = openVault();
        assertEquals(2, items(vault, 1).size());

        // Both recent cells are tapped before the hide button, so the hide covers both photos.
        tap(vault, 1, 0);
        tap(vault, 1, 1);
        vault.fragments.get(1).getView().findViewById(R.id.imagelock_hide).performClick();
        shadowOf(getMainLooper()).idle();

        assertFalse(a.exists());
        assertEquals(0, mediaRows(a));
        // The failed photo stays in Recent, on disk and in the media store, while a leaves all
        // three.
        assertEquals(Arrays.asList(tooLong.getAbsolutePath()), items(vault, 1));
        assertTrue(tooLong.exists());
        assertEquals(1, mediaRows(tooLong));
        List<String> hidden = items(vault, 0);
        assertEquals(1, hidden.size());
        File hiddenFile = new File(hidden.get(0));
        assertTrue(hiddenFile.exists());
        // The hidden copy lives in the hidden directory and its file name decodes back to a's
        // original path.
        assertEquals(MediaFiles.getHiddenDir(vault), hiddenFile.getParentFile());
        assertEquals(a.getAbsolutePath(), MediaFiles.decodePath(hiddenFile.getName()));
    }

    @Test
    public void addFromAlbumsLocksSelectedPhotos() throws Exception {
        final File a = photo("DCIM/Camera/a.jpg");
        File b = photo("DCIM/Camera/b.jpg");
        PhotoVaultActivity vault = openVault();

        vault.fragments.get(0).getView().findViewById(R.id.imagelock_add).performClick();
        // The add button starts ImageGalleryActivity for a result; the gallery is built from that
        // intent so the request can be answered later.
        IntentForResult galleryRequest = shadowOf(vault).getNextStartedActivityForResult();
        assertEquals(ImageGalleryActivity.class.getName(), galleryRequest.intent.getComponent().getClassName());
        final ImageGalleryActivity gallery = Robolectric.buildActivity(ImageGalleryActivity.class, galleryRequest.intent).setup().get();
        assertEquals("Albums", ((Toolbar) gallery.findViewById(R.id.toolbar)).getTitle());
        final GridView grid = (GridView) gallery.findViewById(R.id.main_grid);
        // Albums load off the main thread and the adapter appears only when loading is done.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return grid.getAdapter() != null;
            }
        });
        // Both photos sit in DCIM/Camera, so there is one folder.
        assertEquals(1, grid.getAdapter().getCount());
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);

        IntentForResult listRequest = shadowOf(gallery).getNextStartedActivityForResult();
        // The album request carries the folder name and its two paths.
        assertEquals("Camera", listRequest.intent.getStringExtra("toolbar_name"));
        assertEquals(2, listRequest.intent.getStringArrayListExtra("data").size());
        final ListImageActivity album = Robolectric.buildActivity(ListImageActivity.class, listRequest.intent).setup().get();
        // a photo tapped on and off again shows no check when its cell is drawn again
        GridView cells = (GridView) album.findViewById(R.id.child_grid);
        View cell = cells.getAdapter().getView(0, null, cells);
        cell.findViewById(R.id.child_image).performClick();
        cell.findViewById(R.id.child_image).performClick();
        cell = cells.getAdapter().getView(0, null, cells);
        // Unchecked cells keep their space: the box is INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, cell.findViewById(R.id.child_checkbox).getVisibility());
        album.findViewById(R.id.select_all).performClick();
        album.findViewById(R.id.lock).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Locking finishes in the background, so the wait needs both RESULT_OK and a gone
                // from disk.
                return shadowOf(album).getResultCode() == Activity.RESULT_OK && !a.exists();
            }
        });
        assertFalse(b.exists());
        assertEquals(0, mediaRows(b));

        // Results are passed back by hand: the album list's result goes to the gallery, which sets
        // its own OK and reloads to zero folders, then the gallery's result goes to the vault.
        shadowOf(gallery).receiveResult(listRequest.intent, Activity.RESULT_OK, null);
        assertEquals(Activity.RESULT_OK, shadowOf(gallery).getResultCode());
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return grid.getAdapter().getCount() == 0;
            }
        });
        shadowOf(vault).receiveResult(galleryRequest.intent, Activity.RESULT_OK, null);
        shadowOf(getMainLooper()).idle();
        // After the result the vault lists both photos as hidden and none as recent.
        assertEquals(2, items(vault, 0).size());
        assertEquals(0, items(vault, 1).size());
    }

    @Test
    public void emptyAlbumListShowsNoFolders() throws Exception {
        // No photos exist here, so the album scan finds nothing.
        ImageGalleryActivity gallery = Robolectric.buildActivity(ImageGalleryActivity.class).setup().get();
        final GridView grid = (GridView) gallery.findViewById(R.id.main_grid);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return grid.getAdapter() != null;
            }
        });
        assertEquals(0, grid.getAdapter().getCount());
        // The last dialog must not be left showing once the empty load ends.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void openHiddenPhotoThenUnlockOrDelete() throws Exception {
        File a = photo("DCIM/Camera/a.jpg");
        File b = photo("DCIM/Camera/b.jpg");
        // Both photos are hidden before the vault opens, and the service is created so the unlock
        // can be checked against its float window.
        MediaFiles.hideFiles(RuntimeEnvironment.getApplication(), Arrays.asList(a.getAbsolutePath(), b.getAbsolutePath()));
        Robolectric.buildService(GalleryService.class).create();
        ActivityController<PhotoVaultActivity> vaultScreen = Robolectric.buildActivity(PhotoVaultActivity.class).setup().visible();
        PhotoVaultActivity vault = vaultScreen.get();
        shadowOf(getMainLooper()).idle();
        assertEquals(2, items(vault, 0).size());
        assertEquals(0, items(vault, 1).size());

        String first = items(vault, 0).get(0);
        tap(vault, 0, 0);
        IntentForResult show = shadowOf(vault).getNextStartedActivityForResult();
        // Pause, viewer set-up, then stop follows the order Android uses when one activity covers
        // another.
        vaultScreen.pause();
        ActivityController<ShowImageActivity> viewerScreen = Robolectric.buildActivity(ShowImageActivity.class, show.intent).setup();
        ShowImageActivity viewer = viewerScreen.get();
        vaultScreen.stop();
        final ImageView page = (ImageView) viewer.findViewById(R.id.pv_item_vp_activity_big_pic);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Glide loads on its own threads, so the page is awaited until its drawable is
                // Glide's bitmap.
                return page.getDrawable() instanceof GlideBitmapDrawable;
            }
        });
        // the square 8x8 file, fit to the page's width
        Bitmap shown = ((GlideBitmapDrawable) page.getDrawable()).getBitmap();
        // A square file fit to the page's width comes out as wide as the page and equally tall.
        assertEquals(page.getWidth(), shown.getWidth());
        assertEquals(shown.getWidth(), shown.getHeight());
        viewer.findViewById(R.id.unlock).performClick();
        confirm();
        assertEquals("unlock", shadowOf(viewer).getResultIntent().getStringExtra("action"));
        // the vault gets the result as the viewer leaves, before the vault resumes
        viewerScreen.pause();
        vaultScreen.restart();
        shadowOf(vault).receiveResult(show.intent, Activity.RESULT_OK, shadowOf(viewer).getResultIntent());
        vaultScreen.resume();
        viewerScreen.stop().destroy();
        shadowOf(getMainLooper()).idle();
        // With the service running, putting the photo back must not raise the float window.
        assertFalse(FloatWindowHelper.isSmallWindowShowing());

        // The hidden name decodes to the original path, which is where unlock restores the file.
        File restored = new File(MediaFiles.decodePath(new File(first).getName()));
        assertTrue(restored.exists());
        assertFalse(new File(first).exists());
        assertEquals(1, mediaRows(restored));
        // One photo stays hidden and the restored one is now recent.
        assertEquals(1, items(vault, 0).size());
        assertEquals(Arrays.asList(restored.getAbsolutePath()), items(vault, 1));

        String second = items(vault, 0).get(0);
        tap(vault, 0, 0);
        show = shadowOf(vault).getNextStartedActivityForResult();
        // This viewer is built without pausing the vault, since only its result matters here.
        viewer = Robolectric.buildActivity(ShowImageActivity.class, show.intent).setup().get();
        viewer.findViewById(R.id.delete).performClick();
        confirm();
        shadowOf(vault).receiveResult(show.intent, Activity.RESULT_OK, shadowOf(viewer).getResultIntent());
        shadowOf(getMainLooper()).idle();

        assertFalse(new File(second).exists());
        assertEquals(0, items(vault, 0).size());
        // Delete removes the hidden copy and restores nothing at the original path.
        assertFalse(new File(MediaFiles.decodePath(new File(second).getName())).exists());
    }
}

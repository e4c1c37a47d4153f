/*
 * Shows full-screen images one per page in a swipeable pager and lets the user ask for the image
 * on screen to be deleted or moved out. The path list and starting path arrive in the intent
 * extras "entities" and "entity", and placeholder entries "ad" and "admob" are dropped before
 * paging. currentEntity follows the page on screen. After a confirmation dialog the activity
 * finishes with RESULT_OK and a result intent carrying that path under "data" and "delete" or
 * "unlock" under "action", leaving the real work to the caller.
 */
package cln.bestclean.optimize.virus.photo.lock.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import cln.bestclean.optimize.virus.AntiVirusApplication;
import cln.bestclean.optimize.virus.R;
import cln.bestclean.optimize.virus.base.LockActivity;
import cln.bestclean.optimize.virus.photo.lock.adapter.VPImageAdapter;
import cln.bestclean.optimize.virus.photo.lock.view.MyViewPager;

import java.util.Iterator;
import java.util.List;

public class ShowImageActivity extends LockActivity {
    /**
     * Filtered path list, handed to VPImageAdapter, so pager positions and list indexes match.
     */
    private List<String> entities;
    private Bundle extras;
    private MyViewPager viewPager;
    private VPImageAdapter adapter;
    private int currentIndex;
    /**
     * Path of the page on screen; starts as the "entity" extra and is replaced on each page
     * selection.
     */
    private String currentEntity;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_image);
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.imagelock_image_view);
        setSupportActionBar(toolbar);
        final ActionBar actionBar = getSupportActionBar();
        if (null != actionBar) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }
        // initData sets the adapter on viewPager, so findViews must run first.
        findViews();
        initData();
        setListeners();
    }

    private void setListeners() {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int position) {
                // The listener is added after initData's setCurrentItem, so the first page does
                // not fire it; that is why currentEntity is seeded from the extra.
                currentEntity = entities.get(position);

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });


        findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                // The dialog opens without checking currentEntity; the check comes only on
                // confirm, so with no path confirming just closes it.
                AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext(), R.style.DialogStyle);
                builder.setTitle(R.string.imagelock_delete)
                        .setMessage(R.string.imagelock_delete_alert);

                // The empty listener still lets the button dismiss the dialog, the default for
                // AlertDialog buttons.
                builder.setNegativeButton(R.string.applock_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                builder.setPositiveButton(R.string.applock_done, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (currentEntity != null && !currentEntity.isEmpty()) {
                            Intent intent = new Intent();
                            intent.putExtra("data", currentEntity);
                            intent.putExtra("action", "delete");
                            // The caller reads "data" and "action" from this intent in its
                            // onActivityResult.
                            setResult(Activity.RESULT_OK, intent);
                            finish();
                        }
                    }
                });
                builder.show();

            }
        });

        findViewById(R.id.unlock).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Unlike delete, this checks before the dialog too, so no dialog appears without a
                // path, and checks again on confirm.
                if (currentEntity != null && !currentEntity.isEmpty()) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext(), R.style.DialogStyle);
                    builder.setTitle(R.string.imagelock_move_out)
                            .setMessage(R.string.imagelock_move_out_one);

                    builder.setNegativeButton(R.string.applock_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    builder.setPositiveButton(R.string.applock_done, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            if (currentEntity != null && !currentEntity.isEmpty()) {
                                Intent intent = new Intent();
                                intent.putExtra("data", currentEntity);
                                intent.putExtra("action", "unlock");
                                setResult(Activity.RESULT_OK, intent);
                                finish();
                            }
                        }
                    });
                    builder.show();
                }
            }
        });

    }

    private void initData() {
        extras = this.getIntent().getExtras();
        // The iterator's remove drops entries during the loop; calling entities.remove inside a
        // for-each would throw ConcurrentModificationException. Example: [a, ad, b, admob] becomes
        // [a, b].
        entities = extras.getStringArrayList("entities");
        Iterator<String> iter = entities.iterator();
        while (iter.hasNext()) {
            String entity = iter.next();
            if (entity.equals("ad") || entity.equals("admob")) {
                iter.remove();
            }
        }
        // The index is searched after filtering, so it points into the list the pager shows; with
        // "b" and [a, b] it is 1.
        currentEntity = extras.getString("entity");
        currentIndex = findCurrentIndex();
        adapter = new VPImageAdapter(this, entities);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(currentIndex);
        // Keeps up to two pages on each side of the current one in memory.
        viewPager.setOffscreenPageLimit(2);
    }

    /**
     * Linear search for the first path equal to currentEntity; an absent path yields 0, the first
     * page. Example: [a, b, c] with "c" gives 2.
     */
    private int findCurrentIndex() {
        for (int i = 0; i < entities.size(); i++) {
            if (currentEntity.equals(entities.get(i))) {
                return i;
            }
        }

        return 0;
    }

    private void findViews() {
        viewPager = (MyViewPager) findViewById(R.id.view_pager);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        // Returns true for any item, so the event counts as handled even when it is not the home
        // button.
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sets the same application-wide flag as the vault screen while this screen is in front.
        AntiVirusApplication.isGalleryDialogSuppressed = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}

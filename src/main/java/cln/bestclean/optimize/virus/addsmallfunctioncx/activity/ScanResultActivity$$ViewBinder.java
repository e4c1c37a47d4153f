/*
 * Connects ScanResultActivity's five @Bind fields to their views. bind looks up each id in source
 * and assigns the view to its field, casting it when the field is a TextView or FrameLayout.
 * unbind clears the same five fields.
 */
package cln.bestclean.optimize.virus.addsmallfunctioncx.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cln.bestclean.optimize.virus.R;

public class ScanResultActivity$$ViewBinder<T extends ScanResultActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws when the id is missing, so every id used here must exist in the
    // layout the activity has inflated.
    view = finder.findRequiredView(source, R.id.tv_scan_small, "field 'mTv_scan_small'");
    target.mTv_scan_small = finder.castView(view, R.id.tv_scan_small, "field 'mTv_scan_small'");
    view = finder.findRequiredView(source, R.id.tv_scan_big, "field 'mTv_scan_big'");
    target.mTv_scan_big = finder.castView(view, R.id.tv_scan_big, "field 'mTv_scan_big'");
    view = finder.findRequiredView(source, R.id.contentLayout, "field 'mContent'");
    // Fields typed as plain View are assigned without a cast.
    target.mContent = view;
    view = finder.findRequiredView(source, R.id.scan_finish_layout, "field 'mScanFinishLayout'");
    target.mScanFinishLayout = view;
    view = finder.findRequiredView(source, R.id.adView, "field 'mAdLayout'");
    target.mAdLayout = finder.castView(view, R.id.adView, "field 'mAdLayout'");
  }

  @Override
  public void unbind(T target) {
    target.mTv_scan_small = null;
    target.mTv_scan_big = null;
    target.mContent = null;
    target.mScanFinishLayout = null;
    target.mAdLayout = null;
  }
}

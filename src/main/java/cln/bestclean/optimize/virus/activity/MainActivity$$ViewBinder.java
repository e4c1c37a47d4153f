/*
 * Binds MainActivity's view fields to views found in a source hierarchy, and releases them again.
 * bind looks up each of the twenty-two ids through the ButterKnife Finder, casts the view to the
 * field's declared type and stores it on the target. unbind clears the same fields. The activity
 * reaches bind through ButterKnife.bind in onCreate, so the fields hold views only after that call
 * and until unbind.
 */
package cln.bestclean.optimize.virus.activity;

import android.view.View;

import butterknife.ButterKnife;

import cln.bestclean.optimize.virus.R;

/**
 * Typed on T extends MainActivity so it can assign the activity's package-private fields directly.
 * For those assignments to compile, it must stay in the activity's package.
 */
public class MainActivity$$ViewBinder<T extends MainActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One local is reused to hold each found view just long enough to cast it. The quoted field
    // name in each call is only text for the error the Finder raises when an id is absent or its
    // view has the wrong type.
    View view;
    // findRequiredView fails rather than returning null, so a layout lacking any of these ids
    // stops binding at that id and the later fields stay unset.
    view = finder.findRequiredView(source, R.id.iv_scan, "field 'mIvScan'");
    target.mIvScan = finder.castView(view, R.id.iv_scan, "field 'mIvScan'");
    view = finder.findRequiredView(source, R.id.iv_status_round, "field 'mIvStatusRound'");
    target.mIvStatusRound = finder.castView(view, R.id.iv_status_round, "field 'mIvStatusRound'");
    view = finder.findRequiredView(source, R.id.iv_clean, "field 'mIvClean'");
    target.mIvClean = finder.castView(view, R.id.iv_clean, "field 'mIvClean'");
    view = finder.findRequiredView(source, R.id.tv_clean, "field 'mTvClean'");
    target.mTvClean = finder.castView(view, R.id.tv_clean, "field 'mTvClean'");
    view = finder.findRequiredView(source, R.id.rl_clean, "field 'mRlClean'");
    target.mRlClean = finder.castView(view, R.id.rl_clean, "field 'mRlClean'");
    view = finder.findRequiredView(source, R.id.iv_app_lock, "field 'mIvAppLock'");
    target.mIvAppLock = finder.castView(view, R.id.iv_app_lock, "field 'mIvAppLock'");
    view = finder.findRequiredView(source, R.id.tv_app_lock, "field 'mTvAppLock'");
    target.mTvAppLock = finder.castView(view, R.id.tv_app_lock, "field 'mTvAppLock'");
    view = finder.findRequiredView(source, R.id.rl_app_lock, "field 'mRlAppLock'");
    target.mRlAppLock = finder.castView(view, R.id.rl_app_lock, "field 'mRlAppLock'");
    view = finder.findRequiredView(source, R.id.iv_private_image, "field 'mIvPrivateImage'");
    target.mIvPrivateImage = finder.castView(view, R.id.iv_private_image, "field 'mIvPrivateImage'");
    view = finder.findRequiredView(source, R.id.tv_private_image, "field 'mTvPrivateImage'");
    target.mTvPrivateImage = finder.castView(view, R.id.tv_private_image, "field 'mTvPrivateImage'");
    view = finder.findRequiredView(source, R.id.rl_private_image, "field 'mRlPrivateImage'");
    target.mRlPrivateImage = finder.castView(view, R.id.rl_private_image, "field 'mRlPrivateImage'");
    view = finder.findRequiredView(source, R.id.iv_battery_management, "field 'mIvBatteryManagement'");
    target.mIvBatteryManagement = finder.castView(view, R.id.iv_battery_management, "field 'mIvBatteryManagement'");
    view = finder.findRequiredView(source, R.id.tv_battery_management, "field 'mTvBatteryManagement'");
    target.mTvBatteryManagement = finder.castView(view, R.id.tv_battery_management, "field 'mTvBatteryManagement'");
    view = finder.findRequiredView(source, R.id.rl_battery_management, "field 'mRlBatteryManagement'");
    target.mRlBatteryManagement = finder.castView(view, R.id.rl_battery_management, "field 'mRlBatteryManagement'");
    // This must be an ActionMenuView, because the activity later clears it and inflates its
    // toolbar menus into it.
    view = finder.findRequiredView(source, R.id.action_menu_view, "field 'mActionMenuView'");
    target.mActionMenuView = finder.castView(view, R.id.action_menu_view, "field 'mActionMenuView'");
    view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
    target.mToolbar = finder.castView(view, R.id.toolbar, "field 'mToolbar'");
    view = finder.findRequiredView(source, R.id.app_bar, "field 'mAppBar'");
    target.mAppBar = finder.castView(view, R.id.app_bar, "field 'mAppBar'");
    view = finder.findRequiredView(source, R.id.tv_scan, "field 'mTvScan'");
    target.mTvScan = finder.castView(view, R.id.tv_scan, "field 'mTvScan'");
    view = finder.findRequiredView(source, R.id.iv_recommend, "field 'mIvRecommend'");
    target.mIvRecommend = finder.castView(view, R.id.iv_recommend, "field 'mIvRecommend'");
    view = finder.findRequiredView(source, R.id.tv_last_scan_time, "field 'mTvLastScanTime'");
    target.mTvLastScanTime = finder.castView(view, R.id.tv_last_scan_time, "field 'mTvLastScanTime'");
    // The cast follows the field's declared type, which is RelativeLayout in MainActivity, so the
    // view with this id must be a RelativeLayout or a subclass of it.
    view = finder.findRequiredView(source, R.id.iv_stay_big_round, "field 'mIvStayBigRound'");
    target.mIvStayBigRound = finder.castView(view, R.id.iv_stay_big_round, "field 'mIvStayBigRound'");
    view = finder.findRequiredView(source, R.id.new_photo_found, "field 'mNewPhotoFound'");
    target.mNewPhotoFound = finder.castView(view, R.id.new_photo_found, "field 'mNewPhotoFound'");
  }

  /**
   * Nulls every field bound above, in the same order, so the activity no longer holds view
   * references. Any use of these fields after this call meets null.
   */
  @Override
  public void unbind(T target) {
    target.mIvScan = null;
    target.mIvStatusRound = null;
    target.mIvClean = null;
    target.mTvClean = null;
    target.mRlClean = null;
    target.mIvAppLock = null;
    target.mTvAppLock = null;
    target.mRlAppLock = null;
    target.mIvPrivateImage = null;
    target.mTvPrivateImage = null;
    target.mRlPrivateImage = null;
    target.mIvBatteryManagement = null;
    target.mTvBatteryManagement = null;
    target.mRlBatteryManagement = null;
    target.mActionMenuView = null;
    target.mToolbar = null;
    target.mAppBar = null;
    target.mTvScan = null;
    target.mIvRecommend = null;
    target.mTvLastScanTime = null;
    target.mIvStayBigRound = null;
    target.mNewPhotoFound = null;
  }
}

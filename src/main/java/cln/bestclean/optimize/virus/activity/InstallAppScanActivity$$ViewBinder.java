/*
 * Binds the view fields of InstallAppScanActivity to views looked up by id, and clears them again.
 * bind finds each required view in the given source and casts it to the type of the field it
 * fills. unbind nulls the same seven fields, so the activity keeps no view references after it is
 * unbound.
 */
package cln.bestclean.optimize.virus.activity;

import butterknife.ButterKnife;

import cln.bestclean.optimize.virus.R;

public class InstallAppScanActivity$$ViewBinder<T extends InstallAppScanActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    // The description string names the field in ButterKnife's error if the id is missing from the
    // layout; castView then converts the found view to the field's declared type.
    target.mAppIcon = finder.castView(finder.findRequiredView(source, R.id.app_icon, "field 'mAppIcon'"), R.id.app_icon, "field 'mAppIcon'");
    target.mAppName = finder.castView(finder.findRequiredView(source, R.id.app_name, "field 'mAppName'"), R.id.app_name, "field 'mAppName'");
    target.mProgress = finder.castView(finder.findRequiredView(source, R.id.progress, "field 'mProgress'"), R.id.progress, "field 'mProgress'");
    target.mOkBtn = finder.castView(finder.findRequiredView(source, R.id.ok_btn, "field 'mOkBtn'"), R.id.ok_btn, "field 'mOkBtn'");
    target.mBtnLayout = finder.castView(finder.findRequiredView(source, R.id.btn_layout, "field 'mBtnLayout'"), R.id.btn_layout, "field 'mBtnLayout'");
    target.mResultText = finder.castView(finder.findRequiredView(source, R.id.result_text, "field 'mResultText'"), R.id.result_text, "field 'mResultText'");
    target.rootContainer = finder.castView(finder.findRequiredView(source, R.id.rootContainer, "field 'rootContainer'"), R.id.rootContainer, "field 'rootContainer'");
  }

  @Override public void unbind(T target) {
    // Resets every field that bind assigned, in the same set, so a later bind starts from empty
    // fields.
    target.mAppIcon = null;
    target.mAppName = null;
    target.mProgress = null;
    target.mOkBtn = null;
    target.mBtnLayout = null;
    target.mResultText = null;
    target.rootContainer = null;
  }
}

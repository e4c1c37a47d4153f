/*
 * Wires the manual scan screen's twelve view fields to their layout views. bind looks up each view
 * by its layout ID in the given source and casts it to the field's type, and unbind clears the
 * same fields. bind must run after the layout is set, because every lookup is required.
 */
package cln.bestclean.optimize.virus.antivirus.activity;

import android.view.View;

import butterknife.ButterKnife;

import cln.bestclean.optimize.virus.R;

public class MnualActivity$$ViewBinder<T extends MnualActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each pair of calls first finds a required view, which in ButterKnife throws an exception
   * naming the field if the ID is absent from the source. It then casts that view to the declared
   * field type. The quoted field name only feeds the error message.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_file, "field 'mTvFile'");
    target.mTvFile = finder.castView(view, R.id.tv_file, "field 'mTvFile'");
    view = finder.findRequiredView(source, R.id.tv_state, "field 'mTvState'");
    target.mTvState = finder.castView(view, R.id.tv_state, "field 'mTvState'");
    view = finder.findRequiredView(source, R.id.tv_tip, "field 'mTvTip'");
    target.mTvTip = finder.castView(view, R.id.tv_tip, "field 'mTvTip'");
    view = finder.findRequiredView(source, R.id.lv, "field 'mLv'");
    target.mLv = finder.castView(view, R.id.lv, "field 'mLv'");
    view = finder.findRequiredView(source, R.id.tv_safe, "field 'mTvSafe'");
    target.mTvSafe = finder.castView(view, R.id.tv_safe, "field 'mTvSafe'");
    view = finder.findRequiredView(source, R.id.bt_cancel, "field 'mBtCancel'");
    target.mBtCancel = finder.castView(view, R.id.bt_cancel, "field 'mBtCancel'");
    view = finder.findRequiredView(source, R.id.bt_delete, "field 'mBtDelete'");
    target.mBtDelete = finder.castView(view, R.id.bt_delete, "field 'mBtDelete'");
    view = finder.findRequiredView(source, R.id.fl_bottom, "field 'mFlBottom'");
    target.mFlBottom = finder.castView(view, R.id.fl_bottom, "field 'mFlBottom'");
    view = finder.findRequiredView(source, R.id.npb, "field 'mNpb'");
    target.mNpb = finder.castView(view, R.id.npb, "field 'mNpb'");
    view = finder.findRequiredView(source, R.id.pbci, "field 'mPbci'");
    target.mPbci = finder.castView(view, R.id.pbci, "field 'mPbci'");
    view = finder.findRequiredView(source, R.id.bt_back, "field 'mBtBack'");
    target.mBtBack = finder.castView(view, R.id.bt_back, "field 'mBtBack'");
    view = finder.findRequiredView(source, R.id.bt_try_again, "field 'mBtTryAgain'");
    target.mBtTryAgain = finder.castView(view, R.id.bt_try_again, "field 'mBtTryAgain'");
  }

  /**
   * Sets every field bound above back to null so the target no longer references its views. This
   * list must stay in step with the one in bind.
   */
  @Override public void unbind(T target) {
    target.mTvFile = null;
    target.mTvState = null;
    target.mTvTip = null;
    target.mLv = null;
    target.mTvSafe = null;
    target.mBtCancel = null;
    target.mBtDelete = null;
    target.mFlBottom = null;
    target.mNpb = null;
    target.mPbci = null;
    target.mBtBack = null;
    target.mBtTryAgain = null;
  }
}

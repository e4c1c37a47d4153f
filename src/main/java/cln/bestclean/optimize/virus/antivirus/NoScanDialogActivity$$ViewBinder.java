/*
 * Looks up three views by id in the source and assigns them to the target activity's fields; the
 * description strings name the field in the error raised when a required view is missing. unbind
 * nulls the same three fields.
 */
package cln.bestclean.optimize.virus.antivirus;

import android.view.View;

import butterknife.ButterKnife;

import cln.bestclean.optimize.virus.R;

public class NoScanDialogActivity$$ViewBinder<T extends NoScanDialogActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_ok, "field 'mTvOk'");
    target.mTvOk = finder.castView(view, R.id.tv_ok, "field 'mTvOk'");
    view = finder.findRequiredView(source, R.id.iv_close, "field 'mIvClose'");
    target.mIvClose = finder.castView(view, R.id.iv_close, "field 'mIvClose'");
    view = finder.findRequiredView(source, R.id.tv_message, "field 'mTvMessage'");
    target.mTvMessage = finder.castView(view, R.id.tv_message, "field 'mTvMessage'");
  }

  @Override public void unbind(T target) {
    target.mTvOk = null;
    target.mIvClose = null;
    target.mTvMessage = null;
  }
}

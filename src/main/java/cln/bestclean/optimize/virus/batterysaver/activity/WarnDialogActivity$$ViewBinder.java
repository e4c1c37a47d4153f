/*
 * Binds the OK text, close icon and message text of WarnDialogActivity's layout through
 * ButterKnife, failing with the quoted field description when an id is missing or its view has the
 * wrong type, and unbind nulls the same three fields.
 */
package cln.bestclean.optimize.virus.batterysaver.activity;

import android.view.View;

import butterknife.ButterKnife;

import cln.bestclean.optimize.virus.R;

public class WarnDialogActivity$$ViewBinder<T extends WarnDialogActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.tv_ok, "field 'mTvOk'");
        target.mTvOk = finder.castView(view, R.id.tv_ok, "field 'mTvOk'");
        view = finder.findRequiredView(source, R.id.iv_close, "field 'mIvClose'");
        target.mIvClose = finder.castView(view, R.id.iv_close, "field 'mIvClose'");
        view = finder.findRequiredView(source, R.id.tv_message, "field 'mTvMessage'");
        target.mTvMessage = finder.castView(view, R.id.tv_message, "field 'mTvMessage'");
    }

    @Override
    public void unbind(T target) {
        target.mTvOk = null;
        target.mIvClose = null;
        target.mTvMessage = null;
    }
}

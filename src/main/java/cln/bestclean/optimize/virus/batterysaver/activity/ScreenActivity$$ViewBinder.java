/*
 * Binds the views of ScreenActivity's layout to its annotated fields and clears them again,
 * following ButterKnife's ViewBinder contract. bind looks up each id under source through the
 * finder and then casts the view to the field's declared type. The quoted string names the field
 * in the error raised when a view is missing or has the wrong type. unbind sets the same fourteen
 * fields to null so the activity stops holding its views. A new @Bind field in ScreenActivity
 * needs a matching pair of lines in bind and one line in unbind.
 */
package cln.bestclean.optimize.virus.batterysaver.activity;

import android.view.View;

import butterknife.ButterKnife;

import cln.bestclean.optimize.virus.R;

/**
 * T is bounded by ScreenActivity so this binder can assign the activity's package-private fields
 * directly.
 */
public class ScreenActivity$$ViewBinder<T extends ScreenActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        View view;
        // findRequiredView fails at the first id absent from source, so a layout lacking any of
        // these ids stops binding there and leaves later fields unset.
        view = finder.findRequiredView(source, R.id.fl_activity_screen_stor, "field 'mfl_activity_screen_stor'");
        target.mfl_activity_screen_stor = finder.castView(view, R.id.fl_activity_screen_stor, "field 'mfl_activity_screen_stor'");
        view = finder.findRequiredView(source, R.id.fl_activity_screen_elec, "field 'mfl_activity_screen_elec'");
        target.mfl_activity_screen_elec = finder.castView(view, R.id.fl_activity_screen_elec, "field 'mfl_activity_screen_elec'");

        // These three frame layouts are the tappable tiles that onCreate wires to the activity's
        // click handler after binding.
        view = finder.findRequiredView(source, R.id.fl_activity_screen_ram, "field 'mfl_activity_screen_ram'");
        target.mfl_activity_screen_ram = finder.castView(view, R.id.fl_activity_screen_ram, "field 'mfl_activity_screen_ram'");

        view = finder.findRequiredView(source, R.id.ll_activity_screen, "field 'mLl_activity_screen'");
        target.mLl_activity_screen = finder.castView(view, R.id.ll_activity_screen, "field 'mLl_activity_screen'");
        view = finder.findRequiredView(source, R.id.iv_setting, "field 'mIvSetting'");
        target.mIvSetting = finder.castView(view, R.id.iv_setting, "field 'mIvSetting'");
        view = finder.findRequiredView(source, R.id.tv_time, "field 'mTvTime'");
        target.mTvTime = finder.castView(view, R.id.tv_time, "field 'mTvTime'");
        view = finder.findRequiredView(source, R.id.tv_data, "field 'mTvData'");
        target.mTvData = finder.castView(view, R.id.tv_data, "field 'mTvData'");
        view = finder.findRequiredView(source, R.id.crpv_ram, "field 'mCrpvRam'");
        target.mCrpvRam = finder.castView(view, R.id.crpv_ram, "field 'mCrpvRam'");
        view = finder.findRequiredView(source, R.id.tv_ram, "field 'mTvRam'");
        target.mTvRam = finder.castView(view, R.id.tv_ram, "field 'mTvRam'");
        view = finder.findRequiredView(source, R.id.crpv_electricity, "field 'mCrpvElectricity'");
        target.mCrpvElectricity = finder.castView(view, R.id.crpv_electricity, "field 'mCrpvElectricity'");
        view = finder.findRequiredView(source, R.id.tv_electricity, "field 'mTvElectricity'");
        target.mTvElectricity = finder.castView(view, R.id.tv_electricity, "field 'mTvElectricity'");
        view = finder.findRequiredView(source, R.id.crpv_storage, "field 'mCrpvStorage'");
        target.mCrpvStorage = finder.castView(view, R.id.crpv_storage, "field 'mCrpvStorage'");
        view = finder.findRequiredView(source, R.id.tv_storge, "field 'mTvStorge'");
        target.mTvStorge = finder.castView(view, R.id.tv_storge, "field 'mTvStorge'");
        // onCreate looks this view up again by id and assigns the result to the same field after
        // bind returns.
        view = finder.findRequiredView(source, R.id.sildingFinishLayout, "field 'mSildingFinishLayout'");
        target.mSildingFinishLayout = finder.castView(view, R.id.sildingFinishLayout, "field 'mSildingFinishLayout'");
    }

    @Override
    public void unbind(T target) {
        // Nulling happens in the same order as binding, covering exactly the fields set in bind.
        target.mfl_activity_screen_stor = null;
        target.mfl_activity_screen_elec = null;
        target.mfl_activity_screen_ram = null;
        target.mLl_activity_screen = null;
        target.mIvSetting = null;
        target.mTvTime = null;
        target.mTvData = null;
        target.mCrpvRam = null;
        target.mTvRam = null;
        target.mCrpvElectricity = null;
        target.mTvElectricity = null;
        target.mCrpvStorage = null;
        target.mTvStorge = null;
        target.mSildingFinishLayout = null;
    }
}

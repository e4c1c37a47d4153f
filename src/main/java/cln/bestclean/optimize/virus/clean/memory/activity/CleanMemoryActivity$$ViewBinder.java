/*
 * Connects the clean-memory activity to its layout. bind looks up twenty views by resource id in
 * the given source, casts each one and stores it in the activity field of the same name. unbind
 * sets those same twenty fields back to null. bind has to run after the layout is inflated,
 * because every lookup is a required one. unbind lets the activity drop its view references.
 */
package cln.bestclean.optimize.virus.clean.memory.activity;

import android.view.View;

import butterknife.ButterKnife;

import cln.bestclean.optimize.virus.R;

/**
 * The class is generic over the activity type, so the same binder also fills subclasses of the
 * activity. It writes the package-visible fields directly rather than through setters.
 */
public class CleanMemoryActivity$$ViewBinder<T extends cln.bestclean.optimize.virus.clean.memory.activity.CleanMemoryActivity> implements ButterKnife.ViewBinder<T> {
	/**
	 * Each field is handled in two steps. The lookup finds the view under the id and, being a
	 * required lookup, fails with the quoted field description if the id is missing. The cast then
	 * converts the view to the field's declared type, using the same id and description in its
	 * error.
	 */
	@Override public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
		View view;
		// Each lookup reuses the single local view variable. Its value only matters until the cast
		// on the next line.
		view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
		target.mToolbar = finder.castView(view, R.id.toolbar, "field 'mToolbar'");
		view = finder.findRequiredView(source, R.id.app_bar_layout, "field 'mAppBarLayout'");
		target.mAppBarLayout = finder.castView(view, R.id.app_bar_layout, "field 'mAppBarLayout'");
		view = finder.findRequiredView(source, R.id.wv, "field 'mWv'");
		target.mWv = finder.castView(view, R.id.wv, "field 'mWv'");
		view = finder.findRequiredView(source, R.id.tv_memory, "field 'mTvMemory'");
		target.mTvMemory = finder.castView(view, R.id.tv_memory, "field 'mTvMemory'");
		view = finder.findRequiredView(source, R.id.tv_memory_message, "field 'mTvMemoryMessage'");
		target.mTvMemoryMessage = finder.castView(view, R.id.tv_memory_message, "field 'mTvMemoryMessage'");
		view = finder.findRequiredView(source, R.id.ll_clean, "field 'mLlClean'");
		target.mLlClean = finder.castView(view, R.id.ll_clean, "field 'mLlClean'");
		view = finder.findRequiredView(source, R.id.lv_process, "field 'mLvProcess'");
		target.mLvProcess = finder.castView(view, R.id.lv_process, "field 'mLvProcess'");
		view = finder.findRequiredView(source, R.id.process_pb_loading, "field 'mProcessPbLoading'");
		target.mProcessPbLoading = finder.castView(view, R.id.process_pb_loading, "field 'mProcessPbLoading'");
		view = finder.findRequiredView(source, R.id.rl_process_loading, "field 'mRlProcessLoading'");
		target.mRlProcessLoading = finder.castView(view, R.id.rl_process_loading, "field 'mRlProcessLoading'");
		view = finder.findRequiredView(source, R.id.fl_item_content, "field 'mFlItemContent'");
		target.mFlItemContent = finder.castView(view, R.id.fl_item_content, "field 'mFlItemContent'");
		view = finder.findRequiredView(source, R.id.tv_clean_up, "field 'mTvCleanUp'");
		target.mTvCleanUp = finder.castView(view, R.id.tv_clean_up, "field 'mTvCleanUp'");
		view = finder.findRequiredView(source, R.id.rl_clean, "field 'mRlClean'");
		target.mRlClean = finder.castView(view, R.id.rl_clean, "field 'mRlClean'");
		view = finder.findRequiredView(source, R.id.tv_ad_success, "field 'mTvAdSuccess'");
		target.mTvAdSuccess = finder.castView(view, R.id.tv_ad_success, "field 'mTvAdSuccess'");
		view = finder.findRequiredView(source, R.id.ll_second_in_rocket, "field 'mLlSecondInRocket'");
		target.mLlSecondInRocket = finder.castView(view, R.id.ll_second_in_rocket, "field 'mLlSecondInRocket'");
		view = finder.findRequiredView(source, R.id.rl_ad_top, "field 'mRlAdTop'");
		target.mRlAdTop = finder.castView(view, R.id.rl_ad_top, "field 'mRlAdTop'");
		view = finder.findRequiredView(source, R.id.ad_view_1, "field 'mAdView1'");
		target.mAdView1 = finder.castView(view, R.id.ad_view_1, "field 'mAdView1'");
		view = finder.findRequiredView(source, R.id.tv_flash_install, "field 'mTvFlashInstall'");
		target.mTvFlashInstall = finder.castView(view, R.id.tv_flash_install, "field 'mTvFlashInstall'");
		view = finder.findRequiredView(source, R.id.ll_flash_ad, "field 'mLlFlashAd'");
		target.mLlFlashAd = finder.castView(view, R.id.ll_flash_ad, "field 'mLlFlashAd'");
		view = finder.findRequiredView(source, R.id.ll_ad, "field 'mLlAd'");
		target.mLlAd = finder.castView(view, R.id.ll_ad, "field 'mLlAd'");
		view = finder.findRequiredView(source, R.id.sv_ad, "field 'mSvAd'");
		target.mSvAd = finder.castView(view, R.id.sv_ad, "field 'mSvAd'");
	}

	/**
	 * unbind nulls exactly the fields that bind assigned. Adding a binding means adding its
	 * clearing line here too.
	 */
	@Override public void unbind(T target) {
		target.mToolbar = null;
		target.mAppBarLayout = null;
		target.mWv = null;
		target.mTvMemory = null;
		target.mTvMemoryMessage = null;
		target.mLlClean = null;
		target.mLvProcess = null;
		target.mProcessPbLoading = null;
		target.mRlProcessLoading = null;
		target.mFlItemContent = null;
		target.mTvCleanUp = null;
		target.mRlClean = null;
		target.mTvAdSuccess = null;
		target.mLlSecondInRocket = null;
		target.mRlAdTop = null;
		target.mAdView1 = null;
		target.mTvFlashInstall = null;
		target.mLlFlashAd = null;
		target.mLlAd = null;
		target.mSvAd = null;
	}
}

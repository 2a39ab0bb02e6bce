/*
 * Full-screen dialog fragment that pages through a list of image or video URLs. newInstance stores
 * a serializable GalleryBuilder in the arguments; onCreate takes it out, and onViewCreated uses it
 * to build a PreviewPagerAdapter, jump to the start index and attach PageIndicatorListener, which
 * updates currentIndex and the "n/total" indicator on each swipe. The close icon and the adapter's
 * close listener both dismiss the dialog, and showInActivity adds it through the platform fragment
 * manager. Lifecycle and click events are also reported to the Sensors analytics helpers.
 */
package com.dradator.shopcore.view;

import app.console.PreviewPagerAdapter;

import android.animation.Animator;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.text.TextPaint;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.sensorsdata.analytics.android.autotrack.aop.FragmentTrackHelper;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.dradator.shopcore.R;
import com.dradator.shopcore.model.VideoEntity;
import com.dradator.shopcore.utils.PageChangeCallback;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public final class VideoAndPicsDialog extends DialogFragment {

    public ViewPager viewPager;
    public TextView indicatorView;
    public PreviewPagerAdapter adapter = null;
    public GalleryBuilder builder;
    public int currentIndex;
    public OnDialogListener listener;

    /**
     * The listener lives only on this instance, not in the arguments, so it is not restored if the
     * fragment is recreated.
     */
    public static VideoAndPicsDialog newInstance(GalleryBuilder builder, OnDialogListener listener) {
        VideoAndPicsDialog fragment = new VideoAndPicsDialog();
        Bundle args = new Bundle();
        args.putSerializable("extra_gallery_pic_builder", builder);
        fragment.setArguments(args);
        fragment.listener = listener;
        return fragment;
    }

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.ShopCore_PRODUCT_PIC); //全屏dialog
        // The builder is removed after reading, so a fragment recreated from these arguments gets
        // null here and onViewCreated leaves the pager empty.
        this.builder = (GalleryBuilder) getArguments().getSerializable("extra_gallery_pic_builder");
        if (builder != null) {
            getArguments().remove("extra_gallery_pic_builder");
        }
    }


    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Sets the window params to match the parent in both directions, centres the window and
        // drops the title bar; a touch outside the content cancels the dialog.
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setGravity(Gravity.CENTER);
        window.requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    @Override
    public final Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
        return super.onCreateAnimator(transit, enter, nextAnim);
    }

    @Nullable
    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // onViewCreated reads viewPager and indicatorView, so they are looked up here first.
        View view = inflater.inflate(R.layout.shop_core_fragment_image_video_preview, container);
        viewPager = view.findViewById(R.id.vp_image_preview);
        indicatorView = view.findViewById(R.id.tv_image_preview_indicator);
        view.findViewById(R.id.iv_prod_detail_close).setOnClickListener(new DismissClickListener(this));

        return view;
    }


    @Override
    public final void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Without a builder the views stay empty, but fragment tracking still runs.
        if (builder != null) {
            TextPaint tp = indicatorView.getPaint();
            tp.setFakeBoldText(true);
            currentIndex = builder.curIndex;

            // closeListener is a field initializer declared further down, so it is already set
            // when this runs.
            adapter = new PreviewPagerAdapter(getActivity(), builder.urls, closeListener);
            viewPager.setAdapter(adapter);
            viewPager.setCurrentItem(builder.curIndex);
            // Keeps one page per URL alive off screen; for an empty list, ViewPager raises a limit
            // below 1 to 1.
            viewPager.setOffscreenPageLimit(builder.urls.size());
            viewPager.addOnPageChangeListener(new PageIndicatorListener(this));
            // Shows the one-based position over the page count, e.g. curIndex 2 with five URLs
            // gives "3/5".
            indicatorView.setText(String.format("%d/%d", currentIndex + 1, adapter.getCount()));
        }
        FragmentTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
    }

    public final void showInActivity(Context context) {
        // Does nothing when already added or when the context is not an Activity; the tag is the
        // simple class name.
        if (!this.isAdded()) {
            if (context instanceof Activity) {
                String fragmentTagId = VideoAndPicsDialog.class.getSimpleName();
                FragmentManager fragmentManager = ((Activity) context).getFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.add(this, fragmentTagId);
                // commitAllowingStateLoss does not throw if the activity has already saved its
                // state, but the add can then be lost on restore.
                fragmentTransaction.commitAllowingStateLoss();
            }
        }
    }


    /**
     * 用于构造，配置跳转选项
     */
    public static class GalleryBuilder implements Serializable {
        /**
         * Package-private so PageIndicatorListener can read it through the dialog's builder; it
         * may be null.
         */
        PageChangeCallback pageChangeCallback;
        private List<String> urls = new ArrayList<>();
        private int curIndex;
        private boolean showClose = false;
        private VideoEntity videoEntity;
        private int progress;

        /**
         * A null entity is ignored, and the earlier entity and progress are kept.
         */
        public GalleryBuilder setVideoDes(VideoEntity videoEntity, int progress) {
            if (videoEntity != null) {
                this.videoEntity = videoEntity;
                this.progress = progress;
            }
            return this;
        }

        public GalleryBuilder setPageChangeCallback(PageChangeCallback pageChangeCallback) {
            this.pageChangeCallback = pageChangeCallback;
            return this;
        }

        public GalleryBuilder setUrls(List<String> list) {
            // Null or empty lists are ignored; otherwise the elements are copied into this
            // builder's own list, replacing any earlier ones.
            if (list != null && list.size() > 0) {
                this.urls.clear();
                this.urls.addAll(list);
            }
            return this;
        }

        public GalleryBuilder showClose(boolean showClose) {
            this.showClose = showClose;
            return this;
        }

        /**
         * 默认显示位置
         *
         * @param curIndex default 0
         */
        public GalleryBuilder setIndex(int curIndex) {
            // No range check here; the value becomes the pager's start item and the indicator's
            // starting number.
            this.curIndex = curIndex;
            return this;
        }
    }

    public CloseClickListener closeListener = new CloseClickListener();

    public class CloseClickListener implements View.OnClickListener {

        @Override
        public final void onClick(View view) {
            // Unlike plain dismiss(), this does not throw when the state is already saved.
            dismissAllowingStateLoss();
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        }
    }


    public interface OnDialogListener {
        void onDialogClick(int index);
    }


    /**
     * Each lifecycle override calls super first and then reports the event to the fragment
     * tracker.
     */
    @Override
    public void onPause() {
        super.onPause();
        FragmentTrackHelper.trackFragmentPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        FragmentTrackHelper.trackFragmentResume(this);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        FragmentTrackHelper.trackOnHiddenChanged(this, hidden);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        FragmentTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }

}

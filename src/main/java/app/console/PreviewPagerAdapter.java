/*
 * Pages a list of image URLs, each shown in a zoomable SubsamplingScaleImageView and downloaded
 * through CloudLoginRequest's cached download. While the weak header reference holds a view, that
 * view is page 0 and every image page shifts one position later. Each image page shows its loading
 * view until the downloaded file arrives, or shows the error view if the download fails.
 */
package app.console;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.dradator.shopcore.R;
import com.dradator.shopcore.view.PreViewImgLoadView;
import com.dradator.shopcore.view.VideoAndPicsDialog.CloseClickListener;

import api.CloudLoginRequest;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

// PreviewPagerAdapter: 图片预览页适配器，管理图片加载、缩放和点击事件。
public final class PreviewPagerAdapter extends PagerAdapter {
    public Context context;
    /**
     * The constructor copies the given images into this list, so later changes to the caller's
     * list do not reach the pager.
     */
    public ArrayList<String> images = new ArrayList<>();
    public View.OnClickListener clickListener = null;
    public WeakReference<View> headerView;

    public PreviewPagerAdapter(Activity context, List<String> images, CloseClickListener listener) {
        this.context = context;
        this.images.clear();
        this.images.addAll(images);
        this.clickListener = listener;
        // The header starts empty, so getCount equals the image count until a view is put in
        // headerView.
        this.headerView = new WeakReference<View>(null);
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public final int getCount() {
        int size = this.images.size();
        // With a header, three images give four pages.
        return this.headerView.get() != null ? size + 1 : size;
    }

    @Override
    public final Object instantiateItem(final ViewGroup collection, final int position) {
        // Position 0 is the header view only while the weak reference still holds it.
        if (this.headerView.get() != null && position == 0) {
            collection.addView(this.headerView.get());
            return this.headerView.get();
        }
        final View page = LayoutInflater.from(this.context).inflate(R.layout.shop_core_layout_preview_img, collection, false);
        // With a header, position 2 reads images[1]; without one, images[2].
        final String imageUrl = this.images.get((this.headerView.get() != null) ? (position - 1) : position);
        final SubsamplingScaleImageView imageView = page.findViewById(R.id.touch_view);
        final PreViewImgLoadView loadView = page.findViewById(R.id.previewImgLoadView);
        imageView.setOnClickListener(this.clickListener);
        collection.addView(page);
        // Each instantiation starts its own download and keeps the page's views in the observer
        // until it completes.
        CloudLoginRequest.getInstance().downloadWithCache(imageUrl, new ImageLoadObserver() {
            public final void onComplete() {
            }

            public final void onError(Throwable th) {
                // A failed download shows the error view; the loading state is not hidden here.
                loadView.errorView.setVisibility(View.VISIBLE);
            }

            public final void onSubscribe(Disposable disposable) {
            }

            public final void onNext(File file) {
                imageView.setImage(ImageSource.uri(Uri.fromFile(file)));
                loadView.hideLoading();
            }
        });
        return page;
    }

    @Override
    public final boolean isViewFromObject(View view, Object object) {
        // Items are the page views themselves, so identity comparison matches a view to its item.
        return view == object;
    }
}

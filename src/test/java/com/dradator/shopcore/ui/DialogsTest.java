/*
 * Shows the SDK's share sheet, save-picture dialog and image preview gallery on a bare
 * AppCompatActivity and checks what each one displays and does when clicked. The shown helper
 * drains the main looper and then finds a dialog among the host's added fragments, which also
 * tells a test when a dialog has been dismissed. BitmapEngine stands in for the host app's image
 * loader: it records the placeholder resource it is asked for and answers every bitmap request at
 * once. tearDown clears the static engine slot that SQShopApi.setImageLoadEngine fills.
 */
package com.dradator.shopcore.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.dradator.shopcore.ShopTestSupport;
import com.dradator.shopcore.R;
import com.dradator.shopcore.manager.ShopSdkManager;
import com.dradator.shopcore.model.ShareItemModel;
import com.dradator.shopcore.open.ImageLoadEngine;
import com.dradator.shopcore.open.api.SQShopApi;
import com.dradator.shopcore.utils.CommonCallBack;
import com.dradator.shopcore.view.PreViewImgLoadView;
import com.dradator.shopcore.view.VideoAndPicsDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class DialogsTest {
    private Application app;
    private AppCompatActivity host;

    /** The host's image engine: records the placeholder asked for, every url loads as a bitmap. */
    private static final class BitmapEngine implements ImageLoadEngine {
        /**
         * Stays null until loadImage is called. It is boxed so the test can tell whether any
         * placeholder was passed at all.
         */
        Integer placeholder;

        @Override
        public void loadImage(ImageView imageView, String url, int width, int height, int defRes) {
            placeholder = defRes;
        }

        @Override
        public void loadBitmap(Context context, String url, CommonCallBack callBack) {
            // The callback fires synchronously with a 4 by 4 bitmap, so saving never waits on a
            // real download.
            callBack.callback(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        }
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ShopTestSupport.register();
        host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        ShopSdkManager.imageLoadEngine = null;
    }

    /**
     * Every item gets the same link and picture url and differs only in type and text, so the
     * clipboard and gallery checks do not depend on which row is used.
     */
    private static ShareItemModel item(int type, String text) {
        ShareItemModel model = new ShareItemModel(type);
        model.setText(text);
        model.setLink("https://localhost/p/1");
        model.setPicUrl("https://localhost/p/1.png");
        return model;
    }

    /**
     * Returns the first fragment of the given type that is still added, or null when there is
     * none. Removed dialogs do not count, even if the manager still lists them.
     */
    private <T extends Fragment> T shown(Class<T> type) {
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : host.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.isAdded()) {
                return type.cast(f);
            }
        }
        return null;
    }

    @Test
    public void shareSheetOffersItsRowsWithoutWeChatWhenAbsentAndCopiesTheLink() {
        // Four items of types 1, 2, 3 and 9 give three rows in the share list, so the type 9 item
        // is dropped. The type 1 WeChat row is also expected to be hidden even though an item for
        // it is given.
        ArrayList<ShareItemModel> items = new ArrayList<>(Arrays.asList(
                item(1, "WeChat"), item(2, "Save"), item(3, "Copy"), item(9, "Other")));
        new ShareDialog(items).showInActivity(host);
        ShareDialog sheet = shown(ShareDialog.class);
        assertEquals(3, sheet.getShareList().size());
        assertEquals(View.GONE, sheet.wechatTv.getVisibility());
        assertEquals(View.VISIBLE, sheet.savePicTv.getVisibility());
        // The copy row shows the text of its item.
        assertEquals("Copy", sheet.copyLinkTv.getText().toString());

        // One click is expected to put the link on the clipboard, show the copy success toast and
        // dismiss the sheet.
        sheet.copyLinkTv.performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("https://localhost/p/1", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(app.getString(R.string.shop_core_copy_suc), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shown(ShareDialog.class));
    }

    @Test
    public void savePictureSavesTheImageToTheGallery() {
        BitmapEngine engine = new BitmapEngine();
        SQShopApi.setImageLoadEngine(engine);
        ByteArrayOutputStream gallery = new ByteArrayOutputStream();
        // The shadow content resolver writes image bytes for this uri into the buffer. The uri is
        // the gallery collection plus id 1, the one the first insert is expected to get, so a
        // non-empty buffer shows the picture was written.
        shadowOf(app.getContentResolver()).registerOutputStream(
                Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1"), gallery);

        new ShareDialog(new ArrayList<>(Arrays.asList(item(2, "Save")))).showInActivity(host);
        shown(ShareDialog.class).savePicTv.performClick();
        SavePicDialog save = shown(SavePicDialog.class);
        assertNotNull(save);
        assertEquals("Save", save.savePicTv.getText().toString());
        // the placeholder handed to the host's engine is a drawable or none
        assertTrue(engine.placeholder == 0 || "drawable".equals(app.getResources().getResourceTypeName(engine.placeholder)));

        // After the second click the save runs, and the main looper is drained so its toast and
        // dismissal are posted before the checks below.
        save.savePicTv.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.shop_core_save_suc), ShadowToast.getTextOfLatestToast());
        assertTrue(gallery.size() > 0);
        assertEquals(null, shown(SavePicDialog.class));
    }

    @Test
    public void imagePreviewPagesThroughTheImagesAndCloses() throws Exception {
        // The urls point at the local test server, and the preview is asked to start at index 1 of
        // the three.
        String base = "https://localhost:" + ShopTestSupport.server().port() + "/download/";
        VideoAndPicsDialog preview = VideoAndPicsDialog.newInstance(new VideoAndPicsDialog.GalleryBuilder()
                .setUrls(Arrays.asList(base + "a.png", base + "b.png", base + "c.png")).setIndex(1), null);
        preview.showInActivity(host);
        shadowOf(Looper.getMainLooper()).idle();
        // The indicator is one-based, so index 1 of 3 shows 2/3.
        assertEquals("2/3", preview.indicatorView.getText().toString());
        assertEquals(3, preview.adapter.getCount());

        // The indicator follows page changes, so moving to index 2 shows 3/3.
        preview.viewPager.setCurrentItem(2);
        assertEquals("3/3", preview.indicatorView.getText().toString());
        // The images load off the main thread, so the test polls until at least one of the pager's
        // pages shows its error view.
        ShopTestSupport.waitFor("missing image marked", () -> {
            for (int i = 0; i < preview.viewPager.getChildCount(); i++) {
                PreViewImgLoadView v = preview.viewPager.getChildAt(i).findViewById(R.id.previewImgLoadView);
                if (v.errorView.getVisibility() == View.VISIBLE) {
                    return true;
                }
            }
            return false;
        });

        // The close button is expected to remove the preview fragment from the host.
        preview.getView().findViewById(R.id.iv_prod_detail_close).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!preview.isAdded());
    }
}

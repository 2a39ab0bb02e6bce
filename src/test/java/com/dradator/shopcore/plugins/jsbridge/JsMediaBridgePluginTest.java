/*
 * Tests for the "JsMediaBridge" plugin: saving a remote picture to the gallery, picking images and
 * reading them back as Base64, previewing pictures and choosing video. Picking runs through
 * Robolectric. exec starts the picker for a result and answers null, the test hands a result
 * Intent back to the activity, and page.poll() gives the answer with localIds and tmpPaths. Those
 * ids are what later getLocalImgData calls accept. The picked files are small real JPEGs in the
 * cache dir, and SQShopApi's image engine is swapped for one that needs no network.
 */
package com.dradator.shopcore.plugins.jsbridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Base64;
import android.widget.ImageView;

import com.dradator.shopcore.ShopTestSupport;
import com.dradator.shopcore.open.ImageLoadEngine;
import com.dradator.shopcore.open.api.SQShopApi;
import com.dradator.shopcore.ui.SinglePageActivity;
import com.dradator.shopcore.ui.TabActivity;
import com.dradator.shopcore.utils.CommonCallBack;
import com.dradator.shopcore.view.VideoAndPicsDialog;
import com.solvilio.CordovaPage;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class JsMediaBridgePluginTest extends BridgeTestBase {

    /** The host's image engine: every url loads as a small bitmap. */
    private static final class BitmapEngine implements ImageLoadEngine {
        @Override
        public void loadImage(ImageView imageView, String url, int width, int height, int defRes) {
        }

        @Override
        public void loadBitmap(Context context, String url, CommonCallBack callBack) {
            // Hands back a 4×4 bitmap straight away, on the calling thread, so the saved gallery
            // image can be recognised by its width.
            callBack.callback(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        }
    }

    private File picture(String name) throws Exception {
        // Writes an 8×8 JPEG at quality 90, so each picked file is a real image that can be
        // decoded.
        File file = new File(app.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.RGB_565).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    @Test
    public void saveImageToPhotosAlbumSavesThePictureToTheGallery() throws Exception {
        SQShopApi.setImageLoadEngine(new BitmapEngine());

        // the gallery entry MediaStore makes for the picture, written to memory here
        ByteArrayOutputStream gallery = new ByteArrayOutputStream();
        // Bytes written to the image entry with id 1 under the external images URI are captured in
        // `gallery`.
        shadowOf(app.getContentResolver()).registerOutputStream(
                Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1"), gallery);

        CordovaPage.Answer answer = page.exec("JsMediaBridge", "saveImageToPhotosAlbum", new JSONObject().put("url", "https://localhost/p.png"));

        assertTrue(answer.success);
        // A successful save answers "1" and shows the success toast.
        assertEquals("1", answer.value());
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        Bitmap saved = BitmapFactory.decodeByteArray(gallery.toByteArray(), 0, gallery.size());
        // A width of 4 shows that the engine's bitmap was saved, not one of the 8×8 test JPEGs.
        assertEquals(4, saved.getWidth());
    }

    @Test
    public void chooseImageAnswersThePickedPicture() throws Exception {
        File picked = picture("picked.jpg");

        // exec answers null while the picker is open.
        assertNull(page.exec("JsMediaBridge", "chooseImage", new JSONObject().put("count", 1)));
        Intent picker = shadowOf(page.activity).peekNextStartedActivityForResult().intent;
        // A single pick comes back in getData. The answer reports the file's absolute path in both
        // localIds and tmpPaths.
        shadowOf(page.activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        JSONObject result = page.poll().json();
        assertEquals(picked.getAbsolutePath(), result.getJSONArray("localIds").getString(0));
        assertEquals(picked.getAbsolutePath(), result.getJSONArray("tmpPaths").getString(0));
    }

    @Test
    public void chooseSeveralImagesAnswersEveryPickedPicture() throws Exception {
        File first = picture("first.jpg");
        File second = picture("second.jpg");

        // With count 9, the picker's result arrives as ClipData holding one item per file.
        page.exec("JsMediaBridge", "chooseImage", new JSONObject().put("count", 9));
        Intent picker = shadowOf(page.activity).peekNextStartedActivityForResult().intent;
        Intent picked = new Intent();
        // The items keep their order in the clip, so the second file must be at index 1.
        ClipData clip = ClipData.newRawUri("", Uri.fromFile(first));
        clip.addItem(new ClipData.Item(Uri.fromFile(second)));
        picked.setClipData(clip);
        shadowOf(page.activity).receiveResult(picker, Activity.RESULT_OK, picked);

        JSONArray localIds = page.poll().json().getJSONArray("localIds");
        assertEquals(2, localIds.length());
        assertEquals(second.getAbsolutePath(), localIds.getString(1));
    }

    @Test
    public void chooseSeveralImagesAnswersEveryPictureWhenThePickerAlsoSetsTheFirst() throws Exception {
        File first = picture("first.jpg");
        File second = picture("second.jpg");

        page.exec("JsMediaBridge", "chooseImage", new JSONObject().put("count", 9));
        Intent picker = shadowOf(page.activity).peekNextStartedActivityForResult().intent;
        // Some pickers put the first file in getData as well as in the clip. The answer must still
        // list two paths, so the first file is not counted twice.
        Intent picked = new Intent().setData(Uri.fromFile(first));
        ClipData clip = ClipData.newRawUri("", Uri.fromFile(first));
        clip.addItem(new ClipData.Item(Uri.fromFile(second)));
        picked.setClipData(clip);
        shadowOf(page.activity).receiveResult(picker, Activity.RESULT_OK, picked);

        assertEquals(2, page.poll().json().getJSONArray("localIds").length());
    }

    @Test
    public void pickedImagesArrivingAfterTheScreenIsRecreatedAreDropped() throws Exception {
        // A separate screen is built, so it can be recreated without affecting the shared page.
        ActivityController<SinglePageActivity> screen = ShopTestSupport.buildActivity(SinglePageActivity.class,
                new Intent(app, SinglePageActivity.class).putExtra("url", "item.html")).setup();
        new CordovaPage(screen.get()).exec("JsMediaBridge", "chooseImage", new JSONObject().put("count", 9));
        // The request code of the started picker lets the late result be delivered to the
        // recreated instance.
        int requestCode = shadowOf(screen.get()).peekNextStartedActivityForResult().requestCode;

        // the buyer turns the phone while the picker is open; the new screen has no page waiting for the pictures
        screen.recreate();
        // The recreated activity takes the result with no page waiting for it, and the test only
        // expects it not to finish.
        shadowOf(screen.get()).callOnActivityResult(requestCode, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture("late.jpg"))));
        // Runs the work posted to the main looper, so anything the result scheduled happens before
        // the check.
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(screen.get().isFinishing());
    }

    @Test
    public void getLocalImgDataAnswersAPickedPictureInBase64() throws Exception {
        File picked = picture("img.jpg");
        page.exec("JsMediaBridge", "chooseImage", new JSONObject().put("count", 1));
        Intent picker = shadowOf(page.activity).peekNextStartedActivityForResult().intent;
        shadowOf(page.activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // The localId comes from the pick, because getLocalImgData is meant to accept the ids that
        // chooseImage returned.
        String localId = page.poll().json().getJSONArray("localIds").getString(0);

        JSONObject data = page.exec("JsMediaBridge", "getLocalImgData", new JSONObject().put("localId", localId)).json();

        // The expected value is the file's raw bytes in Base64 without line breaks, not a
        // re-encoded bitmap.
        assertEquals(Base64.encodeToString(Files.readAllBytes(picked.toPath()), Base64.NO_WRAP), data.getString("localData"));
    }

    @Test
    public void getLocalImgDataOfAFileThePageWasNotGivenAnswersEmptyData() throws Exception {
        File file = new File(app.getFilesDir(), "notes.txt");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("notes".getBytes(StandardCharsets.UTF_8));
        }

        // This path was never returned by chooseImage, so the answer's localData is empty even
        // though the file exists.
        JSONObject data = page.exec("JsMediaBridge", "getLocalImgData", new JSONObject().put("localId", file.getAbsolutePath())).json();

        assertEquals("", data.getString("localData"));
    }

    @Test
    public void previewImageShowsTheGalleryAtTheCurrentPicture() throws Exception {
        JSONArray urls = new JSONArray().put("https://localhost/a.png").put("https://localhost/b.png");

        // current is matched against urls. b.png is at index 1, so the pager opens there.
        page.exec("JsMediaBridge", "previewImage", new JSONObject().put("current", "https://localhost/b.png").put("urls", urls));
        page.poll();

        // The gallery dialog is found through the framework getFragmentManager, not the support
        // one.
        VideoAndPicsDialog gallery = (VideoAndPicsDialog) page.activity.getFragmentManager().findFragmentByTag("VideoAndPicsDialog");
        assertEquals(1, gallery.viewPager.getCurrentItem());
    }

    @Test
    public void chooseVideoRefusedByTheBuyerAnswersAnError() {
        TabActivity shell = ShopTestSupport.buildActivity(TabActivity.class, null).setup().get();
        CordovaPage home = new CordovaPage(shell);

        // chooseVideo runs on a TabActivity and answers null while permission is asked. Even for
        // the album source, CAMERA is among the permissions requested.
        assertNull(home.exec("JsMediaBridge", "chooseVideo", new JSONArray().put("album"), 0));
        ShadowActivity.PermissionsRequest request = shadowOf(shell).getLastRequestedPermission();
        assertTrue(Arrays.asList(request.requestedPermissions).contains(Manifest.permission.CAMERA));
        int[] denied = new int[request.requestedPermissions.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        // Every permission is denied and the result is passed straight to the activity's callback.
        // The bridge then answers a failure with "-1".
        shell.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, denied);

        CordovaPage.Answer answer = home.poll();
        assertFalse(answer.success);
        assertEquals("-1", answer.value());
    }

    @Test
    public void mediaCallsWithoutTheirUrlOrIdAnswerNothing() throws Exception {
        // A missing url or localId gives no immediate answer and leaves nothing for poll to
        // return.
        assertNull(page.exec("JsMediaBridge", "saveImageToPhotosAlbum", new JSONObject()));
        assertNull(page.exec("JsMediaBridge", "getLocalImgData", new JSONObject()));
        assertNull(page.poll());
    }

    @Test
    public void unknownActionIsReportedAsInvalid() {
        // An unknown action name gives the INVALID_ACTION status, as it does for "JsBridge".
        assertEquals(CordovaPage.Answer.INVALID_ACTION, page.exec("JsMediaBridge", "noSuchAction").status);
    }
}

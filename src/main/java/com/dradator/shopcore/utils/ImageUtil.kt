/*
 * Saves bitmaps into the device's shared Pictures collection and reports the outcome through
 * SaveCallback; it can also crop a bitmap to a square JPEG byte array. saveImageFromUrl first gets
 * a bitmap, either through the configured image load engine or by downloading it directly. It then
 * passes the bitmap to saveBitmapToGallery on the shared instance. saveBitmapToGallery chooses its
 * path by SDK level: a legacy MediaStore insert followed by a media scan, or a pending MediaStore
 * entry that is filled and then published. Each path of saveBitmapToGallery that returns normally
 * calls the callback once, when one is given.
 */
package com.dradator.shopcore.utils

import android.annotation.SuppressLint
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.util.Log
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import api.CloudLoginRequest
import app.http.BitmapDecoder
import app.http.BitmapObserver
import com.dradator.shopcore.manager.ShopSdkManager

class ImageUtil {

    /**
     * A single-method interface, so Kotlin callers can pass a lambda; result is true only when the
     * image was written and registered.
     */
    fun interface SaveCallback {
        fun saveResult(result: Boolean)
    }

    class ImageSaver() {
        fun saveBitmapToGallery(context: Context, image: Bitmap, callback: SaveCallback?) {
            val timeStamp = System.currentTimeMillis()
            val simpleDateFormat = SimpleDateFormat("yyyyMMdd-HHmmss")
            // The name uses local time to the second, so two saves within the same second produce
            // the same display name.
            val filename = String.format("pic_%s.png", simpleDateFormat.format(Date(timeStamp)))

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                // Save the image using MediaStore for versions before Android Q
                val insertedImageUri = MediaStore.Images.Media.insertImage(
                    context.contentResolver,
                    image,
                    filename,
                    "desc"
                )
                // insertImage returns null when the insert fails, and that is reported as false
                // before any query runs.
                if (insertedImageUri == null) {
                    callback?.saveResult(false)
                    return
                }

                // The inserted URI is queried for its DATA column to get the filesystem path that
                // the media scanner broadcast needs.
                val projection = arrayOf(MediaStore.Images.Media.DATA)
                val cursor = context.contentResolver.query(
                    Uri.parse(insertedImageUri),
                    projection,
                    null,
                    null,
                    null
                )
                var picturePath: String? = null
                if (cursor != null) {
                    val pictureIdx: Int = cursor.getColumnIndex(projection[0])
                    cursor.moveToFirst()
                    picturePath = cursor.getString(pictureIdx)
                    cursor.close()
                } else {
                    // A null cursor leaves an empty path, which the check below reports as false.
                    picturePath = ""
                }

                if (picturePath.isNullOrEmpty()) {
                    callback?.saveResult(false)
                    return
                }
                val imageFile = File(picturePath)

                // Asks the media scanner to index the file at that path so gallery apps can list
                // it.
                val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(imageFile))
                context.sendBroadcast(intent)

                callback?.saveResult(true)
                return
            }

            // Save the image using MediaStore for Android Q and above
            var success = false
            val valuesImage = ContentValues()
            timeStamp.let {
                valuesImage.apply {
                    put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES)
                    put(MediaStore.MediaColumns.DISPLAY_NAME, filename)
                    put(MediaStore.MediaColumns.MIME_TYPE, "image/png")
                    // DATE_ADDED is stored in seconds, so the millisecond timestamp is divided by
                    // 1000; for example 5000 ms and 5999 ms both become 5.
                    put(MediaStore.MediaColumns.DATE_ADDED, it / 1000)
                    // IS_PENDING set to 1 keeps the entry hidden from other apps while its bytes
                    // are still being written.
                    put(MediaStore.MediaColumns.IS_PENDING, 1)
                }
            }

            val resolver = context.contentResolver
            // insert returns null on failure; the let block below is then skipped and success
            // stays false.
            val uri: Uri? = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, valuesImage)

            try {
                uri?.let {
                    resolver.openOutputStream(uri).use {
                        // PNG is lossless, so the quality value is ignored; a false return from
                        // compress is turned into an IOException so the catch branch removes the
                        // entry, and use closes the stream either way.
                        if (!image.compress(Bitmap.CompressFormat.PNG, 100, it!!)) {
                            throw IOException("Failed to compress")
                        }
                    }

                    // The same ContentValues is cleared and reused, so the update changes only the
                    // pending flag and the expiry, which publishes the image.
                    valuesImage.apply {clear()
                        put(MediaStore.MediaColumns.IS_PENDING, 0)
                        putNull(MediaStore.MediaColumns.DATE_EXPIRES)
                    }

                    resolver.update(uri, valuesImage, null, null)
                    success = true
                }
            } catch (e: IOException) {
                // Only IOException is caught here; in that case the half-written entry is deleted
                // and the result is false.
                uri?.let { orphanUri: Uri ->
                    // Don't leave an orphan entry in the MediaStore
                    resolver.delete(orphanUri, null, null)
                }
                success = false
                Log.d("Exception", e.toString())
            }

            callback?.saveResult(success)
        }

        @SuppressLint("CheckResult")
        fun saveImageFromUrl(context: Context, url: String?, callback: SaveCallback?) {
            // A null or empty URL fails at once, with no network or engine call.
            if (url.isNullOrEmpty()) {
                callback?.saveResult(false)
                return
            }

            // Without a custom image engine, download the image directly
            if (ShopSdkManager.imageLoadEngine == null) {
                // subscribeOn places the download and the BitmapDecoder step on the io scheduler;
                // observeOn then delivers the result to BitmapObserver on the main thread.
                val repository = CloudLoginRequest.getInstance()
                val loadCallback = SaveOnLoadCallback(context, callback)
                repository.apiService.download(url)
                    .subscribeOn(Schedulers.io())
                    .map(BitmapDecoder())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(BitmapObserver(loadCallback))
            } else {
                // A custom engine gets the no-cancel adapter, so a cancelled load never reaches
                // the SaveCallback.
                ShopSdkManager.imageLoadEngine!!.loadBitmap(context, url, SaveOnLoadNoCancelCallback(context, callback))
            }
        }

        /**
         * Copies the top-left square whose side is the shorter of width and height into an RGB_565
         * bitmap, which has no alpha channel, then returns it JPEG-encoded at the given quality (0
         * to 100). For example, a 400x300 input yields its region from (0,0) to (300,300).
         */
        fun compressToJpegBytes(bmp: Bitmap, quality: Int): ByteArray {
            // The bitmap needs to be squared
            var targetSize = if (bmp.height > bmp.width) Pair(bmp.width, bmp.width) else Pair(
                bmp.height,
                bmp.height
            )

            val newBitmap = Bitmap.createBitmap(
                targetSize.first,
                targetSize.second,
                Bitmap.Config.RGB_565
            )
            val canvas = Canvas(newBitmap)
            while (true) {
                // The source and destination rects are equal, so pixels are copied one to one
                // without scaling.
                canvas.drawBitmap(
                    bmp,
                    Rect(0, 0, targetSize.first, targetSize.second),
                    Rect(0, 0, targetSize.first, targetSize.second),
                    null
                )
                val bos = ByteArrayOutputStream()
                newBitmap.compress(Bitmap.CompressFormat.JPEG, quality, bos)
                // Only the square copy is recycled after encoding; the input bmp is not touched,
                // and only the byte array leaves the method.
                newBitmap.recycle()
                val result = bos.toByteArray()
                try {
                    bos.close()
                    return result
                } catch (_: Exception) {
                    targetSize = Pair(bmp.height, bmp.height)
                }
            }
        }


        /**
         * Adapter for the direct-download path: a bitmap result is saved through the shared
         * instance, while a null result or a cancel reports false.
         */
        private class SaveOnLoadCallback(
            private val context: Context,
            private val callback: SaveCallback?
        ) : CommonCallBack<Any?> {
            override fun callback(result: Any?) {
                // A non-null result that is not a Bitmap throws ClassCastException here.
                val bitmap = result as Bitmap?
                if (bitmap != null) {
                    instance.saveBitmapToGallery(context, bitmap, callback)
                } else {
                    callback?.saveResult(false)
                }
            }

            override fun cancel() {
                callback?.saveResult(false)
            }
        }

        /**
         * Behaves like SaveOnLoadCallback except that cancel is ignored, so the SaveCallback gets
         * no result when the engine cancels.
         */
        private class SaveOnLoadNoCancelCallback(
            private val context: Context,
            private val callback: SaveCallback?
        ) : CommonCallBack<Any?> {
            override fun callback(result: Any?) {
                val bitmap = result as Bitmap?
                if (bitmap != null) {
                    instance.saveBitmapToGallery(context, bitmap, callback)
                } else {
                    callback?.saveResult(false)
                }
            }

            override fun cancel() {
            }
        }
    }

    companion object {
        @JvmField
        val instance = ImageSaver()
    }
}

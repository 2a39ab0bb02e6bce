/*
 * Turns picked or downloaded images into compressed files, gallery entries or byte arrays that fit
 * a size limit. compressImageFile resolves a content Uri to a file path. When that file is larger
 * than 1 MiB, it reads the stream through readStreamToBytes, downsamples it, rotates it by EXIF
 * and writes the result into a file from createCacheFile. saveImageFromUrl gets a Bitmap from the
 * configured load engine or a default downloader and passes it to saveImageToGallery, which
 * reports through the optional SaveCallback. compressToMaxSize calls cropToSquareJpeg again and
 * again with falling quality until the bytes fit.
 */
package com.dradator.shopcore.utils

import android.app.Activity
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Rect
import android.media.ExifInterface
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.text.TextUtils
import android.util.Log
import android.webkit.MimeTypeMap

import api.CloudLoginRequest
import com.dradator.shopcore.manager.ShopSdkManager

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.text.SimpleDateFormat
import java.util.Date

object ImageFileUtil {
    /**
     * 在外部缓存目录 disk_cache 下生成一个以时间戳和随机数命名的文件
     *
     * @param context
     * @param suffix 文件后缀,为空时使用 .jpg
     * @return
     */
    fun createCacheFile(context: Activity, suffix: String): File {
        // externalCacheDir can be null when external storage is unavailable, and in that case the
        // directory stays null.
        val cacheDir = context.externalCacheDir
        var dir: File? = if (cacheDir != null) {
            File(cacheDir, "disk_cache")
        } else {
            null
        }
        // mkdirs returns false both when it fails and when the directory already exists, so the
        // directory is dropped only if it is still not an existing directory afterwards.
        if (dir != null && !dir.mkdirs() && (!dir.exists() || !dir.isDirectory)) {
            dir = null
        }
        // The name is the epoch millis, then a random integer from 0 to 999, then the suffix; for
        // example, millis 12345, random 42 and suffix .png give 1234542.png.
        val fileName = System.currentTimeMillis().toString() +
                (Math.random() * 1000).toInt() +
                (if (TextUtils.isEmpty(suffix)) ".jpg" else suffix)
        return File(dir?.absolutePath + "/" + fileName)
    }

    /**
     * Returns the original resolved path when the file is missing, is at most 1 MiB, or when any
     * step throws, including an unknown MIME type reaching the !! on the extension; the returned
     * path switches to the cache file only after that file has been written.
     */
    fun compressImageFile(context: Activity, uri: Uri): String {
        var path = UriPathUtil.getPath(context, uri)
        try {
            val extension =
                MimeTypeMap.getSingleton().getExtensionFromMimeType(context.contentResolver.getType(uri))!!
            // 创建一个缓存文件
            val cacheFile = createCacheFile(context, ".$extension")
            val file = File(path);
            // 1024 shl 10 is 1,048,576 bytes.
            if (file.exists() && file.length() > 1024 shl 10) {
                val input = context.contentResolver.openInputStream(uri) ?: return path
                val byteBuffer = readStreamToBytes(input)
                val options = BitmapFactory.Options()

                // This first pass decodes only the bounds into options.outWidth and outHeight and
                // allocates no pixels.
                options.inJustDecodeBounds = true
                options.inSampleSize = 1
                BitmapFactory.decodeByteArray(byteBuffer, 0, byteBuffer.size, options)
                //* 获取图片的真实宽度, 需要取出偶数
                var outWidth = if (options.outWidth % 2 == 1) {
                    options.outWidth + 1
                } else {
                    options.outWidth
                }
                //* * 获取图片的真实高度, 需要取出偶数
                var outHeight = if (options.outHeight % 2 == 1) {
                    options.outHeight + 1
                } else {
                    options.outHeight
                }
                // 宽或者高的最大值
                val maxLength = Math.max(outWidth, outHeight)
                // 宽或者高中较小的值作为比例运算的基数，这样计算的结果小于1。
                val ratio = Math.min(outWidth, outHeight).toFloat() / maxLength
                // 根据长宽比和最长边计算采样倍数 inSampleSize
                var sampleSize = 1   //基准压缩倍数
                // In the band from square to 16:9, images whose long side is at least 1664 px get
                // sample size 2 below 4990 and 4 below 10240, and larger ones get maxLength /
                // 1280; smaller images keep 1. For example, 4000x3000 has ratio 0.75 and maxLength
                // 4000, so sampleSize is 2.
                if (ratio <= 1 && ratio > 9.0 / 16.0) {
                    if (maxLength >= 1280 * 1.3) {
                        if (maxLength < 4990) {
                            sampleSize = 2
                        } else if (maxLength > 4990 && maxLength < 10240) {
                            sampleSize = 4
                        } else {
                            sampleSize = maxLength / 1280
                        }
                    }
                } else if (ratio <= 9.0 / 16.0 && ratio > 1.0 / 2.0) {
                    sampleSize = maxLength / 1280
                    if (sampleSize == 0) {
                        sampleSize = 1
                    }
                } else {
                    // Narrower than 1:2, the divisor grows as 1280 / ratio; 3000x1000 has ratio
                    // 1/3, so the divisor is 3840 and ceil(0.78) gives 1.
                    sampleSize = Math.ceil(maxLength / (1280.0 / ratio)).toInt()
                }
                // The sample size divides each dimension and is applied only on this second, full
                // decode.
                options.inSampleSize = sampleSize
                options.inJustDecodeBounds = false
                var bitmap = BitmapFactory.decodeByteArray(byteBuffer, 0, byteBuffer.size, options)

                //旋转图片的角度
                var exif: ExifInterface?
                try {
                    // EXIF is read from the resolved file path, not the Uri stream; a null path or
                    // an unreadable file leaves the rotation at 0.
                    exif = if (path != null) ExifInterface(path) else null
                } catch (e: IOException) {
                    exif = null
                }

                var degree = 0
                if (exif != null) {
                    val orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1)
                    if (orientation != -1) {
                        // Only the three rotation values change the angle; normal and mirrored
                        // orientations keep 0 degrees.
                        when (orientation) {
                            ExifInterface.ORIENTATION_ROTATE_180 -> degree = 180
                            ExifInterface.ORIENTATION_ROTATE_270 -> degree = 270
                            ExifInterface.ORIENTATION_ROTATE_90 -> degree = 90
                            else -> {
                            }
                        }
                    }
                }
                val matrix = Matrix()
                matrix.postRotate(degree.toFloat())
                // createBitmap with a matrix returns a rotated copy; with degree 0 the pixels stay
                // the same.
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)

                val bos = ByteArrayOutputStream()
                // Bitmaps with alpha are written as PNG, where the quality value is ignored, and
                // the rest as JPEG at quality 60; the file extension still comes from the source
                // MIME type.
                bitmap.compress(
                    if (bitmap.hasAlpha()) Bitmap.CompressFormat.PNG else Bitmap.CompressFormat.JPEG,
                    60,
                    bos
                )
                // Only the encoded bytes in bos are needed after this point, so the decoded bitmap
                // can be released before the file write.
                bitmap.recycle()
                FileOutputStream(cacheFile).use { fos ->
                    fos.write(bos.toByteArray())
                    fos.flush()
                }
                bos.close()
                input.close()
                path = cacheFile.absolutePath
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return path
    }
    //保存图片到图库
    fun saveImageToGallery(context: Context, image: Bitmap, callback: ImageUtil.SaveCallback?) {
        // The display name comes from the current time, as pic_yyyyMMdd-HHmmss.png. Before Android
        // Q the save goes through insertImage; from Q on it goes through a pending MediaStore row.
        val timeStamp = System.currentTimeMillis()
        val sdf = SimpleDateFormat("yyyyMMdd-HHmmss")
        val dateTaken = sdf.format(Date(timeStamp))
        val displayName = String.format("pic_%s.png", dateTaken)
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            val insertImage =
                MediaStore.Images.Media.insertImage(context.contentResolver, image, displayName, "desc")
            if (insertImage == null) {
                callback?.saveResult(false)
                return
            }
            val uri = Uri.parse(insertImage)
            val projection = arrayOf(MediaStore.Images.Media.DATA)
            // The DATA column gives the file path behind that Uri, which is needed to build the
            // file Uri for the media scanner broadcast.
            val cursor = context.contentResolver.query(uri, projection, null, null, null)
            var imagePath: String = ""
            if (cursor != null) {
                val columnIndex = cursor.getColumnIndex(projection[0])
                cursor.moveToFirst()
                imagePath = cursor.getString(columnIndex).toString()
                cursor.close()
            }
            if (imagePath.isEmpty()) {
                callback?.saveResult(false)
                return
            }
            val file = File(imagePath)
            context.sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)))
            callback?.saveResult(true)
        } else {
            // IS_PENDING 1 keeps the row hidden from other apps while the PNG bytes are written;
            // DATE_ADDED is stored in seconds, hence the division by 1000.
            val values = ContentValues().apply {
                put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES)
                put(MediaStore.Images.Media.DISPLAY_NAME, displayName)
                put(MediaStore.Images.Media.MIME_TYPE, "image/png")
                put(MediaStore.Images.Media.DATE_ADDED, timeStamp / 1000)
                put(MediaStore.Images.Media.IS_PENDING, 1)
            }
            val resolver = context.contentResolver
            var uri: Uri? = null
            try {
                uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
                uri?.let {
                    val outputStream = resolver.openOutputStream(it)
                    outputStream.use { output ->
                        if (!image.compress(Bitmap.CompressFormat.PNG, 100, output!!))
                            throw IOException("Failed to compress")
                    }
                    // Setting pending back to 0 makes the image visible, and the expiry column is
                    // cleared along with it.
                    values.clear()
                    values.put(MediaStore.Images.Media.IS_PENDING, 0)
                    values.putNull(MediaStore.Images.Media.DATE_EXPIRES)
                    resolver.update(it, values, null, null)
                    callback?.saveResult(true)
                } ?: callback?.saveResult(false)
            } catch (e: IOException) {
                uri?.let { orphanUri ->
                    resolver.delete(orphanUri, null, null)
                }
                Log.d("Exception", e.toString())
                callback?.saveResult(false)
            }
        }
    }
    //从地址中加载图片并保存到图库
    fun saveImageFromUrl(context: Context, imgUrl: String?, callback: ImageUtil.SaveCallback?) {
        // A null or empty URL fails at once, without any loading.
        if (imgUrl.isNullOrEmpty()) {
            callback?.saveResult(false)
            return
        }
        // Without a configured engine, the SDK downloads the image itself. Both paths pass a
        // Bitmap or null to saveImageToGallery.
        if (ShopSdkManager.imageLoadEngine == null) {
            val defaultImageEngine = CloudLoginRequest.getInstance()
            defaultImageEngine.downloadToMainThread(imgUrl, object : CommonCallBack<Any?> {
                override fun callback(data: Any?) {
                    val image: Bitmap? = data as Bitmap?
                    if (image != null)
                        saveImageToGallery(context, image, callback)
                    else
                        callback?.saveResult(false)
                }

                // Cancelling the default download reports a failure.
                override fun cancel() {
                    callback?.saveResult(false)
                }
            })
            return
        }
        val imageLoadEngine = ShopSdkManager.imageLoadEngine!!
        imageLoadEngine.loadBitmap(context, imgUrl, object : CommonCallBack<Any?> {
            override fun callback(data: Any?) {
                val image: Bitmap? = data as Bitmap?
                if (image != null)
                    saveImageToGallery(context, image, callback)
                else
                    callback?.saveResult(false)
            }

            override fun cancel() {
            }
        })
    }
    /**
     * 将原图裁剪成正方形(从左上角起按短边截取),然后按指定精度压缩为Jpg,得到ByteArray数据
     *
     * @param bmp     原图
     * @param quality 质量1~100
     * @return 返回压缩后的ByteArray
     */
    fun cropToSquareJpeg(bmp: Bitmap, quality: Int): ByteArray {
        // size is the shorter side, so the square always fits inside the source; 800x600 gives
        // 600.
        val size: Int
        if (bmp.height > bmp.width) {//高>宽
            size = bmp.width //正方形尺寸
        } else {//高<宽
            size = bmp.height //正方形尺寸
        }
        // RGB_565 has no alpha channel and uses two bytes per pixel; JPEG output carries no
        // transparency either way.
        val img = Bitmap.createBitmap(size, size, Bitmap.Config.RGB_565)
        val canvas = Canvas(img)
        val dst = Rect(0, 0, size, size)//裁剪大小,此时和面积应该是一样 避免缩放
        // Equal src and dst rects copy pixels 1:1 from the top-left corner, so 800x600 keeps
        // columns 0 to 599 and drops the right-hand 200.
        val src = Rect(0, 0, size, size)
        canvas.drawBitmap(bmp, src, dst, null)
        val out = ByteArrayOutputStream()
        img.compress(Bitmap.CompressFormat.JPEG, quality, out)
        img.recycle()
        val bytes = out.toByteArray()
        try {
            out.close()
        } catch (ignored: Exception) {
        }

        return bytes
    }
    //Stream转为字节数组
    fun readStreamToBytes(inputStream: InputStream): ByteArray {
        // Reads in 1 KB chunks until read returns -1, and closes the given stream itself before
        // returning.
        val outputStream = ByteArrayOutputStream()
        val buffer = ByteArray(1024)
        var len = 0
        while (inputStream.read(buffer).also { len = it } != -1) {
            outputStream.write(buffer, 0, len)
        }
        inputStream.close()
        // Closing a ByteArrayOutputStream has no effect, so toByteArray still works after it.
        outputStream.close()
        return outputStream.toByteArray()
    }

    /**
     * 将一个bitmap裁剪压缩为字节数组,逐步降低质量直到不超过给定大小
     *
     * @param src
     * @return
     */
    @JvmStatic
    fun compressToMaxSize(src: Bitmap, maxBytes: Int): ByteArray? {
        // Returns null for empty or recycled bitmaps. Quality goes 100, 90, and so on down to 10,
        // then 9, 8, and so on down to 1. When it reaches 0 the loop stops, and the quality-1
        // bytes are returned even if they are still above maxBytes. Each attempt crops and encodes
        // the unchanged source again.
        if (src.width == 0 || src.height == 0) {
            return null
        }
        if (src.isRecycled) {
            return null
        }
        var quality = 100
        var image = cropToSquareJpeg(src, quality)
        // byteCount is the uncompressed pixel memory, while image.size below is the length of the
        // encoded JPEG.
        Log.d("img压缩图片", "压缩前大小${src.byteCount}")
        while (image.size > maxBytes) {
            if (quality > 10) {
                quality -= 10
            } else {
                quality--
            }
            if (quality <= 0) {
                break
            }
            image = cropToSquareJpeg(src, quality)
        }
        Log.d("img压缩图片", "压缩后大小${image.size}")
        return image
    }
}

/*
 * Decodes an HTTP response body's byte stream into a Bitmap; BitmapFactory returns null when the
 * bytes aren't a decodable image.
 */
package app.http;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import io.reactivex.rxjava3.functions.Function;

import okhttp3.ResponseBody;

public final class BitmapDecoder implements Function<ResponseBody, Bitmap> {
    @Override
    public Bitmap apply(ResponseBody body) {
        return BitmapFactory.decodeStream(body.byteStream());
    }
}

/*
 * Holds one process-wide map from domain name to base HttpUrl, and adds a logging interceptor to
 * OkHttp clients. getInstance returns the single instance created in Holder. getBaseUrl reads the
 * GLOBAL_DOMAIN_NAME entry while locking the map. configure logs the method and URL of each
 * request, and the status code of its answer.
 */
package app.http;

import android.util.Log;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The client's domains by name ("globalDomainName" for the API base, "static" for static content);
 * configure() logs every request and answer.
 */
public final class ServerConfig {
    private static final String TAG = "ServerConfig";
    public static final String GLOBAL_DOMAIN_NAME = "globalDomainName";

    /**
     * getBaseUrl reads this map under a lock on the map itself, and returns null while no
     * GLOBAL_DOMAIN_NAME entry exists.
     */
    public final Map<String, HttpUrl> domains = new HashMap<>();

    public static ServerConfig getInstance() {
        return Holder.INSTANCE;
    }

    public static HttpUrl parseUrl(String url) {
        HttpUrl httpUrl = HttpUrl.parse(url);
        // HttpUrl.parse returns null for an address it cannot read as http or https; here that
        // becomes an IllegalArgumentException.
        if (httpUrl == null) {
            throw new IllegalArgumentException("invalid url: " + url);
        }
        return httpUrl;
    }

    /**
     * The API base address.
     */
    public HttpUrl getBaseUrl() {
        synchronized (domains) {
            return domains.get(GLOBAL_DOMAIN_NAME);
        }
    }

    public OkHttpClient.Builder configure(OkHttpClient.Builder builder) {
        return builder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                Log.d(TAG, "--> " + request.method() + " " + request.url());
                Response response = chain.proceed(request);
                Log.d(TAG, "<-- " + response.code() + " " + request.url());
                return response;
            }
        });
    }

    public static final class Holder {
        public static final ServerConfig INSTANCE = new ServerConfig();
    }
}

/*
 * Builds the app's HTTP stack. The constructor prepares an OkHttp builder with the platform
 * default trust manager, 60-second timeouts and TLS plus cleartext connection specs. Fluent
 * setters then add interceptors, converters, call adapters, base URL and cache before buildService
 * turns both builders into an ApiService. get, postCloudLogin and the download methods all call
 * apiService, so buildService must run first. Base and static domains are also recorded in the
 * shared ServerConfig map.
 */
package app.http;

import api.ApiParamsBuilder;

import app.cache.DiskCache;

import app.console.ImageLoadObserver;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.TypeReference;
import com.dradator.shopcore.http.base.ApiService;
import com.dradator.shopcore.manager.LoginCallback;
import com.dradator.shopcore.utils.DownloadListener;
import com.dradator.shopcore.model.AccountModel;
import com.dradator.shopcore.model.BaseResponse;
import com.dradator.shopcore.utils.CommonCallBack;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.ConnectionSpec;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.TlsVersion;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory;
import retrofit2.converter.fastjson.FastJsonConverterFactory;

public class ApiClient {
    public ApiService apiService;
    public Retrofit.Builder retrofitBuilder;
    public OkHttpClient.Builder clientBuilder;
    public ApiClient(){
        initClient();
    }
    /**
     * Builds a throwaway client only to take newBuilder from it, so its SSL settings carry into
     * every client buildService later makes.
     */
    public final void initClient(){
        OkHttpClient okHttpClient;
        X509TrustManager trustManager;
        SSLSocketFactory sslSocketFactory;
        try {
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the system's default trusted certificates.
            trustManagerFactory.init((KeyStore)null);
            TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
            // OkHttp's sslSocketFactory overload takes exactly one X509TrustManager, so any other
            // result stops startup.
            if(trustManagers.length!=1 || !(trustManagers[0] instanceof X509TrustManager)){
                throw new IllegalStateException("Unexpected default trust managers:"+ Arrays.toString(trustManagers));
            }
            trustManager = (X509TrustManager)trustManagers[0];
            SSLContext sslContext = SSLContext.getInstance("SSL");
            sslContext.init(null,new TrustManager[]{trustManager},null);
            sslSocketFactory = sslContext.getSocketFactory();
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.sslSocketFactory(sslSocketFactory,trustManager);
            okHttpClient = builder.build();
        } catch (Exception e) {
            // Any failure is rethrown unchecked, so constructing an ApiClient throws.
            throw new RuntimeException(e);
        }
        clientBuilder = okHttpClient.newBuilder();
        clientBuilder.connectTimeout(60000, TimeUnit.MILLISECONDS);
        //设置读超时
        clientBuilder.readTimeout(60000,TimeUnit.MILLISECONDS);
        //设置写超时
        clientBuilder.writeTimeout(60000,TimeUnit.MILLISECONDS);

        // Allows TLS 1.2, 1.1 and 1.0 with every cipher suite the socket enables.
        ConnectionSpec tls = new ConnectionSpec.Builder(ConnectionSpec.COMPATIBLE_TLS)
                .tlsVersions(TlsVersion.TLS_1_2, TlsVersion.TLS_1_1, TlsVersion.TLS_1_0)
                .allEnabledCipherSuites()
                .build();
        ConnectionSpec cleartextSpec = new ConnectionSpec.Builder(ConnectionSpec.CLEARTEXT).build();
        clientBuilder.connectionSpecs(Arrays.asList(tls, cleartextSpec));
        retrofitBuilder = new Retrofit.Builder();
    }



    public final ApiClient addInterceptor(ApiParamsBuilder interceptor){
        clientBuilder.addInterceptor(interceptor);
        return this;
    }

    public final ApiClient enableLogging(){
        // Whatever builder configure returns replaces the current one and is the one buildService
        // builds.
        clientBuilder = ServerConfig.Holder.INSTANCE.configure(clientBuilder);
        return this;
    }

    public final ApiClient initCache(Context context){
        // Creates a "responses" folder path under the app's external cache directory and
        // initialises the shared DiskCache there.
        File cacheDir = new File(context.getExternalCacheDir(),"responses");
        DiskCache.Holder.INSTANCE.init(cacheDir);
        return this;
    }

    public final ApiClient addCallAdapterFactory(RxJava3CallAdapterFactory factory){
        retrofitBuilder.addCallAdapterFactory(factory);
        return this;
    }
    public final ApiClient addConverterFactory(FastJsonConverterFactory factory){
        retrofitBuilder.addConverterFactory(factory);
        return this;
    }
    public final ApiClient setBaseUrl(String baseUrl){
        retrofitBuilder.baseUrl(baseUrl);
        ServerConfig config = ServerConfig.Holder.INSTANCE;
        // Both domain setters write while holding the map's own lock.
        synchronized (config.domains) {
            // Retrofit gets the raw string, while the map stores the parsed form under the global
            // domain name.
            config.domains.put(ServerConfig.GLOBAL_DOMAIN_NAME, ServerConfig.parseUrl(baseUrl));
            return this;
        }
    }

    public final ApiClient setStaticDomain(String staticDomain){
        ServerConfig config = ServerConfig.Holder.INSTANCE;
        synchronized (config.domains) {
            config.domains.put("static",ServerConfig.parseUrl(staticDomain));
            return this;
        }
    }

    public final ApiService getApiService(){
        return apiService;
    }

    /**
     * Must follow every setter; changes made afterwards reach apiService only if this runs again,
     * creating a new client and Retrofit.
     */
    public final void buildService(){
        retrofitBuilder.client(clientBuilder.build());
        Retrofit retrofit = retrofitBuilder.build();
        apiService = retrofit.create(ApiService.class);
    }

    public final void get(String url, HashMap<String,Object> params, ResponseCallback callback){
        // A null map becomes an empty one.
        Observable<String> observable = apiService.get(url, params == null? new HashMap<>():params);
        TypeReference reference = callback.getTypeReference();
        // The raw string is parsed into the callback's type by ResponseParser, passed through the
        // HelperFactory transformer, then delivered to the callback.
        observable.compose(new ResponseParser(this,reference))
                .compose(HelperFactory.create())
                .subscribe(callback);
    }

    public final void postCloudLogin(FormBody params, String url, LoginCallback callback){
        Observable<String> observable = apiService.postBody(url, params);
        TypeReference<AccountModel> reference = callback.getTypeReference();
        Observable parsed = observable.compose(new ResponseParser(this,reference));
        parsed.compose(HelperFactory.create())
                .subscribe(callback);
    }

    /**
     * Gives null for null or empty text and throws JSONException when the text is not a JSON
     * object; absent keys leave defaults. For {"status":1,"Status":2} the status ends as 2,
     * because "Status" is read second.
     */
    public static BaseResponse parseResponse(String json) throws JSONException{
        if(TextUtils.isEmpty(json)){
            return null;
        }
        BaseResponse response = new BaseResponse();
        JSONObject object = new JSONObject(json);
        if(object.has("status")){
            response.setStatus(object.getInt("status"));
        }
        if(object.has("Status")){
            response.setStatus(object.getInt("Status"));
        }

        if(object.has("msg")){
            response.setMsg(object.getString("msg"));
        }

        return response;
    }

    /**
     * What the Observable emits is decided by ResponseSource on each subscription.
     */
    public static Observable wrapResponse(BaseResponse response){
        return Observable.create(new ResponseSource(response));
    }

    public final void downloadFile(String url, String path, DownloadListener callback){

        // The request and its disposal both run on the IO scheduler; the body goes to
        // DownloadObserver with the target path.
        apiService.download(url)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .subscribe(new DownloadObserver(path,callback));
    }

    public final void downloadToMainThread(String url, CommonCallBack callback){

        // BitmapDecoder runs on the IO thread, and only the decoded result is delivered on the
        // main thread.
        apiService.download(url)
                .subscribeOn(Schedulers.io())
                .map(new BitmapDecoder())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BitmapObserver(callback));
    }

    /**
     * 下载文件并缓存
     * @param url 网络资源链接
     * @param callback 回调
     */
    public final void downloadWithCache(String url, ImageLoadObserver callback){
        // One source looks up the URL through CachedFileSource; the other downloads it and maps
        // the body through CacheWriter.
        Observable<File> cache = Observable.create(new CachedFileSource(url));
        Observable<File> file = apiService.download(url)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .map(new CacheWriter(url));

        // concat subscribes to the download only after the cache source completes, and
        // firstElement disposes the rest once a file arrives, so a cache hit skips the network.
        // toObservable turns the Maybe back into an Observable for HelperFactory and the observer.
        Observable.concat(cache,file)
                .firstElement()
                .toObservable()
                .compose(HelperFactory.create())
                .subscribe(callback);
    }
}

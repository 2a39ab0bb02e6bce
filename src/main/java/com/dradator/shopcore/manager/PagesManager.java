/*
 * Tracks which copy of the H5 page bundle the app serves: the one in assets, or a downloaded copy
 * extracted to <download dir>/shopcore-<version>. At construction, init compares the asset
 * info.json version with the saved version and switches to the downloaded copy only when that
 * copy's own info.json confirms the version. loadZip and requestZip download a zip, unzipFiles
 * extracts it into the versioned folder, and updateJsVersionCode adopts it if it is newer, saving
 * the version through BuyerPrefs and posting an event. getPageInfo and needReloadByHot read the
 * generalPath and upgradePages this leaves behind, and the isDealWithZip flag lets only one
 * download run at a time.
 */
package com.dradator.shopcore.manager;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.TypeReference;
import com.google.gson.Gson;
import api.CloudLoginRequest;
import app.http.ResponseCallback;
import app.ui.AppContextHolder;
import com.dradator.shopcore.model.FacadeModel;
import com.dradator.shopcore.model.H5ResConfigEntity;
import com.dradator.shopcore.model.MessageEvent;
import com.dradator.shopcore.ui.FacadeActivity;
import com.dradator.shopcore.ui.TabActivity;
import com.dradator.shopcore.utils.BuyerPrefs;
import com.dradator.shopcore.utils.DownloadListener;
import com.dradator.shopcore.utils.FileDownloader;
import com.dradator.shopcore.utils.FileUtil;
import com.dradator.shopcore.utils.UrlBuilder;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class PagesManager {

    private static final String TAG = "PagesManager";
    /**
     * info.json of the bundle in use; it is replaced by init and by compareResConfig.
     */
    private H5ResConfigEntity entity;
    private String downloadPath;
    /**
     * Empty while the asset copy is in use; otherwise it holds the versioned download folder.
     */
    private String generalPath = "";
    private int jsVersionCode = 0;
    /**
     * Page names from the last accepted info.json "pages" field; while it is empty,
     * needReloadByHot returns true for any url.
     */
    private List<String> upgradePages = new ArrayList<>();

    /**
     * Example: download path "<storage>/download/" and version 12 give
     * "<storage>/download/shopcore-12".
     */
    private static final String GENERAL_PATH = "%sshopcore-%d";


    private String getDownloadPath() {
        if (TextUtils.isEmpty(downloadPath)) {
            downloadPath = FileDownloader.getStorageDir() + "/download" + "/";
        }
        return downloadPath;
    }

    /**
     * Posts the business config fetch 5 seconds ahead, then asks for the storefront config:
     * showType 2 leads to FacadeActivity, and a null model, any other type or an error leads to
     * TabActivity.
     */
    public void loadFacade(FacadeCallback callback) {
        loadBusinessConfig();
        ResponseCallback<FacadeModel> httpCallback = new ResponseCallback<FacadeModel>(AppContextHolder.appContext) {
            @Override
            public final void onNext(FacadeModel model) {
                int showType = 0;
                if (model != null && model.getShowType() == 2) {
                    showType = 1;
                }
                callback.complete(getActivityClass(showType));
            }

            @Override
            public final TypeReference<FacadeModel> getTypeReference() {
                return new TypeReference<FacadeModel>() {
                };
            }

            @Override
            public final void onError(int errorCode, String message) {
                super.onError(errorCode, message);
                callback.complete(getActivityClass(0));
            }
        };
        CloudLoginRequest.getInstance().get("api/social/getshopfrontconfig", null, httpCallback);
    }

    private Class getActivityClass(int type) {
        if (type == 0) {
            return TabActivity.class;
        } else {
            return FacadeActivity.class;
        }

    }

    private PagesManager() {
        init();
    }

    /**
     * Set in requestZip and cleared on download failure or after unzipping; volatile because
     * loadZip reads it outside the synchronized method.
     */
    private volatile boolean isDealWithZip = false;

    /**
     * Deletes a leftover zip only while no download runs, so a file being written is not removed;
     * outPath is only logged.
     */
    public void loadZip(String zipUrl, int targetVersion) {
        String lastPathSegment = Uri.parse(zipUrl).getLastPathSegment();
        String path = FileDownloader.getStorageDir() + "/download" + File.separator + lastPathSegment;
        String outPath = String.format(GENERAL_PATH, getDownloadPath(), targetVersion);
        Log.i(TAG, "getGeneralSavedFilePath: " + path + " outPath: " + outPath);
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            if (file.exists() && !isDealWithZip) {
                file.delete();
            }
            requestZip(zipUrl, path, targetVersion);
        }
    }

    /**
     * Example: assets at 10, saved 12, and shopcore-12/www/info.json reading 12 switch to 12 and
     * delete every other entry in the download folder, zips included. On a missing or mismatched
     * info.json the asset copy stays in use.
     */
    private void init() {
        entity = getVersionEntityInAssets();
        if (entity != null) {
            jsVersionCode = entity.resVersion;
        }
        int localJsVersionCode = AppContextHolder.appContext.getSharedPreferences("buyer_sp", Context.MODE_PRIVATE).getInt("jsVersionCode", 0);
        Log.i(TAG, "init: jsVersionCode" + jsVersionCode + "localJsVersionCode" + localJsVersionCode);
        // Only moves forward; a saved version at or below the asset version is ignored.
        if (jsVersionCode < localJsVersionCode) {
            String newPath = String.format(GENERAL_PATH, getDownloadPath(), localJsVersionCode);
            H5ResConfigEntity newEntity = getVersionEntityInRes(newPath);
            if (newEntity != null && newEntity.resVersion == localJsVersionCode) {
                jsVersionCode = localJsVersionCode;
                generalPath = newPath;
                entity = newEntity;
                String rootPath = getDownloadPath();
                if (!TextUtils.isEmpty(rootPath) && !TextUtils.isEmpty(newPath)) {
                    // Remove every older download except the one now in use
                    File fileDir = new File(rootPath);
                    File newFile = new File(newPath);
                    // listFiles gives null when the folder is missing or is not a directory.
                    File[] files = fileDir.listFiles();
                    if (files != null) {
                        for (int i = 0; i < files.length; i++) {
                            if (!files[i].getPath().equals(newFile.getPath())) {
                                FileUtil.deleteRecursively(files[i]);
                            }
                        }
                    }
                }
            }
        }
    }

    private void loadPagesFromJson() {
    }

    /**
     * Joins the lines without separators, which JSON parsing tolerates; any failure returns null
     * and jsVersionCode stays 0.
     */
    private H5ResConfigEntity getVersionEntityInAssets() {
        String path = "shopcore/www/info.json";
        try {
            Gson gson = new Gson();
            InputStreamReader inputStreamReader = new InputStreamReader(AppContextHolder.getAppContext().getResources().getAssets().open(path), "UTF-8");
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            StringBuilder result = new StringBuilder();
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                result.append(line);
            }
            bufferedReader.close();
            inputStreamReader.close();
            return gson.fromJson(result.toString(), H5ResConfigEntity.class);
        } catch (Exception e) {
            Log.i(TAG, "getVersionEntity: " + e.toString());
        }
        return null;
    }

    /**
     * Reads <path>/www/info.json and returns null if it is absent or does not parse.
     */
    private H5ResConfigEntity getVersionEntityInRes(String path) {
        File file = new File(path + File.separator + "www/info.json");
        if (file.exists()) {
            try (FileReader reader = new FileReader(file)) {
                Gson gson = new Gson();
                return gson.fromJson(reader, H5ResConfigEntity.class);
            } catch (Exception ignored) {
            }
        }
        return null;
    }


    public static PagesManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * The fields change before the event is posted, so listeners see the new generalPath, and the
     * saved version lets init restore this bundle after a restart.
     */
    private void updateJsVersionCode(int jsVersionCode) {
        String newPath = String.format(GENERAL_PATH, getDownloadPath(), jsVersionCode);
        if (compareResConfig(newPath, jsVersionCode)) {
            this.jsVersionCode = jsVersionCode;
            this.generalPath = newPath;
            EventBus.getDefault().post(new MessageEvent(9));
            BuyerPrefs.putValue("jsVersionCode", jsVersionCode);
            ConsoleMessageStore.getInstance().logMessage("-- upgrade success --", "");
        }
    }


    /**
     * Accepts only when info.json's resVersion equals the target and exceeds the current version;
     * accepting also replaces upgradePages and entity. Example: current 10, target 12, pages
     * "home,cart" gives [home, cart]; the split does not trim spaces.
     */
    private boolean compareResConfig(String newPath, int jsVersionCode) {
        H5ResConfigEntity newEntity = getVersionEntityInRes(newPath);
        if (newEntity != null && newEntity.resVersion == jsVersionCode && newEntity.resVersion > this.jsVersionCode) {
            upgradePages.clear();
            if (!TextUtils.isEmpty(newEntity.pages)) {
                String[] split = newEntity.pages.split(",");
                upgradePages = new ArrayList<>(Arrays.asList(split));
            }
            this.entity = newEntity;
            return true;
        }
        return false;
    }

    /**
     * Substring match: with upgradePages [cart], any url containing "cart" reloads.
     */
    public boolean needReloadByHot(String url) {
        if (upgradePages == null || upgradePages.isEmpty()) {
            return true;
        }
        for (String p : upgradePages) {
            if (url.contains(p)) {
                Log.i(TAG, "needReloadByHot: " + upgradePages + ",url" + url);
                return true;
            }
        }
        return false;
    }

    public H5ResConfigEntity getEntity() {
        return entity;
    }

    /**
     * Prefers entity's resVersion and uses the field only when no info.json was read.
     */
    public int getJsVersionCode() {
        if (entity != null) {
            return entity.resVersion;
        }
        return jsVersionCode;
    }

    private void loadBusinessConfig() {
        // new Handler() binds to the calling thread's Looper, so the caller must be on a thread
        // that has one.
        Handler handler = new Handler();
        Runnable runnable = new BusinessConfigTask();
        handler.postDelayed(runnable, 5000L);
    }


    /**
     * A call made while a download is running returns at once, and its version is dropped.
     */
    public synchronized void requestZip(String zipUrl, String savePath, int targetVersion) {
        if (isDealWithZip) {
            return;
        }
        Log.i(TAG, "requestZip: " + isDealWithZip);
        isDealWithZip = true;

        CloudLoginRequest.getInstance().downloadFile(zipUrl, savePath, new DownloadListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onProgress(int progress) {
            }

            @Override
            public void onFinish(String path) {
                unzipFiles(path, targetVersion);
            }

            @Override
            public void onFail(String errMsg) {
                // Clears the flag so a later request can start.
                isDealWithZip = false;
            }
        });
    }

    /**
     * Needs a ".zip" path, clears any old output folder so no stale files mix in, and unzips only
     * if mkdirs succeeds; any exception leaves result false.
     */
    private void unzipFiles(String path, int targetVersion) {
        Log.i(TAG, "开始解压 unzipFiles: " + path);
        String outputDir = String.format(GENERAL_PATH, getDownloadPath(), targetVersion);
        boolean result = false;
        try {
            if (!TextUtils.isEmpty(path) && path.endsWith(".zip")) {
                File output = new File(outputDir);
                if (output.exists()) {
                    FileUtil.deleteRecursively(output);
                }
                if (output.mkdirs()) {
                    result = FileUtil.unzip(path, outputDir);
                }
            }
        } catch (Exception e) {
            // A failed unzip leaves result false
        }
        if (result) {
            updateJsVersionCode(targetVersion);
            Log.i(TAG, "解压成功 unzipFiles: " + generalPath);
        }
        // Cleared on success and on failure alike; the downloaded zip itself is kept.
        isDealWithZip = false;
    }

    /**
     * The instance is built the first time getInstance runs, and init's disk reads happen then.
     */
    public static final class InstanceHolder {
        public static volatile PagesManager INSTANCE = new PagesManager();
    }

    public String getPageInfo(String url) {
        // The base is "" for the asset copy, otherwise "<generalPath>/www/pages/".
        return UrlBuilder.buildUrl(url, generalPath.isEmpty() ? "" : generalPath + File.separator + "www/pages/");
    }

    public interface FacadeCallback {
        void complete(Class cls);
    }
}

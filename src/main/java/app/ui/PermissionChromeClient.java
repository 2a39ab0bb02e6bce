package app.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.PermissionRequest;
import android.webkit.WebView;

import com.dradator.shopcore.manager.ConsoleMessageStore;
import com.dradator.shopcore.model.Debug;
import com.dradator.shopcore.ui.CordovaFragment;
import com.dradator.shopcore.utils.CommonUtil;
import com.dradator.shopcore.utils.PermissionUtil;
import com.dradator.shopcore.utils.UrlBuilder;

import org.apache.cordova.engine.SystemWebChromeClient;
import org.apache.cordova.engine.SystemWebViewEngine;

/**
 * Chrome client for a CordovaFragment's web view. It drives the fragment's progress bar for http
 * pages and stores console messages in debug mode. It also turns page capture requests into
 * Android runtime permission requests. Requests from origins that UrlBuilder does not treat as
 * internal are denied at once. For the rest, camera and microphone resources are mapped to the
 * CAMERA and RECORD_AUDIO permissions and passed to PermissionUtil, whose callback then grants or
 * denies the web request.
 */
public final class PermissionChromeClient extends SystemWebChromeClient {
    public final CordovaFragment fragment;

    public PermissionChromeClient(CordovaFragment fragment, SystemWebViewEngine engine) {
        super(engine);
        this.fragment = fragment;
    }

    @Override
    public final void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        // The progress bar is only touched when the fragment has one and launchUrl passes
        // CommonUtil.isHttpUrl; otherwise it is left as it is.
        if (CordovaFragment.getProgressBar(fragment) != null && CommonUtil.isHttpUrl(fragment.launchUrl)) {
            // 100 means the load is complete, so the bar is hidden. Any lower value shows the bar
            // if it is hidden and sets it; for example, 40 sets the progress to 40.
            if (newProgress == 100) {
                CordovaFragment.getProgressBar(fragment).setVisibility(View.GONE);
            } else {
                if (CordovaFragment.getProgressBar(fragment).getVisibility() != View.VISIBLE) {
                    CordovaFragment.getProgressBar(fragment).setVisibility(View.VISIBLE);
                }
                CordovaFragment.getProgressBar(fragment).setProgress(newProgress);
            }
        }
    }

    @Override
    public final boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        // Messages are stored only when Debug.isDebug() returns 1. The superclass still receives
        // every message, and its result is returned unchanged.
        if (Debug.isDebug() == 1) {
            ConsoleMessageStore.getInstance().addMessage(consoleMessage);
        }
        return super.onConsoleMessage(consoleMessage);
    }

    @SuppressLint("NewApi")
    @Override
    public final void onPermissionRequest(final PermissionRequest request) {
        // Only the shop's own pages may capture; any other origin is denied.
        if (!UrlBuilder.isInternalUrl(String.valueOf(request.getOrigin()))) {
            request.deny();
            return;
        }
        // permissions has one entry per requested resource, in the same order. Resources other
        // than video and audio capture are copied through unchanged as permission names.
        String[] permissions = new String[request.getResources().length];
        for (int i = 0; i < request.getResources().length; i++) {
            String resource = request.getResources()[i];
            if (resource.equals(PermissionRequest.RESOURCE_VIDEO_CAPTURE)) {
                permissions[i] = Manifest.permission.CAMERA;
            } else if (resource.equals(PermissionRequest.RESOURCE_AUDIO_CAPTURE)) {
                permissions[i] = Manifest.permission.RECORD_AUDIO;
            } else {
                permissions[i] = resource;
            }
        }
        // The web request stays pending until one of the two callbacks runs. On success, every
        // originally requested resource is granted; on failure, the whole request is denied.
        new PermissionUtil(fragment.getActivity(), new PermissionUtil.PerListener() {
            @Override
            public int descriptionRes() {
                return 0;
            }

            @SuppressLint("NewApi")
            @Override
            public void onPermissionSuccess() {
                request.grant(request.getResources());
            }

            @Override
            public void onPermissionFail() {
                request.deny();
            }
        }, permissions, 0);
    }
}

package app;

import android.app.Activity;
import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import com.dradator.shopcore.ui.CordovaFragment;

import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.CordovaPlugin;

/**
 * Cordova's interface for a web view hosted in a CordovaFragment: plugin activity results and
 * permission requests go through the fragment, so they come back to it, and messages from the
 * plugins are handed to CordovaFragment.onMessage.
 */
public class FragmentCordovaInterface extends CordovaInterfaceImpl {
    public final CordovaFragment fragment;

    public FragmentCordovaInterface(CordovaFragment fragment, Activity activity) {
        super((AppCompatActivity) activity);
        this.fragment = fragment;
    }

    @Override
    public void startActivityForResult(CordovaPlugin command, Intent intent, int requestCode) {
        setActivityResultCallback(command);
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    public void requestPermissions(CordovaPlugin plugin, int requestCode, String[] permissions) {
        int mappedRequestCode = permissionResultCallbacks.registerCallback(plugin, requestCode);
        fragment.requestPermissions(permissions, mappedRequestCode);
    }

    @Override
    public Object onMessage(String id, Object data) {
        fragment.onMessage(id, data);
        return null;
    }
}

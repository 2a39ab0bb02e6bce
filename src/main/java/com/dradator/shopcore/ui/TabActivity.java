/*
 * Shows one CordovaFragment per tab from TabManager.getTabs() in a ViewPager linked to a TabLayout
 * whose tabs use custom TabItemView views. onCreate fills tabModels and fragments in the same
 * order, so one index selects a tab's model, fragment and tab view. selectedIndex picks the
 * current fragment, and tracking, logging and deep-link reloads go through that fragment. Intents
 * received at creation and through onNewIntent either switch to the tab named by the "TAG_KEY"
 * extra or go to DeepLinkRouter, and then a start log script is sent to the current fragment.
 * onMessageEvent updates badges, count visibility or tab data, recreates the activity or shows an
 * upgrade dialog, depending on the numeric event code.
 */
package com.dradator.shopcore.ui;

import app.ui.BaseActivity;
import app.ui.BrowserChooserListener;
import app.ui.TabPageChangeListener;

import app.console.FragmentPageAdapter;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.dradator.shopcore.R;
import com.dradator.shopcore.manager.TabManager;
import com.dradator.shopcore.model.AppConfig;
import com.dradator.shopcore.model.Debug;
import com.dradator.shopcore.model.MessageEvent;
import com.dradator.shopcore.model.TabBadgeModel;
import com.dradator.shopcore.model.TabModel;
import com.dradator.shopcore.model.UpgradeModel;
import com.dradator.shopcore.utils.UrlBuilder;
import com.dradator.shopcore.utils.DeepLinkRouter;
import com.dradator.shopcore.view.TabItemView;

import java.util.ArrayList;

import org.apache.cordova.LOG;
import org.json.JSONException;
import org.json.JSONObject;

public class TabActivity extends BaseActivity implements ISALog {

    public TabLayout tabLayout;
    public ViewPager viewPager;
    public DragView dragView;
    /**
     * Index into tabModels and fragments of the current tab; starts at 0 and is changed in this
     * class only by handleIntent.
     */
    public int selectedIndex = 0;
    /**
     * Kept in the same order as fragments, so entry i of each list describes tab i; event code 1
     * refreshes these models without touching fragments.
     */
    public ArrayList<TabModel> tabModels = new ArrayList<>();
    /**
     * Created once in onCreate and handed to the pager adapter; the list is not rebuilt when the
     * models are refreshed.
     */
    public ArrayList<Fragment> fragments = new ArrayList<>();
    /**
     * Time of the back press that showed the exit toast; starting at 0 makes the first press
     * always show the toast.
     */
    public long lastBackPressTime = 0;

    /**
     * With a tab key, each model whose key matches moves the pager, so the last match wins, and an
     * intent URI reloads the newly current fragment; without a key, routing is left to
     * DeepLinkRouter.
     */
    public final void handleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        String tabKey = intent.getStringExtra("TAG_KEY");
        if (!TextUtils.isEmpty(tabKey)) {
            for (TabModel model : tabModels) {
                if (model.getKey().equals(tabKey)) {
                    selectedIndex = tabModels.indexOf(model);
                    viewPager.setCurrentItem(selectedIndex);
                }
            }
            Uri uri = intent.getData();
            if (uri != null) {
                // getCurrentSQShopFragment reads selectedIndex, so this reloads the tab that was
                // just selected above.
                CordovaFragment fragment = getCurrentSQShopFragment();
                if (fragment != null) {
                    fragment.reloadUrl(uri.toString());
                }
            }
        } else {
            DeepLinkRouter.routeIntent(this, intent);
        }

        // With a URI, the start log carries the path quoted by JSONObject.quote, e.g. data "home"
        // gives "'start', path:\"home\"". Without a URI, a plain start is logged only when no tab
        // key was given, so a tab switch without data logs nothing.
        if (intent.getData() != null) {
            String action = UrlBuilder.buildLogScript("'start', path:" + JSONObject.quote(intent.getData().toString()));
            CordovaFragment currentFragment = getCurrentFragment();
            if (currentFragment == null) {
                return;
            }
            currentFragment.addLog(action);
        } else {
            if (!TextUtils.isEmpty(tabKey)) {
                return;
            }
            String action = UrlBuilder.buildLogScript("'start'");
            CordovaFragment currentFragment = getCurrentFragment();
            if (currentFragment == null) {
                return;
            }
            currentFragment.addLog(action);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.shop_core_activity_tab);

        viewPager = findViewById(R.id.am_vp);
        tabLayout = findViewById(R.id.am_tl);
        dragView = findViewById(R.id.at_drag);
        if (Debug.isDebug() == 1) {
            dragView.setVisibility(View.VISIBLE);
        }
        dragView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DebugDialog().showInActivity(TabActivity.this);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        tabModels.clear();
        tabModels.addAll(TabManager.getTabs());

        for (TabModel model : tabModels) {
            // Each fragment is built from its tab model's URL and title style, in model order.
            CordovaFragment fragment = new CordovaFragment(model.getUrl(), model.getTitleStyle());
            fragments.add(fragment);
        }
        //设置tabLayout
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        tabLayout.setTabTextColors(ContextCompat.getColor(this, R.color.shop_core_text_color_title), ContextCompat.getColor(this, R.color.shop_core_main_color));

        PagerAdapter pagerAdapter = new FragmentPageAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        // On a fresh instance selectedIndex is still 0 here, so the first tab shows until
        // handleIntent at the end moves it.
        viewPager.setCurrentItem(selectedIndex);
        viewPager.setOffscreenPageLimit(0);
        viewPager.addOnPageChangeListener(new TabPageChangeListener(this));
        // setupWithViewPager creates one tab per adapter page, which is why getTabAt is only read
        // after this call.
        tabLayout.setupWithViewPager(viewPager);

        for (int i = 0; i < tabModels.size(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                TabItemView itemView = new TabItemView(this);
                itemView.setData(tabModels.get(i));
                // Marks only the initially selected tab; later selection changes are left to the
                // page change listener.
                itemView.setSelected(selectedIndex == i);
                tab.setCustomView(itemView);
            }
        }
        // Runs last because matching a tab key needs the models, pager and fragments that were set
        // up above.
        handleIntent(getIntent());
    }

    @Override
    public final void onMessageEvent(MessageEvent event) {
        super.onMessageEvent(event);
        switch (event.code) {
            // Badge update: TabManager.findTabKey maps the payload's url to a tab key, and the
            // first tab with that key gets the badge text; an empty url ends the method.
            case 102:
                if (event.data != null && event.data instanceof TabBadgeModel) {
                    TabBadgeModel model = (TabBadgeModel) event.data;
                    if (TextUtils.isEmpty(model.url)) {
                        return;
                    }
                    String key = TabManager.findTabKey(model.url);
                    for (int i = 0; i < tabModels.size(); i++) {
                        if (TextUtils.equals(tabModels.get(i).getKey(), key)) {
                            TabLayout.Tab tab = tabLayout.getTabAt(i);
                            if (tab.getCustomView() instanceof TabItemView) {

                                TabItemView itemView = (TabItemView) tab.getCustomView();
                                itemView.setBadgeText(model.text);
                            }
                            break;
                        }
                    }
                }
                break;
            // Reloads the tab models and pushes them by index into the existing tab views; the
            // fragments and their URLs stay as created.
            case 1:
                tabModels.clear();
                tabModels.addAll(TabManager.getTabs());
                for (int i = 0; i < tabModels.size(); i++) {
                    TabLayout.Tab tab = tabLayout.getTabAt(i);
                    if (tab != null && tab.getCustomView() instanceof TabItemView) {
                        TabItemView itemView = (TabItemView) tab.getCustomView();
                        itemView.setData(tabModels.get(i));
                    }
                }
                break;
            // Codes 100 and 101 show or hide the count on the first tab whose key equals the
            // String payload, and do nothing if that tab's view is not a TabItemView.
            case 100:
                if (event.data != null && event.data instanceof String) {
                    String key = (String) event.data;
                    for (int i = 0; i < tabModels.size(); i++) {
                        if (TextUtils.equals(tabModels.get(i).getKey(), key)) {
                            TabLayout.Tab tab = tabLayout.getTabAt(i);
                            if (!(tab.getCustomView() instanceof TabItemView)) {
                                break;
                            }
                            ((TabItemView) tab.getCustomView()).setCountVisible(true);
                            break;
                        }
                    }
                }
                break;
            case 101:
                if (event.data != null && event.data instanceof String) {
                    String key = (String) event.data;
                    for (int i = 0; i < tabModels.size(); i++) {
                        if (TextUtils.equals(tabModels.get(i).getKey(), key)) {
                            TabLayout.Tab tab = tabLayout.getTabAt(i);
                            if (!(tab.getCustomView() instanceof TabItemView)) {
                                break;
                            }
                            ((TabItemView) tab.getCustomView()).setCountVisible(false);
                            break;
                        }
                    }
                }
                break;
            // Recreating reruns onCreate, which reloads tabs and builds new fragments from
            // TabManager.
            case 5:
                recreate();
                break;
            // Upgrade prompt: state 1 adds a cancel button; any other state makes the dialog
            // non-cancelable, leaving only the upgrade button, which passes the url to a
            // BrowserChooserListener.
            case 6:
                if (event.data != null && event.data instanceof UpgradeModel) {
                    int state = ((UpgradeModel) event.data).getState();
                    String upgradeUrl = ((UpgradeModel) event.data).getUrl();
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage(R.string.shop_core_has_new_version);
                    if (state == 1) {
                        builder.setNegativeButton(R.string.shop_core_cancel, null);
                    } else {
                        builder.setCancelable(false);
                    }
                    builder.setPositiveButton(R.string.shop_core_upgrade, new BrowserChooserListener(this, upgradeUrl, this));
                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
                break;
        }
    }

    public final CordovaFragment getCurrentFragment() {
        // Returns null when selectedIndex is not below the size of fragments, e.g. when no tabs
        // are configured, so every caller checks for null.
        if (fragments != null && selectedIndex < fragments.size()) {
            Fragment fragment = fragments.get(selectedIndex);
            if (fragment instanceof CordovaFragment) {
                return (CordovaFragment) fragment;
            }
        }
        return null;
    }

    @Override
    public final CordovaFragment getCurrentSQShopFragment() {
        return getCurrentFragment();
    }

    @Override
    public final String getScreenUrl() {
        CordovaFragment fragment = getCurrentFragment();
        if (fragment != null) {
            return fragment.getScreenUrl();
        }
        return null;
    }

    @Override
    public final JSONObject getTrackProperties() throws JSONException {
        CordovaFragment fragment = getCurrentFragment();
        if (fragment != null) {
            return fragment.getTrackProperties();
        }
        return null;
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // When AppConfig.IS_SDK is 1, the back key keeps the default handling and the double-press
        // rule is skipped.
        if (AppConfig.IS_SDK == 1) {
            return super.onKeyDown(keyCode, event);
        }
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Example: a press at 10000 ms with the last press at 0 shows the toast and stores
            // 10000; a press at 11500 falls within 2000 ms and finishes; a press at 12500 would
            // show the toast again.
            if ((System.currentTimeMillis() - lastBackPressTime) > 2000) {
                lastBackPressTime = System.currentTimeMillis();
                Toast.makeText(this, R.string.shop_core_press_again_exit, Toast.LENGTH_SHORT).show();
            } else {
                finish();
            }
            // Consuming the back event stops the default handling from closing the activity on the
            // first press.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Uses the same routing as at creation; by this point the tabs exist, so a tab key can
        // switch pages.
        handleIntent(intent);
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        LOG.d("TabActivity", "on request permission");
    }

    @Override
    public final void setSATrackProperties(JSONObject properties) {
        // Applies the properties only to the currently selected tab's fragment.
        CordovaFragment fragment = getCurrentFragment();
        if (fragment != null) {
            fragment.setSATrackProperties(properties);
        }
    }

}

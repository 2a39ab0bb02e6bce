package app.ui;

import androidx.viewpager.widget.ViewPager;

import com.dradator.shopcore.ui.CordovaFragment;
import com.dradator.shopcore.ui.TabActivity;
import com.dradator.shopcore.utils.UrlBuilder;

/**
 * Page change listener for the tab ViewPager. On each selection it maps the tab's key to a module
 * name and logs a channel_click script through the current fragment. It then records the position
 * in the activity's selectedIndex.
 */
public final class TabPageChangeListener implements ViewPager.OnPageChangeListener {
    public final TabActivity activity;

    public TabPageChangeListener(TabActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public final void onPageSelected(int position) {
        // position indexes tabModels directly, so the list must match the pager's pages in the
        // same order.
        String key = activity.tabModels.get(position).getKey();
        String moduleName = "";
        // A key outside these five cases leaves moduleName empty, and the log is still sent with
        // module_name:''. For example, key "Me" produces 'channel_click', module_name:'user',
        // which is then wrapped by buildLogScript.
        switch (key) {
            case "Me":
                moduleName = "user";
                break;
            case "Cart":
                moduleName = "cart";
                break;
            case "Home":
                moduleName = "home";
                break;
            case "Category":
                moduleName = "category";
                break;
            case "Product_All":
                moduleName = "productall";
                break;
            default: {
            }
        }
        String script = UrlBuilder.buildLogScript("'channel_click', module_name:'" + moduleName + "'");
        // When there is no current fragment, no log is sent, but selectedIndex is still updated.
        CordovaFragment fragment = activity.getCurrentFragment();
        if (fragment != null) {
            fragment.addLog(script);
        }
        activity.selectedIndex = position;
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }

}

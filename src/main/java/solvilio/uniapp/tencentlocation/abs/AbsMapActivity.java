/*
 * Base map activity whose final onCreate inflates getLayoutId() and takes the map from the
 * SupportMapFragment with id fragment_map. It then hands that map to the two-argument onCreate
 * hook, which subclasses override instead of onCreate(Bundle).
 */
package solvilio.uniapp.tencentlocation.abs;

import android.os.Bundle;
import android.view.Menu;

import com.tencent.tencentmap.mapsdk.maps.SupportMapFragment;
import com.tencent.tencentmap.mapsdk.maps.TencentMap;

import solvilio.uniapp.tencentlocation.R;

/**
 * 地图业务的Activity
 */
public abstract class AbsMapActivity extends AbsActivity {
    /**
     * 地图实现类
     */
    private TencentMap mTencentMap;

    protected int getLayoutId() {
        return R.layout.activity_map_container;
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        SupportMapFragment mapFragment =
                (SupportMapFragment) getSupportFragmentManager()
                        .findFragmentById(R.id.fragment_map);
        // Without that fragment in the layout, mTencentMap stays null and the hook receives null.
        if (mapFragment != null) {
            mTencentMap = mapFragment.getMap();
        }
        onCreate(savedInstanceState, mTencentMap);
    }

    /**
     * True when there is no map or it has been destroyed; subclasses should check this before
     * using the map.
     */
    protected boolean checkMapInvalid() {
        return mTencentMap == null || mTencentMap.isDestroyed();
    }

    protected void onCreate(Bundle savedInstanceState, TencentMap tencentMap) {

    }
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }
}

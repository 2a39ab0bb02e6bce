// Stand-in for Tencent map's SupportMapFragment (the served build extends the old support-library
// Fragment, so an androidx one stands in): a fragment whose view is the map area; no tiles are drawn.
package com.tencent.tencentmap.mapsdk.maps;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public class SupportMapFragment extends Fragment {
    private TencentMap map;

    public TencentMap getMap() {
        if (map == null) {
            map = new TencentMap();
        }
        return map;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new View(inflater.getContext());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (map != null) {
            map.destroy();
        }
    }
}

// Stand-in for Tencent map's TencentMap (not served for androidx by any registry): the map that a
// SupportMapFragment shows; it is destroyed with its fragment's view.
package com.tencent.tencentmap.mapsdk.maps;

public class TencentMap {
    private boolean destroyed;

    void destroy() {
        destroyed = true;
    }

    public boolean isDestroyed() {
        return destroyed;
    }
}

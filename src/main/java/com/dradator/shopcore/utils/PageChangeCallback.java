package com.dradator.shopcore.utils;

import java.io.Serializable;

/**
 * Told the index of the page a gallery pager shows after each page change.
 */
public interface PageChangeCallback extends Serializable {
    void onPageSelected(int position);
}

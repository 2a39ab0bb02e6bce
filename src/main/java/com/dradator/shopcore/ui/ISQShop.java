package com.dradator.shopcore.ui;

/**
 * A screen that hosts the shop's page container; callers reach the page through it.
 */
public interface ISQShop {
    CordovaFragment getCurrentSQShopFragment();
}

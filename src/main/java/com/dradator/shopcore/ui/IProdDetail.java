package com.dradator.shopcore.ui;

/**
 * A page container that can tell whether it shows a product detail page.
 */
public interface IProdDetail {
    boolean isProdDetail();
}

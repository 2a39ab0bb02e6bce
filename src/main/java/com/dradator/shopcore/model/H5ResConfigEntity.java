package com.dradator.shopcore.model;

/**
 * Contents of a pages package's www/info.json: its version, the pages it changes (comma-separated)
 * and when it was built.
 */
public class H5ResConfigEntity {
    public int resVersion;
    public String pages;
    public String buildTime;
}

package com.dradator.shopcore.model;

/**
 * Answer of api/globalconf/businessconfiglist: the requested business settings by key.
 */
public class BusinessConfigModel extends BaseResponse {
    public Config configs;

    public static class Config {
        // Address of the newest shop pages package (a zip holding www/)
        public String sqbuyer_www_package;
    }
}

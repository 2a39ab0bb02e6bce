package com.dradator.shopcore.model;

/**
 * Answer of api/globalconf/businessconfiglist: the requested business settings by key.
 */
public class BusinessConfigModel extends BaseResponse {
    public Config configs;

    public static class Config {
        // The newest app: {"version": "x.y.z", "state": 1 when the upgrade may be put off, "url": its download page}
        public String sqbuyer_ainfo;
        // Address of the newest shop pages package (a zip holding www/)
        public String sqbuyer_www_package;
    }
}

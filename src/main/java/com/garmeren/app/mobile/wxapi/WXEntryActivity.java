/*
 * Entry activity for WeChat callbacks; all handling comes from AbsWXCallbackActivity.
 */
package com.garmeren.app.mobile.wxapi;

import io.dcloud.share.mm.AbsWXCallbackActivity;

public class WXEntryActivity extends AbsWXCallbackActivity {

}

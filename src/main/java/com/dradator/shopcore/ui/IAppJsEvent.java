package com.dradator.shopcore.ui;

import androidx.fragment.app.Fragment;

/**
 * What the app asks of a page container: load a page, send it events and scripts.
 */
public interface IAppJsEvent {
    void reloadUrl(String url);

    void sendAppJavascriptEvent(String statement);

    void addLog(String log);

    String getCurUrl();

    Fragment getCurFragment();
}

package com.dradator.shopcore.model;

/**
 * EventBus message. Subscribers tell events apart by code (1 skin, 3 wx pay, 4 wx auth, 5 recreate,
 * 6 upgrade, 7/8 console, 9 hot update, 10 mini pay, 11 logout, 12 identity or card changed,
 * 100-102 tab badge); data carries the event's payload, or null.
 */
public class MessageEvent {
    public int code;
    public Object data;

    public MessageEvent(int code) {
        this.code = code;
    }

    public MessageEvent(int code, Object data) {
        this.code = code;
        this.data = data;
    }
}

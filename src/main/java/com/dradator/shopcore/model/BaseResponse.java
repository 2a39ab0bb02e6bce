/*
 * Base response body holding a status code, message and server time, which reports success through
 * the ResSuccess interface.
 */
package com.dradator.shopcore.model;

import com.dradator.shopcore.http.base.cache.ResSuccess;

import java.io.Serializable;

public class BaseResponse implements Serializable, ResSuccess {
    public int status = 0;
    public int bCode = 0;
    public String msg = "";
    public String server_time = "";

    @Override
    public String toString() {
        // The status is printed under the label msg_code, and bCode is left out.
        return "BaseResponse{msg_code='" + status + '\''
                + ", msg='" + msg + '\''
                + ", server_time='" + server_time + '\''
                + '}';
    }

    public String getMsg() {
        return msg;
    }

    public String getServer_time() {
        return server_time;
    }

    public int getStatus() {
        return status;
    }

    @Override
    public boolean isSuccess() {
        // Both 0 and 200 count as success, so a response whose status was never set keeps the
        // default 0 and passes.
        return status == 0 || status == 200;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setServer_time(String server_time) {
        this.server_time = server_time;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}

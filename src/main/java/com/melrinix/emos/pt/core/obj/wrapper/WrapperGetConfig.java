/*
 * Bundles a ConfigData result with a Boolean status flag and a message string, each set by the
 * constructor and replaceable through its own setter.
 */
package com.melrinix.emos.pt.core.obj.wrapper;

import com.melrinix.emos.pt.core.obj.ConfigData;

public class WrapperGetConfig {
    private ConfigData response;
    /**
     * Boxed Boolean, so besides true and false it can hold null, which getrOK returns as is.
     */
    private Boolean rOK;
    private String msg;

    public WrapperGetConfig(ConfigData response, Boolean rOK, String msg) {
        this.response = response;
        this.rOK = rOK;
        this.msg = msg;
    }

    public ConfigData getResponse() {
        return response;
    }

    public void setResponse(ConfigData response) {
        this.response = response;
    }

    public Boolean getrOK() {
        return rOK;
    }

    public void setrOK(Boolean rOK) {
        this.rOK = rOK;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}

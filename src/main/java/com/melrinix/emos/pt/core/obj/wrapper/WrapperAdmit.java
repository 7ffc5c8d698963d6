/*
 * Holds a single WSResponse, given to the constructor and replaceable through setResponse; the
 * value, null included, is stored without any checks.
 */
package com.melrinix.emos.pt.core.obj.wrapper;

import com.melrinix.emos.pt.core.obj.WSResponse;

public class WrapperAdmit {
    private WSResponse response;

    public WrapperAdmit(WSResponse response) {
        this.response = response;
    }

    public WSResponse getResponse() {
        return response;
    }

    public void setResponse(WSResponse response) {
        this.response = response;
    }
}

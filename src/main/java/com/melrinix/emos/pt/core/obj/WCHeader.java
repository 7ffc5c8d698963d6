package com.melrinix.emos.pt.core.obj;

/**
 * One HTTP request header, a name and its value, as RestHelper sets it on a connection.
 */
public class WCHeader {
    private String name;
    private String value;

    public WCHeader(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}

// Stand-in for com.joanzapata.android.asyncservice.api.Message (android-asyncservice): a result
// of a service call, with the query that made it and the object that emitted it.
package com.joanzapata.android.asyncservice.api;

public class Message {

    private final Object payload;
    private String query;
    private Object emitter;

    public Message(Object payload) {
        this.payload = payload;
    }

    public Object getPayload() {
        return payload;
    }

    public String getQuery() {
        return query;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public Object getEmitter() {
        return emitter;
    }

    public void setEmitter(Object emitter) {
        this.emitter = emitter;
    }

    // This stand-in keeps no cache, so every message is a fresh one.
    public boolean isCached() {
        return false;
    }
}

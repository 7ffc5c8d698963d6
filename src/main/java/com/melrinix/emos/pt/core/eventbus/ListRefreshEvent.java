package com.melrinix.emos.pt.core.eventbus;

/**
 * EventBus object to subscribe for refresh list views
 */
public class ListRefreshEvent {

    /**
     * The event carries no data, so subscribers must reload their whole list on receipt.
     */
    public ListRefreshEvent() {
    }
}

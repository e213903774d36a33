package com.evdero.sqlife.event;

import javafx.event.Event;
import javafx.event.EventType;

/**
 * The event has no payload; it tells that a view, such as a tab's title, changed.
 */
public class ViewEvent extends Event {

    public static final EventType<ViewEvent> CHANGED = new EventType<>(Event.ANY, "CHANGED");

    public ViewEvent(EventType<ViewEvent> eventType) {
        super(eventType);
    }
}

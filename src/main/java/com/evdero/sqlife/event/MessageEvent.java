/*
 * JavaFX event carrying a message string under one of three types, ERROR, INFO or TIP, each a
 * direct subtype of Event.ANY.
 */
package com.evdero.sqlife.event;

import javafx.event.Event;
import javafx.event.EventType;

import lombok.Getter;

public class MessageEvent extends Event {

    public static final EventType<MessageEvent> ERROR = new EventType<>(Event.ANY, "ERROR");
    public static final EventType<MessageEvent> INFO = new EventType<>(Event.ANY, "INFO");
    public static final EventType<MessageEvent> TIP = new EventType<>(Event.ANY, "TIP");

    private final EventType<MessageEvent> eventType;
    @Getter
    private final String message;

    public MessageEvent(EventType<MessageEvent> _eventType, String _message) {
        super(_eventType);
        eventType = _eventType;
        message = _message;
    }

    /**
     * Narrows the return to EventType<MessageEvent> by returning the type kept in this class's own
     * field.
     */
    @Override
    public EventType<MessageEvent> getEventType() {
        return eventType;
    }
}

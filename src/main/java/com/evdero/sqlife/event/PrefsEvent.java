/*
 * Event with no payload beyond its type; each constant names one preference that changed, such as
 * comment display, font, tab size, wrapping, theme, provider or key mapping, so handlers tell them
 * apart by type alone.
 */
package com.evdero.sqlife.event;

import javafx.event.Event;
import javafx.event.EventType;

public class PrefsEvent extends Event {

    /**
     * Every type here is a direct child of Event.ANY with no shared PrefsEvent parent, so handling
     * all preference changes means registering per constant or listening on Event.ANY.
     */
    public static final EventType<PrefsEvent> SHOW_COMMENT = new EventType<>(Event.ANY, "SHOW_COMMENT");
    public static final EventType<PrefsEvent> FONT_CHANGE = new EventType<>(Event.ANY, "FONT_CHANGE");
    public static final EventType<PrefsEvent> TAB_SIZE_CHANGE = new EventType<>(Event.ANY, "TAB_SIZE_CHANGE");
    public static final EventType<PrefsEvent> USE_SPACE = new EventType<>(Event.ANY, "USE_SPACE");
    public static final EventType<PrefsEvent> LINE_WRAP = new EventType<>(Event.ANY, "LINE_WRAP");
    public static final EventType<PrefsEvent> AUTO_INDENT = new EventType<>(Event.ANY, "AUTO_INDENT");
    public static final EventType<PrefsEvent> CLEAR_RECENT_FILES = new EventType<>(Event.ANY, "CLEAR_RECENT_FILES");
    public static final EventType<PrefsEvent> KEY_MAPPING = new EventType<>(Event.ANY, "KEY_MAPPING");
    public static final EventType<PrefsEvent> THEME_CHANGE = new EventType<>(Event.ANY, "THEME_CHANGE");
    public static final EventType<PrefsEvent> PROVIDER_CHANGE = new EventType<>(Event.ANY, "PROVIDER_CHANGE");

    public PrefsEvent(EventType<PrefsEvent> eventType) {
        super(eventType);
    }
}

package com.evdero.sqlife.base;

/**
 * Connection state of a base.
 */
public enum State {
    DISCONNECTED, CONNECTED
}

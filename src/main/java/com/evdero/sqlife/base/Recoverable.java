package com.evdero.sqlife.base;

/**
 * Marks a view whose state can be restored.
 */
public interface Recoverable {
}

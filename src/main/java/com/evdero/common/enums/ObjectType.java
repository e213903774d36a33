package com.evdero.common.enums;

/**
 * Kind of a database object or of one of its parts.
 */
public enum ObjectType {
    TABLE, VIEW, PROCEDURE, FUNCTION, PACKAGE, TRIGGER, TYPE, SEQUENCE, EXTENSION,
    COLUMN, ATTRIBUTE, INDEX, CONSTRAINT
}

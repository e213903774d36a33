/*
 * Base for every database object model. It carries the identity fields (type, schema and name)
 * together with the id, a comment, state flags and a list of dependencies. Lombok generates the
 * accessors. The explicit equals and hashCode here rest on the identity fields only. Subclasses
 * set objectType in their constructors.
 */
package com.evdero.common.dto;

import com.evdero.common.enums.ObjectType;
import com.evdero.common.utils.McpField;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * MCP Description: Base class for all database objects containing common properties like type, name, schema, and relationships.
 */
@Data
@NoArgsConstructor
public class DbObject implements Serializable {
    @McpField(description = "Type of database object: TABLE, VIEW, PROCEDURE, FUNCTION, PACKAGE, TRIGGER, TYPE, SEQUENCE, EXTENSION", example = "\"TABLE\"")
    private ObjectType objectType;

    @McpField(description = "Database object ID", example = "12345")
    protected Integer objectId;

    @McpField(description = "Name of the database object", example = "\"EMP\"")
    private String objectName;

    @McpField(description = "Schema name containing the object", example = "\"SCOTT\"")
    private String schemaName;

    @McpField(description = "Whether this is a valid database object", example = "true")
    private boolean isObject;

    @McpField(description = "Comment/description for the object", example = "\"Employee table\"")
    private String comment;

    /**
     * Starts as true, as does loaded below, so a new object counts as enabled and loaded until
     * changed.
     */
    @McpField(description = "Whether the object is enabled/active", example = "true")
    private boolean status = true;

    @McpField(description = "Whether the object is loaded in the current session", example = "true")
    private boolean loaded = true;

    @McpField(description = "List of objects this one depends on", example = "[]")
    private List<DbObject> dependencies = new ArrayList<>();

    public DbObject(ObjectType objectType, String schemaName, String objectName) {
        this.objectType = objectType;
        this.objectName = objectName;
        this.schemaName = schemaName;
    }

    /**
     * Demands the exact same runtime class, so a plain DbObject never equals a subclass instance
     * with the same identity. Schema, type and name must all match.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        DbObject object = (DbObject) o;
        return Objects.equals(getSchemaName(), object.getSchemaName()) &&
               Objects.equals(getObjectType(), object.getObjectType()) &&
               Objects.equals(getObjectName(), object.getObjectName());
    }

    @Override
    public int hashCode() {
        // Leaves out objectType, so objects with the same schema and name share a hash even when
        // equals rejects them. This still keeps the hash contract.
        return Objects.hash(getSchemaName(), getObjectName());
    }
}

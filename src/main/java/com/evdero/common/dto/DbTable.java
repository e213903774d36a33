/*
 * Models a table as a DbTableOrView that also carries its indices and constraints, each field
 * described by an McpField annotation; the constructor tags every instance as TABLE, so callers
 * never set the type themselves.
 */
package com.evdero.common.dto;

import com.evdero.common.enums.ObjectType;
import com.evdero.common.utils.McpField;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * MCP Description: Database table with its indices and constraints.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class DbTable extends DbTableOrView {

    /**
     * Both lists start empty rather than null, so callers can add to them or loop over them
     * without a null check.
     */
    @McpField(description = "List of indices on the table", example = "[]")
    private List<DbObject> indices = new ArrayList<>();
    @McpField(description = "List of constraints on the table", example = "[]")
    private List<DbObject> constraints = new ArrayList<>();

    public DbTable() {
        super.setObjectType(ObjectType.TABLE);
    }
}

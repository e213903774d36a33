/*
 * Models a table or view with its columns and triggers, which both start as empty lists. setName
 * copies the name into the base objectName, so base equality and hashing see it.
 */
package com.evdero.common.dto;

import com.evdero.common.utils.McpField;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

/**
 * MCP Description: Database table or view object containing columns, triggers, and structural metadata.
 */
@Data
@EqualsAndHashCode(callSuper = true)
@NoArgsConstructor
public class DbTableOrView extends DbObject {

    @McpField(description = "Table or view name", example = "\"EMP\"")
    private String name;
    @McpField(description = "List of columns in the table/view", example = "[]")
    private List<DbColumn> columns = new ArrayList<>();
    @McpField(description = "List of triggers on the table/view", example = "[]")
    private List<DbTrigger> triggers = new ArrayList<>();

    public void setName(String name) {
        // Writes the base objectName as well as name. Setting only one of them would leave the two
        // out of step.
        super.setObjectName(name);
        this.name = name;
    }
}

/*
 * Models a database package: its definition DDL plus the procedures and functions it contains.
 * Each of those routines carries its own argument list. Lombok builds equals and hashCode from the
 * base identity plus definition and routines.
 */
package com.evdero.common.dto;

import com.evdero.common.enums.ObjectType;
import com.evdero.common.utils.McpField;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * MCP Description: Database package containing definition and list of procedures/functions.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class DbPackage extends DbObject {

    @McpField(description = "Package definition DDL", example = "\"CREATE PACKAGE...\"")
    private String definition;
    @McpField(description = "List of procedures and functions in package", example = "[]")
    private List<DbRoutine> routines;

    public DbPackage() {
        // Tags every package with the PACKAGE object type, so callers never set it themselves.
        super.setObjectType(ObjectType.PACKAGE);
    }

    @Data
    @EqualsAndHashCode(callSuper = true)
    public static class DbRoutine extends DbObject {

        @McpField(description = "Arguments (parameters) for the routine", example = "[]")
        List<DbArgument> arguments;
        @McpField(description = "Routine body definition", example = "\"PROCEDURE...\"")
        private String definition;

        public DbRoutine(ObjectType type) {
            super.setObjectType(type);
        }

        @Data
        public static class DbArgument {
            @McpField(description = "Argument/parameter name", example = "\"P_DEPTNO\"")
            private String argumentName;
            @McpField(description = "Data type of argument", example = "\"NUMBER\"")
            private String dataType;
            @McpField(description = "Direction: IN, OUT, or INOUT", example = "\"IN\"")
            private String inOut;
            @McpField(description = "Argument position in Parameter list", example = "1")
            private Integer position;
            @McpField(description = "Sequence number for arguments", example = "1")
            private Integer sequence;
        }
    }
}

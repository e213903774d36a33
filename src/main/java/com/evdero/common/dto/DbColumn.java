/*
 * Holds one table column's metadata and turns its stored default value into SQL-ready text. The
 * setters for name and comment also copy these values into the DbObject base fields, so code that
 * reads only the base fields still sees them. Equality and hashing use the column name alone. This
 * replaces the base rule of schema, type and name, so same-named columns from different tables
 * count as equal.
 */
package com.evdero.common.dto;

import com.evdero.common.enums.ObjectType;
import com.evdero.common.utils.McpField;

import java.util.Objects;

import lombok.Data;

/**
 * MCP Description: Database column representation containing column metadata, data types, constraints, and properties.
 */
@Data
public class DbColumn extends DbObject {

    /**
     * Matches an identifier directly followed by a parenthesised tail, such as "upper(x)" or
     * "now()". A bare "SYSDATE" without parentheses does not match.
     */
    public static final String FUNCTION_REGEX = "^[a-zA-Z_][a-zA-Z0-9_]*\\(.*\\)$";

    @McpField(description = "Column name", example = "\"EMPNO\"")
    private String name;
    @McpField(description = "java.sql.Types constant (e.g., 3=NUMBER, 12=VARCHAR, 93=TIMESTAMP)", example = "3")
    private int type;
    @McpField(description = "Database-specific type name", example = "\"VARCHAR2\"")
    private String typeName;
    @McpField(description = "Column size or numeric precision", example = "10")
    private long length;
    @McpField(description = "Number of decimal digits for numeric types", example = "2")
    private int scale;
    @McpField(description = "Whether column accepts NULL values", example = "true")
    private boolean nullable = true;
    @McpField(description = "Default value expression", example = "\"0\"")
    private String value;
    @McpField(description = "Column comment from database", example = "\"Employee ID\"")
    private String comment;
    @McpField(description = "Whether column is hidden (for hidden columns)", example = "false")
    private boolean hidden;
    @McpField(description = "Parent table name", example = "\"EMP\"")
    private String tableName;
    @McpField(description = "Whether column is a virtual column (Oracle)", example = "false")
    private boolean virtual;
    @McpField(description = "Whether column is inherited (PostgreSQL)", example = "false")
    private boolean inherited;
    @McpField(description = "Whether column is an identity column (SQL Server)", example = "false")
    private boolean identity;
    @McpField(description = "Identity seed value (SQL Server)", example = "1")
    private Object seedValue;
    @McpField(description = "Identity increment value (SQL Server)", example = "1")
    private Object incrementValue;

    /**
     * Tags the base object as a column, so generic code can tell it apart from other object kinds.
     */
    public DbColumn() {
        super.setObjectType(ObjectType.COLUMN);
    }

    /**
     * Keeps the base objectName in step with name. Calling setObjectName directly would change
     * only the base field and leave name stale.
     */
    public void setName(String name) {
        super.setObjectName(name);
        this.name = name;
    }

    @Override
    public void setComment(String comment) {
        super.setComment(comment);
        this.comment = comment;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(name);
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }

        if (o == this) {
            return true;
        }

        // Any DbColumn subclass also matches here, and only the names are compared.
        if(o instanceof DbColumn column) {
            return Objects.equals(this.name, column.name);
        }

        return false;
    }

    /**
     * Returns the default value, quoted for character types unless it is already quoted,
     * a function call or a sequence reference; empty when no default is set.
     */
    public String getDefaultValue() {
        // Returns "" when the default is null or empty.
        if (this.value != null && this.value.isEmpty() == false) {
            // A value already wrapped in single quotes is returned unchanged, so it is never
            // quoted twice.
            if (this.value.startsWith("'") && this.value.endsWith("'")) {
                return this.value;
            } else {

                // Only character and CLOB types get quoted. For example, a NUMBER default of "0"
                // is returned as-is by the final return.
                if (this.type == java.sql.Types.VARCHAR ||
                        this.type == java.sql.Types.CHAR ||
                        this.type == java.sql.Types.LONGVARCHAR ||
                        this.type == java.sql.Types.CLOB ||
                        this.type == java.sql.Types.NVARCHAR ||
                        this.type == java.sql.Types.NCHAR || this.type == java.sql.Types.LONGNVARCHAR) {

                    // A VARCHAR default of "upper(x)", or any text containing "nextval", stays
                    // unquoted, while "ABC" becomes "'ABC'".
                    if (this.value.matches(FUNCTION_REGEX)
                            || this.value.contains("nextval")) {
                        return this.value;
                    }

                    return "'" + this.value + "'";
                }

                return this.value;
            }
        }

        return "";
    }
}

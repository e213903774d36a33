/*
 * Checks how DbColumn renders default values for DDL, and how DbColumn, DbObject, DbTable, DbType
 * and its attribute report identity, type and object name.
 */
package com.evdero.common.dto;

import com.evdero.common.dto.oracle.DbType;
import com.evdero.common.enums.ObjectType;

import java.sql.Types;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

class DbObjectTest {

    /**
     * Builds a column from just the three fields these tests vary.
     */
    private static DbColumn column(String name, int type, String value) {
        DbColumn column = new DbColumn();
        column.setName(name);
        column.setType(type);
        column.setValue(value);
        return column;
    }

    @Test
    void defaultValueForDdl() {
        // Plain text on character types gets single quotes, even a word like CURRENT_DATE on CHAR;
        // text already in quotes, calls such as now(), sequence references and numbers stay as
        // they are; empty and null both give "".
        assertEquals("'N'", column("A", Types.VARCHAR, "N").getDefaultValue());
        assertEquals("'CURRENT_DATE'", column("A", Types.CHAR, "CURRENT_DATE").getDefaultValue());
        assertEquals("'x'", column("A", Types.INTEGER, "'x'").getDefaultValue());
        assertEquals("now()", column("A", Types.VARCHAR, "now()").getDefaultValue());
        assertEquals("s.nextval", column("A", Types.NVARCHAR, "s.nextval").getDefaultValue());
        assertEquals("0", column("A", Types.INTEGER, "0").getDefaultValue());
        assertEquals("", column("A", Types.VARCHAR, "").getDefaultValue());
        assertEquals("", column("A", Types.VARCHAR, null).getDefaultValue());
    }

    @Test
    void identityAndNames() {
        DbColumn id = column("ID", Types.INTEGER, null);
        // Columns compare and hash by name here: a different type and value still give an equal
        // column.
        assertEquals(id, column("ID", Types.VARCHAR, "1"));
        assertEquals(id.hashCode(), column("ID", Types.VARCHAR, "1").hashCode());
        assertNotEquals(id, column("NAME", Types.INTEGER, null));
        assertEquals(ObjectType.COLUMN, id.getObjectType());
        assertEquals("ID", id.getObjectName());

        // All three constructor values count for DbObject equality: changing the type or the
        // second value breaks it.
        DbObject emp = new DbObject(ObjectType.TABLE, "HR", "EMP");
        assertEquals(emp, new DbObject(ObjectType.TABLE, "HR", "EMP"));
        assertNotEquals(emp, new DbObject(ObjectType.VIEW, "HR", "EMP"));
        assertNotEquals(emp, new DbObject(ObjectType.TABLE, "SCOTT", "EMP"));

        DbTable table = new DbTable();
        table.setName("EMP");
        assertEquals("EMP", table.getObjectName());
        assertEquals(ObjectType.TABLE, table.getObjectType());
        // DbType takes its object name from typeName and its attribute from name.
        DbType type = new DbType();
        type.setTypeName("ADDR_T");
        assertEquals("ADDR_T", type.getObjectName());
        DbType.DbAttribute attribute = new DbType.DbAttribute();
        attribute.setName("STREET");
        assertEquals("STREET", attribute.getObjectName());
    }
}

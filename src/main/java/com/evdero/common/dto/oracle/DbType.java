/*
 * Models a database object type as a DbObject whose object type is set to TYPE on construction,
 * holding a list of nested DbAttribute entries that are each set to ATTRIBUTE. Setting typeName,
 * or an attribute's name, through these setters also sets the inherited object name.
 */
package com.evdero.common.dto.oracle;

import com.evdero.common.dto.DbObject;
import com.evdero.common.enums.ObjectType;

import java.util.ArrayList;
import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
@EqualsAndHashCode(callSuper = false)
public class DbType extends DbObject {

    private List<DbAttribute> attributes = new ArrayList<>();
    private String typeCode;
    private String typeName;

    public DbType() {
        super.setObjectType(ObjectType.TYPE);
    }

    /**
     * Replaces the Lombok-generated setter so that the inherited object name follows typeName.
     */
    public void setTypeName(String typeName) {
        this.typeName = typeName;
        setObjectName(typeName);
    }

    /**
     * Equality and hashing use only name, type, length and scale, not the fields inherited from
     * DbObject.
     */
    @Getter
    @Setter
    @ToString
    @EqualsAndHashCode(callSuper = false)
    public static class DbAttribute extends DbObject {
        private String name;
        private String type;
        private long length;
        private int scale;

        public DbAttribute() {
            super.setObjectType(ObjectType.ATTRIBUTE);
        }

        public void setName(String name) {
            this.name = name;
            setObjectName(name);
        }
    }
}

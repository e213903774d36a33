/*
 * Tests the two static helpers of SchemaComparisonSupport under options with every flag on (ALL)
 * or every flag off (NONE). isObjectIgnored must drop views, indexes, constraints and triggers
 * only when their flags are set, and must keep tables and a DbObject with no type.
 * applyIgnoreOptions is run on a table holding one index, one constraint, one trigger and several
 * columns. With ALL the three lists empty and length and scale are stripped from type names and
 * fields; with NONE everything stays as built.
 */
package com.evdero.sqlife.component;

import com.evdero.common.dto.DbColumn;
import com.evdero.common.dto.DbObject;
import com.evdero.common.dto.DbTable;
import com.evdero.common.dto.DbTrigger;
import com.evdero.common.enums.ObjectType;
import com.evdero.sqlife.component.SchemaComparisonSupport.ComparisonOptions;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class SchemaComparisonSupportTest {

    /**
     * The five flags are positional, and using only all-true and all-false avoids relying on which
     * position means which flag.
     */
    private static final ComparisonOptions ALL = new ComparisonOptions(true, true, true, true, true);
    private static final ComparisonOptions NONE = new ComparisonOptions(false, false, false, false, false);

    @Test
    void objectsIgnoredByTheirFlag() {
        for (ObjectType type : List.of(ObjectType.VIEW, ObjectType.INDEX, ObjectType.CONSTRAINT, ObjectType.TRIGGER)) {
            DbObject object = new DbObject(type, "S", "O");
            assertTrue(SchemaComparisonSupport.isObjectIgnored(object, ALL));
            assertFalse(SchemaComparisonSupport.isObjectIgnored(object, NONE));
        }
        assertFalse(SchemaComparisonSupport.isObjectIgnored(new DbObject(ObjectType.TABLE, "S", "T"), ALL));
        // A DbObject with no type must not count as ignored even with every flag on.
        assertFalse(SchemaComparisonSupport.isObjectIgnored(new DbObject(), ALL));
    }

    /**
     * The index and constraint lists are copied into ArrayList so they can be changed, as List.of
     * results cannot be. Each column uses its type name as its name as well, with length 10 and
     * scale 2.
     */
    private static DbTable table(String... typeNames) {
        DbTable table = new DbTable();
        table.setIndices(new ArrayList<>(List.of(new DbObject(ObjectType.INDEX, "S", "I"))));
        table.setConstraints(new ArrayList<>(List.of(new DbObject(ObjectType.CONSTRAINT, "S", "C"))));
        // Triggers are added to the list the new table already holds, so a fresh DbTable must
        // start with a non-null trigger list.
        table.getTriggers().add(new DbTrigger());
        for (String typeName : typeNames) {
            DbColumn column = new DbColumn();
            column.setName(typeName);
            column.setTypeName(typeName);
            column.setLength(10);
            column.setScale(2);
            table.getColumns().add(column);
        }
        return table;
    }

    @Test
    void ignoreOptionsEmptyListsAndDropLengthScale() {
        // The cases are a bracketed precision with a space after the comma, a precision inside a
        // multi-word type, a plain name with no brackets, and a blank name that must survive with
        // its spaces intact.
        DbTable table = table("NUMERIC(10, 2)", "timestamp(3) with time zone", "varchar", "  ");
        SchemaComparisonSupport.applyIgnoreOptions(table, ALL);

        assertTrue(table.getIndices().isEmpty());
        assertTrue(table.getConstraints().isEmpty());
        assertTrue(table.getTriggers().isEmpty());
        // NUMERIC(10, 2) becomes NUMERIC and timestamp(3) with time zone keeps the words after the
        // brackets, so only the bracketed part is removed.
        assertEquals(List.of("NUMERIC", "timestamp with time zone", "varchar", "  "),
                table.getColumns().stream().map(DbColumn::getTypeName).toList());
        // Length is compared as 0L and scale as 0, and both were 10 and 2 before the options were
        // applied.
        assertEquals(0L, table.getColumns().get(0).getLength());
        assertEquals(0, table.getColumns().get(0).getScale());

        DbTable kept = table("NUMERIC(10, 2)");
        SchemaComparisonSupport.applyIgnoreOptions(kept, NONE);
        // With NONE the single index, constraint and trigger from table() all remain, and the type
        // name keeps its brackets and length 10.
        assertEquals(List.of(1, 1, 1), List.of(kept.getIndices().size(), kept.getConstraints().size(), kept.getTriggers().size()));
        assertEquals("NUMERIC(10, 2)", kept.getColumns().get(0).getTypeName());
        assertEquals(10L, kept.getColumns().get(0).getLength());
    }
}

/*
 * Tests CacheUtil's per-session caches. newSessionCache gets three loaders, for a table by name,
 * objects by type and columns by name, and each loader records its argument, so the tests can
 * count real loads. One test shows that values load once and later reads come from disk, and that
 * null results are not kept. The other covers put, replace, invalidate and the removal of a
 * session.
 */
package com.evdero.common.utils;

import com.evdero.common.dto.DbColumn;
import com.evdero.common.dto.DbObject;
import com.evdero.common.dto.DbTableOrView;
import com.evdero.common.enums.ObjectType;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class CacheUtilTest {

    /**
     * Each list records every loader argument in call order, so equality with List.of(...) proves
     * both how many loads ran and their keys.
     */
    private final List<String> tableLoads = new ArrayList<>();
    private final List<String> columnLoads = new ArrayList<>();
    private final List<String> objectLoads = new ArrayList<>();

    private void newSession(String sessionId) {
        CacheUtil.newSessionCache(sessionId, name -> {
            tableLoads.add(name);
            // Returning null for names ending in MISSING lets the test check that a null result is
            // never stored.
            if (name.endsWith("MISSING")) {
                return null;
            }
            DbTableOrView table = new DbTableOrView();
            table.setName(name);
            return table;
        }, type -> {
            objectLoads.add(type);
            return List.of(new DbObject(ObjectType.valueOf(type), "HR", "EMP"));
        }, name -> {
            columnLoads.add(name);
            DbColumn column = new DbColumn();
            column.setName("ID");
            return List.of(column);
        });
    }

    @Test
    void loadsOnceThenServesFromDisk() {
        newSession("load");

        // The quotes are stripped and the names joined with a dot, so "\"HR\"" and "\"EMP\"" give
        // the key and the table name "HR.EMP".
        DbTableOrView first = CacheUtil.getTableAndView("load", "\"HR\"", "\"EMP\"");
        DbTableOrView second = CacheUtil.getTableAndView("load", "\"HR\"", "\"EMP\"");

        assertEquals(List.of("HR.EMP"), tableLoads);
        assertEquals("HR.EMP", second.getName());
        // The second read is deserialized from the disk file, so it is equal in content but a
        // different object.
        assertNotSame(first, second);

        assertNull(CacheUtil.getTableAndView("load", "HR", "MISSING"));
        assertNull(CacheUtil.getTableAndView("load", "HR", "MISSING"));
        // Null is not cached, so both MISSING reads call the loader: 1 for EMP plus 2 gives 3.
        assertEquals(3, tableLoads.size());

        assertEquals("ID", CacheUtil.getColumns("load", null, "EMP").get(0).getName());
        CacheUtil.getColumns("load", null, "EMP");
        // A null schema still joins with the dot, giving ".EMP".
        assertEquals(List.of(".EMP"), columnLoads);
        assertEquals(ObjectType.VIEW, CacheUtil.getObjects("load", "VIEW").get(0).getObjectType());
        CacheUtil.getObjects("load", "VIEW");
        assertEquals(List.of("VIEW"), objectLoads);
        CacheUtil.destroySessionCache("load");
    }

    @Test
    void putReplaceInvalidateAndDestroy() {
        newSession("edit");
        DbTableOrView dept = new DbTableOrView();
        dept.setName("DEPT");

        CacheUtil.put("edit", "HR", "DEPT", dept);
        // replace moves the cached entry to the new name without loading, so the object keeps its
        // name DEPT and tableLoads stays empty.
        CacheUtil.replace("edit", "HR", "DEPT", "DEPT2");
        assertEquals("DEPT", CacheUtil.getTableAndView("edit", "HR", "DEPT2").getName());
        assertTrue(tableLoads.isEmpty());
        // The old key is gone after replace, so this read loads again and gets the loader's name
        // "HR.DEPT".
        assertEquals("HR.DEPT", CacheUtil.getTableAndView("edit", "HR", "DEPT").getName());

        CacheUtil.invalidate("edit", "HR", "DEPT2");
        // After invalidate, the next read goes to the loader once more.
        assertEquals("HR.DEPT2", CacheUtil.getTableAndView("edit", "HR", "DEPT2").getName());
        assertEquals(List.of("HR.DEPT", "HR.DEPT2"), tableLoads);

        CacheUtil.destroySessionCache("edit");
        // After the session is destroyed, reads give null or empty lists, and its tables folder
        // under the user's home is removed.
        assertNull(CacheUtil.getTableAndView("edit", "HR", "DEPT"));
        assertTrue(CacheUtil.getColumns("edit", "HR", "DEPT").isEmpty());
        assertTrue(CacheUtil.getObjects("edit", "TABLE").isEmpty());
        assertFalse(Files.exists(Path.of(System.getProperty("user.home"), ".sqlife", "cache", "edit", "tables")));
    }
}

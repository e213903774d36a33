/*
 * Keeps per-session disk caches of table/view details, column lists and object lists under the
 * user's home directory, each in its own subdirectory of the session folder. newSessionCache must
 * run first: it wraps the caller's loaders with quote stripping, async execution and error
 * logging, then builds the caches on top of those wrappers. The getters and mutators look the
 * session up in shared static maps and do nothing, or return null or an empty list, for an unknown
 * session. destroySessionCache removes every map entry for the session and closes its caches, so
 * later calls behave as for an unknown session.
 */
package com.evdero.common.utils;

import com.evdero.common.cache.DiskCacheWrapper;
import com.evdero.common.dto.DbColumn;
import com.evdero.common.dto.DbObject;
import com.evdero.common.dto.DbTableOrView;

import java.io.IOException;
import java.io.Serializable;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.Function;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class CacheUtil {

    /**
     * For example, session "s1" stores its files under <home>/.sqlife/cache/s1/tables, objects and
     * columns.
     */
    private static final Path CACHE_BASE_DIR = Paths.get(System.getProperty("user.home"), ".sqlife", "cache");

    private static final Map<String, DiskCacheWrapper<String, DbTableOrView>> tableCache = new HashMap<>();
    private static final Map<String, DiskCacheWrapper<String, SerializableList<DbColumn>>> columnCache = new HashMap<>();
    private static final Map<String, DiskCacheWrapper<String, SerializableList<DbObject>>> objectCache = new HashMap<>();

    /**
     * getTableAndView reads this map to load a table on a cache miss; each entry is the same
     * wrapped function the session's table cache is built with.
     */
    private static final Map<String, Function<String, DbTableOrView>> prefetchMap = new HashMap<>();
    private static final Map<String, Function<String, List<DbColumn>>> columnPrefetchMap = new HashMap<>();
    private static final Map<String, Function<String, List<DbObject>>> objectPrefetchMap = new HashMap<>();


    /**
     * If creating the session directory fails, the error is logged and no map gets an entry for
     * this session, so every getter then behaves as for an unknown session.
     */
    public static void newSessionCache(String sessionId,
                                       Function<String, DbTableOrView> prefetchTableAndView,
                                       Function<String, List<DbObject>> prefetchObjectList,
                                       Function<String, List<DbColumn>> prefetchColumns) {
        try {
            Path sessionCacheDir = CACHE_BASE_DIR.resolve(sessionId);
            Files.createDirectories(sessionCacheDir);

            Function<String, DbTableOrView> tableOrViewPrefetch = (tableOrView) -> {
                try {
                    // Removes every double quote, so a key such as "HR"."EMP" reaches the loader
                    // as HR.EMP.
                    String unquotedName = tableOrView.replace("\"", "");
                    // The caller blocks for at most 5 seconds; a timeout, an interrupt or an
                    // exception thrown by the loader is logged and turned into null.
                    return CompletableFuture.supplyAsync(() -> prefetchTableAndView.apply(unquotedName)).get(5, TimeUnit.SECONDS);
                } catch (InterruptedException | ExecutionException | TimeoutException e) {
                    log.error("Prefetch table or view error", e);
                    return null;
                }
            };
            prefetchMap.put(sessionId, tableOrViewPrefetch);

            Function<String, List<DbObject>> objectListPrefetch = (type) -> {
                try {
                    // Unlike the table and column loaders, this one has no timeout and no quote
                    // stripping, so it waits until the loader finishes.
                    return CompletableFuture.supplyAsync(() -> prefetchObjectList.apply(type)).get();
                } catch (InterruptedException | ExecutionException e) {
                    log.error("Prefetch object error", e);
                    return null;
                }
            };
            objectPrefetchMap.put(sessionId, objectListPrefetch);

            Function<String, List<DbColumn>> columnPrefetch = (tableOrView) -> {
                try {
                    String unquotedName = tableOrView.replace("\"", "");
                    return CompletableFuture.supplyAsync(() -> prefetchColumns.apply(unquotedName)).get(5, TimeUnit.SECONDS);
                } catch (InterruptedException | ExecutionException | TimeoutException e) {
                    log.error("Prefetch column error", e);
                    return null;
                }
            };
            columnPrefetchMap.put(sessionId, columnPrefetch);

            DiskCacheWrapper<String, DbTableOrView> tableAndViewCache = new DiskCacheWrapper<>(
                    sessionCacheDir.resolve("tables"), tableOrViewPrefetch);
            tableCache.put(sessionId, tableAndViewCache);

            // A null result is passed on unchanged; a non-null list is copied into a
            // SerializableList so it matches the cache's value type.
            DiskCacheWrapper<String, SerializableList<DbObject>> objectListCache = new DiskCacheWrapper<>(
                    sessionCacheDir.resolve("objects"), (key) -> {
                List<DbObject> objects = objectListPrefetch.apply(key);
                return objects != null ? new SerializableList<>(objects) : null;
            });
            objectCache.put(sessionId, objectListCache);

            DiskCacheWrapper<String, SerializableList<DbColumn>> columnListCache = new DiskCacheWrapper<>(
                    sessionCacheDir.resolve("columns"), (key) -> {
                List<DbColumn> columns = columnPrefetch.apply(key);
                return columns != null ? new SerializableList<>(columns) : null;
            });
            columnCache.put(sessionId, columnListCache);
        } catch (IOException e) {
            log.error("Failed to create cache for session: {}", sessionId, e);
        }
    }

    /**
     * Key is owner + "." + tableName, e.g. "HR" and "EMP" give "HR.EMP". It checks the cache
     * without loading, then calls the prefetch function itself and stores only a non-null result.
     * So a failed or timed-out load returns null and caches nothing, and the next call tries the
     * loader again.
     */
    public static DbTableOrView getTableAndView(String sessionId, String owner, String tableName) {
        DiskCacheWrapper<String, DbTableOrView> cache = tableCache.get(sessionId);
        if (cache == null) return null;

        String key = owner + "." + tableName;
        DbTableOrView tableAndView = cache.getIfPresent(key);
        if (tableAndView != null) {
            return tableAndView;
        }

        Function<String, DbTableOrView> tableOrViewPrefetch = prefetchMap.get(sessionId);
        if (tableOrViewPrefetch != null) {
            tableAndView = tableOrViewPrefetch.apply(key);
            if (tableAndView != null) {
                try {
                    cache.put(key, tableAndView);
                } catch (IOException e) {
                    log.error("Failed to cache table/view: {}", key, e);
                }
            }
        }

        return tableAndView;
    }

    public static List<DbColumn> getColumns(String sessionId, String owner, String tableName) {
        DiskCacheWrapper<String, SerializableList<DbColumn>> cache = columnCache.get(sessionId);
        // Returns an empty list, never null, for an unknown session, a missing entry or a failed
        // load.
        if (cache == null) return List.of();

        // A null owner becomes "", so the key is ".EMP". The table methods would instead build
        // "null.EMP".
        if (owner == null) {
            owner = "";
        }
        String key = owner + "." + tableName;
        // Relies on the wrapper's get, built with the column loader, rather than the explicit
        // check, load and put used for tables.
        SerializableList<DbColumn> columns = cache.get(key);
        if (columns != null) {
            return columns;
        }

        return List.of();
    }

    /**
     * The object type string itself is the key, with no owner prefix and no quote stripping.
     */
    public static List<DbObject> getObjects(String sessionId, String type) {
        DiskCacheWrapper<String, SerializableList<DbObject>> cache = objectCache.get(sessionId);
        if (cache == null) return List.of();

        SerializableList<DbObject> objects = cache.get(type);
        if (objects != null) {
            return objects;
        }

        return List.of();
    }

    /**
     * Uses the same owner.name key as getTableAndView, so a later lookup finds this value without
     * calling the loader.
     */
    public static void put(String sessionId, String owner, String name, DbTableOrView data) {
        DiskCacheWrapper<String, DbTableOrView> cache = tableCache.get(sessionId);
        if (cache == null) return;

        String key = owner + "." + name;
        try {
            cache.put(key, data);
        } catch (IOException e) {
            log.error("Failed to cache table/view: {}", key, e);
        }
    }

    /**
     * Only the table/view cache is affected; cached column and object lists for the same name stay
     * in place.
     */
    public static void invalidate(String sessionId, String owner, String name) {
        DiskCacheWrapper<String, DbTableOrView> cache = tableCache.get(sessionId);
        if (cache == null) return;

        String key = owner + "." + name;
        try {
            cache.invalidate(key);
        } catch (IOException e) {
            log.error("Failed to invalidate cache entry: {}", key, e);
        }
    }

    /**
     * Moves a table/view entry to a new name. If the old key is not cached, nothing happens.
     */
    public static void replace(String sessionId, String owner, String oldObjectName, String newObjectName) {
        DiskCacheWrapper<String, DbTableOrView> cache = tableCache.get(sessionId);
        if (cache == null) return;

        String oldKey = owner + "." + oldObjectName;
        String newKey = owner + "." + newObjectName;
        DbTableOrView tableAndView = cache.getIfPresent(oldKey);
        if (tableAndView == null) return;

        // The new entry is written before the old one is removed. If put throws, invalidate is
        // skipped and the old entry stays. If invalidate throws, both keys remain.
        try {
            cache.put(newKey, tableAndView);
            cache.invalidate(oldKey);
        } catch (IOException e) {
            log.error("Failed to replace cache entry from {} to {}", oldKey, newKey, e);
        }
    }

    /**
     * Prefetch functions are removed first. Each cache is then closed in its own try block, so a
     * failure closing one is logged and the others are still closed.
     */
    public static void destroySessionCache(String sessionId) {
        prefetchMap.remove(sessionId);
        columnPrefetchMap.remove(sessionId);
        objectPrefetchMap.remove(sessionId);

        DiskCacheWrapper<String, DbTableOrView> tableAndViewCache = tableCache.remove(sessionId);
        if (tableAndViewCache != null) {
            try {
                tableAndViewCache.close();
            } catch (IOException e) {
                log.error("Failed to close table cache for session: {}", sessionId, e);
            }
        }

        DiskCacheWrapper<String, SerializableList<DbColumn>> columnListCache = columnCache.remove(sessionId);
        if (columnListCache != null) {
            try {
                columnListCache.close();
            } catch (IOException e) {
                log.error("Failed to close column cache for session: {}", sessionId, e);
            }
        }

        DiskCacheWrapper<String, SerializableList<DbObject>> objectListCache = objectCache.remove(sessionId);
        if (objectListCache != null) {
            try {
                objectListCache.close();
            } catch (IOException e) {
                log.error("Failed to close object cache for session: {}", sessionId, e);
            }
        }
    }

    /**
     * The bound on T requires cached DbColumn and DbObject elements to implement Serializable. The
     * fixed serialVersionUID keeps the class version constant across builds.
     */
    static class SerializableList<T extends Serializable> extends ArrayList<T> implements Serializable {
        private static final long serialVersionUID = 1L;

        public SerializableList() {
            super();
        }

        /**
         * ArrayList's copy constructor copies the element references, so later changes to the
         * loader's list do not change the cached one.
         */
        public SerializableList(List<T> list) {
            super(list);
        }
    }
}

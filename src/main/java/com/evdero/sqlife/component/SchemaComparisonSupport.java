/*
 * Helpers that pick which database objects a schema comparison skips and strip ignored detail from
 * a table in place, driven by one set of flags. isObjectIgnored maps view, index, constraint and
 * trigger types to their flags; applyIgnoreOptions empties the index, constraint and trigger lists
 * and, for length and scale, zeroes each column's values and drops the size from its type name.
 */
package com.evdero.sqlife.component;

import com.evdero.common.dto.DbColumn;
import com.evdero.common.dto.DbObject;
import com.evdero.common.dto.DbTable;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class SchemaComparisonSupport {

    /**
     * Case-insensitive; group 1 is the base name, group 2 the length, group 3 an optional scale,
     * and group 4 an optional with or without time zone suffix.
     */
    private static final Pattern TYPE_WITH_LENGTH_SCALE_PATTERN = Pattern.compile(
            "(?i)^(.+?)\\((\\d+)(\\s*,\\s*\\d+)?\\)(\\s+(with|without)\\s+time\\s+zone)?$");

    private SchemaComparisonSupport() {
    }

    record ComparisonOptions(boolean ignoreViews, boolean ignoreIndexes, boolean ignoreConstraints,
                             boolean ignoreTriggers, boolean ignoreLengthScale) {
    }

    static boolean isObjectIgnored(DbObject object, ComparisonOptions options) {
        // Null object, options or type counts as not ignored.
        if (object == null || options == null || object.getObjectType() == null) {
            return false;
        }

        return switch (object.getObjectType()) {
            case VIEW -> options.ignoreViews();
            case INDEX -> options.ignoreIndexes();
            case CONSTRAINT -> options.ignoreConstraints();
            case TRIGGER -> options.ignoreTriggers();
            default -> false;
        };
    }

    static void applyIgnoreOptions(DbTable table, ComparisonOptions options) {
        if (table == null || options == null) {
            return;
        }

        if (options.ignoreIndexes()) {
            table.setIndices(new ArrayList<>());
        }
        if (options.ignoreConstraints()) {
            table.setConstraints(new ArrayList<>());
        }
        if (options.ignoreTriggers()) {
            table.setTriggers(new ArrayList<>());
        }
        if (options.ignoreLengthScale()) {
            for (DbColumn column : table.getColumns()) {
                column.setLength(0L);
                column.setScale(0);
                column.setTypeName(normalizeColumnTypeName(column.getTypeName()));
            }
        }
    }

    private static String normalizeColumnTypeName(String typeName) {
        if (typeName == null || typeName.isBlank()) {
            return typeName;
        }

        Matcher matcher = TYPE_WITH_LENGTH_SCALE_PATTERN.matcher(typeName.trim());
        if (!matcher.matches()) {
            return typeName;
        }

        // Trace: "numeric(10, 2)" gives "numeric"; "timestamp(3) with time zone" gives "timestamp"
        // plus " with time zone". A name with no parentheses fails the match and is returned
        // untrimmed.
        String timeZoneSuffix = matcher.group(4) == null ? "" : matcher.group(4);
        return (matcher.group(1) + timeZoneSuffix).trim();
    }
}

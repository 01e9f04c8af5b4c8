/*
 * Builds an ALTER script that brings an existing table in line with a class. tableColumns splits
 * the table's CREATE TABLE text into one map per column. parse matches those maps against the
 * class's @Column fields by converted column name. It appends statements in a fixed order: ADD for
 * new fields, a deprecation MODIFY for columns that no longer have a field, MODIFY for changed
 * columns, then index adds and drops, so an index on a new column follows that column's ADD.
 */
package org.solbetix.easysql.ddl.parser;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.solbetix.easysql.annotations.Column;
import org.solbetix.easysql.ddl.util.SQLUtils;
import org.solbetix.easyutils.ReflectUtils;

public class TableModitor {

    /**
     * Returns an empty string when nothing differs, and every appended statement ends with ";\n".
     */
    public static String parse(Class<?> clz, List<Map<String, String>> tableColumns) {
        StringBuilder alter = new StringBuilder();
        String tableName = SQLUtils.toTableName(clz.getSimpleName());

        List<Field> fields = ReflectUtils.fields(clz).stream()
                .filter(f -> f.getAnnotation(Column.class) != null)
                .collect(Collectors.toList());

        // 新增字段
        List<Field> newColumns = fields.stream()
                .filter(f -> tableColumns.stream().noneMatch(t -> t.get("name").equals(SQLUtils.toColumnName(f.getName()))))
                .collect(Collectors.toList());
        for(Field field :  newColumns) {
            Column column = field.getAnnotation(Column.class);
            if(column == null) {
                continue;
            }
            alter.append("ALTER TABLE ")
                    .append(tableName)
                    .append(" ADD ")
                    .append(ColumnParser.parse(field, column))
                    .append(";\n");
        }

        // 废弃字段
        List<Map<String, String>> removeColumns = tableColumns.stream()
                .filter(t -> fields.stream().noneMatch(f -> t.get("name").equals(SQLUtils.toColumnName(f.getName()))))
                .collect(Collectors.toList());

        final String deprecated = "（已废弃）";

        for(Map<String, String> column : removeColumns) {
            // The MODIFY below writes no notnull part and puts the marker in the comment, so a
            // column whose notnull is already empty and whose comment already carries the marker
            // is skipped; this keeps repeated runs from emitting it again.
            if(column.get("notnull").isEmpty() && column.get("comment").contains(deprecated)) {
                continue;
            }

            alter.append("ALTER TABLE ")
                    .append(tableName)
                    .append(" MODIFY COLUMN ")
                    .append(column.get("name"))
                    .append(" ")
                    .append(column.get("type"))
                    .append(" ")
                    .append(column.get("def"))
                    .append(" ")
                    .append(column.get("comment"));

            // The comment text was appended last, so deleting the final character drops its
            // closing quote: COMMENT 'abc' becomes COMMENT 'abc（已废弃）'.
            if(!column.get("comment").contains(deprecated)
                && !column.get("comment").isEmpty()) {
                alter.deleteCharAt(alter.length() - 1);
                alter.append(deprecated).append("'");
            }
            // 无注释时注释只写废弃标记
            if(column.get("comment").isEmpty()) {
                alter.append("COMMENT '").append(deprecated).append("'");
            }

            alter.append(";\n");
        }

        // Every field is paired with every row, and only name matches go on, so new and removed
        // columns are left to the loops above. The check is plain string equality, so
        // ColumnParser's field-side values must come out in the same form as those it reads from
        // the DDL, or an unchanged column is modified on every run.
        fields.forEach(f -> tableColumns.forEach(t -> {
            if(!t.get("name").equals(SQLUtils.toColumnName(f.getName()))) {
                return;
            }

            Column c = f.getAnnotation(Column.class);
            if(c == null) {return;}

            String type = ColumnParser.type(f, c);
            String notnull = ColumnParser.notnull(c);
            String def = ColumnParser.def(f, c);
            String comment = ColumnParser.comment(c);

            if(!(type.equals(t.get("type"))
                && notnull.equals(t.get("notnull"))
                && def.equals(t.get("def"))
                && comment.equals(t.get("comment")))) {

                alter.append("ALTER TABLE ")
                        .append(tableName)
                        .append(" MODIFY COLUMN ")
                        .append(ColumnParser.parse(f, c))
                        .append(";\n");
            }
        }));


        fields.forEach(f -> {
            Column column = f.getAnnotation(Column.class);
            if(column == null)  {return;}

            String columnName = SQLUtils.toColumnName(f.getName());
            // A field with no matching row defaults to false, so an indexed new column gets ADD
            // INDEX. The index takes the Java field name, while the indexed column uses the
            // converted name.
            boolean oldHasIndex = tableColumns.stream().filter(tc -> tc.get("name").equals(columnName))
                    .map(tc -> Boolean.parseBoolean(tc.get("key"))).findAny().orElse(false);
            if(column.index() && !oldHasIndex) {
                alter.append("ALTER TABLE ").append(tableName).append(" ADD INDEX `")
                        .append(f.getName()).append("`(`").append(columnName).append("`)").append(";\n");
            }

            if(!column.index() && oldHasIndex) {
                alter.append("DROP INDEX `").append(f.getName()).append("` ON ").append(tableName).append(";\n");
            }
        });

        return alter.toString();
    }


    public static List<Map<String, String>> tableColumns(String ddl) {
        List<Map<String, String>> columns = new ArrayList<>();

        // Column lines sit between the first "(\n" and the primary key line. Without "\n  PRIMARY
        // KEY " in the DDL, indexOf returns -1 and substring throws.
        String[] columnLines = ddl.substring(ddl.indexOf("(\n") + 2, ddl.indexOf("\n  PRIMARY KEY "))
                .split("\n");

        for(String columnLine : columnLines) {
            Map<String, String> column = new HashMap<>();

            column.put("ddl", columnLine);
            column.put("name", ColumnParser.name(columnLine));
            column.put("type", ColumnParser.type(columnLine));
            column.put("notnull", ColumnParser.notnull(columnLine));
            column.put("def", ColumnParser.def(columnLine));
            column.put("comment", ColumnParser.comment(columnLine));
            // 有单字段 KEY 行索引该字段时为 "true"
            column.put("key", String.valueOf(Pattern.compile("\n  KEY `[^`]+` \\(`"
                    + Pattern.quote(column.get("name")) + "`\\)").matcher(ddl).find()));

            columns.add(column);
        }

        return columns;
    }
}

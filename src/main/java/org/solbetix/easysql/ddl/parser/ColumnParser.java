/*
 * Builds a column definition from an annotated field and splits a SHOW CREATE TABLE column line
 * into its name, type, NOT NULL, DEFAULT and COMMENT parts, so both sides can be compared as text.
 * The build side joins the non-empty pieces with single spaces. The read side matches the whole
 * line against LINE again for each part and throws EasysqlException on a line the pattern rejects.
 */
package org.solbetix.easysql.ddl.parser;

import java.lang.reflect.Field;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.solbetix.easysql.annotations.Column;
import org.solbetix.easysql.ddl.util.SQLUtils;
import org.solbetix.easysql.exception.EasysqlException;

/**
 * 字段定义: 由实体字段生成, 或从 SHOW CREATE TABLE 的一行读出, 两者文本一致.
 */
public class ColumnParser {

    // 名称 类型 [NOT NULL] [DEFAULT x] [AUTO_INCREMENT] [ON UPDATE x] [COMMENT 'x']
    private static final Pattern LINE = Pattern.compile("\\s*`(.+?)` (.+?)( NOT NULL)?( DEFAULT (?:'(?:[^']|'')*'|[^\\s,]+))?"
            + "( AUTO_INCREMENT)?( ON UPDATE \\S+)?( COMMENT '(?:[^']|'')*')?,?");

    public static String parse(Field field, Column column) {
        // For userName with notnull, def x and comment 用户名 this gives `user_name` varchar(255) NOT
        // NULL DEFAULT 'x' COMMENT '用户名'.
        return Stream.of("`" + SQLUtils.toColumnName(field.getName()) + "`",
                        type(field, column), notnull(column), def(field, column), comment(column))
                .filter(s -> !s.isEmpty())
                .collect(Collectors.joining(" "));
    }

    public static String type(Field field, Column column) {
        if(!column.type().isEmpty()) {
            return column.type();
        }
        // Primitive types are matched by names such as int, which Class.getName returns for them;
        // any type not listed, such as Object, throws.
        switch(field.getType().getName()) {
            case "java.lang.String": return "varchar(255)";
            case "java.lang.Integer": case "int": return "int(11)";
            case "java.lang.Long": case "long": return "bigint(20)";
            case "java.lang.Boolean": case "boolean": return "tinyint(1)";
            case "java.lang.Double": case "double": return "double";
            case "java.math.BigDecimal": return "decimal(19,2)";
            case "java.util.Date": return "datetime";
            default: throw new EasysqlException("无法映射字段类型: " + field);
        }
    }

    public static String notnull(Column column) {
        return column.notnull() ? "NOT NULL" : "";
    }

    // 可空且无默认值时服务器显示 DEFAULT NULL; 数字不加引号
    public static String def(Field field, Column column) {
        if(column.def().isEmpty()) {
            return column.notnull() ? "" : "DEFAULT NULL";
        }
        Class<?> t = field.getType();
        // Primitives, Number subclasses and Boolean stay unquoted: def 0.00 on BigDecimal gives
        // DEFAULT 0.00, while def x on String gives DEFAULT 'x'.
        boolean number = t.isPrimitive() || Number.class.isAssignableFrom(t) || t == Boolean.class;
        return "DEFAULT " + (number ? column.def() : "'" + column.def() + "'");
    }

    public static String comment(Column column) {
        return column.comment().isEmpty() ? "" : "COMMENT '" + column.comment() + "'";
    }

    public static String name(String line) {
        return part(line, 1);
    }

    public static String type(String line) {
        return part(line, 2);
    }

    public static String notnull(String line) {
        return part(line, 3);
    }

    public static String def(String line) {
        return part(line, 4);
    }

    public static String comment(String line) {
        // Group 7, because groups 5 and 6 capture AUTO_INCREMENT and ON UPDATE, which have no
        // getter.
        return part(line, 7);
    }

    // 取一行中的某部分, 缺少时为空串
    private static String part(String line, int group) {
        Matcher m = LINE.matcher(line);
        if(!m.matches()) {
            throw new EasysqlException("无法解析字段定义: " + line);
        }
        // Each optional group captures its leading space, so trim turns " NOT NULL" into "NOT
        // NULL", and an absent group gives "".
        return m.group(group) == null ? "" : m.group(group).trim();
    }
}

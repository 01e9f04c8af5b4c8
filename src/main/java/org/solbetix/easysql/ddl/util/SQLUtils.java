/*
 * Converts camelCase to snake_case by inserting an underscore where a lowercase letter or digit
 * precedes a capital, then lowercasing.
 */
package org.solbetix.easysql.ddl.util;

public class SQLUtils {

    // 驼峰转小写下划线: UserInfo -> user_info
    public static String toTableName(String className) {
        return toColumnName(className);
    }

    // 驼峰转小写下划线: userName -> user_name
    public static String toColumnName(String fieldName) {
        return fieldName.replaceAll("([a-z0-9])([A-Z])", "$1_$2").toLowerCase();
    }
}

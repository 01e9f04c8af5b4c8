/*
 * Checks TableModitor against one captured SHOW CREATE TABLE dump. tableColumns should give one
 * map per column line, with its parts and a key flag. An entity matching the dump should give an
 * empty script, and a differing entity should give ADD, MODIFY, DROP INDEX and ADD INDEX
 * statements in a fixed order. An unmappable field type should throw.
 */
package org.solbetix.easysql.ddl.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.solbetix.easysql.annotations.Column;
import org.solbetix.easysql.exception.EasysqlException;

public class TableModitorTest {

    // MariaDB 10.11 对 Same 建表后 SHOW CREATE TABLE 的输出, 另有已废弃的 gone
    static final String DDL = "CREATE TABLE `same` (\n"
            + "  `id` bigint(20) NOT NULL AUTO_INCREMENT,\n"
            + "  `user_name` varchar(255) NOT NULL DEFAULT 'x' COMMENT '用户名',\n"
            + "  `age` int(11) DEFAULT NULL,\n"
            + "  `score` decimal(10,2) NOT NULL DEFAULT 0.00,\n"
            + "  `old` varchar(64) NOT NULL COMMENT '旧',\n"
            + "  `gone` int(11) DEFAULT NULL COMMENT '废（已废弃）',\n"
            + "  PRIMARY KEY (`id`),\n"
            + "  KEY `userName` (`user_name`),\n"
            + "  KEY `age` (`age`)\n"
            + ") ENGINE=InnoDB DEFAULT CHARSET=utf8mb4";

    /**
     * Same matches every live column of DDL; gone is absent from it but already ends with the
     * （已废弃） suffix, and the test expects no statement for it.
     */
    static class Same {
        @Column(notnull = true) Long id;
        @Column(notnull = true, def = "x", comment = "用户名", index = true) String userName;
        @Column(index = true) Integer age;
        @Column(type = "decimal(10,2)", notnull = true, def = "0.00") BigDecimal score;
        @Column(type = "varchar(64)", notnull = true, comment = "旧") String old;
    }

    /**
     * Differs from DDL: old is missing, age becomes a nullable primitive long, userName loses its
     * index and nickName is new.
     */
    static class UserInfo {
        @Column(notnull = true) Long id;
        @Column(notnull = true, def = "x", comment = "用户名") String userName;
        @Column(index = true) long age;
        @Column(type = "decimal(10,2)", notnull = true, def = "0.00") BigDecimal score;
        @Column(index = true) String nickName;
    }

    static class Unmapped {
        @Column Object data;
    }

    @Test
    public void tableColumnsReadsEachPart() {
        List<Map<String, String>> columns = TableModitor.tableColumns(DDL);
        // Six column lines; the PRIMARY KEY and KEY lines are not counted as columns.
        assertEquals(6, columns.size());
        Map<String, String> userName = columns.get(1);
        assertEquals("user_name", userName.get("name"));
        assertEquals("varchar(255)", userName.get("type"));
        assertEquals("NOT NULL", userName.get("notnull"));
        assertEquals("DEFAULT 'x'", userName.get("def"));
        assertEquals("COMMENT '用户名'", userName.get("comment"));
        // The string "true" comes from the KEY `userName` line that indexes user_name.
        assertEquals("true", userName.get("key"));
        assertEquals("", columns.get(2).get("notnull"));
        assertEquals("DEFAULT NULL", columns.get(2).get("def"));
        assertEquals("decimal(10,2)", columns.get(3).get("type"));
        assertEquals("DEFAULT 0.00", columns.get(3).get("def"));
    }

    @Test
    public void parseGivesNothingForMatchingTable() {
        assertEquals("", TableModitor.parse(Same.class, TableModitor.tableColumns(DDL)));
    }

    @Test
    public void parseAddsDeprecatesModifiesAndIndexes() {
        // Expected order is new columns, then deprecated ones, then modified ones, then index
        // drops and adds. The deprecated old loses NOT NULL, leaving a double space, and its
        // comment gains the suffix. The new index is named after the camelCase field.
        assertEquals("ALTER TABLE user_info ADD `nick_name` varchar(255) DEFAULT NULL;\n"
                + "ALTER TABLE user_info MODIFY COLUMN old varchar(64)  COMMENT '旧（已废弃）';\n"
                + "ALTER TABLE user_info MODIFY COLUMN `age` bigint(20) DEFAULT NULL;\n"
                + "DROP INDEX `userName` ON user_info;\n"
                + "ALTER TABLE user_info ADD INDEX `nickName`(`nick_name`);\n",
                TableModitor.parse(UserInfo.class, TableModitor.tableColumns(DDL)));
    }

    @Test
    public void unmappedFieldTypeThrows() {
        // An Object field has no type mapping, so parse throws even when there are no table
        // columns.
        assertThrows(EasysqlException.class, () -> TableModitor.parse(Unmapped.class, Collections.emptyList()));
    }
}

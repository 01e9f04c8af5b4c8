/*
 * Reads a SHOW CREATE TABLE dump from standard input as UTF-8 and turns it into column maps with
 * TableModitor.tableColumns. It then prints the statements TableModitor.parse builds from those
 * maps and the annotated UserInfo fields.
 */
import java.io.PrintStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.Date;

import org.solbetix.easysql.annotations.Column;
import org.solbetix.easysql.ddl.parser.TableModitor;

/**
 * 示例: 从标准输入读 SHOW CREATE TABLE 的结果, 打印使 user_info 表与 UserInfo 一致的语句.
 */
public class SyncExample {

    static class UserInfo {
        @Column(notnull = true) Long id;
        @Column(notnull = true, def = "guest", comment = "用户名", index = true) String userName;
        @Column Integer age;
        /**
         * An explicit type overrides inference, and the BigDecimal default is written unquoted, as
         * DEFAULT 0.00.
         */
        @Column(type = "decimal(10,2)", notnull = true, def = "0.00") BigDecimal score;
        @Column Date created;
    }

    public static void main(String[] args) throws Exception {
        String ddl = new String(System.in.readAllBytes(), StandardCharsets.UTF_8);
        // The UTF-8 stream keeps non-ASCII comment text intact whatever the platform charset.
        new PrintStream(System.out, true, "UTF-8")
                .print(TableModitor.parse(UserInfo.class, TableModitor.tableColumns(ddl)));
    }
}

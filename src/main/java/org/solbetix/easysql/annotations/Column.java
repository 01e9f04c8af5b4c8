/*
 * Runtime-visible field annotation that ColumnParser reads to build a column definition; an empty
 * string means the attribute is unset.
 */
package org.solbetix.easysql.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 实体字段对应的表字段.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Column {

    // 为空时按 Java 类型推断
    String type() default "";

    /**
     * Also decides whether an empty def gives DEFAULT NULL.
     */
    boolean notnull() default false;

    // 为空时无默认值
    String def() default "";

    String comment() default "";

    boolean index() default false;
}

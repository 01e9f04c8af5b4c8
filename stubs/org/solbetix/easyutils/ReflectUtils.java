// 替身: 同一作者的 easyutils 库在此无法获得, 这里只写 TableModitor 调用的 fields.
package org.solbetix.easyutils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ReflectUtils {

    // 类及其父类声明的字段
    public static List<Field> fields(Class<?> clz) {
        List<Field> fields = new ArrayList<>();
        for(Class<?> c = clz; c != null; c = c.getSuperclass()) {
            fields.addAll(Arrays.asList(c.getDeclaredFields()));
        }
        return fields;
    }
}

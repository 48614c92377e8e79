// Stand-in for the host platform's class of the same name: only what the plug-in calls.
package com.jxdinfo.hussar.platform.core.utils;

import org.springframework.beans.BeanUtils;

/**
 * 对象属性复制
 */
public final class BeanUtil {

    private BeanUtil() {
    }

    public static void copy(Object source, Object target) {
        BeanUtils.copyProperties(source, target);
    }
}

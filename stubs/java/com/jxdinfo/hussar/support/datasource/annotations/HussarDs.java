// Stand-in for the host platform's annotation of the same name: there is one data source here, so it only marks.
package com.jxdinfo.hussar.support.datasource.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 数据源名称
 */
@Target({ElementType.TYPE, ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface HussarDs {

    String value();
}

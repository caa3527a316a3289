package com.youzan.mobile.growinganalytics.auto;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * designed to define page of something(Activity and Non-Activity) should shared to
 * auto tracking SDK.
 * Define <b>Activity/Fragment Path</b>
 * For example:
 * <p>{@code @Page(name = "path/go/to/A")}</p>
 */
@Target({ElementType.TYPE, ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface Page {
    // Page path string; runtime retention lets the tracking SDK read it by reflection.
    String name();
}

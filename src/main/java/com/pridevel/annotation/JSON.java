package com.pridevel.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * <p>
 * For web service or NoSQL usage, This field or class name will be used for the JSON field name
 * </p>
 * 
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.TYPE, ElementType.FIELD })
public @interface JSON {
	/**
	 * This value will be the JSON field name
	 * 
	 * @return JSON field name
	 */
	public String value() default "";

}

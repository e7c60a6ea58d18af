package com.pridevel.annotation;

import com.pridevel.BaseBean;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * <p>
 * The annotation is used on a field, which represent list of custom class stored in BaseBean sqlstring format.
 * </p>
 * 
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.FIELD, ElementType.METHOD })
public @interface CollectionField {
	/**
	 * Set the custom class for the field
	 * 
	 * @return Custom class of the field
	 */
	public Class<? extends BaseBean> value();
}

package com.pridevel.annotation;

import com.pridevel.BaseBean;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * <p>
 * Beanclass annotation is used to set the reference BaseBean class for a class.
 * </p>
 * 
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.FIELD })
public @interface BeanClass {
	/**
	 * Set the relation Beanclass for an annotated class.
	 * 
	 * @return relation Beanclass
	 */
	public Class<? extends BaseBean> value() default BaseBean.class;
}

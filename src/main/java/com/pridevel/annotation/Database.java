package com.pridevel.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * <p>
 * An annotated type of Database class will be used as the Database structure class, extends to BaseBean has to have this class annotation. It
 * also be used for 1) to generate database tables automatically by using this annotation to indicate a table of the database. 2) identify a
 * class type field as a column of the database with your customized column name. By default, the class name will be your database table name
 * and the field name will be your column name of the database. If you want to use your own table name or column name, you can use this
 * annotation to indicate your database table/column mapping relationship. A class field annotated with this class must be the type can be
 * recognized by the Pridevel (primitive type: byte, int, boolean, double, float, char, long, short; compound type: byte[], int[], char[], double
 * [], float[], long[], boolean[], String, Date; also string format of Date type: yyyy-MM-dd, yyyy-MM-dd HH:mm:ss, yyyy-MM-dd HH:mm:ss SSS, for
 * instance, “1999-05-08”)
 * </p>
 * 
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.TYPE, ElementType.FIELD })
public @interface Database {

	/**
	 * If the field or class name is not the same as the database column or table, you can use this field to set.
	 * 
	 * @return database column name or table name
	 */
	public String value() default "";

	/**
	 * Set saveAsString to true, so the field of the like Collection type and Array types will be saved to database as string. If set to false, these field
	 * will not be saved.
	 * 
	 * @return saved to database as string or not
	 */
	public boolean saveAsString() default false;
}

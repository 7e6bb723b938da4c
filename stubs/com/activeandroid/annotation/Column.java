// Stand-in for ActiveAndroid's @Column (com.activeandroid), not the real library: marks a stored field.
// unique and uniqueGroups become UNIQUE ... ON CONFLICT FAIL (the library's default), index an index.
package com.activeandroid.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Column {
	/**
	 * This stub requires a name, while ActiveAndroid defaults it to the field's name.
	 */
	public String name();

	public boolean index() default false;

	public boolean unique() default false;

	/** Columns that share a group name are unique together. */
	public String[] uniqueGroups() default {};
}

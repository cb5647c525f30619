// Stand-in for preferencebinder's @BindPref: marks a field or method bound to the named preference keys.
package me.denley.preferencebinder;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target({ElementType.METHOD, ElementType.FIELD})
public @interface BindPref {
    String[] value() default {};
}

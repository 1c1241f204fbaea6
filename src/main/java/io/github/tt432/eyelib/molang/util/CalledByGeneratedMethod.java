package io.github.tt432.eyelib.molang.util;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a method that generated Molang code calls. Nothing in the source may call it, so its
 * name and signature must stay as they are.
 */
@Documented
@Retention(RetentionPolicy.CLASS)
@Target(ElementType.METHOD)
public @interface CalledByGeneratedMethod {
}

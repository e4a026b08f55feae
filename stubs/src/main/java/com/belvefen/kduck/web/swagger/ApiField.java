// Stand-in for the outside framework's ApiField (not this project's code): documents one request
// parameter.
package com.belvefen.kduck.web.swagger;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ApiField {

    String name();

    String value() default "";

    String paramType() default "query";
}

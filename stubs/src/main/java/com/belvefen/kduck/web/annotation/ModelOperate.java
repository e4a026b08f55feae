// Stand-in for the outside framework's ModelOperate (not this project's code): names an operation
// of a ModelResource.
package com.belvefen.kduck.web.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ModelOperate {

    String name();
}

// Stand-in for the outside framework's ApiParamRequest (not this project's code): documents the
// request parameters of a method.
package com.belvefen.kduck.web.swagger;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ApiParamRequest {

    ApiField[] value();
}

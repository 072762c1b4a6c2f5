// Stand-in for the network engine's shaded Chromium base annotation JNINamespace (C++ namespace of a class's natives).
package com.melveren.gsdk.org.chromium.base.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.SOURCE)
@Target(ElementType.TYPE)
public @interface JNINamespace {
    String value();
}

// Stand-in for the network engine's shaded Chromium base annotation NativeClassQualifiedName (C++ class of a native method).
package com.melveren.gsdk.org.chromium.base.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.SOURCE)
@Target(ElementType.METHOD)
public @interface NativeClassQualifiedName {
    String value();
}

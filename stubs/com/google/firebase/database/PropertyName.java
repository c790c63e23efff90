// Stand-in for Firebase Realtime Database's @PropertyName: names the stored property of a getter,
// setter or field. Read by the Realtime Database and Firestore stand-ins' object mapping.
package com.google.firebase.database;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD, ElementType.FIELD})
public @interface PropertyName {
    String value();
}

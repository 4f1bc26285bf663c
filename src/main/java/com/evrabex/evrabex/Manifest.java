/*
 * Holds permission and permission-group name strings as constants in nested classes, in the shape
 * of a generated Android Manifest class.
 */
package com.evrabex.evrabex;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.evrabex.evrabex.permission.C2D_MESSAGE";
        public static final String PushHandlerActivity="com.evrabex.evrabex.permission.PushHandlerActivity";
    }

    public static final class permission_group {
        public static final String CONTACTS = "android.permission-group.CONTACTS";
    };
}

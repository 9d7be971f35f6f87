/*
 * Holds the app's custom JPush message permission name as a constant.
 */
package com.brivatia.hospital;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.brivatia.hospital.permission.JPUSH_MESSAGE";
    }
}

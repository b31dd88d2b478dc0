/*
 * Permission names for this app, kept as string constants that each join the package name with a
 * suffix.
 */
package com.landeria.student;

public final class Manifest {
    public static final class permission {
        /**
         * 自定义用来收发消息的相关权限
         */
        public static final String JPUSH_MESSAGE = "com.landeria.student.permission.JPUSH_MESSAGE";

        public static final String C2D_MESSAGE = "com.landeria.student.permission.C2D_MESSAGE";
    }
}

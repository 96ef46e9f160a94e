/*
 * Holds a permission name as a string constant for code to reference.
 */
package com.wellaza.meetyo;

public final class Manifest {
    public static final class permission {
        public static final String MANAGE_DOCUMENTS = "android.permisssion.MANAGE_DOCUMENTS";
    }
}

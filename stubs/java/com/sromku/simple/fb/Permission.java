/* Sign-in stand-in for the Simple Facebook library: the permission type the listeners name. */
package com.sromku.simple.fb;

public class Permission {

    public enum Type {
        READ,
        PUBLISH
    }
}

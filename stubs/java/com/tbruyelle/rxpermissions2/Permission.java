// Stand-in for RxPermissions' Permission (com.tbruyelle.rxpermissions2): one combined answer.
package com.tbruyelle.rxpermissions2;

public class Permission {
    public final boolean granted;

    Permission(boolean granted) {
        this.granted = granted;
    }
}

// Stand-in for the offline web-package kit's OfflineInterface (com.hht.interface_): the outcome of
// PackageManager.update().
package com.hht.interface_;

public interface OfflineInterface {
    void success();

    void failed();
}

package com.brineria.gwjniutils.gwcoreutils.permission;

import java.util.List;

public interface PermissionListener {

    void onSucceed(List<String> permissions);

    void onFailed(List<String> permissions);

    /**
     * The user denied these and the system will not ask for them again.
     */
    void onAlwaysDenied(List<String> permissions);
}

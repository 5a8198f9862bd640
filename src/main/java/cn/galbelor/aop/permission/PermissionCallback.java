package cn.galbelor.aop.permission;

/**
 * The answer to a permission request.
 */
public interface PermissionCallback {
    void permissionGranted();

    void permissionDenied();
}

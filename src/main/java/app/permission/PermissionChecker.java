/*
 * Combines the context's permission check with an app-op check through PermissionOps. It returns 0
 * when the permission is granted, -1 when the context check denies it and -2 when the op is not
 * allowed.
 */
package app.permission;

import android.content.Context;

import app.ops.PermissionOps;

/**
 * 权限检查工具类
 */
public abstract class PermissionChecker {
    private static final int PERMISSION_GRANTED = 0;
    private static final int PERMISSION_DENIED = -1;
    private static final int PERMISSION_DENIED_APP_OP = -2;
    private static final int OP_MODE_ALLOWED = 0;

    /**
     * 权限检查
     * 检查应用是否拥有所需权限
     */
    public static int checkPermission(Context context, String permission, int pid, int uid, String packageName) {
        // 检查权限，若拒绝则直接返回拒绝结果
        if (context.checkPermission(permission, pid, uid) == PERMISSION_DENIED) {
            return PERMISSION_DENIED;
        }
        // 获取权限对应的操作类型，若返回null则说明不属于PermissionOps权限操作检查规则范围
        String op = PermissionOps.opForPermission(permission);
        // A permission with no op mapping is decided by the first check alone.
        if (op == null) {
            // 无需对操作类型进行额外检查
            return PERMISSION_GRANTED;
        }
        // 包名获取
        if (packageName == null) {
            // Without a package name, the first package that shares the uid is used. A uid with no
            // packages is reported as denied.
            String[] packageNames = context.getPackageManager().getPackagesForUid(uid);
            if (packageNames == null || packageNames.length <= 0) {
                // 未分配权限
                return PERMISSION_DENIED;
            }
            packageName = packageNames[0];
        }
        // 操作类型检查
        if (PermissionOps.checkOp(context, op, packageName)
                != OP_MODE_ALLOWED) {
            return PERMISSION_DENIED_APP_OP;
        }
        return PERMISSION_GRANTED;
    }

    /**
     * Checks a permission for the running process, using its own pid, uid and package name.
     */
    public static int checkCurrentProcessPermission(Context context, String permission) {
        int pid = android.os.Process.myPid();
        int uid = android.os.Process.myUid();
        String packageName = context.getPackageName();
        return checkPermission(context, permission, pid, uid, packageName);
    }
}

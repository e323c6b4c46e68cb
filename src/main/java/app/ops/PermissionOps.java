package app.ops;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.Process;

/**
 * The app-op side of a permission check, on Android's AppOpsManager.
 */
public abstract class PermissionOps {
    /**
     * The app-op of a permission, or null where none applies.
     */
    public static String opForPermission(String permission) {
        return AppOpsManager.permissionToOp(permission);
    }

    /**
     * The op's mode for the package, 0 (MODE_ALLOWED) when allowed.
     */
    public static int checkOp(Context context, String op, String packageName) {
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        return appOps.checkOpNoThrow(op, Process.myUid(), packageName);
    }
}

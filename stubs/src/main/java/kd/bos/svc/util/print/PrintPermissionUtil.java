// Stand-in for the platform's print download permission check: only the user who ran the task may fetch its files.
package kd.bos.svc.util.print;

import kd.bos.context.RequestContext;

public class PrintPermissionUtil {
    public static boolean checkPermission(boolean isMobile, PrtTaskResult result) {
        if (result == null) {
            return false;
        }
        String current = RequestContext.get().getUserId();
        String owner = result.getUserId();
        return owner != null && current != null && owner.trim().equals(current.trim());
    }
}

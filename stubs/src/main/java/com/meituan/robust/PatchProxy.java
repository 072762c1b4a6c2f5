// Stand-in for Meituan Robust's PatchProxy: null when no patch is set, so the original code runs.
package com.meituan.robust;

public class PatchProxy {
    public static PatchProxyResult proxy(Object[] paramsArray, Object current, ChangeQuickRedirect changeQuickRedirect,
                                         boolean isStatic, String methodNumber) {
        if (changeQuickRedirect == null) {
            return null;
        }
        PatchProxyResult result = new PatchProxyResult();
        result.result = changeQuickRedirect.accessDispatch(methodNumber, paramsArray);
        return result;
    }
}

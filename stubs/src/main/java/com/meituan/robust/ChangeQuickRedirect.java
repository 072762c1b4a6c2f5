// Stand-in for Meituan Robust's hot-fix redirect: a patch that takes over a patched method.
package com.meituan.robust;

public interface ChangeQuickRedirect {
    Object accessDispatch(String methodNumber, Object[] paramsArray);
}

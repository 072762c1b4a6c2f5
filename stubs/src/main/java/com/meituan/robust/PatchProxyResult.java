// Stand-in for Meituan Robust's PatchProxyResult: what a patch answered.
package com.meituan.robust;

public class PatchProxyResult {
    public Object result;
}

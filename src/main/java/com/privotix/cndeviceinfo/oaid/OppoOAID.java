/*
 * Gets the OAID from one of two device identity services by binding each in turn and calling
 * getSerID with this app's package name, the SHA-1 of its signing certificate and the id type
 * OUID. The heytap service is tried first and the oplus one only when the first gives null or
 * empty. isSupported checks only that at least one of the two host packages is installed. The
 * callback runs on the calling thread after the binds return, with success for a non-empty id and
 * failure otherwise.
 */
package com.privotix.cndeviceinfo.oaid;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.IBinder;

import com.heytap.openid.IOpenID;
import com.oplus.stdid.IStdID;

import java.security.MessageDigest;

/**
 * OPPO / Realme / OnePlus OAID 采集。
 *
 * <pre>
 * Step 1：尝试 com.heytap.openid   / com.heytap.openid.IdentifyService
 * Step 2：失败则尝试 com.coloros.mcs / com.oplus.stdid.IdentifyService
 * </pre>
 *
 * <p>两种服务使用不同的 AIDL 接口（IOpenID / IStdID）和不同的 action，
 * 均调用 {@code getSerID(pkg, sha1, "OUID")}。两者都无结果时回调 onFail。</p>
 */
class OppoOAID extends BaseOAID {

    // ---------------------------------------------------------------------- //
    //  服务描述常量                                                            //
    // ---------------------------------------------------------------------- //

    // heytap 服务：com.heytap.openid
    private static final String PKG_HEYTAP = "com.heytap.openid";
    /**
     * The heytap service class sits inside its own package, giving
     * com.heytap.openid.IdentifyService.
     */
    private static final String SVC_HEYTAP = PKG_HEYTAP + ".IdentifyService";
    private static final String ACTION_HEYTAP = "action.com.heytap.openid.OPEN_ID_SERVICE";

    // oplus 服务：com.coloros.mcs（IStdID 协议）
    private static final String PKG_OPLUS = "com.coloros.mcs";
    /**
     * Unlike the heytap pair, this service class name is under a different package prefix than the
     * package that hosts it.
     */
    private static final String SVC_OPLUS = "com.oplus.stdid.IdentifyService";
    private static final String ACTION_OPLUS = "action.com.oplus.stdid.ID_SERVICE";

    @Override
    public boolean isSupported(Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            // Either package being installed is enough; which service actually answers is decided
            // only in doGet.
            pm.getPackageInfo(PKG_HEYTAP, 0);
            return true;
        } catch (PackageManager.NameNotFoundException ignored) {}
        try {
            pm.getPackageInfo(PKG_OPLUS, 0);
            return true;
        } catch (PackageManager.NameNotFoundException ignored) {}
        return false;
    }

    @Override
    public void doGet(Context context, IOAIDCallback callback) {
        // Computed once and shared by both attempts; on any error it is an empty string, which is
        // still passed to the services.
        String sha1 = getAppSignatureSHA1(context);
        String pkg = context.getPackageName();

        String oaid = tryHeytap(context, pkg, sha1);
        // The second service is tried only on null or empty, so a non-empty heytap id always wins.
        if (oaid == null || oaid.isEmpty()) {
            oaid = tryOplus(context, pkg, sha1);
        }

        if (oaid != null && !oaid.isEmpty()) {
            callback.onSuccess(oaid);
        } else {
            callback.onFail(new Exception("OppoOAID: no result from either service"));
        }
    }

    /**
     * 尝试 heytap 服务（IOpenID.getSerID 三参 {@code getSerID(pkg, sha1, OUID)}）。
     */
    private String tryHeytap(Context context, final String pkg, final String sha1) {
        Intent intent = new Intent(ACTION_HEYTAP);
        intent.setClassName(PKG_HEYTAP, SVC_HEYTAP);
        // The intent carries both an action and an explicit component; the value returned by call
        // becomes the return value of tryHeytap.
        return ServiceBinder.bind(context, intent, new ServiceBinder.RemoteCall() {
            @Override
            public String call(IBinder binder) throws Exception {
                // getSerID(String pkg, String sig, String sid) 三参
                return IOpenID.Stub.asInterface(binder).getSerID(pkg, sha1, "OUID");
            }
        });
    }

    /**
     * 尝试 oplus 服务（IStdID.getSerID 三参 {@code getSerID(pkg, sha1, OUID)}）。
     */
    private String tryOplus(Context context, final String pkg, final String sha1) {
        Intent intent = new Intent(ACTION_OPLUS);
        intent.setClassName(PKG_OPLUS, SVC_OPLUS);
        return ServiceBinder.bind(context, intent, new ServiceBinder.RemoteCall() {
            @Override
            public String call(IBinder binder) throws Exception {
                // Same three-argument call as tryHeytap, but through the IStdID interface of the
                // other service.
                return IStdID.Stub.asInterface(binder).getSerID(pkg, sha1, "OUID");
            }
        });
    }

    /**
     * 取当前 app 签名 SHA1（小写无冒号的十六进制），随包名一起传给 getSerID。
     */
    private String getAppSignatureSHA1(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] sigs = packageInfo.signatures;
            if (sigs == null || sigs.length == 0) return "";
            byte[] der = sigs[0].toByteArray();
            // SHA-1 of the certificate bytes gives 20 bytes, formatted below as 40 hex characters.
            MessageDigest md = MessageDigest.getInstance("SHA1");
            byte[] hash = md.digest(der);
            StringBuilder sb = new StringBuilder();
            for (byte b : hash) {
                // %02x pads each byte to two lowercase digits, and a negative byte is formatted as
                // unsigned, e.g. -1 becomes ff.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception ignored) {
            // Any failure, such as the package lookup or the digest, yields an empty string
            // instead of an exception.
            return "";
        }
    }
}

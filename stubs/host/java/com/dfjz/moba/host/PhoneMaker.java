// Stand-in for the phone makers' OAID sources (id services, content providers, SDK answers), for the runner's `device MAKER` line.
package com.dfjz.moba.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;

import com.android.id.impl.IdProviderImpl;
import com.oplus.stdid.IStdID;
import com.samsung.android.deviceidservice.IDeviceIdService;
import com.zui.deviceidservice.IDeviceidInterface;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBuild;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Locale;
import java.util.UUID;

public class PhoneMaker {
    private static final String TAG = "PhoneMaker";

    /**
     * Makes the run a phone of this maker (Build manufacturer and brand) with the maker's OAID source
     * installed, and returns the OAID the source answers (derived from the maker's name).
     */
    public static String install(Application app, String maker) {
        final String oaid = UUID.nameUUIDFromBytes(maker.getBytes(StandardCharsets.UTF_8)).toString();
        ShadowBuild.setManufacturer(maker);
        ShadowBuild.setBrand(maker);
        IdProviderImpl.oaid = null;
        com.huawei.hms.ads.identifier.AdvertisingIdClient.info = null;
        com.hihonor.ads.identifier.AdvertisingIdClient.info = null;
        switch (maker.toLowerCase(Locale.ROOT)) {
            case "xiaomi":
            case "redmi":
                IdProviderImpl.oaid = oaid;
                break;
            case "honor":
                com.hihonor.ads.identifier.AdvertisingIdClient.info =
                        new com.hihonor.ads.identifier.AdvertisingIdClient.Info(oaid, false);
                break;
            case "huawei":
                com.huawei.hms.ads.identifier.AdvertisingIdClient.info =
                        new com.huawei.hms.ads.identifier.AdvertisingIdClient.Info(oaid, false);
                break;
            case "oppo":
            case "realme":
            case "oneplus":
                Log.i(TAG, "device " + maker + ": the HeyTap open id service does not bind, the oplus id service answers");
                shadowOf(app).declareActionUnbindable("action.com.heytap.openid.OPEN_ID_SERVICE");
                service(app, new Intent("action.com.oplus.stdid.ID_SERVICE")
                        .setClassName("com.coloros.mcs", "com.oplus.stdid.IdentifyService"), new IStdID.Stub() {
                    @Override
                    public String getSerID(String pkgName, String sign, String type) {
                        Log.i(TAG, "IStdID.getSerID(" + pkgName + ", " + sign + ", " + type + ")");
                        return "OUID".equals(type) ? oaid : "";
                    }
                });
                break;
            case "vivo":
                provider(app, "com.vivo.vms.IdProvider", oaid);
                break;
            case "samsung":
                service(app, new Intent().setClassName("com.samsung.android.deviceidservice",
                        "com.samsung.android.deviceidservice.DeviceIdService"), new IDeviceIdService.Stub() {
                    @Override
                    public String getOAID() {
                        Log.i(TAG, "IDeviceIdService.getOAID()");
                        return oaid;
                    }
                });
                break;
            case "lenovo":
            case "zuk":
            case "motorola":
                service(app, new Intent().setClassName("com.zui.deviceidservice",
                        "com.zui.deviceidservice.DeviceidService"), new IDeviceidInterface.Stub() {
                    @Override
                    public String getOAID() {
                        Log.i(TAG, "IDeviceidInterface.getOAID()");
                        return oaid;
                    }

                    @Override
                    public boolean isSupport() {
                        Log.i(TAG, "IDeviceidInterface.isSupport()");
                        return true;
                    }
                });
                break;
            case "meizu":
                provider(app, "com.meizu.flyme.openidsdk", oaid);
                break;
            case "nubia":
                provider(app, "cn.nubia.identity", oaid);
                break;
            default:
                Log.i(TAG, "device " + maker + ": no OAID source");
                return "";
        }
        Log.i(TAG, "device " + maker + ": OAID source installed, oaid=" + oaid);
        return oaid;
    }

    /** Installs the service's package and answers a bind of this intent with the service, as seen from another process. */
    public static void service(Application app, Intent intent, final Binder service) {
        PackageInfo info = new PackageInfo();
        info.packageName = intent.getComponent().getPackageName();
        shadowOf(app.getPackageManager()).installPackage(info);
        // Without the local interface, the caller's asInterface takes the Proxy and each call goes
        // through a transaction, as it does across processes.
        IBinder remote = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                return service.transact(code, data, reply, flags);
            }
        };
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), remote);
    }

    /** Registers the id provider under this authority, so it resolves and answers queries and calls. */
    private static void provider(Application app, String authority, String oaid) {
        ProviderInfo info = new ProviderInfo();
        info.authority = authority;
        info.packageName = authority;
        info.name = IdProvider.class.getName();
        shadowOf(app.getPackageManager()).addOrUpdateProvider(info);
        IdProvider provider = Robolectric.buildContentProvider(IdProvider.class).create(info).get();
        provider.oaid = oaid;
    }

    /** A maker's id provider: a query for the OAID answers one row with column "value"; call("getOAID") answers code 0 and the id. */
    public static class IdProvider extends ContentProvider {
        public String oaid;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            Log.i(TAG, "query " + uri + " selectionArgs=" + Arrays.toString(selectionArgs));
            MatrixCursor cursor = new MatrixCursor(new String[]{"value"});
            boolean asksOaid = "OAID".equalsIgnoreCase(uri.getLastPathSegment())
                    || (selectionArgs != null && selectionArgs.length > 0 && "oaid".equals(selectionArgs[0]));
            if (asksOaid) {
                cursor.addRow(new Object[]{oaid});
            }
            return cursor;
        }

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Log.i(TAG, "call " + method);
            Bundle bundle = new Bundle();
            if ("getOAID".equals(method)) {
                bundle.putInt("code", 0);
                bundle.putString("id", oaid);
            } else {
                bundle.putInt("code", -1);
                bundle.putString("message", "unknown method " + method);
            }
            return bundle;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}

// Stand-in for the Pokkt SDK's offer state (not served): what the offerwall's last redirect carried.
package com.app.pokktsdk.util;

import android.content.Context;

public class PokktStorage {
    private static PokktStorage store;

    private String transactionId;
    private String points;
    private String packageInstall;
    private boolean webdirect;
    private boolean appInstall;

    public static synchronized PokktStorage getStore(Context context) {
        if (store == null) store = new PokktStorage();
        return store;
    }

    public void setTransactionId(String id) { transactionId = id; }

    public String getTransactionId() { return transactionId; }

    public void setPoints(String p) { points = p; }

    public String getPoints() { return points; }

    public void setPackageInstall(String name) { packageInstall = name; }

    public void setWebdirect(boolean value) { webdirect = value; }

    public void setAppInstall(boolean value) { appInstall = value; }
}

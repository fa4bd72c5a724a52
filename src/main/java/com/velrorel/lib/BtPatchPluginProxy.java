package com.velrorel.lib;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;

public class BtPatchPluginProxy {
    D logger = new D("BtPatchPluginProxy");
    public IBtPatchPlugin I = null;
    private boolean mBound = false;
    private final String mAppName;
    private final String mPackageName;
    private final Handler mNotifyHandler;

    public BtPatchPluginProxy(String appName, String packageName, Handler notificationHandler) {
        mAppName = appName;
        mNotifyHandler = notificationHandler;
        mPackageName = packageName;
    }

    /**
     * Posts what=1 on connect and what=0 on disconnect, each with this proxy as obj, so one
     * handler can serve several proxies.
     */
    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            if (D.on) logger.l("onServiceConnected", "className:" + className);
            I = IBtPatchPlugin.Stub.asInterface(service);
            if (mNotifyHandler != null)
                mNotifyHandler.sendMessage(mNotifyHandler.obtainMessage(1, BtPatchPluginProxy.this));
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            logger.l("onServiceDisconnected", "className:" + className);
            I = null;
            if (mNotifyHandler != null)
                mNotifyHandler.sendMessage(mNotifyHandler.obtainMessage(0, BtPatchPluginProxy.this));
        }
    };

    public final String getAppName() {
        return mAppName;
    }

    public final String getPackageName() {
        return mPackageName;
    }

    public boolean open(Context ctx) {
        if (D.on) logger.l("open", "in, I:" + I);
        boolean ret = true;
        if (I == null) {
            Intent i = new Intent();
            // The service class is taken as "<package>.BtPatchPlugin"; for example, package "a.b"
            // binds "a.b.BtPatchPlugin".
            i.setComponent(new ComponentName(mPackageName, mPackageName + "." + "BtPatchPlugin"));
            ret = mBound = ctx.bindService(i, mServiceConnection, Context.BIND_AUTO_CREATE);
        }
        if (D.on) logger.l("open", "out, ret:" + ret + ", I:" + I);
        return ret;
    }

    public boolean close(Context ctx) {
        if (D.on) logger.l("close", "in");
        // A binding still waiting for its connection is released too.
        if (mBound) {
            I = null;
            mBound = false;
            ctx.unbindService(mServiceConnection);
        }
        if (D.on) logger.l("close", "out");
        return true;
    }

    /**
     * This reports the connection, not the binding, so it is false between a successful open and
     * the connected callback.
     */
    public boolean isOpened() {
        return (I != null);
    }
}

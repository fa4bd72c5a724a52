/*
 * Runs an Android service whose binder implements IBtPatchPlugin, so other applications can read
 * the HIDD installer's debug log and switch states through it. onCreate initialises
 * PatchInstallCfg with this service before the base call. Binder calls reach the installer through
 * HiddInstaller's static methods or its instance.
 */
package com.velrorel.btpluginhidd;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.velrorel.lib.D;
import com.velrorel.lib.IBtPatchPlugin;
import com.velrorel.lib.PatchInstallCfg;
import com.velrorel.lib.PatchInstallState;

/**
 * implementation of the RPC protocol (AIDL) to be reachable from external applications
 */
public class BtPatchPlugin extends Service {
	D log = new D("HIDD patch plugin service");
	
	@Override
	public void onCreate() {
		PatchInstallCfg.init(this);
		if( D.on )
			log.l("onCreate() entered");
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent arg0) {
		if( D.on )
			log.l("onBind");
		return mBinder;
	}

	private final IBtPatchPlugin.Stub mBinder = new IBtPatchPlugin.Stub() {
		@Override
		public String getDebugLog() throws RemoteException {
			return HiddInstaller.getDebugLog();
		}

		@Override
		public String getSuCmds(boolean allowRecovery) throws RemoteException {
			return "";  //not implemented
		}

		@Override
		public int enableState( String state, int enable ) {
			HiddInstaller installer = HiddInstaller.instance( BtPatchPlugin.this );
			PatchInstallState curState = installer.getState();
			
			// The state name "app" enables or disables the installer itself, and any other name
			// goes to the current state's shared folder; only enable == 1 counts as on.
			if( state.equals("app") ) {
				installer.enable( BtPatchPlugin.this, enable == 1);
			}
			else {
				curState.sharedFolder.enableState( state, enable == 1 );
			}
			return 1;  //always successful
		}
		
	};


	/**
	 * helper to start the service
	 */
	public static boolean startService( Context ctx ) {
		if( D.on )
			D.d("ant patch plugin service", "startService", "in");
		
		// The intent carries this class's name as its action, and the result is true when Android
		// returns a component name for it.
		return ctx.startService( new Intent(BtPatchPlugin.class.getName()) ) != null;
	}
}

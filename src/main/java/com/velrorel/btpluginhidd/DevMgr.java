/*
 * Keeps the state of one Bluetooth HID session and the list of saved devices. startListen and
 * connect store the state they expect next in mNextState and call mN. Each state reported to
 * onStateChanged is copied into mCurrState, and mNextState then picks the follow-up: reopen to
 * connect, connect after listening, close, or update the UI on the UI thread. When Bluetooth is
 * off, a request is held in the mBtEnableStart* fields and replayed by onBtAdapterState. Device
 * records live under settingRoot in MainActivity.setting and are written out by save.
 */
package com.velrorel.btpluginhidd;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;

import com.velrorel.lib.D;
import com.velrorel.lib.U;

import java.util.HashMap;
import java.util.Map;

public final class DevMgr
{
	/**
	 * A device's stored "iconId" is an index into this array (DevMgrFragment reads it that way),
	 * so inserting or reordering entries changes the icon of every saved device; the help icon is
	 * the last entry, index 27.
	 */
	public static final int[] devIconResId = new int[]
	{
		R.drawable.tv2, R.drawable.tv, R.drawable.gtv, R.drawable.appletv,
		R.drawable.mediaplayer, R.drawable.mediaplayer2, R.drawable.mediaplayer3,
		R.drawable.ps, R.drawable.games, R.drawable.tv_game,
		R.drawable.desktop, R.drawable.imac, R.drawable.laptop, R.drawable.winlaptop, R.drawable.winlaptop2, R.drawable.macbook, R.drawable.macbookair,
		R.drawable.windows, R.drawable.ic_action_winkey, R.drawable.apple, R.drawable.imac2, R.drawable.linux, R.drawable.linux2,
		R.drawable.tablet, R.drawable.ipad, R.drawable.androidtablet, R.drawable.wintablet,
		R.drawable.ic_action_help,
	};
	
	/**
	 * Linear search that returns the array index of resId, or -1 if it is not in the table; for
	 * example R.drawable.ic_action_help gives 27.
	 */
	public static int findDevIconSettingId(int resId)
	{
		int id = -1;
		for(int i = 0; i < devIconResId.length; i++)
			if(devIconResId[i] == resId)
			{
				id = i;
				break;
			}
		
		return id;
	}
	
	/**
	 * Index used by DevMgrFragment when a device's stored iconId is -1.
	 */
	public static int getUnknownIconSettingId() { return findDevIconSettingId(R.drawable.ic_action_help); }
	
	static D logger = new D("DeviceMgr");

	/**
	 * Passed to setDiscoverable both when startListen finds the session already open and when the
	 * listen callback arrives.
	 */
	private static int discoverableTimeout = 300;
		
	private static DevMgr This = null;

	/**
	 * Created on the first call and then reused, so every caller shares the same mCurrState and
	 * mNextState.
	 */
	public static DevMgr instance()
	{
		if(This == null)
			This = new DevMgr();
		return This;
	}
	
	public static final String settingRoot = "/DeviceList/";
	
	public static enum Platform
	{
		gameConsole, TV, msWindows, appleMac, appleiDev, linuxAndroid, linux, Unknown,
		last;
		
		/**
		 * Lists one icon per constant in declaration order, from gameConsole to Unknown (8
		 * entries); last has no icon.
		 */
		public static final int[] icons = {R.drawable.ps, R.drawable.tv2, R.drawable.windows, R.drawable.apple, R.drawable.apple, R.drawable.android, R.drawable.linux, R.drawable.ic_action_help};
   		
   		private static final Map<Integer, Platform> intToTypeMap = new HashMap<Integer, Platform>();
	    static {
	        for (Platform type : Platform.values()) {
	            intToTypeMap.put(type.ordinal(), type);
	        }
	    }

	    /**
	     * Looks up a constant by ordinal. Ordinals 0 to 8 map to their constants, including last
	     * for 8; any other value, such as 9 or -1, gives Unknown.
	     */
	    public static Platform fromOrder(int ord) {
	    	Platform type = intToTypeMap.get(ord);
	        if (type == null)
	            type = Unknown;
	        return type;
	    }
	}
	
	/**
	 * Child names under settingRoot are device addresses; DevMgrFragment treats a null result as
	 * an empty list.
	 */
	public String[] getDevices() { return MainActivity.setting.getChildren(settingRoot); }
	
	private MainActivity getMain() { return MainActivity.This; }
	

	private ProgressDialog mConnectingProgress;
	
	public static final int SERVICE_CLASS = 0;

	public static final int COD_MAJOR_PERIPHERAL = 0x0005;
	/**
	 * Minor class bits start at bit 6: keyboard is 0x40, pointing is 0x80 and combo is 0xC0.
	 */
	public static final int COD_MINOR_KEYBOARD = 0x0001 << 6;
	public static final int COD_MINOR_POINTING = 0x0002 << 6;
	public static final int COD_MINOR_COMBO = COD_MINOR_KEYBOARD | COD_MINOR_POINTING;
	
	// the major class sits at bit 8 of the class of device
	public static final int COD_Keyboard = SERVICE_CLASS | COD_MAJOR_PERIPHERAL << 8 | COD_MINOR_KEYBOARD;
	/**
	 * Worked values: COD_Keyboard is 0 | 0x0500 | 0x40 = 0x0540, COD_Mouse is 0x0580, and
	 * COD_MouseKB is 0x05C0.
	 */
	public static final int COD_Mouse = SERVICE_CLASS | COD_MAJOR_PERIPHERAL << 8 | COD_MINOR_POINTING;
	public static final int COD_MouseKB = COD_Keyboard | COD_MINOR_POINTING;
	
	/**
	 * Address of the device being connected. The closed and listen callbacks read it to reopen
	 * with its device class and then connect to it.
	 */
	private String mConnecting = null;
	private String mDisconnecting = null;
	private String mConnected = null;
	/**
	 * Set while Bluetooth is being turned on, so onBtAdapterState can replay the pending connect
	 * or listen request.
	 */
	private boolean mBtEnableStartConnect = false;
	private boolean mBtEnableStartListen = false;
	private int mNextListeningCOD = 0;
	/**
	 * The states here are the mN.hiddState* values: the indices used with mN.hiddStateName and
	 * the values onStateChanged receives.
	 */
	private int mCurrState = mN.hiddStateInvalid;
	private int mPrevState = mN.hiddStateInvalid;
	private int mNextState = mN.hiddStateInvalid;

	private static int mConnectingCOD = 0;
	
	private DialogInterface.OnCancelListener connectingCancelListener = new DialogInterface.OnCancelListener()
	{
		@Override
		public void onCancel(DialogInterface dialog)
		{
			// Setting mNextState to 11 before close() makes the later state 11 callback take the
			// close path instead of reopening for a connect. A connect still waiting for Bluetooth
			// to turn on is dropped too.
			mBtEnableStartConnect = false;
			if(mN.isOpen())
			{
				mNextState = mN.hiddStateClosed;
				mN.close();
			}
		}
	};

    /**
     * Returns false only when mN.open returns nonzero. When Bluetooth is off it returns true even
     * though nothing is open yet.
     */
    public synchronized boolean startListen(int cod)
    {
    	// Set first so that the listen callback takes its setDiscoverable branch.
    	mNextState = mN.hiddStateListen;
    	boolean r = true;
    	if(U.isBluetoothEnabled())
    	{
    		mBtEnableStartListen = false;
    		mNextListeningCOD = 0;
    	    // When already open only discoverability is renewed, so the cod argument is ignored in
    	    // that case; no state 1 callback follows, so the wait for a host is set here.
    	    if(mN.isOpen())
    	    {
    	    	mNextState = mN.hiddStateConnected;
    	    	getMain().setDiscoverable(DevMgr.discoverableTimeout);
    	    }
    	    else
    	    {
    	    	int rst = mN.open(getMain(), cod);
    	    	if(rst != 0)
    	    		r = false;
    	    }
    	}
    	else // turn on bt, listening resumes in onBtAdapterState
    	{
    		U.enableBluetooth();
    		mBtEnableStartListen = true;
    		// The cod is kept so that onBtAdapterState can pass it back in once Bluetooth is on.
    		mNextListeningCOD = cod;  
    	}
    	return r;
    }
	
    /**
     * mCurrState is set directly, without waiting for a callback, so getState reports closed at
     * once.
     */
    public void close()
    {
    	if(D.on)
			logger.l("close", "mCurrState:" + mN.hiddStateName[mCurrState] 
					+ " mNextState:" + mN.hiddStateName[mNextState]);
    	mNextState = mN.hiddStateClosed;
    	mCurrState = mN.hiddStateClosed;    		
    	mN.close();
    }
    
	public synchronized void onWaitPairingDlgCanceled()
	{
		if(D.on)
			logger.l("onWaitPairingDlgCanceled", "mCurrState:" + mN.hiddStateName[mCurrState] 
				+ " mNextState:" + mN.hiddStateName[mNextState]);
	}
	
	public synchronized void onScanMode(int state)
	{
		if(D.on)
			logger.l("onScanMode", "mCurrState:" + mN.hiddStateName[mCurrState] 
				+ " mNextState:" + mN.hiddStateName[mNextState]);

		// Only the end of discoverability matters here. If it ends while still listening (no host
		// has connected), the session is closed.
		switch(state)
        {
        	case BluetoothAdapter.SCAN_MODE_NONE:
        	{
        		if(mCurrState == mN.hiddStateListen)
        			close();
        		break;
        	}
        }
	}

	public synchronized void onBondState(String bdAddr, String devName, int newState)
	{
		if(D.on)
			logger.l("onBondState", "mCurrState:" + mN.hiddStateName[mCurrState] 
				+ " mNextState:" + mN.hiddStateName[mNextState]);
		
		switch(newState)
		{
			case BluetoothDevice.BOND_BONDING: 
			{
				if(D.on)
					logger.l("onBondState", "BluetoothDevice.BOND_BONDING " + bdAddr);
				break;
			}
			// A new bond counts only while a host is awaited (mNextState is connected, set by
			// startListen or the listen callback). An unknown address is saved with its name and
			// the list is refreshed before the progress dialog shows.
			case BluetoothDevice.BOND_BONDED: 
			{
				if(D.on)
					logger.l("onBondState", "BluetoothDevice.BOND_BONDED");
				if(mCurrState != mN.hiddStateClosed && mNextState == mN.hiddStateConnected)
				{
					if(!exist(bdAddr))
					{
						BtDev btDev = new BtDev(bdAddr);
						btDev.setStr("name", devName == null ? "" : devName);
						save();
						getMain().mDMF.refreshDevListView();
					}
					
					// Falls back to the address when the bonded device reports no name.
					String displayName = U.empty(devName) ? bdAddr : devName;
					String s = getMain().getString(R.string.Connecting) + " " + displayName;
					mConnectingProgress = getMain().createProgressDlg(getMain().getString(R.string.Connecting), s, connectingCancelListener, null);
					mConnectingProgress.show();
				}
				break;
			}
			case BluetoothDevice.BOND_NONE:
			{
				if(D.on)
					logger.l("onBondState", "bt device:" + devName + "  " + bdAddr + " canceled BluetoothDevice.BOND_NONE");
				// A lost bond during a connect attempt dismisses the dialog, closes the session
				// and tells the user that pairing failed.
				if(mCurrState != mN.hiddStateClosed && mNextState == mN.hiddStateConnecting)
				{
					if(mConnectingProgress != null && mConnectingProgress.isShowing())
						mConnectingProgress.dismiss();

					close();
					U.toast(getMain(), R.string.Pairing_failed);
				}
				break;
			}
		}    			
	}

	public synchronized boolean connect(final String addr)
	{
		boolean r = true;

		if(D.on)
			logger.l("in, connect", "addr: " + addr);
    	
		if(D.on)
			logger.l("connect", "mCurrState:" + mN.hiddStateName[mCurrState] 
				+ " mNextState:" + mN.hiddStateName[mNextState]);	
    	
    	BtDev btDev = new BtDev(addr);
    	
    	// The dialog and mConnecting are set only when no dialog is showing, so a replay from
    	// onBtAdapterState does not stack a second dialog.
    	if(mConnectingProgress == null || !mConnectingProgress.isShowing())
    	{
	    	mConnecting = addr;
	    	String name = btDev.getStr("name");
	    	String s = getMain().getString(R.string.Connecting) + " " + name;
	    	mConnectingProgress = getMain().createProgressDlg(getMain().getString(R.string.Connecting), s, connectingCancelListener, null);
	    	mConnectingProgress.show();
    	}

    	if(U.isBluetoothEnabled())
    	{
    		mBtEnableStartConnect = false;
       		if(mN.isOpen())
       		{
       			mNextState = mN.hiddStateConnecting;
       			// While connected, the session is closed first. The closed callback sees
       			// mNextState connecting and reopens with the target's device class. An open but
       			// unconnected session connects directly.
       			if(mCurrState == mN.hiddStateConnected)
       				mN.close();
       			else
       			{
       	    		if(D.on)
       	    			logger.l("connet", "already opened, calling connect");
       				
       	   			int rst = mN.connect(getMain(), addr);
       	    		if(rst != 0)
       					r = false;
       			}
       		}
       		else
       		{
       			mNextState = mN.hiddStateConnecting;
       			if(D.on)
       	    		logger.l("connet", "not opened, calling open");
       			int rst = mN.open(getMain(), btDev.getDevClass());		// this will trigger connecting
       			if(rst != 0)
       				r = false;
       		}
    	}
    	else // turn on bt, connecting resumes in onBtAdapterState
    	{
    		// The connect is replayed by onBtAdapterState using mConnecting. Returns true even
    		// though no connection has started yet.
    		mBtEnableStartConnect = true;
    		mNextState = mN.hiddStateConnecting;
    		U.enableBluetooth();
    	}
    	
		return r;
    }

	public synchronized boolean disconnect(String bdAddr)
    {
		mNextState = mN.hiddStateClosed;
		// Closes only for an empty address or the connected one; any other address returns false
		// without closing. mN.close is not called in that case, but mNextState has already been
		// set to closed.
		return (U.empty(bdAddr) || bdAddr.equals(mConnected)) && mN.close() == 0;
    }
	
    public boolean exist(String bdAddr) { return MainActivity.setting.exist(settingRoot + bdAddr, null); }
    /**
     * connectTime is written only in the connected callback's repeat-connection branch, so a
     * device counts as first-time until that branch runs.
     */
    public boolean firstTimeConnect(String bdAddr) { return !MainActivity.setting.exist(settingRoot + bdAddr, "connectTime"); }
	public boolean remove(String bdAddr) { return MainActivity.setting.remove(settingRoot + bdAddr, null); }
	public synchronized String getConnected() { return mConnected; }
    public synchronized int getState() { return mCurrState; }
    
    public synchronized void onBtAdapterState(boolean on)
    {
    	if(on)
    	{
    		// A request is replayed only if its flag and mNextState still agree. A cancel clears
    		// mBtEnableStartConnect, and a later request changes mNextState, so either one drops
    		// the stale request.
    		if(mBtEnableStartListen && mNextState == mN.hiddStateListen)
    			startListen(mNextListeningCOD);
    		else if(mBtEnableStartConnect && mNextState == mN.hiddStateConnecting)
    			connect(mConnecting);
			mBtEnableStartListen = false;
			mBtEnableStartConnect = false;
			mNextListeningCOD = 0;
    	}
    }

    public synchronized void onAcceptConnection(String bdAddr, boolean accept)
    {
    	if(D.on)
	        logger.l("onAcceptConnection", "accept:" + accept + ", mCurrState:" + mN.hiddStateName[mCurrState] 
    			+ " mNextState:" + mN.hiddStateName[mNextState]);
		
		// A rejected connection goes through disconnect, which closes only if bdAddr is empty or
		// is the connected address.
		if(accept)
		{
			getMain().startMouseKBView();
			if(MainActivity.Options.getShowHelpConnected())
				MainActivity.This.showHelp();
		}
		else	// rejected
    		disconnect(bdAddr);
    }

	public void onDevInfoChanged(BtDev btDev) { getMain().mDMF.refreshDevListView(); }

	public static void save() { MainActivity.setting.save(); }
    
	/**
	 * Returns 0 on every path. mPrevState and mCurrState are updated before the activity check, so
	 * the state is still tracked when no activity exists.
	 */
	public synchronized int onStateChanged(byte[] devAddr, int preState, int newState, int reason, int stackId)
	{
    	final String addr = U.getAddressStringFromByte(devAddr);
    	if(D.on)
	        logger.l("onStateChanged", "mCurrState:" + mN.hiddStateName[mCurrState] + " mNextState:" + mN.hiddStateName[mNextState]);
    	if(D.on)
    		logger.l("onStateChanged", mN.hiddStateName[newState] + " addr:" + addr);

    	mPrevState = mCurrState;
    	mCurrState = newState;
    	
    	final MainActivity mact = getMain();
    	if(MainActivity.This == null)
    		return 0;   
    	
        switch(newState)
    	{
    		case mN.hiddStateClosed:
    		{
    			if(D.on)
    		        logger.l("onStateChanged", "mN.hiddStateClosed");
    			mConnected = null;
      			// A closed state while connecting is the first step of a reconnect. If no connect
      			// is pending, the session is closed, any progress dialog is dismissed and the
      			// device list is shown again.
      			if(mNextState == mN.hiddStateConnecting)
    			{
    				BtDev btDev = new BtDev(mConnecting);    				
    				mN.open(mact, btDev.getDevClass());  // set device class & trigger connecting    				    			
    			}
    			else
    			{
    	    		close();
            		if(mConnectingProgress != null && mConnectingProgress.isShowing())
            			mConnectingProgress.dismiss();
    					
					mact.runOnUiThread(new Runnable()
					{
						public void run()
						{
			    			MainActivity act = getMain();
			    	    	if(MainActivity.This != null)
			    	    		act.startDevMgrView();    			// need to be done in UI thread
						}
					});    				
    			}
    			return 0;
    		}
    		case mN.hiddStateConnecting:
    		{
    			if(D.on)
    		        logger.l("onStateChanged", "mN.hiddStateConnecting");
     			mConnecting = addr;
    			// The next expected state after connecting is connected.
    			mNextState = mN.hiddStateConnected;
    			return 0;
    		}
    		case mN.hiddStateConnected:
    		{
    			if(D.on)
    		        logger.l("onStateChanged", "mN.hiddStateConnected");
    			mConnected = addr;
    			// Set to closed so that a later listen callback, for example after the host drops,
    			// takes the close branch and returns to the device list.
    			mNextState = mN.hiddStateClosed;
    		
     			mact.runOnUiThread(new Runnable()
    			{
    				public void run()
    				{
    	        		MainActivity act = getMain();
    	        		
    	        		if(MainActivity.This != null)
    	        		{
							if(mConnectingProgress != null && mConnectingProgress.isShowing())
								mConnectingProgress.dismiss();
							
							act.stopDiscoverable();
							
	        				BtDev btDev = new BtDev(addr);    				
	        				// On a first connection the device info is updated and the connection
	        				// is accepted. On later connections connectTime is stamped and a toast
	        				// is shown.
	        				if(firstTimeConnect(addr))
	        				{
	        					ListenDevOptionDlg.updateDevInfo(btDev);
	        					DevMgr.instance().onAcceptConnection(btDev.addr, true);
	        				}
	        				else
	        				{
	            				// Stored in seconds since the epoch; DevMgrFragment multiplies it
	            				// by 1000 before formatting.
	            				btDev.setInt("connectTime", (int)(System.currentTimeMillis() / 1000L));
	            				act.startMouseKBView();
	            				String msg = btDev.getStr("name") + " " + act.getString(R.string.Connected); 
	            				int keepScreenOn = MainActivity.Options.getScreenOnMin();
	            				if(keepScreenOn > 0)
	            					msg += ", keep screen on for " + keepScreenOn + " minutes";
	            				U.toast(act, msg);
	            				if(MainActivity.Options.getShowHelpConnected())
	            					act.showHelp();
	        				}
	        			}
    				}
    			});    					
    			return 0;
    		}
    		case mN.hiddStateDisconnecting:
    		{
    			if(D.on)
    		        logger.l("onStateChanged", "mN.hiddStateDisconnecting");
     			mDisconnecting = addr;
    			return 0;
    		}
    		case mN.hiddStateListen:
    		{
    			if(D.on)
    		        logger.l("onStateChanged", "mN.hiddStateListen");
     			mConnected = null;
 		   
 		    	if(mNextState == mN.hiddStateListen)		// called from startListen
		    	{
		    		mNextState = mN.hiddStateConnected;
    				mact.runOnUiThread(new Runnable()
					{
						public void run()
						{
			    			MainActivity act = getMain();
			    	    	if(MainActivity.This != null)
			    	    		act.setDiscoverable(DevMgr.discoverableTimeout);    			// need to be done in UI thread
						}
					});
		    		return 0;
		    	}
		    	else if(mNextState == mN.hiddStateConnecting)	// came from connect	 
		    	{
		    		mNextState = mN.hiddStateConnected;
		    		mN.connect(mact, mConnecting);
		    		return 0;
		    	}
			    else if(mNextState == mN.hiddStateClosed)
			    {
			    	if(D.on)
			   		    logger.l("onStateChanged", " mN.hiddStateListen, mNextState:mN.hiddStateClosed");
			    	mN.close();
	    			mact.runOnUiThread(new Runnable()
					{
						public void run()
						{
			    			MainActivity act = getMain();
			    	    	if(MainActivity.This != null)
			    	    		act.startDevMgrView();    			// need to be done in UI thread
						}
					});
					return 0;
			    }
			    else if(mNextState == mN.hiddStateConnected)
			    {
	    			// Only a failed L2CAP configuration or connection, or a wrong state, counts as a
	    			// connect failure worth telling the user about; other reasons stay silent.
	    			switch (reason)
	    			{
	    				case mN.HidErr_L2capCfgFail:
	    				case mN.HidErr_L2capConnFail:
	    				case mN.HidErr_WrongState:
	    				{
	    		    		if(D.on)
		    					logger.e("OnHiddstateUpdate", "connection failed, dismiss progress dlg, error:"+reason);
	    		    		mact.runOnUiThread(new Runnable()
	    		    		{
	    				    	public void run() 
	    				    	{
	    							MainActivity act = getMain();
		    						if(act != null)
		    						{
		    							if(mConnectingProgress != null && mConnectingProgress.isShowing())
		    								mConnectingProgress.dismiss();
		        			    		U.toast(act, R.string.connection_failed);
		    						}
	    				    	}
	    				    });
	    		    		break;
	    				}
	    			}
			    	return 0;
			    }    		
		    	return 0;
    		}
    		case 13:
    		{
    			if(D.on)
    		        logger.l("OnHiddstateUpdate", "hiddStateTrialExpired, call mN.forceTrialExpire() & force purchase");
    			// The purchase prompt is posted to the UI thread; after break, control reaches the
    			// unhandled-state log below.
    			mN.forceTrialExpire();
    	    	mact.runOnUiThread(new Runnable()
				{
					public void run()
					{
		    			MainActivity act = getMain();
		    	    	if(MainActivity.This != null)
		    	    		act.askPurchase(0, null);
					}
				});
    			break;
    		}
    	}
        // Reached only for state 13 and for states with no case, because every other case returns.
        if(D.on)
    		logger.e("OnHiddstateUpdate", "Unhandled state:" + mN.hiddStateName[newState]);
		return 0;
    }
}

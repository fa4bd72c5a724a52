/*
 * Hosts the app's screen and wires Bluetooth, billing and settings into it. onCreate loads the
 * config and settings, sets up billing, and records install details. onResume checks that the
 * companion patcher app is installed and enabled, then shows either the mouse/keyboard view or the
 * device manager view. Static callbacks and a broadcast receiver forward Bluetooth events to
 * DevMgr through the live instance in This. Billing results go through updatePurchaseRecord, which
 * stores license data only after its RSA signature verifies.
 */
package com.velrorel.btpluginhidd;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

import com.velrorel.billing.BillingProcessor;
import com.velrorel.billing.PurchaseInfo;
import com.velrorel.billing.TransactionDetails;
import com.velrorel.cfg.C;
import com.velrorel.lib.Base64;
import com.velrorel.lib.Base64DecoderException;
import com.velrorel.lib.D;
import com.velrorel.lib.DevCap;
import com.velrorel.lib.DevInfo;
import com.velrorel.lib.Dlg;
import com.velrorel.lib.N;
import com.velrorel.lib.NXml;
import com.velrorel.lib.PatchInstallCfg;
import com.velrorel.lib.PatchInstallState;
import com.velrorel.lib.U;

public class MainActivity extends Activity {
	static D d = new D("MainActivity");
	
	/**
	 * Set in onCreate and cleared at the end of onDestroy, so the static callbacks below return -1
	 * whenever no activity is alive.
	 */
	public static MainActivity This = null;
	private static final String settingXmlRoot = "True Mouse/KB Settings";
	/**
	 * Shared across instances and created only once by initSetting, so a recreated activity reuses
	 * the same settings document.
	 */
	public static NXml setting = null;
	
    static private String skuLicense = "license";
    
    private KeyListener mKeyListener = null;
    
    MouseKBFragment mMKF;
	DevMgrFragment mDMF;
	
	/**
	 * Set while the purchase prompt is on screen so repeated askPurchase calls don't stack
	 * dialogs; the click handler and onResume clear it.
	 */
	private boolean askPurchaseDlgOn = false;
	private BillingProcessor mBill;
	
	private BroadcastReceiver mBtEventRecv = null;
	
	private ProgressDialog mDiscoverProgress;
	private static final int ID_ACT_REQUEST_DISCOVERABLE =1;
	
	/**
	 * A cancel ends the pairing wait started in onActivityResult, so the orientation lock set
	 * there is released.
	 */
	private DialogInterface.OnCancelListener discoverModeCancelListener
	= new DialogInterface.OnCancelListener() {
		@Override
		public void onCancel(DialogInterface dialog) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		}
	};
	
	/**
	 * Dismiss also follows a cancel, so DevMgr hears about the ended pairing wait whether the
	 * dialog closed by cancel, by a Bluetooth event or by stopDiscoverable.
	 */
	private DialogInterface.OnDismissListener discoverModeDismissListener
	= new DialogInterface.OnDismissListener() {
		@Override
		public void onDismiss(DialogInterface dialog) {
			DevMgr.instance().onWaitPairingDlgCanceled();
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		}
	};
		
	/**
	 * Static entry point for HID state changes; it returns -1 with no live activity, otherwise
	 * whatever DevMgr.onStateChanged returns.
	 */
	static int onHiddStateUpdate(byte[] btAddr, int preState, int currState, int error, int code) {
		if (D.on) 
			D.d("MainActivity", "OnHiddstateUpdate", 
					U.getAddressStringFromByte(btAddr) 
					+ " - state pre:"+preState+", curr:"+currState+", error: "+error
					+ ", code:"+code);
		
		return MainActivity.This==null?-1:DevMgr.instance().onStateChanged(btAddr, preState, currState, error, code);
	}
	/**
	 * Only reports whether an activity is alive: -1 without one, 0 with one; the address is not
	 * used.
	 */
	static int onVirtualCableUnplug(byte[] btAddr) {
		if (D.on) 
			D.d("MainActivity", "onVirtualCableUnplug", "in");
		return MainActivity.This==null?-1:0;
	}
	
	static int onSuspend(byte[] btAddr) {
		if (D.on) 
			D.d("MainActivity", "onSuspend", "in");
		return MainActivity.This==null?-1:0;
	}

	public void showState(int idRes, boolean waitGlass) {
		setTitle(idRes);
	    setProgressBarIndeterminateVisibility(waitGlass);
	}
	public void showState(String status, boolean waitGlass) {
		setTitle(status);
	    setProgressBarIndeterminateVisibility(waitGlass);
	}
		
	/**
	 * Tags each fragment with its class name, so at most one instance per fragment class is added;
	 * returns false when a fragment with that tag is already present and nothing was committed.
	 */
	private boolean startFragment(Fragment fragment) {
		FragmentManager fm = getFragmentManager();

		if (fm.findFragmentByTag(fragment.getClass().getName()) == null) {
			FragmentTransaction fragmentTransaction = fm.beginTransaction();
			fragmentTransaction.replace(R.id.layoutToReplace, fragment,fragment.getClass().getName());
			
			fragmentTransaction.commit();
			return true;
		}
		return false;
	}
	public void startMouseKBView() {
		if (null == mMKF) 
			mMKF = new MouseKBFragment();
		
		// The key listener switches before the fragment transaction, so key events go to the new
		// view right away.
		mKeyListener = mMKF.getKeyListener();
		// When the fragment already exists, refreshing its UI takes the place of a replace.
		if (!startFragment(mMKF)) {
			mMKF.refreshUI();
		}
	}

	public void startDevMgrView() {
		if (null == mDMF) 
			mDMF = new DevMgrFragment();
		
		mKeyListener = mDMF.getKeyListener();
		
		startFragment(mDMF);
	}
	
	
	/**
	 * Returns true whenever mN reports no license and an expired trial, even while exiting, when
	 * the dialog is skipped; callers treat true as "blocked".
	 */
	public final boolean checkTrialExpire() {
		if (!mN.hasLicense()) {
			boolean expired = mN.isTrialExpired();
			if (expired) { 
				if (!isExiting()) {
					Dlg dlg  = new Dlg(this, Dlg.Type.yes_no, Dlg.MsgType.info);
					dlg.show(R.string.ask_buy_at_trial_expired, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Declining the purchase closes the activity, so an expired trial
							// cannot continue.
							if (which==DialogInterface.BUTTON_POSITIVE)
								purchaseLicense(); 
							else finish();
						}
					});
				}
				return true;
			}
		}
		return false;
	}
	
	/**
	 * When the trial is still running, asks for a purchase; declining carries on with the action
	 * the user picked (new-device dialog or connect to selectedDev).
	 */
	public final void askPurchase(final int action, final String selectedDev) {
		
		if (!checkTrialExpire() && !isExiting())  {
			if (!askPurchaseDlgOn)  	{
				int leftTime = mN.getTrialLeftMinutes();
				// Minutes are turned into whole days by integer division, for example 4000 minutes
				// gives 66 hours and then 2 days.
				int days = leftTime/60/24;
				
				Dlg dlg  = new Dlg(this, Dlg.Type.yes_no, Dlg.MsgType.info);
				String msg = "Trial has " + days + " days left. Show your support & purchase a license?";
				askPurchaseDlgOn = true;
				dlg.show(msg, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which==DialogInterface.BUTTON_POSITIVE)
							purchaseLicense(); 
						else {
							if (action == R.id.action_bt_new) {
								new ListenDevOptionDlg().show();
							} else if (action == R.id.action_bt_connect) {
								if (!U.empty(selectedDev))
								DevMgr.instance().connect(selectedDev);
							}
						}
						
						askPurchaseDlgOn = false;
					}
				});
			}
        }
	}
	
	/**
	 * A license record is stored only when the purchase state is successful and the Base64
	 * signature verifies against purchaseData; every other path, including null input and a decode
	 * failure, clears the stored data and signature.
	 */
	private final void updatePurchaseRecord(TransactionDetails transaction) {
		if (transaction != null) {
			String signature = transaction.purchaseInfo.signature;
			String purchaseData = transaction.purchaseInfo.purchaseData;
			
			boolean valid = false;
			PurchaseInfo.PurchaseState state = transaction.purchaseInfo.parseResponseData().purchaseState;
			if ( state == PurchaseInfo.PurchaseState.PurchasedSuccessfully) {
				try {
					byte[] sig = Base64.decode(signature);
					valid = verifyPurchaseSignature(purchaseData, sig);
					
					if (valid) {
						if (D.on) 
							d.l("updatePurchaseRecord", skuLicense + " purchasing confirmed, save to cfg file!");
						
						N.setCfgStr(C.iabItemLicensePurchaseData, purchaseData);
						N.setCfgByteArray(C.iabItemLicensePurchaseSignature, sig);
						N.saveCfg(true);
					}
					
				} catch (Base64DecoderException e) {
					e.printStackTrace();
				} 
			}
			// Reached with valid still false for an unsuccessful state, a failed decode or a
			// failed verification.
			if (!valid) {
				N.setCfgStr(C.iabItemLicensePurchaseData, "");
				N.setCfgByteArray(C.iabItemLicensePurchaseSignature, new byte[1]);
				N.saveCfg(true);
			}
		} else {
			N.setCfgStr(C.iabItemLicensePurchaseData, "");
			N.setCfgByteArray(C.iabItemLicensePurchaseSignature, new byte[1]);
			N.saveCfg(true);
		}
	}
	
	/**
	 * Builds an RSA public key from the X.509-encoded bytes in config and checks a SHA1withRSA
	 * signature over purchaseData's bytes in the default charset; any exception counts as not
	 * verified.
	 */
	private static boolean verifyPurchaseSignature(String purchaseData, byte[] sig) {
		if (purchaseData == null || sig == null)
			return false;
		try {
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(N.getCfgByteArray(U.idPlayStorePubKey)));
			Signature verifier = Signature.getInstance("SHA1withRSA");
			verifier.initVerify(key);
			verifier.update(purchaseData.getBytes());
			return verifier.verify(sig);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * The asset folder is created before the settings file path is built inside it; defaults are
	 * applied on every call, but initDefaults writes only missing values.
	 */
	private void initSetting() {
		String assetPath = U.getAppAssetPath(this);
		
		if (!U.fileExist(assetPath)) {
			U.mkDir(assetPath);
		}
		
		if (setting==null) {
			String xmlFilePath = assetPath + "settings.xml";
	        setting = new NXml(xmlFilePath, settingXmlRoot);
		}
		
		MainActivity.Options.initDefaults();
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	// Published first so static HID callbacks arriving during setup find an instance.
    	This = this;
		
		// Config must be loaded before the store key and other config entries are read below.
		N.load();
		initSetting();
		
		exiting = false;
		
		// The key is stored as raw bytes, so it is re-encoded to Base64 text for the billing
		// processor.
		String key1 = Base64.encode(N.getCfgByteArray(U.idPlayStorePubKey));
		
		if (D.on) 
			d.l("onCreate", "play store key:"+key1);
		
		
		mBill = new BillingProcessor(this, key1, null, new BillingProcessor.IBillingHandler() { 
			
		    @Override
		    public void onProductPurchased(String productId, TransactionDetails details) {
		    	if (D.on) 
		    		d.l("onProductPurchased", "product id:"+productId + ", transaction:" + details);
		    	
		    	updatePurchaseRecord(details);
		    }
		    @Override
		    public void onPurchaseHistoryRestored() {
		    	if (D.on) {
		    		d.l("onPurchaseHistoryRestored");
		    		for(String sku : mBill.listOwnedProducts())
		    	        d.l("onPurchaseHistoryRestored", "Owned Managed Product: " + sku);
		    	}
		    	
		    	// Only the license SKU is checked after a restore; other owned products are only
		    	// logged.
		    	if (mBill.isPurchased(skuLicense)) {
			    	TransactionDetails transaction = mBill.getPurchaseTransactionDetails(skuLicense);
			    	
			    	if (D.on) 
		    			d.l("onPurchaseHistoryRestored", "calling updatePurchaseRecord, transcation:" + transaction);
			    	
		    		updatePurchaseRecord(transaction);
		    	}
		    }
		    @Override
		    public void onBillingError(int errorCode, Throwable error) {
		    	if (D.on) 
		    		d.l("onBillingError", "errorCode:" + errorCode+", "+error);
		    	
		        String err = MainActivity.this.getString(R.string.purchase_error)+errorCode;
		        U.toast(MainActivity.this, err);
		    	
		    	// A billing error clears the stored license record as well as showing the error
		    	// code.
		    	updatePurchaseRecord(null);
		    }
		    @Override
		    public void onBillingInitialized() {
		    	if (D.on) 
		    		d.l("onBillingInitialized");
		    	
		    	// Once billing is ready, a missing license purchase clears any stored record, so
		    	// the local copy follows the billing service.
		    	if (!mBill.isPurchased(skuLicense)) { 
		    		updatePurchaseRecord(null);
		    	}
		    }
		});
		
		//init helpers
		PatchInstallCfg.init(this);
		
		U.initRealDeviceSize(this);
		DevCap.init(this);
		DevInfo.init();
		ScanCode.init();
		mN.initTrialStartTime();
		
		// The plugin library path is computed once, from the installer state, and then kept in
		// config.
		if (N.getCfgStr(U.idPluginLibInSystemPath).isEmpty()) {
			HiddInstaller installer = HiddInstaller.instance(this);
			
			N.setCfgStr(U.idPluginLibInSystemPath, installer.getState().appFolder.getLibFilePathInSystem());
        }
		
		// The first-install time is written once, when the stored value is still -1.
		if (N.getCfgInt(U.idFirstInstallTime) == -1) {
			N.setCfgInt(U.idFirstInstallTime, U.getFirstInstalledTime(this, getPackageName()));
		}
		
        // super.onCreate and the layout come last, after the config and helpers above are ready.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
    }
    
    @Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
	}
    
    @Override
    protected void onStop() {
    	super.onStop();
    }
    
    @Override
    protected void onDestroy() {
    	mBill.release();
    	mBtEventRecv = null;
    	
    	mKeyListener =null;
    	// A configuration change skips the close, so the open state carries over to the recreated
    	// activity.
    	if (!isChangingConfigurations() && mN.isOpen()) {
			mN.close();
    	}
    	
    	setting.save();
    	N.saveCfg(true);
    	
    	super.onDestroy();
    	
    	// Cleared after super.onDestroy, so static callbacks keep reaching this instance until
    	// teardown ends.
    	This = null;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }
    
	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with the registerReceiver call in onResume.
		if (mBtEventRecv != null)
			unregisterReceiver(mBtEventRecv);
	}
	
	/**
	 * When set, finish() starts the patcher app once as the activity closes.
	 */
	private boolean launchBtPatcherOnExit = false;
	
	/**
	 * Three gates in order: billing service present, patcher installed at version code 11900 or
	 * higher, and both the patch loader and the HID installer enabled. The first two show a dialog
	 * that closes the activity; the third closes it right away and starts the patcher.
	 */
	private boolean checkInstallation() {
		if (!BillingProcessor.isIabServiceAvailable(this)) {
			Dlg dlg  = new Dlg(this, Dlg.Type.ok, Dlg.MsgType.error);
			dlg.show(R.string.iab_not_available, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					MainActivity.this.finish();
				}
			});
			return false;
		} 
		
		if (U.getInstalledAppVersion(this, "com.velrorel.bluetoothpatcher") < 11900) {
			Dlg dlg  = new Dlg(this, Dlg.Type.yes_no, Dlg.MsgType.error);
			dlg.show(R.string.ask_install_btpatcher, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (which==DialogInterface.BUTTON_POSITIVE)
						U.gotoPlayStore(MainActivity.this, "com.velrorel.bluetoothpatcher"); 
					MainActivity.this.finish();
				}
			});
			return false;
		}
		
		PatchInstallState loaderState = new  PatchInstallState(this, "com.velrorel.bluetoothpatcher", "libz2_bt_patch.so");
		// The loader counts as enabled only when the user switched it on and neither a module link
		// update nor a library update is pending.
		boolean loaderEnabled = loaderState.isUserEnabled() && 
			!loaderState.needBtModuleLinkUpdate() && !loaderState.needLibUpdate();
		
		//check install state
		HiddInstaller installer = HiddInstaller.instance(this);
		if (!loaderEnabled || !installer.isEnabled()) {
			launchBtPatcherOnExit = true;
			finish();
			return false;
		}
		
		return true;
	}
	
    @Override
	protected void onResume() {
    	if (D.on)
    		d.l("in, onResume");
    	
    	// Cleared on every resume so askPurchase can show its prompt again.
    	askPurchaseDlgOn = false;
		
		super.onResume();
		
		// With a patcher version code below 20000, exiting is set before the dialog, so trial and
		// purchase dialogs stay hidden while the activity closes.
		if (U.getInstalledAppVersion(this, "com.velrorel.bluetoothpatcher") < 20000) {
			exiting = true;
			Dlg dlg  = new Dlg(this, Dlg.Type.yes_no, Dlg.MsgType.error);
			dlg.show(R.string.ask_install_btpatcher, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (which==DialogInterface.BUTTON_POSITIVE)
						U.gotoPlayStore(MainActivity.this, "com.velrorel.bluetoothpatcher"); 
					MainActivity.this.finish();
				}
			});
			
			return;
		}
		
		
		
		// The receiver object is reused across resumes; only its registration changes.
		if (mBtEventRecv == null)
			mBtEventRecv = new MyBroadcastReceiver ();
		
		IntentFilter btEventFilter = new IntentFilter();
		btEventFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
		btEventFilter.addAction(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
		
		btEventFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		
		registerReceiver(mBtEventRecv, btEventFilter);
		
        if (!checkInstallation()) {
        	if (D.on)
        		d.l("out, checkInstallation failed, onResume");
        	
        } else {
			// The connected state from DevMgr with an open mN shows the mouse/keyboard view;
			// otherwise the device manager view. Each view is started only when its fragment was
			// never created.
			if (mN.isOpen() && DevMgr.instance().getState()==mN.hiddStateConnected) {
				if (null == mMKF) 
					startMouseKBView();
				
			} else if (null == mDMF) 
				startDevMgrView();
			
			if (D.on)
				d.l("out, onResume");
		}
	}
    
	/**
	 * Turns adapter power, scan mode and bond changes into DevMgr calls and closes the pairing
	 * progress dialog once pairing can no longer continue.
	 */
	private class MyBroadcastReceiver extends BroadcastReceiver {
	    @Override
	    public void onReceive(Context context, Intent intent) {
	    	if (D.on)
	    		d.l("mBtEventRecv.onReceive: " + intent);
	        String action = intent.getAction();
	        
	        if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
	            final int bluetoothState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
	            if (D.on)
		    		d.l("mBtEventRecv.onReceive:", "bluetoothState:" + bluetoothState);
	            
	            // Only the final ON and OFF states are forwarded; the turning-on and turning-off
	            // states are ignored.
	            if (BluetoothAdapter.STATE_OFF == bluetoothState) {
	            	if (D.on)
			    		d.l("mBtEventRecv.onReceive:", "OFF, bluetoothState:" + bluetoothState);
	            	
	            	DevMgr.instance().onBtAdapterState(false);
	            } else if (BluetoothAdapter.STATE_ON == bluetoothState) {
	            	if (D.on)
			    		d.l("mBtEventRecv.onReceive:", "ON, bluetoothState:" + bluetoothState);
	            	DevMgr.instance().onBtAdapterState(true);
	            }
	        } else if (BluetoothAdapter.ACTION_SCAN_MODE_CHANGED.equals(action)) {
	        	final int currScanMode = intent.getIntExtra(BluetoothAdapter.EXTRA_SCAN_MODE, -1);
	            if (D.on)
		    		d.l("mBtEventRecv.onReceive:", "scan mode:" + currScanMode);
	            // Leaving discoverable and connectable mode ends the pairing wait; every scan mode
	            // is still passed to DevMgr.
	            if ( currScanMode == BluetoothAdapter.SCAN_MODE_NONE ) {
	            	if (mDiscoverProgress!=null)
						mDiscoverProgress.dismiss();
	            }
	            
	            DevMgr.instance().onScanMode(currScanMode);
	        }

	        // Checked on its own rather than as an else-if, but the actions differ, so at most one
	        // branch runs per intent.
	        if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
	        	BluetoothDevice device = (BluetoothDevice)intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
	        	
	        	if (D.on)
		    		d.l("mBtEventRecv.onReceive", "ACTION_BOND_STATE_CHANGED: " + device);

	        	final int bondState = device.getBondState();
	        	String devName = device.getName();
	        	String bdAddr = device.getAddress();
	        	
	        	// Bonded and not-bonded both end the wait; bonding-in-progress keeps the dialog
	        	// open.
	        	if (bondState==BluetoothDevice.BOND_BONDED	|| bondState==BluetoothDevice.BOND_NONE)
	        		if (mDiscoverProgress!=null)
						mDiscoverProgress.dismiss();
	        	
	        	DevMgr.instance().onBondState(bdAddr, devName, bondState);
	        }
	    }
	}
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    // For the discoverable request the system returns the duration in seconds when the user
	    // agrees and RESULT_CANCELED (0) when declined, so any positive code means discoverable
	    // mode is on.
	    if (requestCode == ID_ACT_REQUEST_DISCOVERABLE) {
	    	if (resultCode>0) {
	    		
	    		String btdevName = U.getLocalBluetoothName();
	    		String addr = U.getLocalBluetoothAddr(this);
	    		if (!U.empty(addr))
	    			addr = " [" + addr + "] ";
	    		
	    		String pairingMsg = String.format(getString(R.string.wait_pairing), btdevName + addr);
	    		String title = "'"+ btdevName + "' "+ getString(R.string.waitingFor) +" " + getString(R.string.btPairing); 
        		
        		
        		// Rotation is locked while the pairing dialog is up; the cancel and dismiss
        		// listeners put sensor rotation back.
        		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
        		mDiscoverProgress = MainActivity.this.createProgressDlg(R.drawable.ic_action_bluetooth_searching,
        				title, pairingMsg, discoverModeCancelListener, discoverModeDismissListener);
	    		
	    	} else {
	    		if (mDiscoverProgress != null)
	    		mDiscoverProgress.dismiss();
	    		
	    		U.toast(this, "Bluetooth discoverable mode disabled");
	    	}
	    } else 
	    	mBill.handleActivityResult(requestCode, resultCode, data);
    }
    
    /**
     * The result arrives in onActivityResult under ID_ACT_REQUEST_DISCOVERABLE.
     */
    public void setDiscoverable(int seconds) {
    	Intent i = new Intent(android.bluetooth.BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
       	i.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, seconds);
       	startActivityForResult(i, ID_ACT_REQUEST_DISCOVERABLE);
    }
    
    public void stopDiscoverable() {
		if (mDiscoverProgress != null)
		mDiscoverProgress.dismiss();
    }
        
    private static boolean exiting = false;
    public static boolean isExiting()
    {
    	return exiting;
    }
    
    @Override
    public void finish() {
    	// The static flag stays true from here on, which suppresses the trial and purchase
    	// dialogs.
    	exiting = true;
    	
    	if (launchBtPatcherOnExit) {
    		// Reset before launching so the patcher starts only once, even if finish() is called
    		// again.
    		launchBtPatcherOnExit = false;
    		U.launchz2App(this, "com.velrorel.bluetoothpatcher", "");
    	}
    	
    	super.finish();
    }
    
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (D.on)
    		d.l("OnKeyDown , KeyCode: " + keyCode +", KeyEvent: "+event);
		// Keys go to the current view's listener when one is set, otherwise to default Activity
		// handling; the same rule applies to key-up and multiple-key events.
		return null == mKeyListener ? super.onKeyDown(keyCode, event) : mKeyListener.onKeyDown(keyCode, event);
	}
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (D.on)
    		d.l("OnKeyUp , KeyCode: " + keyCode +", KeyEvent: "+event);
		return null == mKeyListener ? super.onKeyUp(keyCode, event) : mKeyListener.onKeyUp(keyCode, event);
	}
	
	@Override
	public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
		if (D.on)
    		d.l("onKeyMultiple, KeyCode: " + keyCode +", repeat:"+repeatCount+ ", KeyEvent: "+event);
		return null == mKeyListener ? super.onKeyMultiple(keyCode, repeatCount, event) : mKeyListener.onKeyMultiple(keyCode, repeatCount, event);
	}
	
	
	/**
	 * Shows the dialog at once and returns it. Touching outside never closes it, and a cancel
	 * listener, when given, also makes it cancelable. This overload uses the launcher icon.
	 */
	public ProgressDialog createProgressDlg(String title, String waitMsg, 
			DialogInterface.OnCancelListener cancel, DialogInterface.OnDismissListener dismiss) {
		ProgressDialog  progress = new ProgressDialog (this);
        progress.setTitle(title);
        progress.setIcon(R.drawable.ic_launcher);
        progress.setMessage(waitMsg);
		progress.setIndeterminate(true);
		progress.setCanceledOnTouchOutside(false);
		
		if (dismiss != null)
			progress.setOnDismissListener(dismiss);
		
		if (cancel!=null) {
			progress.setCancelable(true);
			progress.setOnCancelListener(cancel);
		}
        progress.show();
        
        return progress;
	}
	
	/**
	 * Same as the overload above, but with a caller-chosen icon.
	 */
	public ProgressDialog createProgressDlg(int iconId, String title, String waitMsg, 
			DialogInterface.OnCancelListener cancel, DialogInterface.OnDismissListener dismiss) {
		ProgressDialog  progress = new ProgressDialog (this);
        progress.setTitle(title);
        progress.setIcon(iconId);
        progress.setMessage(waitMsg);
		progress.setIndeterminate(true);
		progress.setCanceledOnTouchOutside(false);
		
		if (dismiss != null)
			progress.setOnDismissListener(dismiss);
		
		if (cancel!=null) {
			progress.setCancelable(true);
			progress.setOnCancelListener(cancel);
		}
        progress.show();
        
        return progress;
	}
	
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }
    
    public final void purchaseLicense() {
		// When billing is not ready yet, the user gets a toast and no purchase starts.
		if (mBill.purchaseReady())
			mBill.purchase(this, skuLicense); 
		else {
			if (D.on) 
				d.e("purchaseLicense", "billing service is not ready");
			
			U.toast(this, R.string.billing_not_ready);
		}
    }
    
    
	public final void exit() {
		// Saving has to come first, because System.exit ends the process without running
		// onDestroy.
		setting.save();
    	N.saveCfg(true);
    	System.exit(0);
    }
    public final void showHelp() {
    	Intent intent = new Intent(this,HelpActivity.class);
	    startActivity(intent);
    }
    public final void showOptionDlg() {
    	Intent intent = new Intent(this, OptionsActivity.class);
		startActivity(intent);
    }
    
    
    /**
     * Typed access to entries under /Options/ in the shared settings document; setting must exist
     * first, which initSetting ensures.
     */
    public static final class Options {
    	public final static String root = "/Options/";
    	private final static String showHelpConnected = "showHelpConnected";
    	private final static String keepScreenOnMin = "keepScreenOnMinutes";
    	
    	public static boolean getShowHelpConnected() {
    		// Stored as an int, and any nonzero value reads as true.
    		return  setting.getInt(root, showHelpConnected) != 0; 
    	}
    	public static void setShowHelpConnected(boolean on) {
    		setting.setInt(root, showHelpConnected, on?1:0); 
    	}
    	
    	public static int getScreenOnMin() {
    		int on = setting.getInt(root, keepScreenOnMin);  
    		// A stored -1 reads as 0 minutes.
    		return on == -1? 0 : on;
    	}
    	public static void setScreenOnMin(int minutes) {
    		setting.setInt(root, keepScreenOnMin, minutes); 
    	}
    	
    	public static void initDefaults() {
    		// Both defaults are written only when keepScreenOnMinutes is absent, so values the
    		// user saved are never overwritten.
    		if (!setting.exist(root, keepScreenOnMin)) {
    			setScreenOnMin(1);
    			setShowHelpConnected(true);
    		}
    	}
    }
}

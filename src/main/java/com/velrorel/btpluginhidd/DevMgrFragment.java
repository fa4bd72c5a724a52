/*
 * Shows the saved devices and routes the action-bar menu to DevMgr. Each refresh reads the
 * addresses under DevMgr's setting root and builds one list item per device, with icon, name,
 * location, last connect time and address. It hands them to DevMgrListAdapter and selects the
 * first device if nothing is selected yet. The edit, connect and delete actions act on the
 * adapter's selected address after checking that it still exists; new and connect first check
 * mN.hasLicense and ask for a purchase without one.
 */
package com.velrorel.btpluginhidd;

import android.app.ActionBar;
import android.app.Fragment;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;

import com.velrorel.cfg.C;
import com.velrorel.lib.D;
import com.velrorel.lib.N;
import com.velrorel.lib.U;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class DevMgrFragment extends Fragment
{
	static D logger = new D("DevMgrFragment");

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.fragment_devmgr, container, false);
	}

	/**
	 * connectTime is in seconds, so it is multiplied by 1000 to get milliseconds; for example, 60
	 * becomes 60000.
	 */
	private String getConnectTime(long connectTime)                                                                       
	{       
		final SimpleDateFormat dateFormatter = new SimpleDateFormat("MM/dd/yy HH:mm:ss", Locale.getDefault());
		return dateFormatter.format(connectTime * 1000);
	}
	
	private ArrayList<DevMgrListItem> loadBtDevList()
	{
		String[] devices = DevMgr.instance().getDevices();
		if(devices == null)
			return new ArrayList<DevMgrListItem>();
		
		ArrayList<DevMgrListItem> list = new ArrayList<DevMgrListItem>();
        for(String addr : devices)
        {
        	BtDev btdev = new BtDev(addr);
			
			String name = btdev.getStr("name");

			DevMgr.Platform platform = btdev.getPlatform();
			
			String location = btdev.getStr("location");
			// The trailing space appears only when a location is set, so the description reads
			// location, time, then the bracketed address.
			if(location == null)
				location = "";
			else
				location = location + " ";
			String connectTime = getConnectTime(btdev.getInt("connectTime")); 
			String describe = location + connectTime + " [" + addr + "]";
			
			final int iconId = btdev.getInt("iconId");
			// -1 maps to the help icon at index 27. Any other stored value is used directly as an
			// index into devIconResId.
			final int iconResId = (iconId == -1 ? DevMgr.getUnknownIconSettingId() : iconId);
			Drawable icon = getActivity().getResources().getDrawable(DevMgr.devIconResId[iconResId]);
			
			DevMgrListItem item = new DevMgrListItem(icon, name, addr, describe);
			list.add(item);
        }
        
        return list;
	}
		
	MainActivity getMain() { return (MainActivity) getActivity(); }
	
	public void refreshDevListView()
	{
		ListView lv = (ListView) getActivity().findViewById(R.id.devmgr_listview);
		lv.removeAllViewsInLayout();
	
		ArrayList<DevMgrListItem> listDev = loadBtDevList();
		// An empty selection defaults to the first device, so edit, connect and delete have a
		// target without a tap.
		if(listDev.size() > 0)
		{
			if(DevMgrListAdapter.getSelected().isEmpty())
				DevMgrListAdapter.setSelected(listDev.get(0).bdAddr);
		}
		
		lv.setAdapter(new DevMgrListAdapter(getMain(), listDev));
	}

    @Override
	public void onPrepareOptionsMenu(Menu menu)
	{
    	// The buy item is removed once a license exists; otherwise only logging happens.
    	if(mN.hasLicense())
			menu.removeItem(R.id.action_buy);
		else
			if(D.on)
				logger.l("onPrepareOptionsMenu", "iabItemLicensePurchaseData:" + N.getCfgStr(C.iabItemLicensePurchaseData));
	}
    
    @Override
	public void onCreate(Bundle savedInstanceState)
    {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}
    
    public final KeyListener getKeyListener() { return null; }
    
    @Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
    	// Clearing first means only the dev_mgr items are shown.
    	menu.clear();
    	inflater.inflate(R.menu.dev_mgr, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
	public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        
        switch(id)
        {
        	case R.id.action_buy:
        	{
        		getMain().purchaseLicense();
        		break;
        	}
        	case R.id.action_bt_new:
        	{
        		// Any open session is closed before the new-device flow, whether or not a license
        		// exists.
        		DevMgr.instance().close();		// close if already opened
        		if(mN.hasLicense())
        		{
		        	new ListenDevOptionDlg().show();
        		}
        		else	
            		getMain().askPurchase(id, null);
	    		break;
			}
	        case R.id.action_bt_edit:
    		{
	        	String bdAddr = DevMgrListAdapter.getSelected();
    			if(bdAddr.isEmpty() || !DevMgr.instance().exist(bdAddr))
    			{
    				U.toast(getMain(), "Please select one to change");
    				break;
    			}
			
    			BtDev btDev = new BtDev(bdAddr);
	            
    			new EditBtDevDlg(btDev).show();
    			break;
    		}
	        
	        case R.id.action_bt_connect:
	        {
	        	String bdAddr = DevMgrListAdapter.getSelected();
	        	if(bdAddr.isEmpty() || !DevMgr.instance().exist(bdAddr))
	        	{
	        		U.toast(getMain(), "Please select one to connect");
	        		break;
	        	}
	        	
	        	if(mN.hasLicense())
					DevMgr.instance().connect(bdAddr);
	        	else
	        		getMain().askPurchase(id, bdAddr);
				break;
	        }
	        case R.id.action_bt_delete:
	        {
				String bdAddr = DevMgrListAdapter.getSelected();
				if(bdAddr.isEmpty() || !DevMgr.instance().exist(bdAddr))
	    		{
	    			U.toast(getMain(), "Please select one to delete");
	    			break;
	    		}
				BtDev btDev = new BtDev(bdAddr);
				// The name is read before remove, while the record still exists, so the toast can
				// show it. save then writes the deletion out.
				String name = btDev.getStr("name");
				DevMgr.instance().remove(bdAddr);
				U.toast(getMain(), name + " " + getMain().getString(R.string.removed));
				DevMgr.save();
				refreshDevListView();
	        	break;
	        }
	        case R.id.action_settings:
	        {
	        	getMain().showOptionDlg();
	        	break;
	        }
	        case R.id.action_help:
	        {
				getMain().showHelp();
	        	break;
	        }
	        case R.id.action_my_playstore:
	        {
	        	U.gotoMyPlayStore(getActivity());
	        	break;
	        }
	    }
        
        // Every case falls through to the superclass, so its return value is what callers see.
        return super.onOptionsItemSelected(item);
    }

  	@Override
	public void onResume()
  	{
   		if(D.on)
   			logger.l("onResume");
  		super.onResume();
  		
		ActionBar ab = getActivity().getActionBar();
        ab.show();

    	refreshDevListView();

		U.hideAllBars(this, false);

        // Clears the lock-screen window flags each time this view resumes.
        MainActivity.This.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
	}
}

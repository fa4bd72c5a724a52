/*
 * Wraps one Bluetooth device address and reads and writes that device's properties in the app-wide
 * settings store, under the tree key "/DeviceList/" plus the address; the string constants are the
 * item keys. The typed getters turn a -1 result into a default. Equality and hashing rest on the
 * address alone, so two instances with the same address compare equal and see the same stored
 * properties.
 */
package com.velrorel.btpluginhidd;

public final class BtDev {
	public final String addr;
	public BtDev( String addr_ ) { addr = addr_; }
	
	public static final String name        = "name";
	public static final String location    = "location";
	public static final String platform    = "platform";  //store a Platform.ordinal()
	public static final String connectTime = "connectTime";
	public static final String iconId      = "iconId";
	public static final String keyboard    = "keyboard";  //Char2Code layout constant
	public static final String cursorSpeed = "cursorSpeed"; // percentage, default 100
	public static final String deviceClass = "deviceClass";
	
	
	/**
	 * Each of the four accessors builds the same parent key from addr, so all properties of one
	 * device sit under one node.
	 */
	public String getStr( String itemKey ) { return MainActivity.setting.getUtf8("/DeviceList/"+addr, itemKey); }
	/**
	 * stores a device property in phone settings (the values are stored with a parent tree key "/DeviceList/<addr>")
	 * @param itemKey
	 * @param value
	 */
	public boolean setStr( String itemKey, String value ) { return MainActivity.setting.setUtf8("/DeviceList/"+addr, itemKey, value); }
	
	
	public int getInt( String itemKey ) { return MainActivity.setting.getInt("/DeviceList/"+addr, itemKey); }

	public boolean setInt( String itemKey, int value ) { return MainActivity.setting.setInt("/DeviceList/"+addr, itemKey, value); }
	
	@Override
	public boolean equals( Object dev ) { return addr.equals( ((BtDev)dev).addr ); }
	@Override
	public int hashCode() { return addr.hashCode(); }
	
	/**
	 * Each of these getters replaces a -1 result with a default: device class 0, the English
	 * layout, or a cursor speed of 100 percent.
	 */
	public int getDevClass()       { int v = getInt(deviceClass);    if( v == -1 ) v = 0;           return v; }
	public int getKeyboard()       { int v = getInt(keyboard);       if( v == -1 ) v = Char2Code.english; return v; }
	public int getCursorSpeed()    { int v = getInt(cursorSpeed);    if( v == -1 ) v = 100;          return v; }
	
	
	public DevMgr.Platform getPlatform() {
		final int v = getInt(platform);
		// Only ordinals from 0 up to, but not including, that of Platform.last are accepted; any
		// other stored number, including -1, yields null.
		if( v < 0 || v >= DevMgr.Platform.last.ordinal() )
			return null;
		
		return DevMgr.Platform.fromOrder(v);
	}
	@Override
	public String toString() {
		return "BtDev addr:"+addr
			+", name:"+getStr(name)
			+", location:"+getStr(location)
			+", platform:"+getInt(platform)
			+", connectTime:"+getInt(connectTime)
			;
	}
}

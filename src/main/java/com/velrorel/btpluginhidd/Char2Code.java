package com.velrorel.btpluginhidd;

import android.util.SparseIntArray;

/** provides a virtual keyboard with scancodes and accepts modifier keys (right alt, shift, ...)
 * 
 * a scancode value carries its modifier states as additional bits
 * 
 * @see {@link Char2CodeGerman} redefine how the keyboard mapping is performed for a german keyboard 
 *
 */
public final class Char2Code {
	private SparseIntArray diff = null;
	private SparseIntArray unicode = null;
	private final int[] ascii;
	private DevMgr.Platform platform;
	private int keyboardLayout = 0;
	public static final int english = 0;
	public static final int german = 1;
	public static final int french = 2;
	public static final int u16_input = 3;

	
	/**
	 * Builds a translator for one keyboard layout and target platform; the layout tables are
	 * shared static data.
	 */
	public Char2Code( int keyboardLayout, DevMgr.Platform platform_ ) {
		//init static structures
		//ensure file Char2CodeX.java are loaded by the java class loader
		if( Char2CodeFrench.diff == null ) {
			Char2CodeGerman.init();
			Char2CodeFrench.init();
			Char2CodeEnglish.init();
		}
			
		//fast and read access
		ascii = Char2CodeEnglish.ascii;
		setLanguage( keyboardLayout );
		
		setPlatform(platform_);
	}


	/**
	 * changes the target platform
	 * @param platform_
	 */
	public void setPlatform( DevMgr.Platform platform_ ) {
		platform = platform_;
	}


	public DevMgr.Platform getPlatform() { return platform; }


	/**
	 * changes the keyboard language mapping
	 * @param keyboardLayout_ one of english, german, french or u16_input
	 */
	public void setLanguage(int keyboardLayout_) {
		// English, u16_input and any unknown value use no difference table, so they map through
		// the ASCII table alone.
		switch( keyboardLayout_ ) {
		case german:
			diff = Char2CodeGerman.diff;
			break;
		case french:
			diff = Char2CodeFrench.diff;
			break;
		default:
			diff = null;
			break;
		}
		keyboardLayout = keyboardLayout_;
	}

	public int getKeyboardLayout() { return keyboardLayout; }
	

	/**
	 * translate a java unicode character and a language keyboard,
	 * into a scancode.
	 * @param c a java unicode character
	 * @return the scancode with its modifier bits, or 0 if the character is not mapped
	 */
	public int toScanCode( char c ) {
		int ret;
		
		// u16_input maps every character to 0.
		if( keyboardLayout == u16_input ) {
			ret = 0; //not yet managed
		}
		else {
			if( diff != null ) {
				// SparseIntArray returns 0 for an absent key, so 0 here means "not overridden by
				// this layout" and lookup falls through to ASCII.
				ret = diff.get( c );
			
				if( ret != 0 )
					return ret;
			}
			
			// Characters at or above 128 that the layout table does not hold return 0; e.g. 'é' on
			// the English layout.
			ret = (c>=0 && c<ascii.length) ? ascii[c] : 0;
		}
		
		return ret;
	}
}

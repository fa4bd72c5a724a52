/*
 * Fills diff with the German layout's departures from the English base table, which Char2Code
 * reads before it falls back to ascii. The entries cover symbols moved on the number row,
 * characters reached with right alt, and the swapped z and y keys. They also cover umlauts and
 * other characters beyond the 128 ascii entries. Each init call allocates a fresh array and
 * replaces diff.
 */
package com.velrorel.btpluginhidd;

import android.util.SparseIntArray;

/** 
 * allocate memory and preloads static structure with german code
 */
public final class Char2CodeGerman {
	public static void init() {
		diff = new SparseIntArray();
		// '^' sits unshifted on the grave key, and '°' is its shifted partner.
		diff.put( (int)('^'), ScanCode.KEY_GRAVE );
		diff.put( (int)('°'), ScanCode.KEY_GRAVE | ScanCode.shiftModifierOn );
		diff.put( (int)('²'), ScanCode.KEY_2 | ScanCode.rightAltModifierOn );
		diff.put( (int)('"'), ScanCode.KEY_2 | ScanCode.shiftModifierOn );
		diff.put( (int)('§'), ScanCode.KEY_3 | ScanCode.shiftModifierOn );
		diff.put( (int)('³'), ScanCode.KEY_3 | ScanCode.rightAltModifierOn );
		diff.put( (int)('&'), ScanCode.KEY_6 | ScanCode.shiftModifierOn );
		diff.put( (int)('/'), ScanCode.KEY_7 | ScanCode.shiftModifierOn );
		diff.put( (int)('{'), ScanCode.KEY_7 | ScanCode.rightAltModifierOn );
		diff.put( (int)('('), ScanCode.KEY_8 | ScanCode.shiftModifierOn );
		diff.put( (int)('['), ScanCode.KEY_8 | ScanCode.rightAltModifierOn );
		diff.put( (int)(')'), ScanCode.KEY_9 | ScanCode.shiftModifierOn );
		diff.put( (int)(']'), ScanCode.KEY_9 | ScanCode.rightAltModifierOn );
		// Where German moves a symbol, its English entry is overridden; '=' here is KEY_0 with
		// shift rather than the plain equal key.
		diff.put( (int)('='), ScanCode.KEY_0 | ScanCode.shiftModifierOn );
		diff.put( (int)('}'), ScanCode.KEY_0 | ScanCode.rightAltModifierOn );
		diff.put( (int)('ß'), ScanCode.KEY_MINUS );
		diff.put( (int)('\\'),  ScanCode.KEY_MINUS | ScanCode.rightAltModifierOn );
		diff.put( (int)('?'), ScanCode.KEY_MINUS | ScanCode.shiftModifierOn );

		//first	row:
		diff.put( (int)('@'), ScanCode.KEY_Q | ScanCode.rightAltModifierOn );
		diff.put( (int)('€'), ScanCode.KEY_E | ScanCode.rightAltModifierOn );
		// z and y trade keys: 'z' maps to KEY_Y and 'y', further down, to KEY_Z, each with a
		// shifted capital.
		diff.put( (int)('z'), ScanCode.KEY_Y );
		diff.put( (int)('Z'), ScanCode.KEY_Y | ScanCode.shiftModifierOn );
		// Umlauts fall outside ascii, so these entries are their only mapping.
		diff.put( (int)('ü'), ScanCode.KEY_BRACKET_LEFT );
		diff.put( (int)('Ü'), ScanCode.KEY_BRACKET_LEFT | ScanCode.shiftModifierOn );
		diff.put( (int)('+'), ScanCode.KEY_BRACKET_RIGHT );
		diff.put( (int)('*'), ScanCode.KEY_BRACKET_RIGHT | ScanCode.shiftModifierOn );
		diff.put( (int)('~'),  ScanCode.KEY_BRACKET_RIGHT | ScanCode.rightAltModifierOn );

		//second row:
		diff.put( (int)('ö'), ScanCode.KEY_SEMICOLON );
		diff.put( (int)('Ö'), ScanCode.KEY_SEMICOLON | ScanCode.shiftModifierOn );
		diff.put( (int)('ä'), ScanCode.KEY_APOSTROPHE );
		diff.put( (int)('Ä'), ScanCode.KEY_APOSTROPHE | ScanCode.shiftModifierOn );
		diff.put( (int)('#'), ScanCode.KEY_EUROPE_1 );
		diff.put( (int)('\''), ScanCode.KEY_EUROPE_1 | ScanCode.shiftModifierOn );

		//third row:
		diff.put( (int)('<'), ScanCode.KEY_EUROPE_2 );
		// '>' and '|' share KEY_EUROPE_2 with '<': shift gives '>' and right alt gives '|'.
		diff.put( (int)('>'), ScanCode.KEY_EUROPE_2 | ScanCode.shiftModifierOn );
		diff.put( (int)('|'), ScanCode.KEY_EUROPE_2 | ScanCode.rightAltModifierOn );
		diff.put( (int)('y'), ScanCode.KEY_Z );
		diff.put( (int)('Y'), ScanCode.KEY_Z | ScanCode.shiftModifierOn );
		diff.put( (int)('µ'), ScanCode.KEY_M | ScanCode.rightAltModifierOn );
		diff.put( (int)(';'), ScanCode.KEY_COMMA | ScanCode.shiftModifierOn );
		diff.put( (int)(':'), ScanCode.KEY_PERIOD | ScanCode.shiftModifierOn );
		diff.put( (int)('-'), ScanCode.KEY_SLASH );
		diff.put( (int)('_'), ScanCode.KEY_SLASH | ScanCode.shiftModifierOn );
	}
	public static SparseIntArray diff = null;
}

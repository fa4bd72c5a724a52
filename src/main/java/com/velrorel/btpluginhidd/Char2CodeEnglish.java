/*
 * Builds, in a static initializer, the 128-entry table that Char2Code uses as its base mapping
 * from a character code to a scancode with modifier bits. Char2Code reads ascii for every layout
 * after it checks that layout's diff table. Entries here therefore also apply to the German and
 * French layouts wherever their diff has no entry. Indexes left unassigned keep the array default
 * 0, which toScanCode returns to mean unmapped.
 */
package com.velrorel.btpluginhidd;

import android.util.SparseIntArray;

/* allocate memory and preloads static structure with english code */
public final class Char2CodeEnglish {
	public static SparseIntArray unicode = null;
	/**
	 * Shared by reference with every Char2Code instance, so changing an entry changes the mapping
	 * for all of them.
	 */
	public static final int[] ascii;

	static {
		// Size 128 covers the characters 0 through 127; toScanCode returns 0 for any char at or
		// beyond the length instead of indexing, so accented letters need a diff table.
		ascii = new int[ 128 ];
		
		ascii[ (int)('\t') ] = ScanCode.KEY_TAB;
		// Newline and carriage return both give the return key, so each of the two characters in a
		// CR LF pair maps to a return press.
		ascii[ (int)('\n') ] = ScanCode.KEY_RETURN;
		ascii[ (int)('\r') ] = ScanCode.KEY_RETURN;
		ascii[ (int)('\b') ] = ScanCode.KEY_BACKSPACE;
		ascii[ (int)(0x1b) ] = ScanCode.KEY_ESCAPE;
		ascii[ (int)(' ') ] = ScanCode.KEY_SPACE;
		// Shifted symbols reuse the key of their base character and OR in shiftModifierOn; for
		// example '!' becomes KEY_1 with the shift bit set, while '1' is KEY_1 alone.
		ascii[ (int)('!') ] = ScanCode.KEY_1 | ScanCode.shiftModifierOn;
		ascii[ (int)('0') ] = ScanCode.KEY_0;
		ascii[ (int)('1') ] = ScanCode.KEY_1;
		ascii[ (int)('2') ] = ScanCode.KEY_2;
		ascii[ (int)('3') ] = ScanCode.KEY_3;
		ascii[ (int)('4') ] = ScanCode.KEY_4;
		ascii[ (int)('5') ] = ScanCode.KEY_5;
		ascii[ (int)('6') ] = ScanCode.KEY_6;
		ascii[ (int)('7') ] = ScanCode.KEY_7;
		ascii[ (int)('8') ] = ScanCode.KEY_8;
		ascii[ (int)('9') ] = ScanCode.KEY_9;
		ascii[ (int)(')') ] = ScanCode.KEY_0 | ScanCode.shiftModifierOn;
		ascii[ (int)('@') ] = ScanCode.KEY_2 | ScanCode.shiftModifierOn;
		ascii[ (int)('#') ] = ScanCode.KEY_3 | ScanCode.shiftModifierOn;
		ascii[ (int)('$') ] = ScanCode.KEY_4 | ScanCode.shiftModifierOn;
		ascii[ (int)('%') ] = ScanCode.KEY_5 | ScanCode.shiftModifierOn;
		ascii[ (int)('^') ] = ScanCode.KEY_6 | ScanCode.shiftModifierOn;
		ascii[ (int)('&') ] = ScanCode.KEY_7 | ScanCode.shiftModifierOn;
		ascii[ (int)('*') ] = ScanCode.KEY_8 | ScanCode.shiftModifierOn;
		ascii[ (int)('(') ] = ScanCode.KEY_9 | ScanCode.shiftModifierOn;
		ascii[ (int)('/') ] = ScanCode.KEY_SLASH;
		ascii[ (int)('?') ] = ScanCode.KEY_SLASH | ScanCode.shiftModifierOn;
		ascii[ (int)('-') ] = ScanCode.KEY_MINUS;
		ascii[ (int)('_') ] = ScanCode.KEY_MINUS | ScanCode.shiftModifierOn;
		// '+' is the shifted form of the equal key, so '=' and '+' differ only in the shift bit.
		ascii[ (int)('+') ] = ScanCode.KEY_EQUAL | ScanCode.shiftModifierOn;
		ascii[ (int)('=') ] = ScanCode.KEY_EQUAL;
		ascii[ (int)(';') ] = ScanCode.KEY_SEMICOLON;
		ascii[ (int)(':') ] = ScanCode.KEY_SEMICOLON | ScanCode.shiftModifierOn;
		ascii[ (int)('\'') ] = ScanCode.KEY_APOSTROPHE;
		ascii[ (int)('"') ] = ScanCode.KEY_APOSTROPHE | ScanCode.shiftModifierOn;
		ascii[ (int)(',') ] = ScanCode.KEY_COMMA;
		ascii[ (int)('<') ] = ScanCode.KEY_COMMA | ScanCode.shiftModifierOn;
		ascii[ (int)('.') ] = ScanCode.KEY_PERIOD;
		ascii[ (int)('>') ] = ScanCode.KEY_PERIOD | ScanCode.shiftModifierOn;
		// Capital letters use the same keys as the lowercase letters assigned further down, plus
		// the shift bit; 'A' and 'a' both resolve to KEY_A, and only 'A' sets shiftModifierOn.
		ascii[ (int)('A') ] = ScanCode.KEY_A | ScanCode.shiftModifierOn;
		ascii[ (int)('B') ] = ScanCode.KEY_B | ScanCode.shiftModifierOn;
		ascii[ (int)('C') ] = ScanCode.KEY_C | ScanCode.shiftModifierOn;
		ascii[ (int)('D') ] = ScanCode.KEY_D | ScanCode.shiftModifierOn;
		ascii[ (int)('E') ] = ScanCode.KEY_E | ScanCode.shiftModifierOn;
		ascii[ (int)('F') ] = ScanCode.KEY_F | ScanCode.shiftModifierOn;
		ascii[ (int)('G') ] = ScanCode.KEY_G | ScanCode.shiftModifierOn;
		ascii[ (int)('H') ] = ScanCode.KEY_H | ScanCode.shiftModifierOn;
		ascii[ (int)('I') ] = ScanCode.KEY_I | ScanCode.shiftModifierOn;
		ascii[ (int)('J') ] = ScanCode.KEY_J | ScanCode.shiftModifierOn;
		ascii[ (int)('K') ] = ScanCode.KEY_K | ScanCode.shiftModifierOn;
		ascii[ (int)('L') ] = ScanCode.KEY_L | ScanCode.shiftModifierOn;
		ascii[ (int)('M') ] = ScanCode.KEY_M | ScanCode.shiftModifierOn;
		ascii[ (int)('N') ] = ScanCode.KEY_N | ScanCode.shiftModifierOn;
		ascii[ (int)('O') ] = ScanCode.KEY_O | ScanCode.shiftModifierOn;
		ascii[ (int)('P') ] = ScanCode.KEY_P | ScanCode.shiftModifierOn;
		ascii[ (int)('Q') ] = ScanCode.KEY_Q | ScanCode.shiftModifierOn;
		ascii[ (int)('R') ] = ScanCode.KEY_R | ScanCode.shiftModifierOn;
		ascii[ (int)('S') ] = ScanCode.KEY_S | ScanCode.shiftModifierOn;
		ascii[ (int)('T') ] = ScanCode.KEY_T | ScanCode.shiftModifierOn;
		ascii[ (int)('U') ] = ScanCode.KEY_U | ScanCode.shiftModifierOn;
		ascii[ (int)('V') ] = ScanCode.KEY_V | ScanCode.shiftModifierOn;
		ascii[ (int)('W') ] = ScanCode.KEY_W | ScanCode.shiftModifierOn;
		ascii[ (int)('X') ] = ScanCode.KEY_X | ScanCode.shiftModifierOn;
		ascii[ (int)('Y') ] = ScanCode.KEY_Y | ScanCode.shiftModifierOn;
		ascii[ (int)('Z') ] = ScanCode.KEY_Z | ScanCode.shiftModifierOn;
		// The bracket, backslash and grave keys each carry two characters: the plain one, and with
		// shift its brace, bar or tilde partner.
		ascii[ (int)('[') ] = ScanCode.KEY_BRACKET_LEFT;
		ascii[ (int)('{') ] = ScanCode.KEY_BRACKET_LEFT | ScanCode.shiftModifierOn;
		ascii[ (int)('\\') ] = ScanCode.KEY_BACKSLASH;
		ascii[ (int)('|') ] = ScanCode.KEY_BACKSLASH | ScanCode.shiftModifierOn;
		ascii[ (int)(']') ] = ScanCode.KEY_BRACKET_RIGHT;
		ascii[ (int)('}') ] = ScanCode.KEY_BRACKET_RIGHT | ScanCode.shiftModifierOn;
		ascii[ (int)('`') ] = ScanCode.KEY_GRAVE;
		ascii[ (int)('~') ] = ScanCode.KEY_GRAVE | ScanCode.shiftModifierOn;
		// Lowercase letters use their key with no modifier bits.
		ascii[ (int)('a') ] = ScanCode.KEY_A;
		ascii[ (int)('b') ] = ScanCode.KEY_B;
		ascii[ (int)('c') ] = ScanCode.KEY_C;
		ascii[ (int)('d') ] = ScanCode.KEY_D;
		ascii[ (int)('e') ] = ScanCode.KEY_E;
		ascii[ (int)('f') ] = ScanCode.KEY_F;
		ascii[ (int)('g') ] = ScanCode.KEY_G;
		ascii[ (int)('h') ] = ScanCode.KEY_H;
		ascii[ (int)('i') ] = ScanCode.KEY_I;
		ascii[ (int)('j') ] = ScanCode.KEY_J;
		ascii[ (int)('k') ] = ScanCode.KEY_K;
		ascii[ (int)('l') ] = ScanCode.KEY_L;
		ascii[ (int)('m') ] = ScanCode.KEY_M;
		ascii[ (int)('n') ] = ScanCode.KEY_N;
		ascii[ (int)('o') ] = ScanCode.KEY_O;
		ascii[ (int)('p') ] = ScanCode.KEY_P;
		ascii[ (int)('q') ] = ScanCode.KEY_Q;
		ascii[ (int)('r') ] = ScanCode.KEY_R;
		ascii[ (int)('s') ] = ScanCode.KEY_S;
		ascii[ (int)('t') ] = ScanCode.KEY_T;
		ascii[ (int)('u') ] = ScanCode.KEY_U;
		ascii[ (int)('v') ] = ScanCode.KEY_V;
		ascii[ (int)('w') ] = ScanCode.KEY_W;
		ascii[ (int)('x') ] = ScanCode.KEY_X;
		ascii[ (int)('y') ] = ScanCode.KEY_Y;
		ascii[ (int)('z') ] = ScanCode.KEY_Z;
	}

	/**
	 * The body is empty; calling it makes the JVM initialise the class, which runs the static
	 * block above if it has not run yet.
	 */
	public static void init() {
		//init is performed during static structure definition
	}
}

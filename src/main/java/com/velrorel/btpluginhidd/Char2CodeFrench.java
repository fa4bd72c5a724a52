/*
 * Fills diff with the French layout's departures from the English base table: characters that move
 * to another key, change shift state, need right alt, or fall outside the 128 entries of ascii.
 * Char2Code looks a character up here first. When SparseIntArray returns its missing-key value 0,
 * it falls back to the English table, so a letter such as 'b' still resolves to KEY_B. init must
 * run before a Char2Code selects the French layout, because setLanguage takes the current diff
 * reference.
 */
package com.velrorel.btpluginhidd;

import android.util.SparseIntArray;

/* 
 * allocate memory and preloads static structure with french code
 */
public final class Char2CodeFrench {
	public static void init() {
		// Each call allocates a new array, so a Char2Code that already holds the earlier reference
		// keeps the old table.
		diff = new SparseIntArray();
		diff.put( (int)('²'), ScanCode.KEY_GRAVE );

		//first row:
		diff.put( (int)('&'), ScanCode.KEY_1 );
		// On this layout the digits need shift, while the unshifted keys give symbols or accented
		// letters; '1' is KEY_1 with shiftModifierOn and '&' is KEY_1 alone.
		diff.put( (int)('1'), ScanCode.KEY_1 | ScanCode.shiftModifierOn );

		diff.put( (int)('é'), ScanCode.KEY_2 );
		diff.put( (int)('2'), ScanCode.KEY_2 | ScanCode.shiftModifierOn );
		// A third character on a key is reached with rightAltModifierOn, here '~' on the 2 key.
		diff.put( (int)('~'), ScanCode.KEY_2 | ScanCode.rightAltModifierOn );
		
		diff.put( (int)('\"'), ScanCode.KEY_3 );
		diff.put( (int)('3'), ScanCode.KEY_3 | ScanCode.shiftModifierOn );
		diff.put( (int)('#'), ScanCode.KEY_3 | ScanCode.rightAltModifierOn );
		
		diff.put( (int)('\''), ScanCode.KEY_4 );
		diff.put( (int)('4'), ScanCode.KEY_4 | ScanCode.shiftModifierOn );
		diff.put( (int)('{'), ScanCode.KEY_4 | ScanCode.rightAltModifierOn );
		
		diff.put( (int)('('), ScanCode.KEY_5 );
		diff.put( (int)('5'), ScanCode.KEY_5 | ScanCode.shiftModifierOn );
		diff.put( (int)('['), ScanCode.KEY_5 | ScanCode.rightAltModifierOn );
		
		diff.put( (int)('-'), ScanCode.KEY_6 );
		diff.put( (int)('6'), ScanCode.KEY_6 | ScanCode.shiftModifierOn );
		diff.put( (int)('|'), ScanCode.KEY_6 | ScanCode.rightAltModifierOn );
		
		diff.put( (int)('è'), ScanCode.KEY_7 );
		diff.put( (int)('7'), ScanCode.KEY_7 | ScanCode.shiftModifierOn );
		diff.put( (int)('`'), ScanCode.KEY_7 | ScanCode.rightAltModifierOn );
		
		diff.put( (int)('_'), ScanCode.KEY_8 );
		diff.put( (int)('8'), ScanCode.KEY_8 | ScanCode.shiftModifierOn );
		diff.put( (int)('\\'), ScanCode.KEY_8 | ScanCode.rightAltModifierOn );

		diff.put( (int)('ç'), ScanCode.KEY_9 );
		diff.put( (int)('9'), ScanCode.KEY_9 | ScanCode.shiftModifierOn );
		diff.put( (int)('^'), ScanCode.KEY_9 | ScanCode.rightAltModifierOn );
		
		diff.put( (int)('à'), ScanCode.KEY_0 );
		diff.put( (int)('0'), ScanCode.KEY_0 | ScanCode.shiftModifierOn );
		diff.put( (int)('@'), ScanCode.KEY_0 | ScanCode.rightAltModifierOn );
		
		diff.put( (int)(')'), ScanCode.KEY_MINUS );
		diff.put( (int)('°'), ScanCode.KEY_MINUS | ScanCode.shiftModifierOn );
		diff.put( (int)(']'),  ScanCode.KEY_MINUS | ScanCode.rightAltModifierOn );

		diff.put( (int)('}'),  ScanCode.KEY_EQUAL | ScanCode.rightAltModifierOn );

		//second	row:
		diff.put( (int)('a'), ScanCode.KEY_Q );
		// Like 'a' above, the capital of a swapped letter takes the same key plus the shift bit,
		// so both case entries of the English table are overridden.
		diff.put( (int)('A'), ScanCode.KEY_Q | ScanCode.shiftModifierOn );

		diff.put( (int)('z'), ScanCode.KEY_W );
		diff.put( (int)('Z'), ScanCode.KEY_W | ScanCode.shiftModifierOn );

		diff.put( (int)('€'), ScanCode.KEY_E | ScanCode.rightAltModifierOn );

		// '^' was already put on the 9 key with right alt above, so this check finds a nonzero
		// value and skips the bracket-key put, and '^' keeps its first-row mapping.
		if( diff.get( (int)('^') ) == 0 )  //not yet defined in the first row
			diff.put( (int)('^'), ScanCode.KEY_BRACKET_LEFT );
		diff.put( (int)('¨'), ScanCode.KEY_BRACKET_LEFT | ScanCode.shiftModifierOn );
		diff.put( (int)('$'),  ScanCode.KEY_BRACKET_RIGHT );
		diff.put( (int)('£'), ScanCode.KEY_BRACKET_RIGHT | ScanCode.shiftModifierOn );
		diff.put( (int)('¤'),  ScanCode.KEY_BRACKET_RIGHT | ScanCode.rightAltModifierOn );

		//third row:

		diff.put( (int)('q'), ScanCode.KEY_A );
		diff.put( (int)('Q'), ScanCode.KEY_A | ScanCode.shiftModifierOn );

		diff.put( (int)('m'), ScanCode.KEY_SEMICOLON );
		diff.put( (int)('M'), ScanCode.KEY_SEMICOLON | ScanCode.shiftModifierOn );

		diff.put( (int)('ù'), ScanCode.KEY_APOSTROPHE );
		diff.put( (int)('%'), ScanCode.KEY_APOSTROPHE | ScanCode.shiftModifierOn );

		diff.put( (int)('*'), ScanCode.KEY_EUROPE_1 );
		diff.put( (int)('µ'), ScanCode.KEY_EUROPE_1 | ScanCode.shiftModifierOn );

		diff.put( (int)('<'), ScanCode.KEY_EUROPE_2 );
		diff.put( (int)('>'), ScanCode.KEY_EUROPE_2 | ScanCode.shiftModifierOn );

		//fourth row:
		diff.put( (int)('w'), ScanCode.KEY_Z );
		diff.put( (int)('W'), ScanCode.KEY_Z | ScanCode.shiftModifierOn );

		diff.put( (int)(','), ScanCode.KEY_M );
		diff.put( (int)('?'), ScanCode.KEY_M | ScanCode.shiftModifierOn );

		diff.put( (int)(';'), ScanCode.KEY_COMMA );
		// Punctuation overrides English entries too: '.' becomes shifted KEY_COMMA instead of the
		// plain period key.
		diff.put( (int)('.'), ScanCode.KEY_COMMA | ScanCode.shiftModifierOn );

		diff.put( (int)(':'), ScanCode.KEY_PERIOD );
		diff.put( (int)('/'), ScanCode.KEY_PERIOD | ScanCode.shiftModifierOn );

		diff.put( (int)('!'), ScanCode.KEY_SLASH );
		diff.put( (int)('§'), ScanCode.KEY_SLASH | ScanCode.shiftModifierOn );
	}
	public static SparseIntArray diff = null;
}

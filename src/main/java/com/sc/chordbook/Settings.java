package com.sc.chordbook;

public class Settings
{
	public static final byte NUM_STRINGS = 6; // Basic layout constants
	public static final byte MAX_FRETS = 5;
	/**
	 * Added to a finger number 0-9 to produce its digit character.
	 */
	public static final byte ASCII_OFFSET = 48; // ASCII code of '0'
}

package com.sc.chordbook;

import static com.sc.chordbook.Emulator.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules under the jobs: ChordBox's digit strings, the chord view's stepping and the entry
 * cursor on the default phone, whose canvas lays out in landscape.
 */
public class ChordRulesTest
{

	/**
	 * Runs once for the whole class. Any MIDlet of the suite boots the device, and no test here
	 * looks at the port.
	 */
	@BeforeClass
	public static void bootTheDevice() throws Exception
	{
		// A canvas reads its size from the device
		Emulator.start("com.sc.chordbook.HelpMidlet", 8080);
	}


	@Test
	public void chordBoxReadsDigitStringsAndLeavesMutedStringsOutOfTheHighestFret()
	{
		final ChordBox chord = new ChordBox("Cmaj", 1, "932010", "032010");
		// Strings count from 1, so getFret(1) reads the first digit.
		assertEquals(9, chord.getFret(1));
		assertEquals(3, chord.getFret(2));
		assertEquals(3, chord.getFinger(2));
		assertEquals("932010", chord.getFrets());
		assertEquals("032010", chord.getFingers());
		// The first string's 9 marks it muted, so the highest fret is the second string's 3, not
		// 9.
		assertEquals(3, chord.getHighestFret());
	}


	@Test
	public void nextChordWrapsFromTheLastToTheFirst()
	{
		final Vector chords = new Vector();
		chords.addElement(new ChordBox("Cmaj", 1, "932010", "032010"));
		chords.addElement(new ChordBox("Cmaj", 3, "913331", "013331"));
		final ChordViewCanvas view = new ChordViewCanvas();
		view.setChords(chords);
		view.nextChord();
		assertTrue(view.lastChord());
		view.nextChord();
		assertFalse(view.lastChord());
		// Both chords are Cmaj, so "<1>", the first chord's position, shows that the wrap reached
		// the first chord.
		final String first = Emulator.painted(view);
		assertTrue(first, first.startsWith("Cmaj <1> "));
	}


	@Test
	public void entryCursorWrapsAndFireSetsThenClearsADot()
	{
		// The cursor starts on the A string, box fret 2, where the preset 022100 has a dot
		final ChordEntryCanvas entry = new ChordEntryCanvas();
		// The shape runs from low E to high e, so clearing the A string's fret 2 turns 022100 into
		// 002100.
		press(entry, Canvas.FIRE);
		assertEquals("002100", entry.getShape());
		press(entry, Canvas.FIRE);
		assertEquals("022100", entry.getShape());

		// Down past the low E string wraps to high e, left past box fret 1 wraps to 5
		press(entry, Canvas.DOWN);
		press(entry, Canvas.DOWN);
		press(entry, Canvas.LEFT);
		press(entry, Canvas.LEFT);
		press(entry, Canvas.FIRE);
		// High e is the last digit, so its box fret 5 makes 022105.
		assertEquals("022105", entry.getShape());
	}
}

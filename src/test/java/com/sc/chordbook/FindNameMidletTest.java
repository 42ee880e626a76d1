package com.sc.chordbook;

import static com.sc.chordbook.Emulator.command;
import static com.sc.chordbook.Emulator.freePort;
import static com.sc.chordbook.Emulator.press;
import static com.sc.chordbook.Emulator.start;
import static com.sc.chordbook.Emulator.startChordServer;
import static com.sc.chordbook.Emulator.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.junit.Test;

public class FindNameMidletTest
{

	@Test
	public void findListsTheNamesOfTheEnteredShape() throws Exception
	{
		final int port = freePort();
		final Process server = startChordServer(port);
		try
		{
			start("com.sc.chordbook.FindNameMidlet", port);
			final ChordEntryCanvas entry = (ChordEntryCanvas)waitFor("ChordEntryCanvas");
			command("Find");
			Form result = (Form)waitFor("Search Result");
			final String rows = ((StringItem)result.get(1)).getText();
			assertTrue(rows, rows.startsWith("\n1     Emaj\n4     Em7\n"));

			// From the cursor on the A string, box fret 2: up twice to the G string, left to
			// box fret 1, and clear its dot: 022000
			command("Back");
			waitFor("ChordEntryCanvas");
			press(entry, Canvas.UP);
			press(entry, Canvas.UP);
			press(entry, Canvas.LEFT);
			press(entry, Canvas.FIRE);
			command("Find");
			result = (Form)waitFor("Search Result");
			assertEquals(2, result.size());
			assertEquals("\n1     Em\n", ((StringItem)result.get(1)).getText());

			// Set the G dot again and one on the B string, box fret 1: 022110 names nothing
			command("Back");
			waitFor("ChordEntryCanvas");
			press(entry, Canvas.FIRE);
			press(entry, Canvas.UP);
			press(entry, Canvas.FIRE);
			command("Find");
			assertEquals("sorry, no matching chords", ((Alert)waitFor("Search Result")).getString());
		}
		finally
		{
			server.destroy();
		}
	}
}

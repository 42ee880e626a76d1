/*
 * Drives FindNameMidlet in the emulator: it enters shapes with the cursor keys, presses Find and
 * reads the Search Result form, alert or error that follows. The first test asks the chord server
 * process on a free port. The second serves hand-built replies from the JDK's HTTP server and
 * counts requests, so the first request gets two name records and any later one a 204.
 */
package com.sc.chordbook;

import static com.sc.chordbook.Emulator.command;
import static com.sc.chordbook.Emulator.freePort;
import static com.sc.chordbook.Emulator.noContent;
import static com.sc.chordbook.Emulator.press;
import static com.sc.chordbook.Emulator.reply;
import static com.sc.chordbook.Emulator.serve;
import static com.sc.chordbook.Emulator.start;
import static com.sc.chordbook.Emulator.startChordServer;
import static com.sc.chordbook.Emulator.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.atomic.AtomicInteger;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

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
			// Kept so that key presses after each Back reach the same canvas, whose preset shape
			// is 022100.
			final ChordEntryCanvas entry = (ChordEntryCanvas)waitFor("ChordEntryCanvas");
			command("Find");
			Form result = (Form)waitFor("Search Result");
			final String rows = ((StringItem)result.get(1)).getText();
			// Each row holds a position, spaces and a name. 022100 is Emaj at position 1 and Em7
			// at position 4, and only those first rows are checked.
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
			// 022000 has no box fret 1, so the server tries position 1 alone and finds only Em.
			// The form then has two items, the second holding one row.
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


	@Test
	public void aReplyInPiecesIsReadWholeAndAnotherStatusIsAnError() throws Exception
	{
		final AtomicInteger requests = new AtomicInteger();
		final int port = freePort();
		final HttpServer server = serve(port, exchange ->
		{
			if (requests.incrementAndGet() == 1)
			{
				// Two records, each a position, a name length and the name's bytes. They are sent
				// a byte at a time, so the MIDlet has to read the body whole.
				reply(exchange, 2, null, 1, 4, 'E', 'm', 'a', 'j', 4, 3, 'E', 'm', '7');
			}
			else
			{
				noContent(exchange);
			}
		});
		try
		{
			start("com.sc.chordbook.FindNameMidlet", port);
			waitFor("ChordEntryCanvas");
			command("Find");
			final Form result = (Form)waitFor("Search Result");
			assertEquals("\n1     Emaj\n4     Em7\n", ((StringItem)result.get(1)).getText());

			command("Back");
			waitFor("ChordEntryCanvas");
			command("Find");
			waitFor("Error");
			command("OK");
			waitFor("ChordEntryCanvas");
		}
		finally
		{
			server.stop(0);
		}
	}
}

/*
 * Drives FindShapeMidlet through the root and type lists and reads the chord box it paints. The
 * first test asks the chord server process. The others serve replies from the JDK's HTTP server:
 * one holds a search open with semaphores until Back starts another, and one answers every request
 * with 204.
 */
package com.sc.chordbook;

import static com.sc.chordbook.Emulator.command;
import static com.sc.chordbook.Emulator.freePort;
import static com.sc.chordbook.Emulator.painted;
import static com.sc.chordbook.Emulator.reply;
import static com.sc.chordbook.Emulator.select;
import static com.sc.chordbook.Emulator.serve;
import static com.sc.chordbook.Emulator.start;
import static com.sc.chordbook.Emulator.startChordServer;
import static com.sc.chordbook.Emulator.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

public class FindShapeMidletTest
{

	@Test
	public void findShowsTheShapesAndMoreStepsThroughThem() throws Exception
	{
		final int port = freePort();
		final Process server = startChordServer(port);
		try
		{
			start("com.sc.chordbook.FindShapeMidlet", port);
			// Index 3 of the root list is C and index 0 of the type list is maj, as the chord
			// server orders them.
			select("Chord root", 3);
			select("Chord type", 0);
			// The box lies on its side: high e at the top, so x32010 reads from e to low E
			ChordViewCanvas view = (ChordViewCanvas)waitFor("ChordViewCanvas");
			assertEquals("Cmaj <1> O 1 O 2 3 X", painted(view));
			command("More");
			final String second = painted(view);
			assertTrue(second, second.startsWith("2 Cmaj <2> "));

			command("Back");
			select("Chord root", 3);
			select("Chord type", 11);
			view = (ChordViewCanvas)waitFor("ChordViewCanvas");
			assertEquals("C6/9 <1> O 1 2 O 3 X", painted(view));
		}
		finally
		{
			server.destroy();
		}
	}


	@Test
	public void backDropsTheSearchAndAReplyInPiecesIsReadWhole() throws Exception
	{
		final Semaphore firstStarted = new Semaphore(0);
		final Semaphore secondAsked = new Semaphore(0);
		final Semaphore firstSent = new Semaphore(0);
		final AtomicInteger requests = new AtomicInteger();
		final int port = freePort();
		final HttpServer server = serve(port, exchange ->
		{
			// The first reply sends the position byte of a position-2 record, signals firstStarted
			// and blocks until the second request arrives. Only then do its other twelve bytes go
			// out, and firstSent is released even if sending fails.
			if (requests.incrementAndGet() == 1)
			{
				// The first search, left with Back inside its record, gets the rest of the second
				// C maj shape once the next asks
				try
				{
					reply(exchange, 1, () ->
					{
						firstStarted.release();
						secondAsked.acquireUninterruptibly();
					}, 2, 9, 2, 1, 4, 4, 2, 0, 2, 1, 4, 4, 2);
				}
				finally
				{
					firstSent.release();
				}
			}
			else
			{
				// Waits for the first reply to finish, so its late bytes arrive while the second
				// search runs. This reply is one record at position 1 with frets 932010.
				secondAsked.release();
				firstSent.acquireUninterruptibly();
				reply(exchange, 1, null, 1, 9, 3, 2, 0, 1, 0, 0, 3, 2, 0, 1, 0);
			}
		});
		try
		{
			start("com.sc.chordbook.FindShapeMidlet", port);
			select("Chord root", 3);
			select("Chord type", 0);
			// Time for the search to take the first byte and wait for the rest of its record
			firstStarted.acquire();
			Thread.sleep(500);
			// Back is pressed on the progress form while the first reply is blocked mid-record.
			waitFor("Please wait...");
			command("Back");
			select("Chord root", 3);
			select("Chord type", 0);
			final ChordViewCanvas view = (ChordViewCanvas)waitFor("ChordViewCanvas");
			assertEquals("Cmaj <1> O 1 O 2 3 X", painted(view));
			command("More");
			// More shows the same shape, so the view holds only the second search's one record.
			assertEquals("Cmaj <1> O 1 O 2 3 X", painted(view));
		}
		finally
		{
			server.stop(0);
		}
	}


	@Test
	public void aFailedReplyShowsTheErrorThenTheRootList() throws Exception
	{
		final int port = freePort();
		// Every request gets a 204 after a pause.
		final HttpServer server = serve(port, Emulator::noContent);
		try
		{
			start("com.sc.chordbook.FindShapeMidlet", port);
			select("Chord root", 3);
			select("Chord type", 0);
			waitFor("Error");
			command("OK");
			// OK on the error returns to the root list.
			waitFor("Chord root");
		}
		finally
		{
			server.stop(0);
		}
	}
}

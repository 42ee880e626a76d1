package com.sc.chordbook;

import static com.sc.chordbook.Emulator.command;
import static com.sc.chordbook.Emulator.freePort;
import static com.sc.chordbook.Emulator.painted;
import static com.sc.chordbook.Emulator.select;
import static com.sc.chordbook.Emulator.start;
import static com.sc.chordbook.Emulator.startChordServer;
import static com.sc.chordbook.Emulator.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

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
	public void findWithNoServerShowsTheErrorThenTheRootList() throws Exception
	{
		start("com.sc.chordbook.FindShapeMidlet", freePort());
		select("Chord root", 3);
		select("Chord type", 0);
		waitFor("Error");
		command("OK");
		waitFor("Chord root");
	}
}

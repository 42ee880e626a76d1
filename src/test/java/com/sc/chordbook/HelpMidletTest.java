/*
 * Opens each of the two help topics from the topic list and goes back with Back. Port 8080 leaves
 * the descriptor's URLs unchanged.
 */
package com.sc.chordbook;

import static com.sc.chordbook.Emulator.command;
import static com.sc.chordbook.Emulator.select;
import static com.sc.chordbook.Emulator.start;
import static com.sc.chordbook.Emulator.waitFor;

import org.junit.Test;

public class HelpMidletTest
{

	@Test
	public void eachTopicOpensItsPageAndBackReturnsToTheList() throws Exception
	{
		start("com.sc.chordbook.HelpMidlet", 8080);
		select("Choose a topic", 0);
		waitFor("To find a chord shape");
		command("Back");
		select("Choose a topic", 1);
		waitFor("To find a chord name");
		command("Back");
		waitFor("Choose a topic");
	}
}

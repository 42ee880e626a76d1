/*
 * Shows a help index with two topics; choosing one opens a form of instructions for finding a
 * chord shape or a chord name. Back returns from either form to the index and Exit ends the
 * midlet. A single command listener serves all three screens and tells them apart by the command
 * alone.
 */
package com.sc.chordbook;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.midlet.MIDlet;

public class HelpMidlet extends MIDlet implements CommandListener
{

	private Display mDisplay;
	private List mIndexList;
	private Form mFindShapeForm;
	private Form mFindNameForm;
	private Command mBackCommand;
	private Command mExitCommand;


	public HelpMidlet()
	{
		// Order matters: commandAction maps index 0 to the shape page and index 1 to the name
		// page.
		final String pages[] = new String[]{"Find shape", "Find name"};
		mIndexList = new List("Choose a topic", List.IMPLICIT, pages, null);

		mFindShapeForm = new Form("To find a chord shape");
		final StringItem shapeText =
			new StringItem("Enter a chord root & type (eg C & maj7). " +
			"Press Find. Wait for data. Scroll through the chord boxes " +
			"using the More key.", null);
		mFindShapeForm.append(shapeText);

		mFindNameForm = new Form("To find a chord name");
		final StringItem nameText =
			new StringItem("Press number keys to move the cursor: " +
			"4 = left, 6 = right, 2 = up, 8 = down, 5 = add/remove " +
			"fret dot. Press Find and wait for chord name(s) to arrive. ",
			null);
		mFindNameForm.append(nameText);

		mBackCommand = new Command("Back", Command.BACK, 0);
		mExitCommand = new Command("Exit", Command.EXIT, 0);
		// The index carries only Exit; Back is added to the two topic forms instead.
		mIndexList.addCommand(mExitCommand);
		mIndexList.setCommandListener(this);

		mFindShapeForm.addCommand(mBackCommand);
		mFindShapeForm.addCommand(mExitCommand);
		mFindShapeForm.setCommandListener(this);

		mFindNameForm.addCommand(mBackCommand);
		mFindNameForm.addCommand(mExitCommand);
		mFindNameForm.setCommandListener(this);
	}


	public void startApp()
	{
		// mDisplay must be set here, before any command arrives, because commandAction uses it.
		mDisplay = Display.getDisplay(this);
		Display.getDisplay(this).setCurrent(mIndexList);
	}


	public void pauseApp()
	{
	}


	public void destroyApp(final boolean unconditional)
	{
	}


	public void commandAction(final Command command, final Displayable displayable)
	{
		// SELECT_COMMAND comes from choosing an entry in the implicit index list, and the selected
		// index picks the page.
		if (command == List.SELECT_COMMAND)
		{
			final int page = mIndexList.getSelectedIndex();
			if (page == 0)
			{
				mDisplay.setCurrent(mFindShapeForm);
			}
			else if (page == 1)
			{
				mDisplay.setCurrent(mFindNameForm);
			}
		}
		else if (command == mBackCommand)
		{
			mDisplay.setCurrent(mIndexList);
		}
		else if (command == mExitCommand)
		{
			notifyDestroyed();
		}
	}
}

/*
 * Lets the user enter a chord shape on a canvas, sends it to a servlet whose URL comes from the
 * app property chordbook-nameServletURL, and lists the chord names that come back. The Find
 * command builds a Fetcher thread that reads the binary reply into mChords while a ProgressSpinner
 * timer animates the gauge. When the reply is read, the fetcher shows either the result form or an
 * alert that returns to the entry canvas. The nested classes read and write the midlet's fields
 * directly.
 */
package com.sc.chordbook;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.StringItem;
import javax.microedition.midlet.MIDlet;

public class FindNameMidlet extends MIDlet implements CommandListener
{

	private Display mDisplay;
	private Form mProgressForm;
	private Form mResultForm;
	private ChordEntryCanvas mChordEntryCanvas;
	private StringItem mProgressString;
	private StringItem mResultHeader;
	private Gauge mProgressGauge;
	private Command mFindCommand;
	private Command mBackCommand;
	private Command mExitCommand;
	/**
	 * Chords parsed from the latest reply; each new Fetcher empties it in its constructor, and the
	 * fetcher's run method fills it.
	 */
	private Vector mChords;
	/**
	 * Current gauge position, advanced by ProgressSpinner and kept within 0..10 to match the gauge
	 * maximum set below.
	 */
	private int mProgressValue = 0;


	public FindNameMidlet()
	{
		mChords = new Vector();
		mProgressForm = new Form("Please wait...");

		// Non-interactive gauge with maximum 10; the spinner wraps its value so it loops rather
		// than showing real progress.
		mProgressGauge = new Gauge(null, false, 10, 0);
		mProgressString = new StringItem(null, null);
		mProgressForm.append(mProgressGauge);
		mProgressForm.append(mProgressString);

		mResultForm = new Form("Search Result");
		// Item 0 of the result form; the Fetcher leaves it in place and appends the result rows
		// below it.
		mResultHeader = new StringItem("Pos Chord", null);
		mResultForm.append(mResultHeader);

		mChordEntryCanvas = new ChordEntryCanvas();

		mFindCommand = new Command("Find", Command.SCREEN, 0);
		mBackCommand = new Command("Back", Command.BACK, 0);
		mExitCommand = new Command("Exit", Command.EXIT, 0);
		mResultForm.addCommand(mBackCommand);
		mResultForm.addCommand(mExitCommand);
		mResultForm.setCommandListener(this);

		mChordEntryCanvas.addCommand(mFindCommand);
		mChordEntryCanvas.addCommand(mExitCommand);
		mChordEntryCanvas.setCommandListener(this);
	}


	public void startApp()
	{
		mDisplay = Display.getDisplay(this);
		// Colour settings reach the canvas before it is shown, so its first paint can use them.
		mChordEntryCanvas.setUseColour(mDisplay.isColor());
		mChordEntryCanvas.setNumColours(mDisplay.numColors());
		Display.getDisplay(this).setCurrent(mChordEntryCanvas);
	}


	public void pauseApp()
	{
	}


	public void destroyApp(final boolean unconditional)
	{
	}


	public void commandAction(final Command command, final Displayable displayable)
	{
		// The shape is read before the screen switches, and the network work goes to a new thread
		// so this callback returns at once.
		if (command == mFindCommand)
		{
			// Extract chord shape data entered by the user.
			final String shape = mChordEntryCanvas.getShape();

			// Show the progress form.
			mDisplay.setCurrent(mProgressForm);

			// Fetch the data from the server in a separate thread
			final Fetcher fetcher = new Fetcher(this,
				getAppProperty("chordbook-nameServletURL"), shape);
			fetcher.start();
		}
		else if (command == mBackCommand)
		{
			mDisplay.setCurrent(mChordEntryCanvas);
		}
		else if (command == mExitCommand)
		{
			notifyDestroyed();
		}
	}


	private static class Fetcher extends Thread
	{

		private StringBuffer url;
		private final FindNameMidlet midlet;


		public Fetcher(final FindNameMidlet midlet, final String baseURL,
			final String shapeValue)
		{
			this.midlet = midlet;
			midlet.mChords.removeAllElements();

			// Remove earlier results, keeping the header
			for (int i = 1 ; i < midlet.mResultForm.size() ; ++i)
			{
				midlet.mResultForm.delete(i);
			}

			url = new StringBuffer();
			url.append(baseURL);
			url.append("?shape=");
			// The shape string is appended exactly as given, with no encoding, after ?shape=.
			url.append(shapeValue);
		}


		public void run()
		{
			HttpConnection connection = null;
			DataInputStream in = null;

			final Timer timer = new Timer();
			// Ticks every 100 ms from the start, so the gauge runs 0, 1, ..., 10 and back to 0
			// about every 1.1 s; each exit path below cancels it.
			timer.schedule(new ProgressSpinner(midlet), 0, 100);

			try
			{
				connection = (HttpConnection)Connector.open(url.toString());
				in = connection.openDataInputStream();

				// Get HTTP status code, always check for 200
				final int rc = connection.getResponseCode();
				switch (rc)
				{
					case HttpConnection.HTTP_OK:

						final String numChordsString =
							connection.getHeaderField("numChords");
						// The number of records comes from the numChords header, not from the
						// body.
						final int numChords = Integer.parseInt(numChordsString);

						for (int i = 0 ; i < numChords ; ++i)
						{
							// Each record is one position byte, one length byte, then that many
							// name bytes; for example 3, 4, 'C','m','a','j' gives name Cmaj at
							// position 3.
							final byte pos = in.readByte();
							final byte expectChars = in.readByte();

							byte[] result = new byte[expectChars];
							in.readFully(result);
							final ChordBox chordBox = new ChordBox();
							chordBox.setName(new String(result));
							chordBox.setPos(pos);
							midlet.mChords.addElement(chordBox);
						}

						// The spinner stops once the body is read, before the screen changes.
						timer.cancel();

						try
						{
							in.close();
							connection.close();
						}
						catch (IOException ioe) {}

						StringBuffer msgBox = new StringBuffer("\n");
						final int numRows = midlet.mChords.size();
						for (int i = 0; i < numRows; ++i)
						{
							final ChordBox chord =
								(ChordBox)midlet.mChords.elementAt(i);
							final String name = chord.getName();
							final byte pos = chord.getPos();
							// Row layout is the position, four spaces, and a fifth space for a
							// one-digit position, so names line up: 3 gives "3     Cmaj" and 12
							// gives "12    Am7".
							msgBox.append(pos);
							msgBox.append("    ");
							if (pos < 10)
							{
								msgBox.append(' ');
							}
							msgBox.append(name);
							msgBox.append('\n');
						}

						if (numRows == 0)
						{
							// There aren't any valid chord names, so just
							// display an alert with a descriptive message.
							final String msg = "sorry, no matching chords";
							final Alert noResults =
								new Alert("Search Result", msg, null, null);
							// FOREVER keeps the alert up until the user dismisses it, after which
							// the entry canvas returns.
							noResults.setTimeout(Alert.FOREVER);
							midlet.mDisplay.setCurrent(noResults, midlet.mChordEntryCanvas);
						}
						else
						{
							// We have results, so show them in the result form.
							midlet.mResultForm.append(msgBox.toString());
							midlet.mDisplay.setCurrent(midlet.mResultForm);
						}

						break;

					// Any other status is an error, shown as a failed request is
					default:
						// Non-200 codes are thrown so they reach the same catch and alert as
						// connection failures.
						throw new IOException("HTTP error: " + rc);
				}
			}
			catch (IOException ioe)
			{
				timer.cancel();

				final String msg = "Servlet communication error: " + ioe;
				final Alert error = new Alert("Error", msg, null, null);
				// This alert uses the default timeout, unlike the no-results alert, before going
				// back to the entry canvas.
				midlet.mDisplay.setCurrent(error, midlet.mChordEntryCanvas);
			}
			finally
			{
				try
				{
					// Runs on every path; on success the stream and connection were already closed
					// above, and any exception from closing is ignored.
					if (in != null)
					{
						in.close();
					}
					if (connection != null)
					{
						connection.close();
					}
				}
				catch (IOException e) {}
			}
		}
	}


	private static class ProgressSpinner extends TimerTask
	{

		private final FindNameMidlet midlet;


		private ProgressSpinner(final FindNameMidlet midlet)
		{
			this.midlet = midlet;
		}


		public void run()
		{
			midlet.mProgressValue++;
			// Wraps 10 to 0, since (10 + 1) % 11 = 0, keeping the value inside the gauge's 0..10
			// range.
			midlet.mProgressValue %= 11;
			midlet.mProgressGauge.setValue(midlet.mProgressValue);
		}
	}
}

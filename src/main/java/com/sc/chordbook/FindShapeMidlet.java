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
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.midlet.MIDlet;

/**
 * This class contains the main application logic.  It shows a series of
 * forms to allow the user to select from a list of known root notes and
 * chord types, then sends the query to the Java servlet, and finally
 * displays the results.
 **/
public class FindShapeMidlet extends MIDlet implements CommandListener
{

	/**
	 * The order of these arrays must match the list entries, because a selected index is looked up
	 * directly in them.
	 */
	private String[] mRootNames = new String[]{
		"A", "Bb", "B", "C", "C#", "D", "Eb", "E", "F", "F#", "G", "Ab"};
	private String[] mTypeNames = new String[]{
		"maj", "m", "7", "maj7", "m7", "6", "maj6", "m6", "9", "maj9", "m9",
		"6/9", "sus4", "7sus4", "9sus4", "dim", "aug", "aug7", "aug9", "m11",
		"13", "maj13", "min13", "7b5", "m7b5", "9b5"};
	private Display mDisplay;
	private List mRootList;
	private List mTypeList;
	private Form mProgressForm;
	private ChordViewCanvas mChordViewCanvas;
	private StringItem mProgressString;
	private Gauge mProgressGauge;
	private Command mNextCommand;
	private Command mBackCommand;
	private Command mFindCommand;
	private Command mMoreCommand;
	private Command mExitCommand;
	private String mRoot;
	private String mType;
	private Vector mChords;
	private Fetcher mFetcher;
	private int mProgressValue = 0;


	public FindShapeMidlet()
	{
		mChords = new Vector();

		mRootList = new List("Chord root", List.IMPLICIT, mRootNames, null);
		mTypeList = new List("Chord type", List.IMPLICIT, mTypeNames, null);
		mProgressForm = new Form("Please wait...");

		mProgressGauge = new Gauge(null, false, 10, 0);
		mProgressString = new StringItem(null, null);
		mProgressForm.append(mProgressGauge);
		mProgressForm.append(mProgressString);

		mChordViewCanvas = new ChordViewCanvas();

		mNextCommand = new Command("Next", Command.SCREEN, 0);
		mBackCommand = new Command("Back", Command.BACK, 0);
		mFindCommand = new Command("Find", Command.SCREEN, 0);
		mMoreCommand = new Command("More", Command.SCREEN, 0);
		mExitCommand = new Command("Exit", Command.EXIT, 0);

		mRootList.addCommand(mNextCommand);
		mRootList.addCommand(mExitCommand);
		mRootList.setCommandListener(this);

		mTypeList.addCommand(mBackCommand);
		mTypeList.addCommand(mFindCommand);
		mTypeList.setCommandListener(this);

		mProgressForm.addCommand(mBackCommand);
		mProgressForm.setCommandListener(this);

		mChordViewCanvas.addCommand(mBackCommand);
		mChordViewCanvas.addCommand(mMoreCommand);
		mChordViewCanvas.setCommandListener(this);
	}


	public void startApp()
	{
		mDisplay = Display.getDisplay(this);
		mChordViewCanvas.setUseColour(mDisplay.isColor());
		mChordViewCanvas.setNumColours(mDisplay.numColors());
		Display.getDisplay(this).setCurrent(mRootList);
	}


	public void pauseApp()
	{
	}


	public void destroyApp(final boolean unconditional)
	{
	}


	public void commandAction(final Command command, final Displayable displayable)
	{
		if (displayable == mRootList && (command == mNextCommand ||
			command == List.SELECT_COMMAND))
		{
			mRoot = mRootNames[mRootList.getSelectedIndex()];
			mDisplay.setCurrent(mTypeList);
		}
		else if (displayable == mTypeList && (command == mFindCommand ||
			command == List.SELECT_COMMAND))
		{
			mType = mTypeNames[mTypeList.getSelectedIndex()];
			// This is a reference comparison. It works only because mType comes from the string
			// literal in mTypeNames, and identical literals are interned.
			if (mType == "6/9")
			{
				// The slash is replaced before the value goes into the URL query. The reply
				// handling turns it back into "6/9" for display.
				mType = "6slash9";
			}

			// Show the progress form
			mDisplay.setCurrent(mProgressForm);

			// Fetch the data from the server in a separate thread
			mFetcher = new Fetcher(this,
				getAppProperty("chordbook-shapeServletURL"), mRoot, mType);
			mFetcher.start();
		}
		else if (command == mBackCommand)
		{
			mFetcher = null;
			mDisplay.setCurrent(mRootList);
		}
		else if (command == mMoreCommand)
		{
			// More cycles through the result set and wraps from the last chord to the first.
			mChordViewCanvas.nextChord();
			mChordViewCanvas.repaint();
		}
		else if (command == mExitCommand)
		{
			notifyDestroyed();
		}
	}


	private static class Fetcher extends Thread
	{

		private StringBuffer url;
		private final FindShapeMidlet midlet;


		/**
		 * This runs on the UI thread when Find is pressed, so clearing mChords here takes effect
		 * before the fetch thread starts.
		 */
		public Fetcher(final FindShapeMidlet midlet, final String baseURL,
			final String rootValue, final String typeValue)
		{
			this.midlet = midlet;
			midlet.mChords.removeAllElements();

			// Remove '#' symbol as that will mess up url encoding
			final String root = rootValue.replace('#', 's');
			url = new StringBuffer();
			url.append(baseURL);
			url.append("?root=");
			url.append(root);
			url.append("&type=");
			url.append(typeValue);

			System.out.println("url = " + url.toString());
		}


		public void run()
		{
			HttpConnection connection = null;
			DataInputStream in = null;

			final Timer timer = new Timer();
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
						final int numChords = Integer.parseInt(numChordsString);

						// Convert back to "6/9" if it was sent as "6slash9"
						if (midlet.mType == "6slash9")
						{
							midlet.mType = "6/9";
						}

						for (int i = 0 ; i < numChords ; ++i)
						{
							// Each record is one position byte, then NUM_STRINGS fret bytes, then
							// NUM_STRINGS finger bytes.
							final byte pos = in.readByte();
							final byte[] frets = new byte[Settings.NUM_STRINGS];
							in.readFully(frets);
							final byte[] fingers = new byte[Settings.NUM_STRINGS];
							in.readFully(fingers);

							// Back leaves this search, and then it adds nothing more
							if (midlet.mFetcher != this)
							{
								break;
							}

							// Every chord in the result gets the name of the root and type the
							// user chose. Nothing is read from the stream for the name.
							ChordBox chordBox = new ChordBox(midlet.mRoot + midlet.mType, pos, frets, fingers);
							midlet.mChords.addElement(chordBox);
						}

						timer.cancel();

						try
						{
							in.close();
							connection.close();
						}
						catch (IOException ioe) {}

						if (midlet.mFetcher != this)
						{
							return;
						}

						// Now we have results from servlet in mChords
						if (midlet.mChords.size() == 0)
						{
							// There aren't any valid chords, so just display
							// an alert with a descriptive message.
							final String msg = "sorry, no match for " + midlet.mRoot +
								midlet.mType;
							final Alert noResults =
								new Alert("Search Result", msg, null, null);
							midlet.mDisplay.setCurrent(noResults, midlet.mRootList);
						}
						else
						{
							// We have results, so hand them to the chord view
							midlet.mChordViewCanvas.reset();
							midlet.mChordViewCanvas.setChords(midlet.mChords);

							// Now we can display the chord view page
							midlet.mDisplay.setCurrent(midlet.mChordViewCanvas);
						}

						break;

					// Any other status is an error, shown as a failed request is
					default:
						throw new IOException("HTTP error: " + rc);
				}
			}
			catch (IOException ioe)
			{
				timer.cancel();
				if (midlet.mFetcher != this)
				{
					return;
				}

				final String msg = "Servlet error: " + ioe;
				final Alert error = new Alert("Error", msg, null, null);
				midlet.mDisplay.setCurrent(error, midlet.mRootList);
			}
			finally
			{
				try
				{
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


	/**
	 * Wraps the gauge value through 0 to 10, the range of the gauge created with a maximum of 10.
	 */
	private static class ProgressSpinner extends TimerTask
	{

		private final FindShapeMidlet midlet;


		private ProgressSpinner(final FindShapeMidlet midlet)
		{
			this.midlet = midlet;
		}


		public void run()
		{
			midlet.mProgressValue++;
			midlet.mProgressValue %= 11;
			midlet.mProgressGauge.setValue(midlet.mProgressValue);
		}
	}
}

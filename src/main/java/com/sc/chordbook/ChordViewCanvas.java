package com.sc.chordbook;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * This class is the view for several chords, i.e. an entire search result.
 * It inherits from ChordCanvas, which handles all the oddities of whether
 * the phone is portrait/landscape, and whether it has colours.
 **/
public class ChordViewCanvas extends ChordCanvas
{

	private Vector mChords; // The search result
	private ChordBox mChordBox; // the current chord from the search result
	private int mCurrent; // Current chord number


	/**
	 * Constructor
	 */
	public ChordViewCanvas()
	{
		mChords = new Vector();
		mCurrent = 0;
	}


	/**
	 * Set the list of ChordBoxes contained in a search result.
	 */
	public void setChords(final Vector chords)
	{
		mChords = chords;
	}


	/**
	 * Advance to displaying the next chord.
	 */
	public void nextChord()
	{
		// Wraps from the last chord back to the first. With an empty vector the size minus one is
		// -1, so the index stays at 0.
		if (mCurrent < mChords.size() - 1) {mCurrent += 1;}
		else {mCurrent = 0;}
	}


	/**
	 * Make the view display the given chord.
	 */
	public void setChord(final int index)
	{
		// The index is not range-checked here. paint() uses it directly with elementAt, so the
		// caller must pass a value from 0 to size-1.
		mCurrent = index;
	}


	/**
	 * Determine if we are looking at the last chord in the set.
	 */
	public boolean lastChord()
	{
		// An empty set also counts as being on its last chord, because 0 is not less than -1.
		if (mCurrent < mChords.size() - 1) {return false;}
		else {return true;}
	}


	/**
	 * Reset the view to the first chord in the set.
	 */
	public void reset()
	{
		mCurrent = 0;
	}


	/**
	 * Paint a particular chord from the search result.
	 **/
	public void paint(final Graphics g)
	{
		// Calling elementAt on an empty vector throws. So setChords must have been given at least
		// one chord before the canvas is shown, and FindShapeMidlet only shows it when results are
		// non-empty.
		mChordBox = (ChordBox)mChords.elementAt(mCurrent);
		final int highFret = mChordBox.getHighestFret();

		// The layout code is in the base class
		plotLayout(highFret);

		// Let the base class paint first
		super.paint(g);

		// True if position 1
		final boolean zeroFret = mChordBox.getPos() == 1;

		// Now all the elements
		paintBox(g, zeroFret);
		paintPos(g, mChordBox.getPos());
		// The chord number shown is 1-based, so with mCurrent 0 it shows chord 1.
		paintName(g, mChordBox.getName(), mCurrent + 1);
		paintDots(g);
	}


	/**
	 * Paint the dots, plus the decorations (X and O) above the header row
	 **/
	protected void paintDots(final Graphics g)
	{
		if (super.mPortrait)
		{
			paintDotsPortrait(g);
		}
		else
		{
			paintDotsLandscape(g);
		}
	}


	/**
	 * Paint the dots, plus the decorations (X and O) above the header row.
	 * This method is called to determine how to paint the individual fret
	 * dots, and the decorative elements (X and O over the sound/mute
	 * strings).  This version draws them as if the phone were held
	 * vertically (portrait mode).
	 **/
	private void paintDotsPortrait(final Graphics g)
	{
		byte fret, finger;
		byte stringNum = 0;

		// Strings run left to right across the box, one per mStringGap step. This loop needs the
		// box width to equal (NUM_STRINGS-1)*mStringGap so it visits exactly NUM_STRINGS strings.
		for (int x = super.mBoxLeft ; x <= super.mBoxRight ;
			x += super.mStringGap)
		{
			// The pre-increment makes the string numbers 1-based, from 1 to NUM_STRINGS. The
			// stored fret is shifted down by one, so a stored 0 becomes -1 (open) and a stored 1
			// becomes the first fret row.
			fret = (byte)(mChordBox.getFret(++stringNum) - 1);
			// Adding ASCII_OFFSET turns a finger number 0-9 into its digit character. For example,
			// finger 2 gives 50, which is '2'.
			finger = (byte)(mChordBox.getFinger(stringNum) + Settings.ASCII_OFFSET);

			switch (fret)
			{
				case -1: // open string
					chooseColour(g, O);
					g.drawChar('O', x, super.mBoxTop, Graphics.BOTTOM | Graphics.HCENTER);
					break;
				// A stored fret of MAX_FRETS+4 (9 with the current settings) marks a muted string.
				// Both markers are drawn above the top edge of the box.
				case Settings.MAX_FRETS + 3: // mute string
					chooseColour(g, X);
					g.drawChar('X', x, super.mBoxTop, Graphics.BOTTOM | Graphics.HCENTER);
					break;
				default:
					// This centres the dot in the fret row. For example, with fret 2, a gap of 20
					// and a radius of 4, it gives mBoxTop+40+10-4.
					final int y = super.mBoxTop + super.mFretGap * fret +
						super.mHalfFretGap - super.mDotRadius;
					chooseColour(g, DOTS);
					g.fillArc(x - super.mDotRadius, y, super.mDotDiameter,
						super.mDotDiameter, 0, 360);
					chooseColour(g, FINGERS);
					g.drawChar((char)finger, x, y + super.mDotFingerGap,
						Graphics.TOP | Graphics.HCENTER);
			}
		}
	}


	/**
	 * Paint the dots, plus the decorations (X and O) above the header row.
	 * This method is called to determine how to paint the individual fret
	 * dots, and the decorative elements (X and O over the sound/mute
	 * strings).  This version draws them as if the phone were held
	 * horizontally (landscape mode).
	 **/
	private void paintDotsLandscape(final Graphics g)
	{
		byte fret, finger;
		// Counting down from NUM_STRINGS+1 with a pre-decrement visits strings 6 down to 1 from
		// top to bottom. That mirrors portrait mode, so the layout matches a sideways neck.
		byte stringNum = Settings.NUM_STRINGS + 1;

		for (int y = super.mBoxTop ; y <= super.mBoxBottom ;
			y += super.mStringGap)
		{
			fret = (byte)(mChordBox.getFret(--stringNum) - 1);
			finger = (byte)(mChordBox.getFinger(stringNum) + Settings.ASCII_OFFSET);

			switch (fret)
			{
				case -1: // open string
					chooseColour(g, O);
					g.drawChar('O',
						super.mBoxLeft - super.mFontWidth,
						y - super.mDotRadius + super.mDotFingerGap + 1,
						Graphics.TOP | Graphics.LEFT);
					break;
				case Settings.MAX_FRETS + 3: // mute string
					chooseColour(g, X);
					g.drawChar('X',
						super.mBoxLeft - super.mFontWidth + 1,
						y - super.mDotRadius + super.mDotFingerGap + 1,
						Graphics.TOP | Graphics.LEFT);
					break;
				default:
					// Frets run horizontally here, so the same centring formula as portrait is
					// applied to x instead of y.
					final int x = super.mBoxLeft + super.mFretGap * fret +
						super.mHalfFretGap - super.mDotRadius;
					chooseColour(g, DOTS);
					g.fillArc(x, y - super.mDotRadius, super.mDotDiameter,
						super.mDotDiameter, 0, 360);
					chooseColour(g, FINGERS);
					final char xText = (char)finger;
					// The finger digit is centred on the dot using its real glyph width, since the
					// LEFT anchor gives no horizontal centring.
					final int charWidth = super.mFont.charWidth(xText);
					g.drawChar(xText,
						x + super.mDotRadius - (charWidth / 2),
						y - super.mDotRadius + super.mDotFingerGap,
						Graphics.TOP | Graphics.LEFT);
			}
		}
	}

}

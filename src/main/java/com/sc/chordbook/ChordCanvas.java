package com.sc.chordbook;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class ChordCanvas extends Canvas {

    /**
     * The box margin is the screen size divided by this, so a larger value gives a wider box.
     */
    protected static final byte VIEW_SCALE = 6; // for view mode, defines screen width * percentage scale of the chord frame
    protected static final byte MAX_VIEW_SCALE = 12; // for view
    protected static final byte ENTRY_SCALE = 12; // for entry mode
    protected static final byte STRING_TAIL = 2;  // strings continue a little beyond the last fret line
    protected static final byte MARGIN_LEFT = 2;
    protected static final byte MARGIN_TOP = 2;
    protected static final byte NAME_GAP = 4;

    protected static final byte MINIMAL_WIDTH = 100;
    protected static final byte MINIMAL_HEIGHT = 60;

    // available drawing ink colours
    protected static final byte BACK = 0;
    protected static final byte FRETS = 1;
    protected static final byte STRINGS = 2;
    protected static final byte POS = 3;
    protected static final byte X = 4;
    protected static final byte O = 5;
    protected static final byte DOTS = 6;
    protected static final byte FINGERS = 7;
    protected static final byte NAME = 8;
    protected static final byte STRING_LABELS = 9;

    /**
     * Low to high string order; index 0 is the low E.
     */
    protected static final char[] TUNING = {'E', 'A', 'D', 'G', 'B', 'E'};

    // reflects overall colour settings
    protected boolean mUseColour = true;
    protected int mNumColours = 255;

    // chord box layout
    protected boolean mPortrait = true; // true if in portrait orientation
    protected boolean mMinimalScreen = false; // true if minimal chord view needed
    /**
     * Read while fields initialise, so the size is fixed at construction and never updated on
     * resize.
     */
    protected int mWidth = getWidth(); // width of device screen in pixels
    protected int mHeight = getHeight(); // height of device screen in pixels
    protected int mHalfCanvasWidth; // used to centre the chord name
    protected int mBoxLeft; // provisional position of top-left corner of chord box
    protected int mBoxTop; // provisional position of top-left corner of chord box
    protected int mBoxRight; // provisional position of top-right corner of chord box
    protected int mBoxBottom; // provisional position of bottom-left corner of chord box
    protected int mBoxWidth; // width of chord box, in pixels
    protected int mBoxHeight; // height of chord box, in pixels
    protected int mNumFrets; // number of frets to be shown - may not be 5
    protected int mStringGap; // gap between strings
    protected int mFretGap; // gap between frets
    protected int mHalfFretGap; // half the gap between frets
    protected int mDotRadius; // radius of finger position dot
    protected int mDotDiameter; // diameter of finger position dot
    protected Font mFont; // font used to display chord positions
    protected int mFontWidth; // size of chord position font
    protected int mHalfFontHeight; // helps to centre text
    protected int mDotFingerGap; // offset used to align labels with the dots

    /**
     * Basic constructor - picks the font according to screen size.
     */
    public ChordCanvas() {
        // define font sizes depending on screen size
        int fontSize = Font.SIZE_SMALL;
        // The smaller dimension picks the font, so rotation does not change text size.
        int minDimension = Math.min(mWidth, mHeight);
        if (minDimension < 120) {
            fontSize = Font.SIZE_SMALL; // screen small enough for small text
        } else {
            if (minDimension < 240) {
                fontSize = Font.SIZE_MEDIUM; // screen small enough for medium text
            } else {
                fontSize = Font.SIZE_LARGE; // screen large enough for large text
            }
        }
        mFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, fontSize);

        mFontWidth = mFont.charWidth('W'); // width of a W
        mHalfFontHeight = mFont.getHeight() / 2;
    }

    public void setUseColour(boolean state) {
        mUseColour = state;
    }

    public void setNumColours(int numColours) {
        mNumColours = numColours;
    }

    /**
     * Plots the various layout measurements based on screen size and orientation. <p> Settings for canvas.VIEW_SCALE:
     * larger numbers mean greater empty space left and right of chord box. Smaller numbers mean smaller chord box. Use
     * larger numbers where possible for bigger fonts. Applies to view mode.
     */
    protected void plotLayout(int highFret) {
        // highFret is the divisor for the fret gap, so passing 0 throws ArithmeticException.
        mNumFrets = highFret;
        mHalfCanvasWidth = mWidth / 2; // use to center chord name
        // work out orientation and plot box offsets and gap sizes
        if (mHeight > mWidth) {
            mPortrait = true;
        } else {
            mPortrait = false;
        }
        // Only a small landscape screen turns minimal mode on; nothing here turns it off again.
        if (!mPortrait && mWidth < MINIMAL_WIDTH && mHeight < MINIMAL_HEIGHT) {
            mMinimalScreen = true;
        }
        // Subclass test picks the scale: view boxes leave wider margins than entry boxes.
        if (this instanceof ChordViewCanvas) {
            // viewing layout: larger boxes
            if (mMinimalScreen) {
                mBoxLeft = mWidth / MAX_VIEW_SCALE + 1; // leave some space either side
                mBoxTop = mHeight / MAX_VIEW_SCALE + 1; // leave some space on top
            } else {
                mBoxLeft = mWidth / VIEW_SCALE + 1; // leave some space either side
                mBoxTop = mHeight / VIEW_SCALE + 1; // leave some space on top
            }
        } else {
            // entry layout: smaller boxes
            mBoxLeft = mWidth / ENTRY_SCALE + 1; // leave some space either side
            mBoxTop = mHeight / ENTRY_SCALE + 1; // leave some space on top
        }
        // Margins on both sides; the name gap is taken from the height only.
        mBoxWidth = mWidth - (mBoxLeft * 2);
        mBoxHeight = mHeight - (mBoxTop * 2) - NAME_GAP;
        if (mPortrait) {
            // Five gaps separate six strings.
            mStringGap = mBoxWidth / 5;
            mFretGap = mBoxHeight / mNumFrets;
            mHalfFretGap = mFretGap / 2;
        } else {
            mStringGap = mBoxHeight / 5;
            mFretGap = mBoxWidth / mNumFrets;
            mHalfFretGap = mFretGap / 2;
        }
        if (mPortrait) {
            // The box is shrunk to whole multiples of the gaps so the last line lands on the edge;
            // e.g. width 100 gives gap 20 and width 100, width 103 also gives 100.
            mBoxWidth = (mStringGap * 5);
            // Strings run STRING_TAIL pixels past the last fret line.
            mBoxHeight = (mFretGap * mNumFrets) + STRING_TAIL;
        } else {
            mBoxWidth = (mFretGap * mNumFrets) + STRING_TAIL;
            mBoxHeight = (mStringGap * 5);
        }
        mBoxRight = mBoxLeft + mBoxWidth;
        mBoxBottom = mBoxTop + mBoxHeight;

        // The dot fits the smaller gap so it stays inside its cell.
        mDotDiameter = Math.min(mStringGap, mFretGap);
        mDotRadius = mDotDiameter / 2;
        // fine-tune dot diameter so dot vertical axis sits evenly between fret lines
        mDotDiameter = mDotRadius * 2;
        // calculate the y-axis distance between fret line and centre of dot
        mDotFingerGap = mDotRadius - mHalfFontHeight;
        // Odd gaps are rounded down; a negative odd value gives a remainder of -1 here and is left
        // unchanged.
        if (mDotFingerGap % 2 > 0) mDotFingerGap--; // keep the gap even

    }

    /**
     * Paints the background of the canvas. <p> Widgets are not designed to be resizeable so we shouldn't have to do
     * layout calculations in paint()
     *
     * @param g the context on which to draw.
     */
    public void paint(Graphics g) {
        // paint background
        chooseColour(g, BACK);
        // Fills the whole screen so the previous frame is cleared before subclasses draw over it.
        g.fillRect(0, 0, mWidth, mHeight);
        g.setFont(mFont); // set the current font
    }

    /**
     * Paints the frets and strings.
     */
    protected void paintBox(Graphics g, boolean zeroFret) {
        if (mPortrait) {
            paintBoxPortrait(g, zeroFret);
        } else {
            paintBoxLandscape(g, zeroFret);
        }
    }

    private void paintBoxPortrait(Graphics g, boolean zeroFret) {
        // paint frets
        chooseColour(g, FRETS);
        if (zeroFret) {
            // The nut is drawn one pixel above the first fret line so the two do not overlap.
            g.drawLine(mBoxLeft, mBoxTop - 1, mBoxRight, mBoxTop - 1);
        }
        // Inclusive bound draws the line at the bottom edge as well; the string tail keeps
        // mBoxBottom off a fret multiple.
        for (int y = mBoxTop; y <= mBoxBottom; y = y + mFretGap) {
            g.drawLine(mBoxLeft, y, mBoxRight, y);
        }
        // paint strings
        chooseColour(g, STRINGS);
        for (int x = mBoxLeft; x <= mBoxRight; x = x + mStringGap) {
            g.drawLine(x, mBoxTop, x, mBoxBottom);
        }
    }

    private void paintBoxLandscape(Graphics g, boolean zeroFret) {
        // paint frets
        chooseColour(g, FRETS);
        if (zeroFret) {
            g.drawLine(mBoxLeft - 1, mBoxTop, mBoxLeft - 1, mBoxBottom);
        }
        for (int x = mBoxLeft; x <= mBoxRight; x = x + mFretGap) {
            g.drawLine(x, mBoxTop, x, mBoxBottom);
        }
        // paint strings
        chooseColour(g, STRINGS);
        for (int y = mBoxTop; y <= mBoxBottom; y = y + mStringGap) {
            g.drawLine(mBoxLeft, y, mBoxRight, y);
        }
    }

    /**
     * Shows the chord position, unless fret number is only 1.
     */
    protected void paintPos(Graphics g, byte pos) {
        if (mPortrait) {
            paintPosPortrait(g, pos);
        } else {
            paintPosLandscape(g, pos);
        }
    }

    private void paintPosPortrait(Graphics g, byte pos) {
        chooseColour(g, POS);
        // Position 0 or 1 means the chord sits at the nut, so no number is shown.
        if (pos > 1) {
            String text = Integer.toString(pos); // fret position as a String
            g.drawString(text, mBoxLeft - mDotRadius, mBoxTop, Graphics.RIGHT | Graphics.BOTTOM);
        }
    }

    private void paintPosLandscape(Graphics g, byte pos) {
        chooseColour(g, POS);
        if (pos > 1) {
            String text = Integer.toString(pos); // fret position as a String
            if (mMinimalScreen) {
                // On minimal screens the number goes at the bottom edge to save width.
                g.drawString(text, mBoxLeft, mHeight, Graphics.HCENTER | Graphics.BOTTOM);
            } else {
                g.drawString(text, mBoxLeft - mFontWidth + 1, mBoxBottom + mDotRadius, Graphics.LEFT | Graphics.TOP);
            }
        }
    }

    /**
     * Shows the dots indicating the finger positions.
     */
    protected void paintDots(Graphics g) {
        // nothing to paint here - overridden by subclasses
    }

    /**
     * Displays the chord's name.
     */
    protected void paintName(Graphics g, String name, int inversion) {
        if (mPortrait) {
            paintNamePortrait(g, name, inversion);
        } else {
            paintNameLandscape(g, name, inversion);
        }
    }

    private void paintNamePortrait(Graphics g, String name, int inversion) {
        chooseColour(g, NAME);
        StringBuffer sb = new StringBuffer();
        sb.append(name);
        sb.append(" <");
        sb.append(inversion);
        sb.append(">");

        // Centred on the bottom edge; the name gap in the layout leaves room for it.
        g.drawString(sb.toString(), mHalfCanvasWidth, mHeight, Graphics.HCENTER | Graphics.BOTTOM);
    }

    private void paintNameLandscape(Graphics g, String name, int inversion) {
        chooseColour(g, NAME);
        StringBuffer sb = new StringBuffer();
        sb.append(name);
        sb.append(" <");
        sb.append(inversion);
        sb.append(">");
        if (mMinimalScreen) {
            g.drawString(sb.toString(), mHalfCanvasWidth, mHeight, Graphics.HCENTER | Graphics.BOTTOM);
        } else {
            g.drawString(sb.toString(), mHalfCanvasWidth, 0, Graphics.HCENTER | Graphics.TOP);
        }
    }

    /**
     * Establish the colour for the next lines/objects to be drawn.
     */
    protected void chooseColour(Graphics g, byte target) {
        // mUseColour is irrelevant for monochrome devices
        if (mNumColours <= 2) {
            switch (target) {
                case BACK:
                    g.setGrayScale(255);
                    break;
                case FRETS:
                    g.setGrayScale(0);
                    break;
                case STRINGS:
                    g.setGrayScale(0);
                    break;
                case POS:
                    g.setGrayScale(0);
                    break;
                case X:
                    g.setGrayScale(0);
                    break;
                case O:
                    g.setGrayScale(0);
                    break;
                case DOTS:
                    g.setGrayScale(0);
                    break;
                case FINGERS:
                    // Finger numbers are white so they show against the black dots.
                    g.setGrayScale(255);
                    break;
                case NAME:
                    g.setGrayScale(0);
                    break;
                default:
                    g.setGrayScale(0);
                    break;
            } // end switch
        } else {
            // Colour or grey screens
            if (mUseColour) {
                switch (target) {
                    case BACK:
                        // A white background in every mode keeps the cursor, drawn in the BACK
                        // colour, visible against the lines.
                        g.setGrayScale(255);
                        break;
                    case FRETS:
                        g.setColor(0xcc, 0xcc, 0xff);
                        break;
                    case STRINGS:
                        g.setColor(0x99, 0x66, 0x00);
                        break;
                    case POS:
                        g.setColor(0x99, 0x00, 0xff);
                        break;
                    case X:
                        g.setColor(0xff, 0x00, 0x00);
                        break;
                    case O:
                        g.setColor(0x00, 0x00, 0xff);
                        break;
                    case DOTS:
                        g.setColor(0x66, 0x66, 0xff);
                        break;
                    case FINGERS:
                        g.setGrayScale(0);
                        break;
                    case NAME:
                        g.setColor(0xcc, 0xcc, 0xff);
                        break;
                    default:
                        g.setGrayScale(0);
                        break;
                } // end switch()
            } else {
                // colours not wanted: use grey shades
                switch (target) {
                    case BACK:
                        g.setGrayScale(255);
                        break;
                    case FRETS:
                        g.setGrayScale(0);
                        break;
                    case STRINGS:
                        g.setGrayScale(0);
                        break;
                    case POS:
                        g.setGrayScale(128);
                        break;
                    case X:
                        g.setGrayScale(128);
                        break;
                    case O:
                        g.setGrayScale(128);
                        break;
                    case DOTS:
                        g.setGrayScale(128);
                        break;
                    case FINGERS:
                        g.setGrayScale(0);
                        break;
                    case NAME:
                        g.setGrayScale(128);
                        break;
                    default:
                        g.setGrayScale(0);
                        break;
                } // end switch
            }
        }

    }
}

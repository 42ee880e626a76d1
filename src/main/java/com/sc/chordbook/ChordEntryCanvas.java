/*
 * Lets the user build a chord shape by moving a blinking cursor over the grid and toggling a fret
 * on the string under it. Each key press moves the cursor or toggles a fret in the held ChordBox,
 * then repaints. While the canvas is shown, a Timer flips the cursor's visibility and repaints.
 * The cursor is kept as a 0-based fret cell and row or column, and is turned into 1-based ChordBox
 * string and fret numbers only when fire is pressed. That mapping differs between portrait and
 * landscape.
 */
package com.sc.chordbook;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class ChordEntryCanvas extends ChordCanvas {

    private ChordBox mChord;
    private byte mCursorString;
    private byte mCursorFret;
    private Timer mCursorTimer;
    private boolean mCursorVisible = true;

    public ChordEntryCanvas() {
        mChord = new ChordBox();
        // Starts from frets 0,2,2,1,0,0 on strings 1 to 6, so dots are already placed when the
        // editor opens.
        mChord.setFrets("022100");
        plotLayout(Settings.MAX_FRETS); // based on a 5-fret view
        // In portrait the cursor starts at column 1, fret cell 1, which is string 2 at fret 2, a
        // cell the starting shape already fills.
        mCursorFret = 1;
        if (mPortrait) {
            mCursorString = 1;
        } else {
            mCursorString = 4;
        }
    }

    public byte[] getShapeArray() {
        // Returns the ChordBox's own array, so callers see later edits.
        return mChord.getFretArray();
    }

    public String getShape() {
        return mChord.getFrets();
    }

    protected void showNotify() {
        // A new Timer is made on each show, because a cancelled Timer cannot schedule again. The
        // task runs at once, then every 400 ms.
        mCursorTimer = new Timer();
        mCursorTimer.schedule(new CursorFlasher(this), 0, 400);
    }

    private static class CursorFlasher extends TimerTask {

        private final ChordEntryCanvas canvas;

        private CursorFlasher(ChordEntryCanvas canvas) {
            this.canvas = canvas;
        }

        public void run() {
            canvas.mCursorVisible = !canvas.mCursorVisible;
            canvas.repaint();
        }
    }

    protected void hideNotify() {
        mCursorTimer.cancel();
    }

    public void paint(Graphics g) {
        super.paint(g); // paint background
        if (mPortrait) {
            // Shifts all later drawing by the margin, leaving the plotLayout coordinates as they
            // are.
            g.translate(0, MARGIN_TOP);
        } else {
            g.translate(MARGIN_LEFT, 0);
        }
        paintStringLabels(g); // labels should come first
        paintBox(g, false); // no zero-fret line
        // paint dots after other decorations
        paintDots(g);
        // The cursor is drawn last in the background colour, so it blanks a short piece of string
        // line inside the current cell rather than adding a mark.
        paintCursor(g); // paint the cursor over the chord box

    }

    protected void paintStringLabels(Graphics g) {
        if (mPortrait) {
            paintStringLabelsPortrait(g);
        } else {
            paintStringLabelsLandscape(g);
        }
    }

    private void paintStringLabelsPortrait(Graphics g) {
        byte i = 0;
        for (int x = mBoxLeft; x <= mBoxRight; x = x + mStringGap) {
            chooseColour(g, STRING_LABELS);
            g.drawChar(TUNING[i++], x, mBoxTop + 1, Graphics.BOTTOM | Graphics.HCENTER);
        }
    }

    private void paintStringLabelsLandscape(Graphics g) {
        // Counting down puts the last TUNING letter on the top row, matching the landscape dots
        // and fire mapping, where the top row is the highest-numbered string.
        byte i = Settings.NUM_STRINGS;
        for (int y = mBoxTop; y <= mBoxBottom; y = y + mStringGap) {
            chooseColour(g, STRING_LABELS);
            char label = TUNING[--i];
            // place the label left of the box, aligned with the string
            int labelWidth = mFont.charWidth(label);
            g.drawChar(label, mBoxLeft - labelWidth - 2, y - mDotRadius + mDotFingerGap + 1, Graphics.LEFT | Graphics.TOP);
        }
    }

    protected void paintDots(Graphics g) {
        if (mPortrait) {
            paintDotsPortrait(g);
        } else {
            paintDotsLandscape(g);
        }
    }

    private void paintDotsPortrait(Graphics g) {
        byte i = 0;
        for (int x = mBoxLeft; x <= mBoxRight; x = x + mStringGap) {
            chooseColour(g, DOTS);
            // Subtracting 1 turns a 1-based fret into a 0-based cell, so an open string (0)
            // becomes -1 and gets no dot. The dot centre sits mid-cell: with mFretGap 20, fret 2
            // gives y = mBoxTop + 20 + 10.
            byte fretToPaint = (byte) (mChord.getFret(++i) - 1);
            if (fretToPaint > -1) {
                g.fillArc(x - mDotRadius, mBoxTop + (mFretGap * fretToPaint) - mDotRadius + mHalfFretGap, mDotDiameter, mDotDiameter, 0, 360);
            }
        }
    }

    private void paintDotsLandscape(Graphics g) {
        byte i = Settings.NUM_STRINGS + 1;
        for (int y = mBoxTop; y <= mBoxBottom; y = y + mStringGap) {
            chooseColour(g, DOTS);
            byte fretToPaint = (byte) (mChord.getFret(--i) - 1);
            if (fretToPaint > -1) {
                g.fillArc(mBoxLeft + (mFretGap * fretToPaint) - mDotRadius + mHalfFretGap, y - mDotRadius, mDotDiameter, mDotDiameter, 0, 360);
            }
        }
    }

    protected void paintCursor(Graphics g) {
        if (mPortrait) {
            paintCursorPortrait(g);
        } else {
            paintCursorLandscape(g);
        }
    }

    private void paintCursorPortrait(Graphics g) {
        if (!mCursorVisible) {
            return;
        }
        chooseColour(g, BACK);
        int x = mBoxLeft + (mCursorString * mStringGap);
        // The +1 and -2 keep the blanked segment one pixel inside each fret line, so the fret
        // lines stay whole.
        int top = mBoxTop + (mFretGap * mCursorFret) + 1;
        int bot = top + mFretGap - 2;
        g.drawLine(x, top, x, bot);
    }

    private void paintCursorLandscape(Graphics g) {
        if (!mCursorVisible) {
            return;
        }
        chooseColour(g, BACK);
        int y = mBoxTop + (mCursorString * mStringGap);
        int left = mBoxLeft + (mFretGap * mCursorFret) + 1;
        int right = left + mFretGap - 2;
        g.drawLine(left, y, right, y);
    }

    protected void keyPressed(int keyCode) {
        int ga = getGameAction(keyCode);
        switch (ga) {
            case Canvas.FIRE:
                onCursorFire();
                break;
            case Canvas.DOWN:
                onCursorDown();
                break;
            case Canvas.UP:
                onCursorUp();
                break;
            case Canvas.LEFT:
                onCursorLeft();
                break;
            case Canvas.RIGHT:
                onCursorRight();
                break;
            default:
                break;
        }
        // Repaints after every key, even one with no matching game action.
        repaint();
    }

    private void onCursorFire() { // to accept or erase the fret at the cursor position
        if (mPortrait) {
            // Cell mCursorFret stands for fret mCursorFret + 1, and column c is string c + 1.
            // Pressing fire on the fret already set clears the string to 0; otherwise the string's
            // fret moves to this cell.
            if (mCursorFret + 1 == mChord.getFret(mCursorString + 1)) {
                mChord.setFret(mCursorString + 1, 0); // clear the fret
            } else {
                mChord.setFret(mCursorString + 1, mCursorFret + 1); // set the fret
            }
        } else {
            // Rows count down from the top, so row 0 is string Settings.NUM_STRINGS.
            if (mCursorFret + 1 == mChord.getFret(Settings.NUM_STRINGS - mCursorString)) {
                mChord.setFret(Settings.NUM_STRINGS - mCursorString, 0); // clear the fret
            } else {
                mChord.setFret(Settings.NUM_STRINGS - mCursorString, mCursorFret + 1); // set the fret
            }
        }
    }

    private void onCursorDown() {
        if (mPortrait) {
            // In every move method fret cells wrap within 0 to 4 and strings within 0 to 5. In
            // portrait, up and down move along frets; in landscape, left and right do.
            mCursorFret++;
            if (mCursorFret > 4) {
                mCursorFret = 0; // wrap
            }
        } else {
            mCursorString++;
            if (mCursorString > 5) {
                mCursorString = 0; // wrap
            }
        }
    }

    private void onCursorUp() {
        if (mPortrait) {
            mCursorFret--;
            if (mCursorFret < 0) {
                mCursorFret = 4; // wrap
            }
        } else {
            mCursorString--;
            if (mCursorString < 0) {
                mCursorString = 5; // wrap
            }
        }
    }

    private void onCursorLeft() {
        if (mPortrait) {
            mCursorString--;
            if (mCursorString < 0) {
                mCursorString = 5; // wrap
            }
        } else {
            mCursorFret--;
            if (mCursorFret < 0) {
                mCursorFret = 4; // wrap
            }
        }
    }

    private void onCursorRight() {
        if (mPortrait) {
            mCursorString++;
            if (mCursorString > 5) {
                mCursorString = 0; // wrap
            }
        } else {
            mCursorFret++;
            if (mCursorFret > 4) {
                mCursorFret = 0; // wrap
            }
        }
    }
}

/*
 * Holds one chord diagram: a name, a starting fret position, and one fret byte and one finger byte
 * per string, in arrays of Settings.NUM_STRINGS entries. The per-string accessors number strings
 * from 1 and use array index stringNum - 1. Frets and fingers can also be set and read as strings
 * with one decimal digit per string.
 */
package com.sc.chordbook;

public class ChordBox {

    private String name = "";
    private byte pos = 0;
    private byte[] fret = new byte[Settings.NUM_STRINGS];
    private byte[] finger = new byte[Settings.NUM_STRINGS];

    public ChordBox() {
    }

    /**
     * Stores the given arrays themselves, not copies, so later changes by the caller show up in
     * this chord. Their lengths are not checked here.
     */
    public ChordBox(String name, byte pos, byte[] frets, byte[] fingers) {
        this();
        this.name = name;
        this.pos = pos;
        this.fret = frets;
        this.finger = fingers;
    }

    public ChordBox(String name, int pos, String shape, String fingering) {
        this();
        setName(name);
        setPos(pos);
        setFrets(shape);
        setFingers(fingering);
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * The int is narrowed to a byte, so only values from -128 to 127 keep their value.
     */
    public void setPos(int pos) {
        this.pos = (byte) pos;
    }

    public byte getPos() {
        return pos;
    }

    /**
     * Returns the live array, so writing into it changes this chord.
     */
    public byte[] getFretArray() {
        return fret;
    }

    public byte[] getFingerArray() {
        return finger;
    }

    // set the frets from a six-digit String shape e.g. "344211"
    public void setFrets(String shape) {
        // Reads exactly the first Settings.NUM_STRINGS characters. A shorter shape makes charAt
        // throw, and extra characters are ignored. A non-digit is stored as -1, because
        // Character.digit returns -1 for it.
        for (int i = 0; i < Settings.NUM_STRINGS; i++) {
            char c = shape.charAt(i);
            int fret = Character.digit(c, 10);
            setFret(i + 1, fret);
        }
    }

    public String getFrets() {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < Settings.NUM_STRINGS; i++) {
            // Adding '0' turns each stored value from 0 to 9 back into its digit, so a shape such
            // as "344211" survives setFrets then getFrets unchanged.
            char c = (char) (fret[i] + '0');
            sb.append(c);
        }
        return sb.toString();
    }

    // set the fingers from a six-digit String fingering e.g. "344211"
    public void setFingers(String fingering) {
        for (int i = 0; i < Settings.NUM_STRINGS; i++) {
            char c = fingering.charAt(i);
            int finger = Character.digit(c, 10);
            setFinger(i + 1, finger);
        }
    }

    public String getFingers() {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < Settings.NUM_STRINGS; i++) {
            char c = (char) (finger[i] + '0');
            sb.append(c);
        }
        return sb.toString();
    }

    // sets the fret for the specified string, 1-6 (1 being 'E' and 6 being 'e'), 9=muted string
    public void setFret(int stringNum, int fretNum) {
        // An out-of-range string number is ignored without error.
        if (stringNum > 0 && stringNum <= Settings.NUM_STRINGS) {
            fret[stringNum - 1] = (byte) fretNum;
        }
    }

    /**
     * A string number outside 1 to Settings.NUM_STRINGS gives -1 rather than throwing.
     */
    public byte getFret(int stringNum) {
        if (stringNum > 0 && stringNum <= Settings.NUM_STRINGS) {
            return fret[stringNum - 1];
        }
        return -1;
    }

    // sets the finger to be used to fret the specified string, 1-6 (1 being 'E' and 6 being 'e')
    public void setFinger(int stringNum, int fingerNum) {
        if (stringNum > 0 && stringNum <= Settings.NUM_STRINGS) {
            finger[stringNum - 1] = (byte) fingerNum;
        }
    }

    public byte getFinger(int stringNum) {
        if (stringNum > 0 && stringNum <= Settings.NUM_STRINGS) {
            return finger[stringNum - 1];
        }
        return -1;
    }

    public int getHighestFret() {
        int highFret = 0;
        for (int i = 0; i < Settings.NUM_STRINGS; i++) {
            byte fret = getFret(i + 1);
            // A muted string (9) counts as 0, so "932010" gives 3 rather than 9.
            if (fret == 9) fret = 0;
            highFret = Math.max(fret, highFret);
        }
        return highFret;
    }

    public String toString() {
        return new StringBuffer().append(getPos()).append(" ").append(
                getFrets()).append(" ").append(getFingers()).toString();
    }

}

/*
 * Stand-in for the chord servlets that the MIDlets query, which are not in the project: a small
 * HTTP server on the JDK's com.sun.net.httpserver that computes its answers from chord theory.
 * From the project's root: java stubs/ChordServer.java [port]
 * It serves the shape and name URLs of the suite descriptor, src/main/jad/chordbook.jad, on the
 * given port, by default the descriptor's.
 */

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class ChordServer
{

	// Roots as FindShapeMidlet lists them, from A; root r is pitch class (9 + r) % 12, C being 0
	private static final String[] ROOT_NAMES = {
		"A", "Bb", "B", "C", "C#", "D", "Eb", "E", "F", "F#", "G", "Ab"};
	private static final String[] TYPE_NAMES = {
		"maj", "m", "7", "maj7", "m7", "6", "maj6", "m6", "9", "maj9", "m9",
		"6/9", "sus4", "7sus4", "9sus4", "dim", "aug", "aug7", "aug9", "m11",
		"13", "maj13", "min13", "7b5", "m7b5", "9b5"};
	// Chord tones of each type, in semitones above the root
	private static final int[][] TYPE_TONES = {
		{0, 4, 7}, {0, 3, 7}, {0, 4, 7, 10}, {0, 4, 7, 11}, {0, 3, 7, 10}, {0, 4, 7, 9},
		{0, 4, 7, 9}, {0, 3, 7, 9}, {0, 4, 7, 10, 2}, {0, 4, 7, 11, 2}, {0, 3, 7, 10, 2},
		{0, 4, 7, 9, 2}, {0, 5, 7}, {0, 5, 7, 10}, {0, 5, 7, 10, 2}, {0, 3, 6}, {0, 4, 8},
		{0, 4, 8, 10}, {0, 4, 8, 10, 2}, {0, 3, 7, 10, 2, 5}, {0, 4, 7, 10, 2, 9},
		{0, 4, 7, 11, 2, 9}, {0, 3, 7, 10, 2, 9}, {0, 4, 6, 10}, {0, 3, 6, 10},
		{0, 4, 6, 10, 2}};
	// Open strings in standard tuning, low E to high e, as MIDI note numbers
	private static final int[] OPEN_STRINGS = {40, 45, 50, 55, 59, 64};
	private static final int MUTED = 9;


	public static void main(final String[] args) throws IOException
	{
		final Map<String, String> descriptor = new HashMap<String, String>();
		for (final String line : Files.readAllLines(Paths.get("src/main/jad/chordbook.jad")))
		{
			final int colon = line.indexOf(':');
			descriptor.put(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
		}
		final URI shapeURL = URI.create(descriptor.get("chordbook-shapeServletURL"));
		final int port = args.length > 0 ? Integer.parseInt(args[0]) : shapeURL.getPort();

		final HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext(shapeURL.getPath(), exchange ->
		{
			final Map<String, String> query = parseQuery(exchange);
			final String root = query.getOrDefault("root", "").replace('s', '#');
			final String type = query.getOrDefault("type", "").replace("slash", "/");
			final ByteArrayOutputStream body = new ByteArrayOutputStream();
			final int numChords =
				findShapes(indexOf(ROOT_NAMES, root), indexOf(TYPE_NAMES, type), body);
			reply(exchange, numChords, body);
		});
		final URI nameURL = URI.create(descriptor.get("chordbook-nameServletURL"));
		server.createContext(nameURL.getPath(), exchange ->
		{
			final ByteArrayOutputStream body = new ByteArrayOutputStream();
			reply(exchange, findNames(parseQuery(exchange).getOrDefault("shape", ""), body), body);
		});
		server.start();
		System.out.println("Chord server on http://localhost:" + port);
	}


	/**
	 * Answers with numChords = the record count, then the records' bytes.
	 */
	private static void reply(final HttpExchange exchange, final int numChords,
		final ByteArrayOutputStream body) throws IOException
	{
		exchange.getResponseHeaders().set("numChords", String.valueOf(numChords));
		// A length of -1 sends no body, where 0 would start a chunked one
		exchange.sendResponseHeaders(200, body.size() == 0 ? -1 : body.size());
		final OutputStream out = exchange.getResponseBody();
		body.writeTo(out);
		out.close();
	}


	private static Map<String, String> parseQuery(final HttpExchange exchange)
	{
		final Map<String, String> query = new HashMap<String, String>();
		final String raw = exchange.getRequestURI().getQuery();
		for (final String pair : raw == null ? new String[0] : raw.split("&"))
		{
			final int equals = pair.indexOf('=');
			if (equals > 0)
			{
				query.put(pair.substring(0, equals), pair.substring(equals + 1));
			}
		}
		return query;
	}


	private static int indexOf(final String[] names, final String name)
	{
		for (int i = 0 ; i < names.length ; ++i)
		{
			if (names[i].equals(name))
			{
				return i;
			}
		}
		return -1;
	}


	/**
	 * True when the pitch classes in the mask are the chord's tones, all of them, or all but a
	 * perfect fifth that a chord of five tones or more may leave out.
	 */
	private static boolean isChord(final int soundMask, final int root, final int type)
	{
		final int rootClass = (9 + root) % 12;
		int chordMask = 0;
		for (final int tone : TYPE_TONES[type])
		{
			chordMask |= 1 << ((rootClass + tone) % 12);
		}
		int required = chordMask;
		if (TYPE_TONES[type].length >= 5)
		{
			required &= ~(1 << ((rootClass + 7) % 12));
		}
		return (soundMask & ~chordMask) == 0 && (soundMask & required) == required;
	}


	/**
	 * For each position from 1 to 12, the best voicing of the chord in a four-fret box, as a
	 * record of the position, six fret bytes and six finger bytes, written to body. Returns the
	 * record count.
	 */
	private static int findShapes(final int root, final int type, final ByteArrayOutputStream body)
	{
		int count = 0;
		for (int pos = 1 ; root >= 0 && type >= 0 && pos <= 12 ; ++pos)
		{
			byte[] best = null;
			int bestSounding = 0;
			int bestSum = 0;
			// Each string is muted, open or on box fret 1 to 4: six choices, counted in base 6
			for (int combination = 0 ; combination < 6 * 6 * 6 * 6 * 6 * 6 ; ++combination)
			{
				final byte[] frets = new byte[6];
				int rest = combination;
				for (int string = 0 ; string < 6 ; ++string, rest /= 6)
				{
					frets[string] = (byte)(rest % 6 == 5 ? MUTED : rest % 6);
				}
				int sounding = 0, sum = 0, soundMask = 0, lowest = 0, first = -1, last = -1;
				boolean onFirstFret = false, fretted = false, allowed = true;
				for (int string = 0 ; string < 6 ; ++string)
				{
					final int fret = frets[string];
					if (fret == MUTED)
					{
						continue;
					}
					allowed &= fret > 0 || pos == 1;
					fretted |= fret > 0;
					onFirstFret |= fret == 1;
					final int note = OPEN_STRINGS[string] + (fret == 0 ? 0 : pos + fret - 1);
					if (first < 0 || note < lowest)
					{
						lowest = note;
					}
					if (first < 0)
					{
						first = string;
					}
					last = string;
					soundMask |= 1 << (note % 12);
					sounding++;
					sum += fret;
				}
				if (!allowed || !fretted || (pos > 1 && !onFirstFret) ||
					last - first + 1 != sounding || lowest % 12 != (9 + root) % 12 ||
					!isChord(soundMask, root, type) ||
					sounding < bestSounding || (sounding == bestSounding && sum >= bestSum))
				{
					continue;
				}
				best = new byte[13];
				best[0] = (byte)pos;
				for (int string = 0 ; string < 6 ; ++string)
				{
					best[1 + string] = frets[string];
					// One finger a fret: a fretted string's finger is its box fret
					best[7 + string] = frets[string] == MUTED ? 0 : frets[string];
				}
				bestSounding = sounding;
				bestSum = sum;
			}
			if (best != null)
			{
				body.write(best, 0, best.length);
				count++;
			}
		}
		return count;
	}


	/**
	 * Names the shape, six digits from low E to high e, 0 an open string and 1 to 5 a box fret, at
	 * each position from 1 to 12 where it counts: a record of the position, the name's length and
	 * its bytes, written to body. Returns the record count.
	 */
	private static int findNames(final String shape, final ByteArrayOutputStream body)
	{
		int count = 0;
		boolean valid = shape.length() == 6, onFirstFret = false;
		for (int string = 0 ; valid && string < 6 ; ++string)
		{
			final int digit = Character.digit(shape.charAt(string), 10);
			valid = digit >= 0 && digit <= 5;
			onFirstFret |= digit == 1;
		}
		for (int pos = 1 ; valid && pos <= 12 && (pos == 1 || onFirstFret) ; ++pos)
		{
			int soundMask = 0;
			for (int string = 0 ; string < 6 ; ++string)
			{
				final int digit = shape.charAt(string) - '0';
				soundMask |= 1 << ((OPEN_STRINGS[string] + (digit == 0 ? 0 : pos + digit - 1)) % 12);
			}
			for (int root = 0 ; root < ROOT_NAMES.length ; ++root)
			{
				for (int type = 0 ; type < TYPE_NAMES.length ; ++type)
				{
					if (isChord(soundMask, root, type))
					{
						final byte[] name = (ROOT_NAMES[root] + TYPE_NAMES[type]).getBytes();
						body.write(pos);
						body.write(name.length);
						body.write(name, 0, name.length);
						count++;
					}
				}
			}
		}
		return count;
	}
}

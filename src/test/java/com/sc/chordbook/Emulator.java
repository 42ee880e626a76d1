package com.sc.chordbook;

import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.LockSupport;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.List;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Runs the suite's MIDlets in MicroEmulator headless, with the descriptor's servlet URLs pointed
 * at the given port, and reads and works what they show.
 */
final class Emulator
{

	/**
	 * Port 0 makes the system pick a free port. The socket closes on return so the next server can
	 * bind that port.
	 */
	static int freePort() throws IOException
	{
		try (ServerSocket socket = new ServerSocket(0))
		{
			return socket.getLocalPort();
		}
	}


	/**
	 * Starts the chord server stand-in as the README does, and waits until it takes connections.
	 */
	static Process startChordServer(final int port) throws Exception
	{
		// Launches the single source file with the tests' own JVM. Its relative path needs the
		// project root as the working directory.
		final Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
			"stubs/ChordServer.java", String.valueOf(port)).inheritIO().start();
		final long end = System.currentTimeMillis() + 30000;
		while (true)
		{
			// An accepted connection means the server is listening. The socket is closed at once.
			try (Socket socket = new Socket("localhost", port))
			{
				return server;
			}
			catch (IOException notYet)
			{
				if (System.currentTimeMillis() > end)
				{
					server.destroy();
					// fail throws, so the loop ends here once the server has been destroyed.
					fail("the chord server did not start on port " + port);
				}
				Thread.sleep(100);
			}
		}
	}


	/**
	 * Answers each request on the port with the handler, on a thread of its own.
	 */
	static HttpServer serve(final int port, final HttpHandler handler) throws IOException
	{
		final HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", handler);
		// A cached pool gives every exchange its own thread. The handlers in FindShapeMidletTest
		// block on each other's requests, so one shared thread would deadlock them.
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		return server;
	}


	/**
	 * Sends a reply of so many chords, its body a byte at a time, as a slow network delivers it;
	 * a pause, where given, runs after the first byte.
	 */
	static void reply(final HttpExchange exchange, final int numChords, final Runnable pause,
		final int... body) throws IOException
	{
		exchange.getResponseHeaders().set("numChords", String.valueOf(numChords));
		// The length is given up front. An empty body would need -1 here, because 0 asks for a
		// chunked reply.
		exchange.sendResponseHeaders(200, body.length);
		final OutputStream out = exchange.getResponseBody();
		for (int i = 0 ; i < body.length ; ++i)
		{
			out.write(body[i]);
			// Each byte is flushed on its own so that it leaves separately.
			out.flush();
			if (i == 0 && pause != null)
			{
				pause.run();
			}
			// There are 20 ms between bytes, so a 13-byte record takes about 260 ms and the MIDlet
			// must keep reading.
			LockSupport.parkNanos(20000000);
		}
		out.close();
	}


	/**
	 * Answers 204, a status the MIDlets take as an error, once the progress form is up: MicroEmulator
	 * shows an alert at once but a screen set before it only later, so a sooner error would end up
	 * under the progress form.
	 */
	static void noContent(final HttpExchange exchange) throws IOException
	{
		// Waits 300 ms so the progress form is up first.
		LockSupport.parkNanos(300000000);
		exchange.sendResponseHeaders(204, -1);
		exchange.close();
	}


	/**
	 * Boots the device and starts the MIDlet with the suite's descriptor, its servlet URLs on the
	 * given port.
	 */
	static void start(final String midletClass, final int port) throws IOException
	{
		final String descriptor = new String(Files.readAllBytes(
			Paths.get("src/main/jad/chordbook.jad")), "UTF-8");
		final File jad = File.createTempFile("chordbook", ".jad");
		jad.deleteOnExit();
		// The descriptor's URLs must name localhost:8080 for this to take effect. With port 8080
		// the text is unchanged.
		Files.write(jad.toPath(), descriptor.replace("localhost:8080", "localhost:" + port)
			.getBytes("UTF-8"));
		// Loads the MIDlet through the system class loader, so the tests' casts to the suite's
		// classes see the same classes.
		Headless.main(new String[]{midletClass, "--propertiesjad", jad.getPath(),
			"--usesystemclassloader"});
	}


	static DisplayAccess display()
	{
		return MIDletBridge.getMIDletAccess().getDisplayAccess();
	}


	/**
	 * Waits for the screen with this title, or for a canvas of this class name, and returns it.
	 */
	static Displayable waitFor(final String titleOrClass) throws InterruptedException
	{
		final long end = System.currentTimeMillis() + 20000;
		while (true)
		{
			final Displayable current = display().getCurrent();
			// Matching the simple class name lets a test wait for a canvas that has no title.
			if (current != null && (titleOrClass.equals(current.getTitle()) ||
				titleOrClass.equals(current.getClass().getSimpleName())))
			{
				return current;
			}
			if (System.currentTimeMillis() > end)
			{
				fail("waited for " + titleOrClass + ", the screen is " + current +
					(current == null ? "" : " titled " + current.getTitle()));
			}
			Thread.sleep(50);
		}
	}


	/**
	 * Selects the item of the list on screen, as its select key does.
	 */
	static void select(final String title, final int index) throws InterruptedException
	{
		final List list = (List)waitFor(title);
		// The index is set before the command, so the list's listener sees the new selection.
		list.setSelectedIndex(index, true);
		display().commandAction(List.SELECT_COMMAND, list);
	}


	/**
	 * Presses the soft key with this label on the current screen.
	 */
	static void command(final String label)
	{
		final Displayable current = display().getCurrent();
		// The first command with the label wins.
		for (final Object commandUI : display().getCurrentUI().getCommandsUI())
		{
			final Command command = ((CommandUI)commandUI).getCommand();
			if (command.getLabel().equals(label))
			{
				display().commandAction(command, current);
				return;
			}
		}
		fail("no " + label + " command on " + current);
	}


	static void press(final ChordEntryCanvas canvas, final int gameAction)
	{
		// The game action goes through the device's own key mapping and back.
		canvas.keyPressed(canvas.getKeyCode(gameAction));
	}


	/**
	 * The text that the canvas paints, each string or character followed by a space.
	 */
	static String painted(final ChordCanvas canvas)
	{
		final StringBuffer text = new StringBuffer();
		canvas.paint(new Graphics()
		{
			public void drawString(final String string, final int x, final int y,
				final int anchor)
			{
				text.append(string).append(' ');
			}

			public void drawChar(final char character, final int x, final int y,
				final int anchor)
			{
				text.append(character).append(' ');
			}

			public void drawLine(final int x1, final int y1, final int x2, final int y2)
			{
			}

			public void fillRect(final int x, final int y, final int width, final int height)
			{
			}

			public void fillArc(final int x, final int y, final int width, final int height,
				final int startAngle, final int arcAngle)
			{
			}

			public void setColor(final int rgb)
			{
			}

			public void setFont(final Font font)
			{
			}
		});
		// Trimming drops the space after the last string.
		return text.toString().trim();
	}
}

// Stand-in for the maker's component library (com.st.components): commands typed on the
// program's standard input as "name arg...", run on the Swing event thread.
package com.st.components.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.SwingUtilities;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CommandLineManager {

	static final Logger log = LogManager.getLogger(CommandLineManager.class.getName());

	private static final String HELP = "help";

	/** Registered commands, by name (sorted for help). */
	private static final Map<String, Command> commands = new TreeMap<String, Command>();

	private static Thread reader;

	private CommandLineManager() {
	}

	private static class Command {
		final String help;
		final int nbArgs;
		final CommandLineListener listener;

		Command(String help, int nbArgs, CommandLineListener listener) {
			this.help = help;
			this.nbArgs = nbArgs;
			this.listener = listener;
		}
	}

	/** Registers a command needing at least nbArgs arguments; replaces one of the same name. */
	public static void addCommand(String name, String help, int nbArgs, CommandLineListener listener) {
		synchronized (commands) {
			commands.put(name, new Command(help, nbArgs, listener));
		}
	}

	/** Starts the daemon thread reading standard input line by line; later calls do nothing. */
	public static synchronized void start() {
		if (reader != null) {
			return;
		}
		reader = new Thread(new Runnable() {
			@Override
			public void run() {
				BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
				try {
					String line;
					while ((line = in.readLine()) != null) {
						execute(line);
					}
				} catch (IOException e) {
					log.error("Command line reading stopped: " + e.getMessage());
				}
			}
		}, "CommandLineManager");
		reader.setDaemon(true);
		reader.start();
	}

	/**
	 * Runs one command line "name arg..." and prints the outcome on System.out. Returns true when
	 * the command ran and succeeded (or for help). Blank lines are ignored.
	 */
	public static boolean execute(String line) {
		if (line == null || line.trim().isEmpty()) {
			return false;
		}
		String[] words = line.trim().split("\\s+");
		String name = words[0];
		final String[] args = Arrays.copyOfRange(words, 1, words.length);

		if (HELP.equals(name)) {
			synchronized (commands) {
				for (Map.Entry<String, Command> entry : commands.entrySet()) {
					System.out.println(entry.getKey() + " : " + entry.getValue().help);
				}
			}
			return true;
		}

		final Command command;
		synchronized (commands) {
			command = commands.get(name);
		}
		if (command == null) {
			System.out.println("Unknown command: " + name + " (type help for the list)");
			return false;
		}
		if (args.length < command.nbArgs) {
			System.out.println("Command " + name + " needs " + command.nbArgs + " argument(s), got "
					+ args.length + ": " + command.help);
			return false;
		}

		final boolean[] result = new boolean[1];
		Runnable run = new Runnable() {
			@Override
			public void run() {
				try {
					result[0] = command.listener.onCommandEntered(args);
				} catch (RuntimeException e) {
					throw e;
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
			}
		};
		try {
			if (SwingUtilities.isEventDispatchThread()) {
				run.run();
			} else {
				SwingUtilities.invokeAndWait(run);
			}
		} catch (InvocationTargetException e) {
			System.out.println("Command " + name + " failed: " + e.getCause());
			e.getCause().printStackTrace(System.out);
			result[0] = false;
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			System.out.println("Command " + name + " interrupted");
			result[0] = false;
		} catch (RuntimeException e) {
			System.out.println("Command " + name + " failed: " + e);
			e.printStackTrace(System.out);
			result[0] = false;
		}
		System.out.println(result[0] ? "OK" : "FAILED");
		return result[0];
	}
}

package com.st.microxplorer.plugins.ipmanager;

import com.st.components.util.CommandLineManager;
import com.st.microxplorer.maingui.MicroXplorer;
import com.st.microxplorer.mcu.IP;
import com.st.microxplorer.mcu.Mcu;
import com.st.microxplorer.mxsystem.MxSystem;
import com.st.microxplorer.plugin.PluginManage;
import com.st.microxplorer.stobjects.STDiagramButton;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.prefs.Preferences;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * The program as the README starts it (IPPluginView.main on the sample MCU), shared by the tests,
 * with helpers to act on the Swing thread and to answer modal dialogs.
 */
public final class Program {
	public static final String SAMPLE = "stubs/sample/sample-mcu.xml";
	private static IPPluginView view;

	private Program() {
	}

	/** Starts the program once; later calls give the running view. */
	public static synchronized IPPluginView start() throws Exception {
		if (view == null) {
			Preferences.userRoot().node(System.getProperty("toolPreferences.node")).removeNode();
			IPPluginView.main(new String[] { SAMPLE });
			view = (IPPluginView) PluginManage.getPlugin("Configuration");
		}
		return view;
	}

	public static IPPluginView view() {
		return view;
	}

	/** The host's "new" command: every value back to the file's, a new project event. */
	public static IPPluginView newProject() throws Exception {
		start();
		command("new");
		return view;
	}

	/** Clicks the IP's button on the block diagram, as the user selects it; gives its panel. */
	public static Container select(String ip) throws Exception {
		return onEdt(() -> {
			Container diagram = (Container) view.getSpecificTask(1, null);
			find(diagram, STDiagramButton.class, b -> ip.equals(b.getName())).doClick();
			return (Container) view.getSpecificTask(2, ip);
		});
	}

	public static boolean command(String line) {
		return CommandLineManager.execute(line);
	}

	/** The main window's status line. */
	public static String status() {
		BorderLayout layout = (BorderLayout) MicroXplorer.getIMainFrame().getContentPane().getLayout();
		return ((JLabel) layout.getLayoutComponent(BorderLayout.SOUTH)).getText();
	}

	public static Mcu mcu() {
		return MxSystem.getMxMcu();
	}

	public static IP ip(String name) {
		return mcu().getIP(name);
	}

	public static Mcu load(String resource) throws Exception {
		return Mcu.load(new File("src/test/resources/" + resource));
	}

	public static void onEdt(Runnable r) throws Exception {
		if (SwingUtilities.isEventDispatchThread()) {
			r.run();
		} else {
			SwingUtilities.invokeAndWait(r);
		}
	}

	public static <T> T onEdt(Callable<T> c) throws Exception {
		AtomicReference<T> result = new AtomicReference<T>();
		AtomicReference<Exception> error = new AtomicReference<Exception>();
		onEdt(() -> {
			try {
				result.set(c.call());
			} catch (Exception e) {
				error.set(e);
			}
		});
		if (error.get() != null) {
			throw error.get();
		}
		return result.get();
	}

	/**
	 * Runs the action on the Swing thread and hands each modal dialog that shows meanwhile (once)
	 * to the answerer, also on the Swing thread; the answerer may open further dialogs.
	 */
	public static void answering(Runnable action, Consumer<JDialog> answerer) throws Exception {
		Set<Window> seen = Collections.newSetFromMap(new IdentityHashMap<Window, Boolean>());
		Thread watcher = new Thread(() -> {
			while (!Thread.currentThread().isInterrupted()) {
				for (Window w : Window.getWindows()) {
					if (w instanceof JDialog && w.isShowing() && ((JDialog) w).isModal() && seen.add(w)) {
						SwingUtilities.invokeLater(() -> answerer.accept((JDialog) w));
					}
				}
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					return;
				}
			}
		});
		watcher.start();
		try {
			onEdt(action);
		} finally {
			watcher.interrupt();
			watcher.join();
		}
	}

	/** The message of an option pane dialog, "" for another dialog. */
	public static String message(JDialog dialog) {
		JOptionPane pane = find(dialog, JOptionPane.class, p -> true);
		return pane == null ? "" : String.valueOf(pane.getMessage());
	}

	/** Clicks the button with that text in the dialog. */
	public static void click(Container root, String text) {
		find(root, JButton.class, b -> text.equals(b.getText())).doClick();
	}

	/** The first component of that type (and matching the test) in the container's tree. */
	public static <T extends Component> T find(Container root, Class<T> type, Predicate<T> test) {
		for (Component c : root.getComponents()) {
			if (type.isInstance(c) && test.test(type.cast(c))) {
				return type.cast(c);
			}
			if (c instanceof Container) {
				T found = find((Container) c, type, test);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}

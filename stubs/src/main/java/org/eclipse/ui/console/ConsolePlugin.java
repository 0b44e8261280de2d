// Stand-in for Eclipse's ConsolePlugin, whose log and dialogs need the running plug-in: here
// they write to standard error.
package org.eclipse.ui.console;

import org.eclipse.core.runtime.IStatus;

public final class ConsolePlugin {

	private ConsolePlugin() {
	}

	public static void log(IStatus status) {
		System.err.println(status);
	}

	public static void log(Throwable t) {
		t.printStackTrace();
	}

	/**
	 * shell stands for the dialog's parent window, which is not used here.
	 */
	public static void errorDialog(Object shell, String title, String message, Throwable t) {
		System.err.println(title + ": " + message + ": " + t);
	}
}

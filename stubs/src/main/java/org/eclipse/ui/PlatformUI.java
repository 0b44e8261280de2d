// Stand-in for Eclipse's PlatformUI, whose workbench runs only in a started Eclipse. The workbench
// here has one window with one page, whose selection the caller sets with setSelection.
package org.eclipse.ui;

import org.eclipse.jface.viewers.ISelection;

public final class PlatformUI {

	private static ISelection selection;

	private PlatformUI() {
	}

	public static IWorkbench getWorkbench() {
		IWorkbenchPage page = () -> selection;
		IWorkbenchWindow window = () -> page;
		return () -> window;
	}

	/**
	 * Makes selection the one that the active page gives.
	 */
	public static void setSelection(ISelection selection) {
		PlatformUI.selection = selection;
	}
}

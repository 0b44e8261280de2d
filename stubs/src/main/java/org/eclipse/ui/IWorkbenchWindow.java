// Stand-in for Eclipse's IWorkbenchWindow: only the member that the plug-in calls.
package org.eclipse.ui;

public interface IWorkbenchWindow {
	IWorkbenchPage getActivePage();
}

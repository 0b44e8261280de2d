// Stand-in for Eclipse's IWorkbench: only the member that the plug-in calls.
package org.eclipse.ui;

public interface IWorkbench {
	IWorkbenchWindow getActiveWorkbenchWindow();
}

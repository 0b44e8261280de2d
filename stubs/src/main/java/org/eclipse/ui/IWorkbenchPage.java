// Stand-in for Eclipse's IWorkbenchPage: only the member that the plug-in calls.
package org.eclipse.ui;

import org.eclipse.jface.viewers.ISelection;

public interface IWorkbenchPage {
	ISelection getSelection();
}

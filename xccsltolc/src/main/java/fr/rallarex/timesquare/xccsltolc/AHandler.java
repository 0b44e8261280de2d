/*
 * Runs an Eclipse command over the current workbench selection and hands each clock constraint
 * system it finds to the subclass's treatCCS. For a selected file, getModelForResource loads the
 * file as an EMF model in a fresh ResourceSet and returns its first root object. Selected
 * ClockConstraintSystem objects are passed on directly, and other items are logged as warnings.
 */
package fr.rallarex.timesquare.xccsltolc;

import fr.inria.aoste.timesquare.ccslkernel.model.TimeModel.CCSLModel.ClockConstraintSystem;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.console.ConsolePlugin;

abstract class AHandler extends AbstractHandler implements IHandler {

	private EObject getModelForResource(IFile ifile) {

		// The URI is built from the project name and the project-relative path, so file a/b.ccsl
		// in project P gives platform:/resource/P/a/b.ccsl.
		URI uri = URI.createURI("platform:/resource/" + ifile.getProject().getName() + "/"
				+ ifile.getProjectRelativePath().toString());
		ResourceSet res = new ResourceSetImpl();
		try {

			Resource r = res.getResource(uri, true);
			if (r == null)
				return null;
			// Only the first root object is used; an empty resource makes get(0) throw, which the
			// catch below handles.
			return r.getContents().get(0);
		} catch (Exception e) {
			// Any failure while loading is shown in a dialog and logged, and the method then
			// returns null.
			ConsolePlugin.errorDialog(null, "Extracting Model from resource",
					"AHandler.getModelForResource " + ifile.getName(), e);
			ConsolePlugin.log(e);
		}

		return null;

	}

	public Object execute(ExecutionEvent event) throws ExecutionException {
		ISelection selection = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getSelection();

		// A selection that is not structured, such as a text selection, ends the command with
		// nothing done.
		if (!(selection instanceof StructuredSelection))
			return null;

		for (Object o : ((StructuredSelection) selection).toList()) {
			if (o instanceof IFile) {
				EObject model = getModelForResource((IFile) o);
				// A file that did not load gives null; a file of another model is only warned about.
				if (model == null || model instanceof ClockConstraintSystem)
					treatCCS((ClockConstraintSystem) model);
				else
					ConsolePlugin.log(new Status(IStatus.WARNING, "fr.aoste.timesquare.xccsltolc",
							"Does not know what to do with " + ((IFile) o).getName()));

			} else if (o instanceof ClockConstraintSystem) {
				treatCCS((ClockConstraintSystem) o);
			} else {
				ConsolePlugin.log(new Status(IStatus.WARNING, "fr.aoste.timesquare.xccsltolc",
						"Does not know what to do " + this.getClass().toString()));
			}

		}
		// Every path returns null, so the work is done only through treatCCS.
		return null;
	}

	/**
	 * Called once for each model handled, in selection order.
	 */
	protected abstract void treatCCS(ClockConstraintSystem ccs);
}

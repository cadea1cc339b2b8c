/*
 * Two void callbacks; the interface itself fixes no order in which callers invoke them.
 */
package fentaro;

import de.selvira.fentaro.e3.Presentation;

/**
 * A window that can show a chosen presentation and that tracks the editor holding unsaved view
 * state.
 */
public interface PresentationSelectable {
   void selectPresentation(Presentation presentation);

   void setPending(PresentationEditor editor);
}

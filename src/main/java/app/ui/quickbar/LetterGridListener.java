/*
 * Listener for QuickBarEx whose onLetterGridHidden callback does nothing.
 */
package app.ui.quickbar;

import mitara.widget.letters.QuickBarEx;

public class LetterGridListener implements QuickBarEx.QBListener {

    @Override
    public void onLetterGridHidden() {
    }

}

/*
 * On a window close, marks the dialog cancelled and, when a data source exists, restores its saved
 * decision and reloads the panels from it. It then hides the dialog rather than disposing it.
 */
package app.ui4;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import profile.GridView;

class OwnerCloseListener extends WindowAdapter
{
        final AppDialog owner;

        private final GridView    source;

        OwnerCloseListener( AppDialog owner, GridView source )
        {
                this.owner = owner;
                this.source = source;
        }

        @Override
        public void windowClosing( WindowEvent e )
        {

                owner.status = "Canceld";

                // discard edits: restore the decision saved when the dialog was opened
                if ( this.source != null )
                {
                        this.source.restoreDecision();

                        // The decision is re-read after the restore so the model the panels reload
                        // from matches what the source now holds.
                        owner.model = this.source.getDecision();
                        owner.updateView();
                }
                this.owner.setVisible( false );

        }
}

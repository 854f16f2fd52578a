/*
 * Keeps a geofactor's scored range in step with the dialog's min and max score fields. Ticking the
 * scored checkbox turns the mode on and fills the fields from the geofactor's range bounds, unless
 * they already hold a valid ascending pair, which is kept. These values are written both to the
 * geofactor and to the dialog's settings. Pressing Enter in either score field only updates the
 * settings. Nothing happens at all while no geofactor is set.
 */
package app.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import app.ui2.MathUtil;

class RangeListener implements ActionListener {
    
    final GeoFactorDialog owner;
    RangeListener( GeoFactorDialog h ) {
        owner = h;
    }
    
    public void actionPerformed( ActionEvent e ) {
        if( owner.geoFactor == null ) {
            return;
        }
        if( e.getSource() == owner.scoredCheck ) {
            if( owner.scoredCheck.isSelected() ) {
                owner.setScoredMode( true );
                double min = owner.geoFactor.getRange().getLower();
                double max = owner.geoFactor.getRange().getUpper();
                
                //Falls es sich nicht um Ganzzahlen handelt zwei Nachkommastellen
                if( Math.abs( min - ( int )( min ) ) > 0 ) {
                    min = MathUtil.round( min, 2 );
                }
                else {
                    min = MathUtil.round( min, 0 );
                }
                
                //Falls es sich nicht um Ganzzahlen handelt zwei Nachkommastellen
                if( Math.abs( max - ( int )( max ) ) > 0 ) {
                    max = MathUtil.round( max, 2 );
                }
                else {
                    max = MathUtil.round( max, 0 );
                }
                // If either field is empty, both are filled with the rounded bounds, overwriting
                // any value that is still in the other field.
                if( owner.minScoreField.getText().equals( "" ) || owner.maxScoreField.getText().equals( "" ) ) {
                    
                    owner.minScoreField.setText( GeoFactorDialog.numberFormat.format( min ) );
                    owner.geoFactor.setMinValue( min );
                    owner.settings.minValue = min;
                    
                    owner.maxScoreField.setText( GeoFactorDialog.numberFormat.format( max ) );
                    owner.geoFactor.setMaxValue( max );
                    owner.settings.maxValue = max;
                }
                else {
                    double oldMin;
                    double oldMax;
                    try {
                        oldMin = Double.parseDouble( owner.minScoreField.getText() );
                        oldMax = Double.parseDouble( owner.maxScoreField.getText() );
                    }
                    catch( NumberFormatException nfe ) {
                        // NaN makes the comparison below false, so unparsable text falls into the
                        // reset branch.
                        oldMin = Double.NaN;
                        oldMax = Double.NaN;
                    }
                    // User values are kept only when both parse and min is strictly below max. Otherwise both
                    // fields are reset to the raw, unrounded range bounds.
                    if( oldMin < oldMax ) {
                        owner.geoFactor.setMinValue( oldMin );
                        owner.settings.minValue = oldMin;
                        owner.geoFactor.setMaxValue( oldMax );
                        owner.settings.maxValue = oldMax;
                    }
                    else {
                        min = owner.geoFactor.getRange().getLower();
                        max = owner.geoFactor.getRange().getUpper();
                        owner.minScoreField.setText( GeoFactorDialog.numberFormat.format( min ) );
                        owner.geoFactor.setMinValue( min );
                        owner.settings.minValue = min;
                        owner.maxScoreField.setText( GeoFactorDialog.numberFormat.format( max ) );
                        owner.geoFactor.setMaxValue( max );
                        owner.settings.maxValue = max;
                    }
                }
                owner.settings.scoredMode = true;
            }
            else {
                // Unchecking clears only the flag and the mode; the stored min and max stay in the
                // geofactor and settings.
                owner.settings.scoredMode = false;
                owner.setScoredMode( false );
            }
            // The chart is repainted after both checking and unchecking.
            owner.chartPanel.repaint();
        }
        // Enter in a score field updates only the settings, not the geofactor; unparsable text, or
        // a min not below max, leaves the settings unchanged.
        if( e.getSource() == owner.minScoreField ) {
            try{
                double min = Double.parseDouble( owner.minScoreField.getText() );
                double max = Double.parseDouble( owner.maxScoreField.getText() );
                if( min < max ) {
                    owner.settings.minValue = min;
                    owner.settings.maxValue = max;
                }
            }
            catch( Exception cc ) {
            }
        }
        // Same handling as the min field, since an edit to either field can change whether the
        // pair is valid.
        if( e.getSource() == owner.maxScoreField ) {
            try{
                double min = Double.parseDouble( owner.minScoreField.getText() );
                double max = Double.parseDouble( owner.maxScoreField.getText() );
                if( min < max ) {
                    owner.settings.minValue = min;
                    owner.settings.maxValue = max;
                }
            }
            catch( Exception cc ) {
            }
        }
    }
}

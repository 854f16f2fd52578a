/*
 * Rebuilds a geofactor's value statistics when the normalize checkbox changes. It loads the
 * geofactor's raster from its grid URL, or falls back to a copy of the in-memory grid. When
 * normalizing is switched on, the grid passes through GridOperations.normalize first. The
 * resulting statistics become the geofactor's legend and the chart's data, and the chart is
 * repainted.
 */
package app.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import app.ui2.PointDataStatistics;
import contour.ElevationGrid;
import contour.GridOperations;

class RasterToggleListener implements ActionListener {
    
    final GeoFactorDialog owner;
    RasterToggleListener( GeoFactorDialog h ) {
        owner = h;
    }
    
    public void actionPerformed( ActionEvent e ) {
        if( owner.geoFactor == null ) {
            return;
        }
        // The settings flag and mode are set before the grid is loaded; an abort while normalizing
        // switches them back.
        if( e.getSource() == owner.normalizeCheck ) {
            if( owner.normalizeCheck.isSelected() ) {
                owner.settings.normalizedMode = true;
                owner.setNormalizedMode( true );
                ElevationGrid in = null;
                // Any exception from loading by grid URL, not only a missing file, selects the
                // in-memory fallback.
                try {
                    in = new ElevationGrid( owner.geoFactor.getGridUrl(), false );
                } 
                catch( Exception ex ) {
                    try{
                        // The raw values are cloned so the new grid does not share the stored
                        // grid's array.
                        ElevationGrid tmp = owner.geoFactor.getGrid();
                        in = new ElevationGrid( tmp.getXCoords(), tmp.getYCoords(), tmp.getOriginX(), tmp.getOriginY(), tmp.getRawValues().clone(), false, null );
                    }catch( NullPointerException npe ) {
                        // An NPE here means there is neither a raster nor a grid, so the toggle
                        // is undone and stops without new statistics.
                        System.out.println( "ERROR: Did not found the original raster from this geofactors. STOP!" );
                        owner.settings.normalizedMode = false;
                        owner.setNormalizedMode( false );
                        owner.normalizeCheck.setSelected( false );
                        return;
                    }
                }
                if( in == null )
                    return;
                // Statistics are built from the normalized values, so the legend and chart show
                // the normalized distribution.
                ElevationGrid out = GridOperations.normalize( in );
                PointDataStatistics stat = new PointDataStatistics( out.getRawValues() );
                owner.geoFactor.setLegend( stat );
                owner.chartPanel.setData( stat );
                owner.chartPanel.repaint();
            }
            else{
                // Unchecking uses the same loading path but builds statistics from the
                // unnormalized values.
                owner.settings.normalizedMode = false;
                owner.setNormalizedMode( false );
                ElevationGrid in = null;
                try {
                    in = new ElevationGrid( owner.geoFactor.getGridUrl(), false );
                } 
                catch( Exception ex ) {
                    try{
                        ElevationGrid tmp = owner.geoFactor.getGrid();
                        in = new ElevationGrid( tmp.getXCoords(), tmp.getYCoords(), tmp.getOriginX(), tmp.getOriginY(), tmp.getRawValues().clone(), false, null );
                    }catch( NullPointerException npe ) {
                        // The flags are already off here, so a missing raster only skips the
                        // statistics refresh and leaves the legend as it was.
                        System.out.println( "ERROR: Did not found the original raster from this geofactors. STOP!" );
                        return;
                    }
                }
                if( in == null )
                    return;
                PointDataStatistics stat = new PointDataStatistics( in.getRawValues() );
                owner.geoFactor.setLegend( stat );
                owner.chartPanel.setData( stat );
                owner.chartPanel.repaint();
            }
        }
    }
    
}

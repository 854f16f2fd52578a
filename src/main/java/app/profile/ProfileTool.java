/*
 * Divides a rectangular area into a regular grid of square cells and reads, for each cell, a
 * vertical sequence of named layer objects. Cells with matching sequences are grouped into
 * numbered profile types and drawn as a classified map. computeCells builds the cells, either from
 * geological unit surfaces under the active top surface or from a voxel model, optionally
 * averaging each cell with its four corners, and then assigns profiles and rebuilds the display
 * grid. applyThresholds narrows and splits profiles by layer conditions, while assignCellValues,
 * assignFirstMatch and assignCellValuesWithRules reclassify the cells already built. The fields
 * are shared state: cells and cellValues use the same index, profiles feed filteredProfiles and
 * outputProfiles, and globalProfile holds the combined ranges read by the query methods.
 */
package app.profile;

import app.GeoFactorLayout;
import app.MainApp;
import app.math.Point3d;
import app.model2.ColumnFormatter;
import app.model2.TinModelBuilder;
import app.ui2.ColorRamp;
import app.ui2.LegendPanel;
import app.ui2.MathUtil;
import app.ui2.PolygonSet;
import app.voxel.io.ModelPlacement;
import app.voxel.io.VoxelGrid;
import app.voxel.io.VoxelModel;
import app.voxel.io.VoxelReader;

import contour.ElevationGrid;
import contour.SurfaceImage;
import contour.TriangleMesh;

import java.io.PrintWriter;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JProgressBar;

import profile.TinViewObject;
import profile.GeologicalUnit;
import profile.Layer;
import profile.GridView;
import profile.HeightGridLayer;

/**
 * Holds the input settings of a profile classification (grid extent, cell size, depth limits,
 * parameters, rules, lens and five-point flags) together with its results. Callers set the public
 * fields first and then call computeCells or one of the reassignment methods. The result fields
 * start as null and are filled by computeCells; buildProfiles instead sets the profile lists from
 * data that already exists, without building any cells.
 */
public class ProfileTool {

    /**
     * Name written as the mapname attribute by writeXml and passed to the GridView that
     * computeCells creates for the display.
     */
    public String mapName = "";

    public String title = "";
    // voxel / model data source
    public String sourceType = "";
    /**
     * Column formatter that supplies the ordered layer column names, whether each column is
     * excluded, the attribute each column maps to under firstParameter, and each column's value
     * factor. With a model source computeCells needs it to select layers; getParameterNames may
     * fill it from TinModelBuilder when it is null.
     */
    public ColumnFormatter settings = null;
    /**
     * When non-null the cells are read from this voxel model and writeXml records a voxel source;
     * when null the cells are built from the geological unit surfaces held in layers.
     */
    public VoxelModel voxelSource = null;
    /**
     * GeologicalUnit objects whose names computeCells matches against the column names of
     * settings, ignoring case, to build the regular and lens layer lists.
     */
    public Vector layers = null;
    /**
     * Legend for voxel sources, rebuilt in buildProfiles from the materials of the profile entries
     * and applied as the colour map of output profiles when voxelSource is set.
     */
    public LegendPanel voxelValues = null;
    /**
     * Colour ramp that copy applies to the cloned output profiles when voxelValues is null, ahead
     * of modelValues.
     */
    public ColorRamp modelSource = null;
    /**
     * Legend for model sources; it starts as the application-wide legend and is replaced by
     * buildProfiles when sourceType is "model".
     */
    public LegendPanel modelValues = MainApp.legend;

    float scale = 1.0f;
    float offset = 0.0f;

    /**
     * Layers whose columns are excluded in settings; when withLenses is set, createCell adds their
     * objects in a second round through insertObject instead of addObject.
     */
    private Vector lensLayers = null;
    /**
     * Layers of non-excluded columns, in the column order of settings; createCell reads them first
     * and adds no objects at all, not even lenses, while this list is empty.
     */
    private Vector layersNoLens = null;

    // input grid dimensions
    public double xLowerLeft = 0;
    /**
     * The four bounds are the centres of the corner cells, not cell edges: the column count is
     * round((xUpperRight - xLowerLeft) / cellSize) + 1. For example bounds 0 and 100 with cellSize
     * 10 give 11 columns whose centres run 0, 10, ..., 100.
     */
    public double yLowerLeft = 0;
    public double xUpperRight = 0;
    public double yUpperRight = 0;
    /**
     * Distance between neighbouring cell centres; in five-point mode the corner samples lie half
     * of it away from the centre in both directions.
     */
    public double cellSize = 0;

    /**
     * Optional polygon set; a cell whose centre lies outside it is stored as null, so it gets no
     * profile and the no-data value 1e33f.
     */
    public PolygonSet cellMask = null;
    /**
     * Total number of grid cells including masked ones, set by computeCells and used as the
     * denominator of every cellPercent computed here.
     */
    public double cellCount = 0;

    // depth limits below the top surface for layers to appear in a profile
    public double relZMin = 0;
    /**
     * Depths are measured down from the top surface as iTop minus elevation. An object is skipped
     * when its base is shallower than relZMin or its top is deeper than relZMax, and it is clipped
     * when it crosses one of these limits; the default 1E33 sets no practical lower limit.
     */
    public double relZMax = 1E33;

    // display parameter settings
    public String firstParameter = null;
    /**
     * When set, a voxel cell's object name joins the first and second values as "first.second";
     * writeXml records it only for voxel sources.
     */
    public String secondParameter = null;

    // conditional expressions
    public Vector thresholdRules = null;

    // flag for lenses
    public boolean withLenses = true;

    // flag for five-point sampling
    public boolean withFivePoint = false;

    // threshold thickness
    public float minimumThickness = 0;

    // global profile
    public ProfileType globalProfile = null;

    // cell objects
    public LayerObjectList[] cells = null;

    // cell values
    public float[] cellValues = null;

    // profiles
    public Vector profiles = null;
    /**
     * Profiles produced by applyThresholds, ordered by ascending level and pruned to those that
     * received at least one cell. It is null when no rules are active, and assignCellValues reads
     * that as the no-rules case.
     */
    public Vector filteredProfiles = null;
    /**
     * Colour-mapped profiles shown as results. assignCellValues and assignCellValuesWithRules
     * classify cells against them, and getAllLayerNames, getParameterNames, findCloseProfiles,
     * findAdjacentProfiles and writeXml read them.
     */
    public Vector outputProfiles = null;

    /**
     * Display model; computeCells creates a new one, and computeCells, applyThresholds and the
     * three assign methods replace its grid, settings and image with ones built from cellValues.
     */
    public GridView profileModel = null;
    /**
     * Legend of the current result profiles, in the order of the list it was built from, and used
     * as the colour map of the display image.
     */
    public LegendPanel resultValues = null;
    public Vector pendingProfiles = null;
    // profile types picked in the result tables (display only)
    public Vector selectedProfiles = null;

    /**
     * Writes one PROFILETYPETOOL element: its attributes, then one child per rule and one per
     * output profile, then the closing tag. Voxel sources record secondparameter, while model
     * sources record withlenses instead. outputProfiles must be non-null, since its size is read
     * without a check.
     */
    public void writeXml( PrintWriter writer ) {
        // The source name comes from the voxel model for voxel sources and from MainApp.plgFileAux
        // otherwise, and the sourcetype attribute is fixed text that matches the branch taken.
        if ( voxelSource != null )
            writer.println( "<PROFILETYPETOOL  " + "mapname=\"" + MainApp.xmlText( mapName ) + "\""
                    + " source=\"" + voxelSource.getSourceName() + "\""
                    + " sourcetype=\"" + "voxel" + "\""
                    + " xll=\"" + Double.toString( xLowerLeft ) + "\""
                    + " yll=\"" + Double.toString( yLowerLeft ) + "\""
                    + " xur=\"" + Double.toString( xUpperRight ) + "\""
                    + " yur=\"" + Double.toString( yUpperRight ) + "\""
                    + " cellsize=\"" + Double.toString( cellSize ) + "\""
                    + " relZMin=\"" + Double.toString( relZMin ) + "\""
                    + " relZMax=\"" + Double.toString( relZMax ) + "\""
                    + " firstparameter=\"" + MainApp.xmlText( firstParameter ) + "\""
                    + " secondparameter=\"" + MainApp.xmlText( secondParameter ) + "\""
                    + " minimumThickness=\"" + minimumThickness + "\""
                    + " withfivepoint=\"" + withFivePoint + "\""
                    + ">" );
        else
            writer.println( "<PROFILETYPETOOL  " + "mapname=\"" + MainApp.xmlText( mapName ) + "\""
                    + " source=\"" + MainApp.plgFileAux + "\""
                    + " sourcetype=\"" + "model" + "\""
                    + " xll=\"" + Double.toString( xLowerLeft ) + "\""
                    + " yll=\"" + Double.toString( yLowerLeft ) + "\""
                    + " xur=\"" + Double.toString( xUpperRight ) + "\""
                    + " yur=\"" + Double.toString( yUpperRight ) + "\""
                    + " cellsize=\"" + Double.toString( cellSize ) + "\""
                    + " relZMin=\"" + Double.toString( relZMin ) + "\""
                    + " relZMax=\"" + Double.toString( relZMax ) + "\""
                    + " firstparameter=\"" + MainApp.xmlText( firstParameter ) + "\""
                    + " minimumThickness=\"" + minimumThickness + "\""
                    + " withlenses=\"" + withLenses + "\""
                    + " withfivepoint=\"" + withFivePoint + "\""
                    + " >" );

        // write rule list
        if ( thresholdRules != null ) {

            // Rules are written only when a list exists; an empty list writes no rule elements.
            int ruleN = thresholdRules.size();

            // Each LayerCondition writes its own element, in the order of thresholdRules, which is
            // also the order the assign methods apply them.
            for ( int i = 0; i < ruleN; i++ )
                ( ( LayerCondition ) thresholdRules.get( i ) ).write( writer );
        }

        // write output profiles
        int profileN = outputProfiles.size();

        // Only the output profiles are saved; the lists in profiles and filteredProfiles are not
        // written.
        for ( int i = 0; i < profileN; i++ )
            ( ( ProfileType ) outputProfiles.get( i ) ).writeTo( writer );

        writer.println( "</PROFILETYPETOOL>" );
    }

    /**
     * Restores results from profile types and rules that already exist, without building any
     * cells. The same ProfileType objects go into both outputProfiles and profiles, so a change
     * made through one list shows in the other. A null rules argument leaves thresholdRules as it
     * was, and updateGlobalProfile runs at the end with outputProfiles already filled.
     */
    public void buildProfiles( Vector profiles, Vector rules ) {

        // create output profiles
        outputProfiles = new Vector();

        // create profile vector
        this.profiles = new Vector();

        // assign values to output profiles
        Vector profileNames = new Vector();
        // Keys are entry names seen so far. The first entry with a given name decides the material
        // that goes into the legend, and later entries with that name are skipped; for example
        // entries named A, B, A give legend materials for A and B only.
        HashMap entryNames = new HashMap();

        int profileN = profiles.size();

        for ( int i = 0; i < profileN; i++ ) {

            // add to output profiles
            outputProfiles.add( profiles.get( i ) );

            // add to profiles
            this.profiles.add( profiles.get( i ) );

            // get entry names
            Vector entries = ( ( ProfileType ) profiles.get( i ) ).getEntries();
            int entryN = entries.size();

            for ( int j = 0; j < entryN; j++ )
                if ( !entryNames.containsKey( ( ( LayerObject ) entries.get( j ) ).getName() ) ) {
                    entryNames.put( ( ( LayerObject ) entries.get( j ) ).getName(), j );
                    profileNames.add( ( ( LayerObject ) entries.get( j ) ).getMaterial() );
                }
        }

        // The legend is rebuilt for the current sourceType; any other value of sourceType leaves
        // both legends unchanged.
        if ( sourceType.equals( "voxel" ) ) voxelValues = new LegendPanel( profileNames, false );
        else if ( sourceType.equals( "model" ) ) modelValues = new LegendPanel( profileNames, false );

        // add rules
        if ( rules != null ) {

            // create list of condition vectors
            thresholdRules = new Vector();

            // Rule references are copied into a fresh vector, so later additions to or removals
            // from the caller's list do not alter thresholdRules, while the rule objects
            // themselves are shared.
            int ruleN = rules.size();

            for ( int i = 0; i < ruleN; i++ )
                thresholdRules.add( rules.get( i ) );
        }

        // update global profile
        updateGlobalProfile();
    }


    public void setProfileModel( GridView model ) {
        profileModel = model;
    }

    /**
     * Rebuilds cells and cellValues for the whole grid, then groups the cells into profiles, sets
     * percentages and colour maps, and refreshes the display model. Cells are visited row by row
     * from the lower-left corner, so index i equals row * nx + column. The progress bar is used
     * directly at the start and at the end of each branch, so callers pass a real bar.
     */
    public void computeCells( JProgressBar progress ) {

        LayerObjectList cell = null;

        ///////////////////////////////////////
        // compute the grid cell dimensions ///
        ///////////////////////////////////////

        int nx = ( int ) MathUtil.round( ( xUpperRight - xLowerLeft ) /
                cellSize, 0 ) + 1;
        // Example: yLowerLeft 0, yUpperRight 50 and cellSize 10 give round(5) + 1 = 6 rows with
        // centres at 0, 10, ..., 50.
        int ny = ( int ) MathUtil.round( ( yUpperRight - yLowerLeft ) /
                cellSize, 0 ) + 1;
        // nx * ny uses int arithmetic, so a product beyond the int range wraps and can come out
        // negative, which the check below catches.
        int nel = nx * ny;

        // check number of cells
        if ( nel < 0 ) {
            // On that error the method returns before touching cells, profiles or the display
            // model, so the earlier results stay in place.
            System.out.println( "Too many cells. Please reduce the grid dimension. STOP" );
            return;
        }
        cellCount = nel;

        ///////////////////////
        // initialize cells ///
        ///////////////////////

        progress.setStringPainted( true );

        cells = null;
        // cells and cellValues share the index i; cellValues starts filled with zeros and gets its
        // real values from assignNewProfiles once all cells exist.
        cells = new LayerObjectList[ nel ];
        cellValues = new float[ nel ];

        // An existing profiles vector is cleared in place rather than replaced, so any other
        // holder of the same vector sees the new list.
        if ( profiles != null ) profiles.clear();
        else profiles = new Vector();

        // Both lists are reset here; outputProfiles is rebuilt after assignNewProfiles, and
        // filteredProfiles stays null until applyThresholds runs.
        filteredProfiles = null;
        outputProfiles = null;
        // A new GridView is created on each run, so a model given earlier through setProfileModel
        // is replaced.
        profileModel = new GridView( mapName );

        // These points and the four corner cells are reused across the loop; in five-point mode
        // the east corners of one cell become the west corners of the next cell in the same row.
        Point3d center = new Point3d();
        Point3d nw = new Point3d(); // north-west corner
        Point3d sw = new Point3d(); // south-west corner
        Point3d ne = null; // north-east corner, reused as the next north-west corner
        Point3d se = null; // south-east corner, reused as the next south-west corner

        LayerObjectList nwCell = null;  // north-west cell
        LayerObjectList swCell = null;  // south-west cell
        LayerObjectList neCell = null; // north-east cell
        LayerObjectList seCell = null; // south-east cell

        // initialize curves active in the current raster
        if ( voxelSource == null ) {

            // Model-source path: both layer lists are rebuilt from scratch here because createCell
            // reads them for every sample point.
            layersNoLens = new Vector();
            lensLayers = new Vector();

            // Without settings, or with an empty layers list, both lists stay empty and createCell
            // produces no objects, so every cell ends up stored as null.
            if ( ( settings != null ) && ( layers.size() > 0 ) ) {

                // get column names
                Vector columns = settings.getLayerNames();
                int colN = columns.size();
                String column = null;

                // check included columns
                for ( int i = 0; i < colN; i++ ) {
                    column = ( String ) columns.get( i );

                    // A column that is not excluded contributes its matching layers to the regular
                    // list; the name match ignores case, and several layers with the same name are
                    // all added.
                    if ( !settings.isExcluded( column ) ) {

                        int curveN2 = layers.size();

                        for ( int l = 0; l < curveN2; l++ )
                            if ( ( ( GeologicalUnit ) layers.get( l ) ).getName().compareToIgnoreCase( column ) == 0 ) {
                                layersNoLens.add( layers.get( l ) );
                            }
                    }

                    // An excluded column becomes a lens layer only when withLenses is set;
                    // otherwise its layers are left out of both lists.
                    if ( withLenses && settings.isExcluded( column ) ) {

                        int curveN2 = layers.size();

                        for ( int l = 0; l < curveN2; l++ )
                            if ( ( ( GeologicalUnit ) layers.get( l ) ).getName().compareToIgnoreCase( column ) == 0 ) {
                                lensLayers.add( layers.get( l ) );
                            }
                    }
                }
            }

            //////////////////
            // cell extrema //
            //////////////////

            int progressRowN = nx;
            // The progress bar is checked at most once per row: progressIndex advances by nx, so
            // it meets the first cell of each row.
            int progressIndex = 0;

            for ( int i = 0; i < nel; i++ ) {

                // Example: with nx 11 and cellSize 10, i = 23 is column 23 % 11 = 1 and row 23 /
                // 11 = 2, so the centre lies at (xLowerLeft + 10, yLowerLeft + 20).
                center.x = xLowerLeft + ( ( i % nx ) * cellSize );
                center.y = yLowerLeft + ( ( i / nx ) * cellSize );
                center.z = 0.0;

                boolean keepCell = true;
                // Masked cells are not sampled, but they still pass through the row-end reset and
                // the progress update below.
                if ( ( cellMask != null ) && ( !cellMask.contains( center.x, center.y ) ) )
                    keepCell = false;

                if ( keepCell ) {

                    // center
                    cell = createCell( center.x, center.y );

                    // Five-point mode samples the four corners half a cell from the centre and
                    // replaces the centre cell by the average that mergeCells computes from all
                    // five.
                    if ( withFivePoint ) {

                        /////////////////////
                        // create 4 cells ///
                        /////////////////////

                        // north-west
                        if ( ne != null ) {
                            // The west corners of this cell coincide with the east corners of the
                            // cell computed before it in the row, so those coordinates and cells
                            // are reused instead of sampled again; for example centres at x 0 and
                            // 10 share corners at x 5.
                            nw.x = ne.x;
                            nw.y = ne.y;
                            ne.z = 0.0;
                            nwCell = neCell;
                        }
                        else {
                            // At the start of a row ne is null, so the west corners are computed
                            // from the centre and sampled fresh.
                            nw.x = center.x - ( cellSize / 2.0 );
                            nw.y = center.y + ( cellSize / 2.0 );
                            nw.z = 0.0;
                            nwCell = createCell( nw.x, nw.y );
                        }

                        // south-west
                        if ( se != null ) {
                            sw.x = se.x;
                            sw.y = se.y;
                            sw.z = 0.0;
                            swCell = seCell;
                        }
                        else {
                            sw.x = center.x - ( cellSize / 2.0 );
                            sw.y = center.y - ( cellSize / 2.0 );
                            sw.z = 0.0;
                            swCell = createCell( sw.x, sw.y );
                        }

                        // north-east and south-east
                        if ( ne == null ) ne = new Point3d();
                        if ( se == null ) se = new Point3d();

                        // nw and sw received copies of the coordinates rather than the ne and se
                        // objects, so overwriting ne and se here leaves the west corners
                        // unchanged.
                        ne.x = center.x + ( cellSize / 2.0 );
                        ne.y = center.y + ( cellSize / 2.0 );
                        ne.z = 0.0;

                        se.x = center.x + ( cellSize / 2.0 );
                        se.y = center.y - ( cellSize / 2.0 );
                        se.z = 0.0;

                        // neCell and seCell are kept as the carried corners for the next cell.
                        // mergeCells takes the corners in the order south-west, north-west,
                        // north-east, south-east, after the center. Swapping arguments would not
                        // change the average, but keep the order matching the parameters.
                        neCell = createCell( ne.x, ne.y );
                        seCell = createCell( se.x, se.y );

                        // compute
                        LayerObjectList cellAux = mergeCells( cell, swCell, nwCell, neCell, seCell );
                        cell = cellAux;

                    }

                    // An empty cell is stored as null, so later steps treat it like a masked cell
                    // and give it the no-data value 1e33f.
                    if ( cell.getObjects().isEmpty() ) cell = null;

                    // create cell
                    cells[ i ] = cell;

                    cell = null;
                }
                else cells[ i ] = null;

                // After the last cell of a row the carried corners are cleared, so the first cell
                // of the next row samples its own west corners; with nx 11 this happens after i =
                // 10, 21, 32 and so on.
                if ( withFivePoint && ( ( i + 1 ) % nx == 0 ) ) {
                    ne = null;
                    se = null;

                    neCell = null;
                    seCell = null;
                }

                //////////////////////////
                //// set progress bar ////
                //////////////////////////

                if ( progress != null ) {
                    double ic = ( double ) i;
                    int p;

                    // The bar is reset at the first cell so that a value left from an earlier run
                    // is not shown while the loop starts.
                    if ( i == 0 ) {
                        progress.setValue( 0 );
                        progress.update( progress.getGraphics() );
                    }

                    if ( i == progressIndex ) {

                        // The percentage is the share of cells visited, truncated to an int; for
                        // example i = 22 of 121 cells gives 18.18, shown as 18. setValue runs only
                        // when that differs from the bar's current value.
                        if ( ( int ) ( ( ic / ( double ) nel ) * 100 ) != progress.getValue() ) {
                            p = ( int ) ( ( ic / ( double ) nel ) * 100 );
                            progress.setValue( p );
                            // update with the bar's own Graphics paints it at once, instead of
                            // waiting for a queued repaint while this loop is running.
                            progress.update( progress.getGraphics() );
                        }

                        progressIndex = progressIndex + progressRowN;
                    }
                }
            }

            // The loop's last update is below 100, so the bar is set to the full value explicitly
            // once all cells are done.
            progress.setValue( 100 );
            progress.update( progress.getGraphics() );
        }
        else {

            ////////////////////////
            // read voxel source ///
            ////////////////////////

            // get voxel grid
            VoxelGrid voxelGrid = voxelSource.getVoxelData().getGridSpec();
            // The no-data marker is stored as text and parsed once; createCell treats values
            // within 0.01 of it as missing. Text that is not a number makes parseDouble throw
            // NumberFormatException.
            double iNoData = Double.parseDouble( voxelGrid.noDataText );
            float[][][] fBuffer1;
            float[][][] fBuffer2;

            // get column index
            int c1 = voxelGrid.fieldNames.indexOf( firstParameter ) + 1;
            // c1 and c2 are the field positions plus one as passed to the readers, which receive
            // -1 for columns that are not requested; a first field name that is not found gives c1
            // = 0.
            int c2 = -1;

            // set buffers
            fBuffer1 = new float[ voxelGrid.loadedX ][ voxelGrid.loadedY ][ voxelGrid.loadedZ ];
            // fBuffer2 stays null without a second parameter; createCell reads it only when
            // secondParameter is non-null, which matches this.
            fBuffer2 = null;

            // Three-dimensional grids are read in full into buffers indexed by column, row and
            // layer; two-dimensional grids use the field values placed by assignFieldValues
            // instead. A grid that is neither leaves every cell null, so every cell later gets
            // 1e33f.
            if ( voxelGrid.is3D ) {

                if ( secondParameter != null ) {
                    c2 = voxelGrid.fieldNames.indexOf( secondParameter ) + 1;
                    fBuffer2 = new float[ voxelGrid.loadedX ][ voxelGrid.loadedY ][ voxelGrid.loadedZ ];

                    // A null tmpFileName selects readVoxelGrid, otherwise readTmpVoxelGrid. Both fill
                    // the same buffers.
                    if ( voxelGrid.tmpFileName == null )
                        VoxelReader.readVoxelGrid( voxelGrid, c1, c2, -1, -1, fBuffer1, fBuffer2, null, null );
                    else VoxelReader.readTmpVoxelGrid( voxelGrid, c1, c2, -1, -1, fBuffer1, fBuffer2, null, null );
                }
                else {

                    if ( voxelGrid.tmpFileName == null )
                        VoxelReader.readVoxelGrid( voxelGrid, c1, -1, -1, -1, fBuffer1, null, null, null );
                    else VoxelReader.readTmpVoxelGrid( voxelGrid, c1, -1, -1, -1, fBuffer1, null, null, null );
                }

                //////////////////
                // cell extrema //
                //////////////////

                int progressRowN = nx;
                // Progress is stepped as in the model path, one check per row of cells.
                int progressIndex = 0;

                for ( int i = 0; i < nel; i++ ) {

                    // Centres follow the same row-major layout as the model path, so cellValues
                    // lines up with the display grid built at the end.
                    center.x = xLowerLeft + ( ( i % nx ) * cellSize );
                    center.y = yLowerLeft + ( ( i / nx ) * cellSize );
                    center.z = 0.0;

                    boolean keepCell = true;
                    if ( ( cellMask != null ) && ( !cellMask.contains( center.x, center.y ) ) )
                        keepCell = false;

                    if ( keepCell ) {

                        // cell
                        cell = createCell( center.x, center.y, fBuffer1, fBuffer2, iNoData );
                        // In the voxel paths the carried corner cells are reused directly; the nw
                        // and sw points are filled only at the start of a row, where they are
                        // needed for sampling.
                        if ( withFivePoint ) {

                            /////////////////////
                            // create 4 cells ///
                            /////////////////////

                            // north-west
                            if ( ne != null ) {
                                nwCell = neCell;
                            }
                            else {
                                nw.x = center.x - ( cellSize / 2.0 );
                                nw.y = center.y + ( cellSize / 2.0 );
                                nw.z = 0.0;
                                nwCell = createCell( nw.x, nw.y, fBuffer1, fBuffer2, iNoData );
                            }

                            // south-west
                            if ( se != null ) {
                                swCell = seCell;
                            }
                            else {
                                sw.x = center.x - ( cellSize / 2.0 );
                                sw.y = center.y - ( cellSize / 2.0 );
                                sw.z = 0.0;
                                swCell = createCell( sw.x, sw.y, fBuffer1, fBuffer2, iNoData );
                            }

                            // north-east and south-east
                            if ( ne == null ) ne = new Point3d();
                            if ( se == null ) se = new Point3d();

                            ne.x = center.x + ( cellSize / 2.0 );
                            ne.y = center.y + ( cellSize / 2.0 );
                            ne.z = 0.0;

                            se.x = center.x + ( cellSize / 2.0 );
                            se.y = center.y - ( cellSize / 2.0 );
                            se.z = 0.0;

                            // The new east corner cells are kept in neCell and seCell and serve as
                            // the west corners of the next cell in this row.
                            neCell = createCell( ne.x, ne.y, fBuffer1, fBuffer2, iNoData );
                            seCell = createCell( se.x, se.y, fBuffer1, fBuffer2, iNoData );

                            // compute
                            LayerObjectList cellAux = mergeCells( cell, swCell, nwCell, neCell, seCell );
                            cell = cellAux;
                        }

                        if ( cell.getObjects().isEmpty() ) cell = null;

                        // create cell
                        cells[ i ] = cell;

                        cell = null;
                    }
                    else cells[ i ] = null;

                    if ( withFivePoint && ( ( i + 1 ) % nx == 0 ) ) {
                        ne = null;
                        se = null;

                        neCell = null;
                        seCell = null;
                    }

                    //////////////////////////
                    //// set progress bar ////
                    //////////////////////////

                    if ( progress != null ) {
                        double ic = ( double ) i;

                        int p;

                        if ( i == 0 ) {
                            progress.setValue( 0 );
                            progress.update( progress.getGraphics() );
                        }

                        if ( i == progressIndex ) {

                            if ( ( int ) ( ( ic / ( double ) nel ) * 100 ) != progress.getValue() ) {
                                p = ( int ) ( ( ic / ( double ) nel ) * 100 );
                                progress.setValue( p );
                                progress.update( progress.getGraphics() );
                            }

                            progressIndex = progressIndex + progressRowN;
                        }
                    }

                }

                progress.setValue( 100 );
                progress.update( progress.getGraphics() );
            }
            else if ( voxelGrid.is2D ) {

                int fIndex1;
                int fIndex2;

                // Field positions here are zero-based indexes into fieldNames; createCell uses
                // them directly to read fieldTypes and cellTables, and they are passed plus one to
                // assignFieldValues.
                fIndex1 = voxelGrid.fieldNames.indexOf( firstParameter );

                if ( secondParameter != null )
                    fIndex2 = voxelGrid.fieldNames.indexOf( secondParameter );
                else fIndex2 = -2;

                // Without a second parameter fIndex2 is -2, so fIndex2 + 1 passes -1, the value
                // the 3D reader calls use for a column that is not read.
                VoxelReader.assignFieldValues( voxelGrid, fIndex1 + 1, fIndex2 + 1, -2, -2 );

                //////////////////
                // cell extrema //
                //////////////////

                int progressRowN = nx;
                int progressIndex = 0;

                for ( int i = 0; i < nel; i++ ) {

                    center.x = xLowerLeft + ( ( i % nx ) * cellSize );
                    center.y = yLowerLeft + ( ( i / nx ) * cellSize );
                    center.z = 0.0;

                    boolean keepCell = true;
                    if ( ( cellMask != null ) && ( !cellMask.contains( center.x, center.y ) ) )
                        keepCell = false;

                    if ( keepCell ) {

                        // center
                        cell = createCell( center.x, center.y, fIndex1, fIndex2, iNoData, voxelGrid );
                        if ( withFivePoint ) {

                            /////////////////////
                            // create 4 cells ///
                            /////////////////////

                            // north-west
                            if ( ne != null ) {
                                nwCell = neCell;
                            }
                            else {
                                nw.x = center.x - ( cellSize / 2.0 );
                                nw.y = center.y + ( cellSize / 2.0 );
                                nw.z = 0.0;
                                nwCell = createCell( nw.x, nw.y, fIndex1, fIndex2, iNoData, voxelGrid );
                            }

                            // south-west
                            if ( se != null ) {
                                swCell = seCell;
                            }
                            else {
                                sw.x = center.x - ( cellSize / 2.0 );
                                sw.y = center.y - ( cellSize / 2.0 );
                                sw.z = 0.0;
                                swCell = createCell( sw.x, sw.y, fIndex1, fIndex2, iNoData, voxelGrid );
                            }

                            // north-east and south-east
                            if ( ne == null ) ne = new Point3d();
                            if ( se == null ) se = new Point3d();

                            ne.x = center.x + ( cellSize / 2.0 );
                            ne.y = center.y + ( cellSize / 2.0 );
                            ne.z = 0.0;

                            se.x = center.x + ( cellSize / 2.0 );
                            se.y = center.y - ( cellSize / 2.0 );
                            se.z = 0.0;

                            neCell = createCell( ne.x, ne.y, fIndex1, fIndex2, iNoData, voxelGrid );
                            seCell = createCell( se.x, se.y, fIndex1, fIndex2, iNoData, voxelGrid );

                            // compute
                            LayerObjectList cellAux = mergeCells( cell, swCell, nwCell, neCell, seCell );
                            cell = cellAux;
                        }

                        if ( cell.getObjects().isEmpty() ) cell = null;

                        // create cell
                        cells[ i ] = cell;

                        cell = null;
                    }
                    else cells[ i ] = null;

                    if ( withFivePoint && ( ( i + 1 ) % nx == 0 ) ) {
                        ne = null;
                        se = null;

                        neCell = null;
                        seCell = null;
                    }

                    //////////////////////////
                    //// set progress bar ////
                    //////////////////////////

                    if ( progress != null ) {
                        double ic = ( double ) i;

                        int p;

                        if ( i == 0 ) {
                            progress.setValue( 0 );
                            progress.update( progress.getGraphics() );
                        }

                        if ( i == progressIndex ) {

                            if ( ( int ) ( ( ic / ( double ) nel ) * 100 ) != progress.getValue() ) {
                                p = ( int ) ( ( ic / ( double ) nel ) * 100 );
                                progress.setValue( p );
                                progress.update( progress.getGraphics() );
                            }

                            progressIndex = progressIndex + progressRowN;
                        }
                    }

                }

                progress.setValue( 100 );
                progress.update( progress.getGraphics() );
            }
        }

        // -----------------
        // assign profiles
        // -----------------

        assignNewProfiles();

        // assign cell values, create legend and color map
        Vector profileNames2 = new Vector();

        // assignNewProfiles has just filled profiles, their counts and cellValues; percentages,
        // colour maps and the legend below are derived from those results.
        int profileN = profiles.size();

        outputProfiles = new Vector();

        // Example for the percentage: a profile with 37 cells out of cellCount 121 gets 37 / 121 *
        // 100 = 30.58, rounded to one decimal as 30.6. Masked and empty cells count in the
        // denominator.
        for ( int i = 0; i < profileN; i++ ) {

            // assign names
            profileNames2.add( ( ( ProfileType ) profiles.get( i ) ).getLegend() );

            // set cell percentage
            ( ( ProfileType ) profiles.get( i ) ).cellPercent = ( float ) MathUtil.round( ( ( ProfileType ) profiles.get( i ) ).cellCount / cellCount * 100.0, 1 );

            // add to output
            ProfileType profileAux2 = ( ( ProfileType ) profiles.get( i ) ).copy();

            // Voxel profiles include the second column in the colour lookup only when a non-empty
            // secondParameter is set; model profiles pass false. Both the copy made by copy() and
            // the original profile get the colour map.
            if ( sourceType.equals( "voxel" ) ) {

                boolean includeSecondColumn = false;
                if ( ( secondParameter != null ) && ( !secondParameter.equals( "" ) ) ) includeSecondColumn = true;

                profileAux2.applyColorMap( voxelValues, includeSecondColumn );
                ( ( ProfileType ) profiles.get( i ) ).applyColorMap( voxelValues, includeSecondColumn );
            }
            else {
                profileAux2.applyColorMap( modelValues, false );
                ( ( ProfileType ) profiles.get( i ) ).applyColorMap( modelValues, false );
            }

            outputProfiles.add( profileAux2 );
        }

        // update global profile
        updateGlobalProfile();

        // update cell values
        LegendPanel profileValues = new LegendPanel( profileNames2, true );
        // The legend follows the order of profiles, which is also level order here because
        // assignNewProfiles gives each new profile the level list size plus one.
        resultValues = profileValues;

        // display image
        ElevationGrid grd = null;

        float[] easting = null;
        float[] northing = null;

        // nx and ny are recomputed with the same formula as at the start, so they match the size
        // of cellValues.
        nx = ( int ) MathUtil.round( ( xUpperRight - xLowerLeft ) /
                cellSize, 0 ) + 1;
        ny = ( int ) MathUtil.round( ( yUpperRight - yLowerLeft ) /
                cellSize, 0 ) + 1;

        easting = new float[ nx ];
        northing = new float[ ny ];

        // Easting and northing hold offsets from the lower-left corner in steps of cellSize; the
        // corner itself is passed separately as the grid origin.
        for ( int i = 0; i < nx; i++ ) easting[ i ] = ( float ) ( i * cellSize );

        for ( int i = 0; i < ny; i++ ) northing[ i ] = ( float ) ( i * cellSize );

        // cellValues becomes the grid's value array, so the image shows each cell's profile level,
        // and 1e33f for cells without a profile.
        grd = new ElevationGrid( easting, northing, ( double ) xLowerLeft, ( double ) yLowerLeft, cellValues, false, null );

        profileModel.setGrid( grd );
        profileModel.setSecondaryGrid( grd );

        // The layout takes the result legend as its colour map with the gradient turned off, so
        // each level is drawn with its legend colour.
        GeoFactorLayout sset = new GeoFactorLayout();
        sset.colorMap = profileValues;
        sset.useGradient = false;

        profileModel.setSettings( sset );

        SurfaceImage im = new SurfaceImage( sset.colorMap, sset.transparency2D, profileModel.getGrid(), false );
        profileModel.setGridResult( im );

        profileModel.setProfile( this );

        profileModel.getSettings().refreshOnLoad = true;
    }

    // ----------------------
    // apply thresholds
    // ----------------------

    public void applyThresholds() {

        // Applies the threshold rules: each profile is copied, its entry ranges are narrowed or
        // split into classes, the results are filtered and pruned to profiles that receive cells,
        // and the display is rebuilt. Without rules it falls back to assignFirstMatch on the
        // profiles as they are.
        outputProfiles = null;

        // check (if rules are present, adjust profile ranges)
        boolean hasRules = true;

        if ( thresholdRules == null ) hasRules = false;
        else if ( thresholdRules.isEmpty() ) hasRules = false;

        if ( !hasRules ) {

            // An empty rule list is turned into null, so writeXml writes no rules and
            // assignCellValues sees the no-rules case through the null filteredProfiles.
            thresholdRules = null;
            filteredProfiles = null;

            assignFirstMatch();

            return;
        }

        // create a copy of the current profiles
        Vector allProfiles = new Vector();
        ProfileType profileAux = null;

        int profileN = profiles.size();

        for ( int i = 0; i < profileN; i++ ) {
            // The copies start with zero counts and percentages; pruneUnusedProfiles recounts them
            // from the cells after the rules have been applied.
            profileAux = ( ( ProfileType ) profiles.get( i ) ).copy();
            profileAux.cellCount = 0;
            profileAux.cellPercent = 0;
            allProfiles.add( profileAux );
        }

        // profiles with applied rules, including the split profiles
        Vector ruledProfiles = new Vector();

        // initialize profile level
        int profileLevel = allProfiles.size();

        /////////////////
        // apply rules //
        /////////////////

        profileN = allProfiles.size();

        // New profiles made from threshold classes get levels counting up from the number of
        // existing profiles, so with 4 profiles the first split gets level 5 and the name "5.0".
        for ( int i = 0; i < profileN; i++ ) {

            boolean oneCondition = false;
            profileAux = ( ProfileType ) allProfiles.get( i );

            // profiles split off by threshold rules
            Vector splitProfiles = new Vector();

            int ruleN = thresholdRules.size();

            for ( int j = 0; j < ruleN; j++ ) {

                LayerCondition ruleAux = ( LayerCondition ) thresholdRules.get( j );

                // rule name
                String rule = ruleAux.name;

                // level is the position of the rule's layer among the profile's entries; -1 means
                // the profile has no such entry, and then the rule is ignored for this profile.
                int level = ( ( ProfileType ) allProfiles.get( i ) ).indexOfEntry( rule );

                if ( level > -1 ) {

                    oneCondition = true;

                    // array with conditions
                    Vector nameVector = ruleAux.getConditionNames();
                    Vector typeVector = ruleAux.getConditionTypes();
                    Vector valueVector = ruleAux.getConditionValues();

                    // number of conditions
                    int conditionN = nameVector.size();

                    for ( int k = 0; k < conditionN; k++ ) {

                        String type = ( String ) typeVector.get( k );
                        String name = ( String ) nameVector.get( k );
                        // Each condition value is a float array; min and max read only its first
                        // element, while thresholds reads the whole array as class bounds.
                        float[] values = ( float[] ) valueVector.get( k );

                        // MINIMUM THRESHOLDS
                        if ( type.equals( "min" ) ) {

                            // The range slots used here are 0 for top, 1 for base, 2 for reltop, 3
                            // for relbase and 4 for thickness. A min condition sets only the lower
                            // end of the named range for this entry, and an unknown name changes
                            // nothing.
                            if ( name.equals( "thickness" ) ) profileAux.setEntryRange4Min( level, values[ 0 ] );
                            else if ( name.equals( "top" ) ) profileAux.setEntryRange0Min( level, values[ 0 ] );
                            else if ( name.equals( "base" ) ) profileAux.setEntryRange1Min( level, values[ 0 ] );
                            else if ( name.equals( "reltop" ) ) profileAux.setEntryRange2Min( level, values[ 0 ] );
                            else if ( name.equals( "relbase" ) ) profileAux.setEntryRange3Min( level, values[ 0 ] );
                        }

                        // MAXIMUM THRESHOLDS
                        else if ( type.equals( "max" ) ) {

                            if ( name.equals( "thickness" ) ) profileAux.setEntryRange4Max( level, values[ 0 ] );
                            else if ( name.equals( "top" ) ) profileAux.setEntryRange0Max( level, values[ 0 ] );
                            else if ( name.equals( "base" ) ) profileAux.setEntryRange1Max( level, values[ 0 ] );
                            else if ( name.equals( "reltop" ) ) profileAux.setEntryRange2Max( level, values[ 0 ] );
                            else if ( name.equals( "relbase" ) ) profileAux.setEntryRange3Max( level, values[ 0 ] );
                        }

                        // THRESHOLD CLASSES: the first class stays in this profile, each further class becomes a new profile
                        else if ( type.equals( "thresholds" ) ) {

                            // n bounds make n - 1 classes, class t spanning values[t] to values[t
                            // + 1]. Example: {0, 5, 10, 20} keeps [0, 5] on this profile and adds
                            // copies for [5, 10] and [10, 20]. A single bound makes no class and
                            // leaves the profile unchanged.
                            for ( int t = 0; t < values.length - 1; t++ ) {

                                if ( t == 0 ) {

                                    if ( name.equals( "thickness" ) ) {
                                        profileAux.setEntryRange4Min( level, values[ t ] );
                                        profileAux.setEntryRange4Max( level, values[ t + 1 ] );
                                    }
                                    else if ( name.equals( "top" ) ) {
                                        profileAux.setEntryRange0Min( level, values[ t ] );
                                        profileAux.setEntryRange0Max( level, values[ t + 1 ] );
                                    }
                                    else if ( name.equals( "base" ) ) {
                                        profileAux.setEntryRange1Min( level, values[ t ] );
                                        profileAux.setEntryRange1Max( level, values[ t + 1 ] );
                                    }
                                    else if ( name.equals( "reltop" ) ) {
                                        profileAux.setEntryRange2Min( level, values[ t ] );
                                        profileAux.setEntryRange2Max( level, values[ t + 1 ] );
                                    }
                                    else if ( name.equals( "relbase" ) ) {
                                        profileAux.setEntryRange3Min( level, values[ t ] );
                                        profileAux.setEntryRange3Max( level, values[ t + 1 ] );
                                    }
                                }
                                else {

                                    // new profile with its own level and name
                                    ProfileType profileAux2 = profileAux.copy();
                                    profileLevel++;
                                    profileAux2.setName( Float.toString( profileLevel ) );
                                    profileAux2.setLevel( ( float ) profileLevel );
                                    profileAux2.refreshLegend();

                                    if ( name.equals( "thickness" ) ) {
                                        profileAux2.setEntryRange4Min( level, values[ t ] );
                                        profileAux2.setEntryRange4Max( level, values[ t + 1 ] );
                                    }
                                    else if ( name.equals( "top" ) ) {
                                        profileAux2.setEntryRange0Min( level, values[ t ] );
                                        profileAux2.setEntryRange0Max( level, values[ t + 1 ] );
                                    }
                                    else if ( name.equals( "base" ) ) {
                                        profileAux2.setEntryRange1Min( level, values[ t ] );
                                        profileAux2.setEntryRange1Max( level, values[ t + 1 ] );
                                    }
                                    else if ( name.equals( "reltop" ) ) {
                                        profileAux2.setEntryRange2Min( level, values[ t ] );
                                        profileAux2.setEntryRange2Max( level, values[ t + 1 ] );
                                    }
                                    else if ( name.equals( "relbase" ) ) {
                                        profileAux2.setEntryRange3Min( level, values[ t ] );
                                        profileAux2.setEntryRange3Max( level, values[ t + 1 ] );
                                    }

                                    splitProfiles.add( profileAux2 );
                                }
                            }
                        }
                    }
                }
            }

            if ( oneCondition ) {
                // A profile touched by any rule is followed directly by its split profiles, and
                // untouched profiles pass through unchanged; the order is resorted by level below.
                ruledProfiles.add( profileAux );

                if ( !splitProfiles.isEmpty() ) {
                    for ( int k = 0; k < splitProfiles.size(); k++ )
                        ruledProfiles.add( splitProfiles.get( k ) );
                }
            }
            else ruledProfiles.add( allProfiles.get( i ) );
        }

        /////////////////////////
        // filter out rules  ///
        /////////////////////////

        filteredProfiles = new Vector();

        int profileN2 = ruledProfiles.size();

        for ( int m = 0; m < profileN2; m++ ) {

            boolean addProfile = true;
            ProfileType candidate = ( ProfileType ) ruledProfiles.get( m );

            // check unbounded profile
            if ( candidate.hasUnboundedRange() ) {

                // Unbounded entries are removed from the candidate itself. A candidate left with
                // no entries is dropped, and one whose keys equal those of a profile in profiles
                // is skipped as a duplicate.
                candidate.removeUnboundedEntries();

                // drop profiles without remaining entries
                if ( candidate.getEntries().isEmpty() ) continue;

                // skip profiles that already exist
                int existingN = profiles.size();

                for ( int n = 0; n < existingN; n++ )
                    if ( ( ( ProfileType ) profiles.get( n ) ).sameKeysAs( candidate ) ) {
                        addProfile = false;
                        break;
                    }
            }

            // add all valid profiles, sorted by level
            if ( addProfile ) {
                // Insertion keeps filteredProfiles ordered by ascending level. A candidate goes
                // before the first strictly higher level, so equal levels keep their arrival
                // order; levels 1, 3, 5 and a candidate of 4 give 1, 3, 4, 5.
                boolean addedProfile = false;

                for ( int m2 = 0; m2 < filteredProfiles.size(); m2++ ) {

                    // insert in the appropriate level
                    if ( candidate.getLevel() < ( ( ProfileType ) filteredProfiles.get( m2 ) ).getLevel() ) {
                        filteredProfiles.add( m2, candidate );
                        addedProfile = true;
                        break;
                    }
                }
                if ( !addedProfile ) filteredProfiles.add( candidate );
            }
        }

        // pruneUnusedProfiles reclassifies every cell against filteredProfiles, fills cellValues
        // and counts, and keeps only profiles that received a cell; the percentages below use
        // those counts.
        pruneUnusedProfiles();
        outputProfiles = new Vector();
        profileN2 = filteredProfiles.size();

        // output profiles
        for ( int i = 0; i < profileN2; i++ ) {

            ( ( ProfileType ) filteredProfiles.get( i ) ).cellPercent = ( float ) MathUtil.round( ( ( ProfileType ) filteredProfiles.get( i ) ).cellCount / cellCount * 100.0, 1 );

            // add to output profiles
            ProfileType profileAux3 = ( ( ProfileType ) filteredProfiles.get( i ) ).copy();

            // Here the source type is decided by voxelSource rather than by sourceType, as in
            // assignFirstMatch and assignCellValuesWithRules.
            if ( voxelSource != null ) {

                boolean includeSecondColumn = false;
                if ( ( secondParameter != null ) && ( !secondParameter.equals( "" ) ) ) includeSecondColumn = true;

                profileAux3.applyColorMap( voxelValues, includeSecondColumn );
            }
            else {
                profileAux3.applyColorMap( modelValues, false );
            }

            outputProfiles.add( profileAux3 );
        }

        // update profiles names
        Vector profileNames3 = new Vector();

        profileN = outputProfiles.size();

        for ( int i = 0; i < profileN; i++ )
            profileNames3.add( ( ( ProfileType ) outputProfiles.get( i ) ).getLegend() );

        // update cell values
        LegendPanel profileValues = new LegendPanel( profileNames3, true );
        resultValues = profileValues;

        // display image
        ElevationGrid grd = null;

        float[] easting = null;
        float[] northing = null;

        int nx = ( int ) MathUtil.round( ( xUpperRight - xLowerLeft ) /
                cellSize, 0 ) + 1;
        int ny = ( int ) MathUtil.round( ( yUpperRight - yLowerLeft ) /
                cellSize, 0 ) + 1;

        easting = new float[ nx ];
        northing = new float[ ny ];

        for ( int i = 0; i < nx; i++ ) easting[ i ] = ( float ) ( i * cellSize );

        for ( int i = 0; i < ny; i++ ) northing[ i ] = ( float ) ( i * cellSize );

        grd = new ElevationGrid( easting, northing, ( double ) xLowerLeft, ( double ) yLowerLeft, cellValues, false, null );

        // The display is rebuilt from the cellValues just written by pruneUnusedProfiles.
        profileModel.setGrid( grd );
        profileModel.setSecondaryGrid( grd );

        GeoFactorLayout sset = new GeoFactorLayout();
        sset.colorMap = profileValues;
        sset.useGradient = false;

        profileModel.setSettings( sset );

        SurfaceImage im = new SurfaceImage( sset.colorMap, sset.transparency2D, profileModel.getGrid(), false );
        profileModel.setGridResult( im );
        profileModel.setProfile( this );
    }

    // assign cell values
    public void assignCellValues() {

        ////////////////////////////////
        // initialize profile counts ///
        ////////////////////////////////
        for ( int i = 0; i < outputProfiles.size(); i++ ) {
            ( ( ProfileType ) outputProfiles.get( i ) ).cellCount = 0;
            ( ( ProfileType ) outputProfiles.get( i ) ).cellPercent = 0.0f;
        }

        // Reclassifies every cell against outputProfiles after zeroing their counts. Without
        // filtered profiles a cell goes to the first profile whose keys match; with them, a cell
        // that matches no keys is copied, stripped of objects that fail min or max conditions, and
        // matched by ranges instead. Deleted profiles forward their cells to the profile named by
        // linkName.
        boolean hasRules = true;

        if ( filteredProfiles == null ) hasRules = false;
        else if ( filteredProfiles.isEmpty() ) hasRules = false;

        if ( hasRules == false ) {
            boolean inProfile = false;
            int profileN;

            for ( int i = 0; i < cells.length; i++ ) {

                LayerObjectList cell = ( LayerObjectList ) cells[ i ];

                if ( cell != null ) {

                    inProfile = false;
                    profileN = outputProfiles.size();

                    for ( int j = 0; j < profileN; j++ ) {

                        // The first matching profile wins, so the order of outputProfiles decides
                        // between profiles that would both accept the cell.
                        inProfile = ( ( ProfileType ) outputProfiles.get( j ) ).matchesKeys( cell );

                        // A matched profile marked deleted passes the cell to the profile whose
                        // name equals its linkName. Only one hop is followed, so a link to another
                        // deleted profile leaves the cell at 1e33f, and a deleted profile without
                        // a link does the same.
                        if ( inProfile ) {

                            //get profile value
                            if ( ( ( ProfileType ) outputProfiles.get( j ) ).deleted ) {

                                //search for link
                                if ( ( ( ProfileType ) outputProfiles.get( j ) ).linkName != null ) {

                                    // search for profile with this name
                                    for ( int k = 0; k < outputProfiles.size(); k++ )
                                        if ( ( ( ProfileType ) outputProfiles.get( k ) ).getName().compareTo( ( ( ProfileType ) outputProfiles.get( j ) ).linkName ) == 0 ) {

                                            // a linked outline profile does not link to another profile
                                            if ( ( ( ProfileType ) outputProfiles.get( k ) ).deleted ) cellValues[ i ] = 1e33f;
                                            else {
                                                ( ( ProfileType ) outputProfiles.get( k ) ).mergeAllRanges( cell );

                                                //get profile value
                                                cellValues[ i ] = ( ( ProfileType ) outputProfiles.get( k ) ).getLevel();

                                                // increase profile count
                                                ( ( ProfileType ) outputProfiles.get( k ) ).cellCount++;
                                            }

                                            // This break stops at the first profile with the
                                            // linked name; the break after the loop ends the
                                            // search over j once a link has been handled.
                                            break;
                                        }

                                    break;
                                }

                                else cellValues[ i ] = 1e33f;
                            }
                            else {
                                //get profile value
                                cellValues[ i ] = ( ( ProfileType ) outputProfiles.get( j ) ).getLevel();

                                // increase profile count
                                ( ( ProfileType ) outputProfiles.get( j ) ).cellCount++;
                            }

                            break;
                        }
                    }

                    // Cells matching no profile get 1e33f, the same marker given to null cells,
                    // which findAdjacentProfiles skips as missing.
                    if ( !inProfile ) cellValues[ i ] = 1e33f;
                }
                else cellValues[ i ] = 1e33f;
            }
        }

        else {
            boolean inProfile = false;
            int profileN;

            for ( int i = 0; i < cells.length; i++ ) {

                LayerObjectList cell = ( LayerObjectList ) cells[ i ];

                if ( cell != null ) {

                    ///////////////////////////////
                    // match with full profiles ///
                    ///////////////////////////////

                    inProfile = false;
                    profileN = outputProfiles.size();

                    for ( int j = 0; j < profileN; j++ ) {

                        // Rules case: an exact key match is tried first, with the same handling of
                        // deleted and linked profiles as in the no-rules case.
                        inProfile = ( ( ProfileType ) outputProfiles.get( j ) ).matchesKeys( cell );

                        if ( inProfile ) {

                            //get profile value
                            if ( ( ( ProfileType ) outputProfiles.get( j ) ).deleted ) {

                                //search for link
                                if ( ( ( ProfileType ) outputProfiles.get( j ) ).linkName != null ) {

                                    // search for profile with this name
                                    for ( int k = 0; k < outputProfiles.size(); k++ )
                                        if ( ( ( ProfileType ) outputProfiles.get( k ) ).getName().compareTo( ( ( ProfileType ) outputProfiles.get( j ) ).linkName ) == 0 ) {

                                            // a linked outline profile does not link to another profile
                                            if ( ( ( ProfileType ) outputProfiles.get( k ) ).deleted ) cellValues[ i ] = 1e33f;
                                            else {
                                                ( ( ProfileType ) outputProfiles.get( k ) ).mergeAllRanges( cell );

                                                //get profile value
                                                cellValues[ i ] = ( ( ProfileType ) outputProfiles.get( k ) ).getLevel();

                                                // increase profile count
                                                ( ( ProfileType ) outputProfiles.get( k ) ).cellCount++;
                                            }

                                            break;
                                        }

                                    break;
                                }

                                else cellValues[ i ] = 1e33f;

                            }
                            else {
                                //get profile value
                                cellValues[ i ] = ( ( ProfileType ) outputProfiles.get( j ) ).getLevel();

                                // increase profile count
                                ( ( ProfileType ) outputProfiles.get( j ) ).cellCount++;
                            }

                            break;
                        }
                    }

                    // Only cells with no exact key match are run through the rules, and the rules
                    // work on a copy so the stored cell keeps all its objects.
                    if ( !inProfile ) {

                        // get cell
                        LayerObjectList cell2 = ( LayerObjectList ) cell.copy();

                        ///////////////////////
                        // apply rules      ///
                        //////////////////////

                        int ruleN = thresholdRules.size();
                        LayerCondition ruleAux = null;

                        // apply all rules
                        for ( int r = 0; r < ruleN; r++ ) {

                            ruleAux = ( LayerCondition ) thresholdRules.get( r );

                            // name of current rule
                            String rule = ruleAux.name;

                            // if the cell contains an object with this rule name
                            if ( cell2.containsName( rule ) ) {

                                // get index of this rule
                                int level = cell2.indexOfName( rule );
                                // level is the index of the rule's layer in the copied cell,
                                // looked up once before any condition of this rule is tested.
                                int conditionN = ruleAux.getConditionNames().size();
                                // objectN records the object count, so the loop below stops as
                                // soon as one condition removes the layer; after a removal, level
                                // would point at a different object.
                                int objectN = cell2.getObjects().size();

                                // apply each condition of this rule until one removes the object
                                for ( int k = 0; k < conditionN && cell2.getObjects().size() == objectN; k++ ) {

                                    // do not take out cells with conditions associated with new profiles
                                    if ( ( ( String ) ruleAux.getConditionTypes().get( k ) ).compareTo( "thresholds" ) == 0 ) ;

                                    else {

                                        // get unit
                                        LayerObject unitAux = ( LayerObject ) cell2.getObjects().get( level );

                                        // MINIMUM THRESHOLDS

                                        if ( ( ( String ) ruleAux.getConditionTypes().get( k ) ).compareTo( "min" ) == 0 ) {

                                            // minimum thickness
                                            if ( ( ( String ) ruleAux.getConditionNames().get( k ) ).compareTo( "thickness" ) == 0 ) {
                                                // Example: a layer 1.5 thick against a minimum
                                                // thickness of 2 is removed, and the remaining
                                                // objects are merged by name.
                                                if ( unitAux.getThickness() < ( ( float[] ) ruleAux.getConditionValues().get( k ) )[ 0 ] ) {
                                                    cell2.getObjects().remove( level );
                                                    cell2.mergeSameNames();
                                                }
                                            }

                                            // minimum top elevation
                                            else if ( ( ( String ) ruleAux.getConditionNames().get( k ) ).compareTo( "top" ) == 0 ) {
                                                if ( unitAux.getTop() < ( ( float[] ) ruleAux.getConditionValues().get( k ) )[ 0 ] ) {
                                                    cell2.getObjects().remove( level );
                                                    cell2.mergeSameNames();
                                                }
                                            }

                                            // minimum base elevation
                                            else if ( ( ( String ) ruleAux.getConditionNames().get( k ) ).compareTo( "base" ) == 0 ) {
                                                if ( unitAux.getBase() < ( ( float[] ) ruleAux.getConditionValues().get( k ) )[ 0 ] ) {
                                                    cell2.getObjects().remove( level );
                                                    cell2.mergeSameNames();
                                                }
                                            }

                                            // minimum top relative elevation
                                            else if ( ( ( String ) ruleAux.getConditionNames().get( k ) ).compareTo( "reltop" ) == 0 ) {
                                                if ( unitAux.getRelTop() < ( ( float[] ) ruleAux.getConditionValues().get( k ) )[ 0 ] ) {
                                                    cell2.getObjects().remove( level );
                                                    cell2.mergeSameNames();
                                                }
                                            }

                                            // minimum base relative elevation
                                            else if ( ( ( String ) ruleAux.getConditionNames().get( k ) ).compareTo( "relbase" ) == 0 ) {
                                                if ( unitAux.getRelBase() < ( ( float[] ) ruleAux.getConditionValues().get( k ) )[ 0 ] ) {
                                                    cell2.getObjects().remove( level );
                                                    cell2.mergeSameNames();
                                                }
                                            }

                                        }

                                        // MAXIMUM THRESHOLDS

                                        else if ( ( ( String ) ruleAux.getConditionTypes().get( k ) ).compareTo( "max" ) == 0 ) {

                                            // maximum thickness
                                            if ( ( ( String ) ruleAux.getConditionNames().get( k ) ).compareTo( "thickness" ) == 0 ) {
                                                // Max conditions remove the layer only when its
                                                // value is strictly above the bound, so a value
                                                // equal to the bound stays; a thickness of 10 with a
                                                // maximum of 10 is kept.
                                                if ( unitAux.getThickness() > ( ( float[] ) ruleAux.getConditionValues().get( k ) )[ 0 ] ) {
                                                    cell2.getObjects().remove( level );
                                                    cell2.mergeSameNames();
                                                }
                                            }

                                            // maximum top elevation
                                            else if ( ( ( String ) ruleAux.getConditionNames().get( k ) ).compareTo( "top" ) == 0 ) {
                                                if ( unitAux.getTop() > ( ( float[] ) ruleAux.getConditionValues().get( k ) )[ 0 ] ) {
                                                    cell2.getObjects().remove( level );
                                                    cell2.mergeSameNames();
                                                }
                                            }

                                            // maximum base elevation
                                            else if ( ( ( String ) ruleAux.getConditionNames().get( k ) ).compareTo( "base" ) == 0 ) {
                                                if ( unitAux.getBase() > ( ( float[] ) ruleAux.getConditionValues().get( k ) )[ 0 ] ) {
                                                    cell2.getObjects().remove( level );
                                                    cell2.mergeSameNames();
                                                }
                                            }

                                            // maximum top relative elevation
                                            else if ( ( ( String ) ruleAux.getConditionNames().get( k ) ).compareTo( "reltop" ) == 0 ) {
                                                if ( unitAux.getRelTop() > ( ( float[] ) ruleAux.getConditionValues().get( k ) )[ 0 ] ) {
                                                    cell2.getObjects().remove( level );
                                                    cell2.mergeSameNames();
                                                }
                                            }

                                            // maximum base relative elevation
                                            else if ( ( ( String ) ruleAux.getConditionNames().get( k ) ).compareTo( "relbase" ) == 0 ) {
                                                if ( unitAux.getRelBase() > ( ( float[] ) ruleAux.getConditionValues().get( k ) )[ 0 ] ) {
                                                    cell2.getObjects().remove( level );
                                                    cell2.mergeSameNames();
                                                }
                                            }

                                        }

                                    } // end of ELSE ( minimum - maximum thresholds)

                                } // end of for k (check thresholds inside rule)

                            } // end of IF (cell contains rule name)

                        } // end of FOR( r<ruleN )

                        ////////////////////////////////////
                        // match with output profile ranges ///
                        ////////////////////////////////////

                        inProfile = false;
                        profileN = outputProfiles.size();

                        for ( int j = 0; j < profileN; j++ ) {

                            // After the rules, matching uses fitsRanges on the filtered copy
                            // rather than key equality, so the cell lands in the first profile
                            // whose ranges it falls within.
                            inProfile = ( ( ProfileType ) outputProfiles.get( j ) ).fitsRanges( cell2 );

                            if ( inProfile ) {

                                //get profile value
                                if ( ( ( ProfileType ) outputProfiles.get( j ) ).deleted ) {

                                    //search for link
                                    if ( ( ( ProfileType ) outputProfiles.get( j ) ).linkName != null ) {

                                        // search for profile with this name
                                        for ( int k = 0; k < outputProfiles.size(); k++ )
                                            if ( ( ( ProfileType ) outputProfiles.get( k ) ).getName().compareTo( ( ( ProfileType ) outputProfiles.get( j ) ).linkName ) == 0 ) {

                                                // a linked outline profile does not link to another profile
                                                if ( ( ( ProfileType ) outputProfiles.get( k ) ).deleted ) cellValues[ i ] = 1e33f;
                                                else {
                                                    ( ( ProfileType ) outputProfiles.get( k ) ).mergeAllRanges( cell );

                                                    //get profile value
                                                    cellValues[ i ] = ( ( ProfileType ) outputProfiles.get( k ) ).getLevel();

                                                    // increase profile count
                                                    ( ( ProfileType ) outputProfiles.get( k ) ).cellCount++;
                                                }

                                                break;
                                            }

                                        break;
                                    }

                                    else cellValues[ i ] = 1e33f;

                                }
                                else {
                                    //get profile value
                                    cellValues[ i ] = ( ( ProfileType ) outputProfiles.get( j ) ).getLevel();

                                    // increase profile count
                                    ( ( ProfileType ) outputProfiles.get( j ) ).cellCount++;
                                }

                                break;
                            }
                        }

                        if ( !inProfile ) cellValues[ i ] = 1e33f;

                    }

                }
                else cellValues[ i ] = 1e33f;
            }
        }

        // assign cell values, create legend and color map
        Vector profileNames = new Vector();
        // Percentages use the counts just made; cells forwarded through a link count toward the
        // linked profile, not the deleted one.
        int profileN = outputProfiles.size();

        for ( int i = 0; i < profileN; i++ ) {

            //set cell percentage
            ( ( ProfileType ) outputProfiles.get( i ) ).cellPercent = ( float ) MathUtil.round( ( ( ProfileType ) outputProfiles.get( i ) ).cellCount / cellCount * 100.0, 1 );

            // assign names
            profileNames.add( ( ( ProfileType ) outputProfiles.get( i ) ).getLegend() );

        }

        // update cell values
        LegendPanel profileValues = new LegendPanel( profileNames, true );
        resultValues = profileValues;

        // display image
        ElevationGrid grd = null;

        float[] easting = null;
        float[] northing = null;

        // The grid size is recomputed from the stored extent, so the extent and cellSize must not
        // change after computeCells has sized cellValues.
        int nx = ( int ) MathUtil.round( ( xUpperRight - xLowerLeft ) /
                cellSize, 0 ) + 1;
        int ny = ( int ) MathUtil.round( ( yUpperRight - yLowerLeft ) /
                cellSize, 0 ) + 1;

        easting = new float[ nx ];
        northing = new float[ ny ];

        for ( int i = 0; i < nx; i++ ) easting[ i ] = ( float ) ( i * cellSize );

        for ( int i = 0; i < ny; i++ ) northing[ i ] = ( float ) ( i * cellSize );

        grd = new ElevationGrid( easting, northing, ( double ) xLowerLeft, ( double ) yLowerLeft, cellValues, false, null );

        profileModel.setGrid( grd );
        profileModel.setSecondaryGrid( grd );

        GeoFactorLayout sset = new GeoFactorLayout();
        sset.colorMap = profileValues;
        sset.useGradient = false;

        profileModel.setSettings( sset );

        SurfaceImage im = new SurfaceImage( sset.colorMap, sset.transparency2D, profileModel.getGrid(), false );
        profileModel.setGridResult( im );
        profileModel.setProfile( this );
    }

    // assign first match
    public void assignFirstMatch() {
        // Classifies cells by exact key match against the unfiltered profiles, without rules, and
        // rebuilds the output copies and the display. Cell counts and percentages are not changed
        // here, so they keep the values from the last count.
        outputProfiles = null;

        // create output profiles
        outputProfiles = new Vector();

        for ( int i = 0, size = profiles.size(); i < size; i++ ) {
            ProfileType profileAux2 = ( ( ProfileType ) profiles.get( i ) ).copy();
            if ( voxelSource != null ) {

                boolean includeSecondColumn = false;
                if ( ( secondParameter != null ) && ( !secondParameter.equals( "" ) ) ) includeSecondColumn = true;

                profileAux2.applyColorMap( voxelValues, includeSecondColumn );
            }
            else {
                profileAux2.applyColorMap( modelValues, false );
            }

            outputProfiles.add( profileAux2 );
        }

        // get profiles
        int profileN = profiles.size();

        // check all cells
        boolean inProfile = false;
        // Cells are matched against profiles, not the output copies; both lists have the same
        // order, so the level found here also belongs to the matching output copy.
        for ( int i = 0; i < cells.length; i++ ) {

            LayerObjectList cell = ( LayerObjectList ) cells[ i ];

            if ( cell != null ) {
                inProfile = false;

                for ( int j = 0; j < profileN; j++ ) {

                    inProfile = ( ( ProfileType ) profiles.get( j ) ).matchesKeys( cell );

                    if ( inProfile ) {
                        //get profile value
                        cellValues[ i ] = ( ( ProfileType ) profiles.get( j ) ).getLevel();
                        break;
                    }
                }

                if ( !inProfile ) cellValues[ i ] = 1e33f;

            }
            else cellValues[ i ] = 1e33f;
        }

        // assign cell values, create legend and color map
        Vector profileNames = new Vector();
        profileN = outputProfiles.size();

        for ( int i = 0; i < profileN; i++ ) profileNames.add( ( ( ProfileType ) outputProfiles.get( i ) ).getLegend() );

        // update cell values
        LegendPanel profileValues = new LegendPanel( profileNames, true );
        resultValues = profileValues;

        // display image
        ElevationGrid grd = null;

        float[] easting = null;
        float[] northing = null;

        int nx = ( int ) MathUtil.round( ( xUpperRight - xLowerLeft ) /
                cellSize, 0 ) + 1;
        int ny = ( int ) MathUtil.round( ( yUpperRight - yLowerLeft ) /
                cellSize, 0 ) + 1;

        easting = new float[ nx ];
        northing = new float[ ny ];

        for ( int i = 0; i < nx; i++ ) easting[ i ] = ( float ) ( i * cellSize );

        for ( int i = 0; i < ny; i++ ) northing[ i ] = ( float ) ( i * cellSize );

        grd = new ElevationGrid( easting, northing, ( double ) xLowerLeft, ( double ) yLowerLeft, cellValues, false, null );

        profileModel.setGrid( grd );
        profileModel.setSecondaryGrid( grd );

        GeoFactorLayout sset = new GeoFactorLayout();
        sset.colorMap = profileValues;
        sset.useGradient = false;

        profileModel.setSettings( sset );

        SurfaceImage im = new SurfaceImage( sset.colorMap, sset.transparency2D, profileModel.getGrid(), false );
        profileModel.setGridResult( im );

        profileModel.setProfile( this );

    }

    // assign cell values (for rule calls)
    public void assignCellValuesWithRules() {

        // Classifies cells by range against fresh copies of filteredProfiles, using the
        // rule-filtered copy of a cell when the cell fits nothing as it is, and widens the matched
        // profile's ranges through mergeAllRanges. Counts are not updated here, and
        // filteredProfiles and thresholdRules must be non-null.
        outputProfiles = null;

        // create output profiles from the filtered profiles
        outputProfiles = new Vector();

        int filteredN = filteredProfiles.size();

        for ( int i = 0; i < filteredN; i++ ) {
            ProfileType profileAux2 = ( ( ProfileType ) filteredProfiles.get( i ) ).copy();
            if ( voxelSource != null ) {

                boolean includeSecondColumn = false;
                if ( ( secondParameter != null ) && ( !secondParameter.equals( "" ) ) ) includeSecondColumn = true;

                profileAux2.applyColorMap( voxelValues, includeSecondColumn );
            }
            else {
                profileAux2.applyColorMap( modelValues, false );
            }

            outputProfiles.add( profileAux2 );
        }

        // check all cells
        boolean inProfile = false;
        LayerCondition ruleAux = null;

        for ( int i = 0; i < cells.length; i++ ) {

            LayerObjectList cell = ( LayerObjectList ) cells[ i ];

            if ( cell != null ) {
                inProfile = false;

                // match with the output profiles
                int profileN = outputProfiles.size();

                for ( int p = 0; p < profileN; p++ ) {
                    // A direct range fit takes priority; the rules are applied only to cells that
                    // fit no profile as they are.
                    inProfile = ( ( ProfileType ) outputProfiles.get( p ) ).fitsRanges( cell );

                    if ( inProfile ) {

                        ( ( ProfileType ) outputProfiles.get( p ) ).mergeAllRanges( cell );
                        cellValues[ i ] = ( ( ProfileType ) outputProfiles.get( p ) ).getLevel();
                        break;
                    }
                }

                if ( !inProfile ) // apply rules one cell at a time
                {
                    // get cell
                    LayerObjectList cell2 = ( LayerObjectList ) cell.copy();

                    int ruleN = thresholdRules.size();

                    int conditionN, level, k;

                    for ( int r = 0; r < ruleN; r++ ) {
                        ruleAux = ( LayerCondition ) thresholdRules.get( r );

                        // name of current rule
                        String rule = ruleAux.name;

                        // if the cell contains an object with this rule name
                        if ( cell2.containsName( rule ) ) {

                            // get index of this rule
                            level = cell2.indexOfName( rule );
                            conditionN = ruleAux.getConditionNames().size();
                            // As in assignCellValues, at most one object is removed per rule,
                            // because the loop stops once the object count changes.
                            int objectN = cell2.getObjects().size();

                            // apply each condition of this rule until one removes the object
                            for ( k = 0; k < conditionN && cell2.getObjects().size() == objectN; k++ ) {

                                // do not take out cells with conditions associated with new profiles
                                if ( ( ( String ) ruleAux.getConditionTypes().get( k ) ).compareTo( "thresholds" ) == 0 ) ;
                                else {

                                    // get unit
                                    LayerObject unitAux = ( LayerObject ) cell2.getObjects().get( level );

                                    // MINIMUM THRESHOLDS

                                    if ( ( ( String ) ruleAux.getConditionTypes().get( k ) ).compareTo( "min" ) == 0 ) {

                                        // minimum thickness
                                        if ( ( ( String ) ruleAux.getConditionNames().get( k ) ).compareTo( "thickness" ) == 0 ) {
                                            if ( unitAux.getThickness() < ( ( float[] ) ruleAux.getConditionValues().get( k ) )[ 0 ] ) {
                                                cell2.getObjects().remove( level );
                                                cell2.mergeSameNames();
                                            }
                                        }

                                        // minimum top elevation
                                        else if ( ( ( String ) ruleAux.getConditionNames().get( k ) ).compareTo( "top" ) == 0 ) {
                                            if ( unitAux.getTop() < ( ( float[] ) ruleAux.getConditionValues().get( k ) )[ 0 ] ) {
                                                cell2.getObjects().remove( level );
                                                cell2.mergeSameNames();
                                            }
                                        }

                                        // minimum base elevation
                                        else if ( ( ( String ) ruleAux.getConditionNames().get( k ) ).compareTo( "base" ) == 0 ) {
                                            if ( unitAux.getBase() < ( ( float[] ) ruleAux.getConditionValues().get( k ) )[ 0 ] ) {
                                                cell2.getObjects().remove( level );
                                                cell2.mergeSameNames();
                                            }
                                        }

                                        // minimum top relative elevation
                                        else if ( ( ( String ) ruleAux.getConditionNames().get( k ) ).compareTo( "reltop" ) == 0 ) {
                                            if ( unitAux.getRelTop() < ( ( float[] ) ruleAux.getConditionValues().get( k ) )[ 0 ] ) {
                                                cell2.getObjects().remove( level );
                                                cell2.mergeSameNames();
                                            }
                                        }

                                        // minimum base relative elevation
                                        else if ( ( ( String ) ruleAux.getConditionNames().get( k ) ).compareTo( "relbase" ) == 0 ) {
                                            if ( unitAux.getRelBase() < ( ( float[] ) ruleAux.getConditionValues().get( k ) )[ 0 ] ) {
                                                cell2.getObjects().remove( level );
                                                cell2.mergeSameNames();
                                            }
                                        }

                                    }

                                    // MAXIMUM THRESHOLDS

                                    else if ( ( ( String ) ruleAux.getConditionTypes().get( k ) ).compareTo( "max" ) == 0 ) {

                                        // maximum thickness
                                        if ( ( ( String ) ruleAux.getConditionNames().get( k ) ).compareTo( "thickness" ) == 0 ) {
                                            if ( unitAux.getThickness() > ( ( float[] ) ruleAux.getConditionValues().get( k ) )[ 0 ] ) {
                                                cell2.getObjects().remove( level );
                                                cell2.mergeSameNames();
                                            }
                                        }

                                        // maximum top elevation
                                        else if ( ( ( String ) ruleAux.getConditionNames().get( k ) ).compareTo( "top" ) == 0 ) {
                                            if ( unitAux.getTop() > ( ( float[] ) ruleAux.getConditionValues().get( k ) )[ 0 ] ) {
                                                cell2.getObjects().remove( level );
                                                cell2.mergeSameNames();
                                            }
                                        }

                                        // maximum base elevation
                                        else if ( ( ( String ) ruleAux.getConditionNames().get( k ) ).compareTo( "base" ) == 0 ) {
                                            if ( unitAux.getBase() > ( ( float[] ) ruleAux.getConditionValues().get( k ) )[ 0 ] ) {
                                                cell2.getObjects().remove( level );
                                                cell2.mergeSameNames();
                                            }
                                        }

                                        // maximum top relative elevation
                                        else if ( ( ( String ) ruleAux.getConditionNames().get( k ) ).compareTo( "reltop" ) == 0 ) {
                                            if ( unitAux.getRelTop() > ( ( float[] ) ruleAux.getConditionValues().get( k ) )[ 0 ] ) {
                                                cell2.getObjects().remove( level );
                                                cell2.mergeSameNames();
                                            }
                                        }

                                        // maximum base relative elevation
                                        else if ( ( ( String ) ruleAux.getConditionNames().get( k ) ).compareTo( "relbase" ) == 0 ) {
                                            if ( unitAux.getRelBase() > ( ( float[] ) ruleAux.getConditionValues().get( k ) )[ 0 ] ) {
                                                cell2.getObjects().remove( level );
                                                cell2.mergeSameNames();
                                            }
                                        }

                                    }

                                } // end of ELSE ( minimum - maximum thresholds)

                            } // end of for k (check thresholds inside rule)

                        } // end of IF (cell contains rule name)

                    } // end of FOR( r<ruleN )

                    /////////////////////////////
                    // match with all profiles ///
                    ////////////////////////

                    inProfile = false;
                    profileN = outputProfiles.size();

                    for ( int p = 0; p < profileN; p++ ) {

                        inProfile = ( ( ProfileType ) outputProfiles.get( p ) ).fitsRanges( cell2 );

                        // Here the filtered copy, not the stored cell, widens the matched
                        // profile's ranges.
                        if ( inProfile ) {
                            ( ( ProfileType ) outputProfiles.get( p ) ).mergeAllRanges( cell2 );
                            cellValues[ i ] = ( ( ProfileType ) outputProfiles.get( p ) ).getLevel();
                            break;
                        }
                    }

                    if ( !inProfile ) cellValues[ i ] = 1e33f;

                }

            }
            else cellValues[ i ] = 1e33f;
        }

        // assign cell values, create legend and color map
        Vector profileNames = new Vector();
        int profileN = outputProfiles.size();

        for ( int i = 0; i < profileN; i++ ) profileNames.add( ( ( ProfileType ) outputProfiles.get( i ) ).getLegend() );

        // update cell values
        LegendPanel profileValues = new LegendPanel( profileNames, true );
        resultValues = profileValues;

        // display image
        ElevationGrid grd = null;

        float[] easting = null;
        float[] northing = null;

        int nx = ( int ) MathUtil.round( ( xUpperRight - xLowerLeft ) /
                cellSize, 0 ) + 1;
        int ny = ( int ) MathUtil.round( ( yUpperRight - yLowerLeft ) /
                cellSize, 0 ) + 1;

        easting = new float[ nx ];
        northing = new float[ ny ];

        for ( int i = 0; i < nx; i++ ) easting[ i ] = ( float ) ( i * cellSize );

        for ( int i = 0; i < ny; i++ ) northing[ i ] = ( float ) ( i * cellSize );

        grd = new ElevationGrid( easting, northing, ( double ) xLowerLeft, ( double ) yLowerLeft, cellValues, false, null );

        profileModel.setGrid( grd );
        profileModel.setSecondaryGrid( grd );

        GeoFactorLayout sset = new GeoFactorLayout();
        sset.colorMap = profileValues;
        sset.useGradient = false;

        profileModel.setSettings( sset );

        SurfaceImage im = new SurfaceImage( sset.colorMap, sset.transparency2D, profileModel.getGrid(), false );
        profileModel.setGridResult( im );
        profileModel.setProfile( this );
    }

    // names of parameter columns
    public Vector getParameterNames() {

        // Returns the attribute names that the settings columns map to under firstParameter and
        // that appear in some output profile, in column order and without duplicates; excluded
        // columns count only with withLenses. Returns null before any output profiles exist, and
        // falls back to getAllLayerNames when no usable settings are found.
        if ( outputProfiles == null ) return null;

        // check project
        if ( settings == null ) {

            // Without settings the project from TinModelBuilder is tried; it is adopted only if at
            // least one of its columns maps to an entry of globalProfile, and it then stays in
            // settings for later calls.
            ColumnFormatter project = TinModelBuilder.getProject();
            if ( project == null ) return getAllLayerNames();

            String column = null;
            String mappedLayer = null;
            boolean inProfile = false;
            int columnN = project.getLayerNames().size();

            for ( int i = 0; i < columnN; i++ ) {

                column = ( String ) project.getLayerNames().get( i );
                mappedLayer = project.getAttributeValue( column, firstParameter );

                if ( globalProfile.hasEntry( mappedLayer ) ) {
                    inProfile = true;
                    break;
                }
            }

            if ( !inProfile ) return getAllLayerNames();

            settings = TinModelBuilder.getProject();
        }

        if ( settings == null ) return getAllLayerNames();

        Vector columnNames = new Vector();

        // get column names
        int colN = settings.getLayerNames().size();
        String column = null;
        String mappedLayer = null;
        boolean inProfile = false;
        int profileN;

        for ( int i = 0; i < colN; i++ ) {

            column = ( String ) settings.getLayerNames().get( i );

            if ( !settings.isExcluded( column ) ) {

                // get mapped layer
                mappedLayer = settings.getAttributeValue( column, firstParameter );

                // check if it is present in the output profiles
                inProfile = false;
                profileN = outputProfiles.size();

                for ( int j = 0; j < profileN; j++ )
                    if ( ( ( ProfileType ) outputProfiles.get( j ) ).hasEntry( mappedLayer ) ) {
                        inProfile = true;
                        break;
                    }

                // add to list of column names
                if ( inProfile ) if ( columnNames.indexOf( mappedLayer ) == -1 ) columnNames.add( mappedLayer );
            }

            // The two branches are exclusive: a column is either not excluded, or excluded and
            // taken as a lens when withLenses is set.
            if ( withLenses && settings.isExcluded( column ) ) {

                // get mapped layer
                mappedLayer = settings.getAttributeValue( column, firstParameter );

                // check if it is present in the output profiles
                inProfile = false;
                profileN = outputProfiles.size();

                for ( int j = 0; j < profileN; j++ )
                    if ( ( ( ProfileType ) outputProfiles.get( j ) ).hasEntry( mappedLayer ) ) {
                        inProfile = true;
                        break;
                    }

                // add to list of column names
                if ( inProfile ) if ( columnNames.indexOf( mappedLayer ) == -1 ) columnNames.add( mappedLayer );
            }
        }

        return columnNames;
    }

    // names of all layers in the output profiles
    public Vector getAllLayerNames() {

        // Collects the distinct entry names of all output profiles and sorts them in natural
        // String order, which is case-sensitive; b, A, a becomes A, a, b. outputProfiles must be
        // non-null.
        Vector columnNames = new Vector();
        int profileN = outputProfiles.size();

        // build column list
        for ( int j = 0; j < profileN; j++ ) {

            Vector entries = ( ( ProfileType ) outputProfiles.get( j ) ).getEntries();
            int entryN = entries.size();

            for ( int k = 0; k < entryN; k++ )
                if ( columnNames.indexOf( ( ( LayerObject ) entries.get( k ) ).getName() ) == -1 ) {
                    columnNames.add( ( ( LayerObject ) entries.get( k ) ).getName() );
                }
        }

        Collections.sort( columnNames );

        return columnNames;
    }

    // outputProfiles
    public Vector getOutputProfiles() {
        return outputProfiles;
    }

    // layer range
    public float[] getLayerRange( String layer, String mode ) {

        // get layer in global profile
        float[] range = new float[ 2 ];
        // Looks the layer up by exact name in globalProfile and returns the range for mode. An
        // unknown layer or mode returns a fresh two-element array of zeros; otherwise the result
        // is the array returned by the entry's getter.
        LayerObject layerAux = null;

        int layerN = globalProfile.getEntries().size();

        for ( int i = 0; i < layerN; i++ ) {

            layerAux = ( LayerObject ) globalProfile.getEntries().get( i );

            if ( layerAux.getName().compareTo( layer ) == 0 ) {

                if ( mode.compareTo( "thickness" ) == 0 )
                    range = layerAux.getThicknessRange();
                else if ( mode.compareTo( "top" ) == 0 )
                    range = layerAux.getTopRange();
                else if ( mode.compareTo( "base" ) == 0 )
                    range = layerAux.getBaseRange();
                else if ( mode.compareTo( "reltop" ) == 0 )
                    range = layerAux.getRelTopRange();
                else if ( mode.compareTo( "relbase" ) == 0 ) range = layerAux.getRelBaseRange();

                break;
            }
        }

        return range;
    }

    // find closest profiles
    public Vector findCloseProfiles( ProfileType sourceProfile ) {

        // Returns sourceProfile first, followed by each output profile with a different name whose
        // distanceTo from the source is at most maxDist.
        Vector close = new Vector();
        close.add( sourceProfile );
        // maxDist follows the number of layers in globalProfile: up to 2 gives 0, up to 5 gives 1,
        // more than 20 gives 3, and 6 to 20 keep 2. With 8 layers a distance of 2 is allowed.
        int maxDist = 2;

        if ( globalProfile.getEntries().size() <= 2 ) maxDist = 0;
        else if ( globalProfile.getEntries().size() <= 5 ) maxDist = 1;
        else if ( globalProfile.getEntries().size() > 20 ) maxDist = 3;

        int profileN = outputProfiles.size();

        for ( int i = 0; i < profileN; i++ )

            if ( ( sourceProfile.getName().compareTo( ( ( ProfileType ) outputProfiles.get( i ) ).getName() ) != 0 ) &&
                    ( sourceProfile.distanceTo( ( ProfileType ) outputProfiles.get( i ) ) <= maxDist ) )
                close.add( outputProfiles.get( i ) );

        return close;
    }

    // find profiles in cells adjacent to cells of the source profile
    public Vector findAdjacentProfiles( ProfileType sourceProfile ) {

        // Returns sourceProfile first, then each profile that occupies one of the eight
        // neighbouring cells of a cell classified as sourceProfile, without repeated names. Levels
        // are compared within 0.1 because cell values are floats.
        Vector close = new Vector();
        close.add( sourceProfile );

        int nx = ( int ) MathUtil.round( ( xUpperRight - xLowerLeft ) /
                cellSize, 0 ) + 1;

        // Without cellValues, the values are taken from the display grid, so profileModel must
        // have been set, for example through setProfileModel.
        if ( cellValues == null ) cellValues = profileModel.getGrid().getRawValues();

        // A cell is examined only if its value is not the missing marker (above 1e32) and lies
        // within 0.1 of the source level; level 3 accepts 3.0 but not 4.0.
        for ( int cellIndex = 0; cellIndex < cellValues.length; cellIndex++ ) {

            // skip missing values and cells of other profiles
            if ( !( cellValues[ cellIndex ] > 1e32 ) && !( Math.abs( cellValues[ cellIndex ] - sourceProfile.getLevel() ) > 0.1 ) ) {

                // center
                Point3d center = new Point3d( xLowerLeft + ( ( cellIndex % nx ) * cellSize ),
                        yLowerLeft + ( ( cellIndex / nx ) * cellSize ), 0.0 );

                // east
                Point3d east = new Point3d();
                east.x = center.x + cellSize;
                east.y = center.y;

                // Neighbours are read by coordinate through the display grid's sampleAt, one
                // cellSize east of the centre here and likewise in the other seven directions.
                float eastValue = ( float ) profileModel.getGrid().sampleAt( east.x, east.y );

                // A neighbour with the source's own level is ignored; otherwise the first output
                // profile within 0.1 of its value is added, and a value that matches no level,
                // such as the missing marker, adds nothing.
                if ( Math.abs( eastValue - sourceProfile.getLevel() ) > 0.1 ) {
                    for ( int i = 0; i < outputProfiles.size(); i++ )
                        if ( Math.abs( eastValue - ( ( ProfileType ) outputProfiles.get( i ) ).getLevel() ) < 0.1 ) {
                            close.add( outputProfiles.get( i ) );
                            break;
                        }
                }

                // west
                Point3d west = new Point3d();
                west.x = center.x - cellSize;
                west.y = center.y;

                float westValue = ( float ) profileModel.getGrid().sampleAt( west.x, west.y );

                if ( Math.abs( westValue - sourceProfile.getLevel() ) > 0.1 ) {
                    for ( int i = 0; i < outputProfiles.size(); i++ )
                        if ( Math.abs( westValue - ( ( ProfileType ) outputProfiles.get( i ) ).getLevel() ) < 0.1 ) {
                            close.add( outputProfiles.get( i ) );
                            break;
                        }
                }

                // north
                Point3d north = new Point3d();
                north.x = center.x;
                north.y = center.y + cellSize;

                float northValue = ( float ) profileModel.getGrid().sampleAt( north.x, north.y );

                if ( Math.abs( northValue - sourceProfile.getLevel() ) > 0.1 ) {
                    for ( int i = 0; i < outputProfiles.size(); i++ )
                        if ( Math.abs( northValue - ( ( ProfileType ) outputProfiles.get( i ) ).getLevel() ) < 0.1 ) {
                            close.add( outputProfiles.get( i ) );
                            break;
                        }
                }

                // south
                Point3d south = new Point3d();
                south.x = center.x;
                south.y = center.y - cellSize;

                float southValue = ( float ) profileModel.getGrid().sampleAt( south.x, south.y );

                if ( Math.abs( southValue - sourceProfile.getLevel() ) > 0.1 ) {
                    for ( int i = 0; i < outputProfiles.size(); i++ )
                        if ( Math.abs( southValue - ( ( ProfileType ) outputProfiles.get( i ) ).getLevel() ) < 0.1 ) {
                            close.add( outputProfiles.get( i ) );
                            break;
                        }
                }

                // north-west
                Point3d northWest = new Point3d();
                northWest.x = center.x - cellSize;
                northWest.y = center.y + cellSize;

                float northWestValue = ( float ) profileModel.getGrid().sampleAt( northWest.x, northWest.y );

                if ( Math.abs( northWestValue - sourceProfile.getLevel() ) > 0.1 ) {
                    for ( int i = 0; i < outputProfiles.size(); i++ )
                        if ( Math.abs( northWestValue - ( ( ProfileType ) outputProfiles.get( i ) ).getLevel() ) < 0.1 ) {
                            close.add( outputProfiles.get( i ) );
                            break;
                        }
                }

                // north-east
                Point3d northEast = new Point3d();
                northEast.x = center.x + cellSize;
                northEast.y = center.y + cellSize;

                float northEastValue = ( float ) profileModel.getGrid().sampleAt( northEast.x, northEast.y );

                if ( Math.abs( northEastValue - sourceProfile.getLevel() ) > 0.1 ) {
                    for ( int i = 0; i < outputProfiles.size(); i++ )
                        if ( Math.abs( northEastValue - ( ( ProfileType ) outputProfiles.get( i ) ).getLevel() ) < 0.1 ) {
                            close.add( outputProfiles.get( i ) );
                            break;
                        }
                }

                // south-east
                Point3d southEast = new Point3d();
                southEast.x = center.x + cellSize;
                southEast.y = center.y - cellSize;

                float southEastValue = ( float ) profileModel.getGrid().sampleAt( southEast.x, southEast.y );

                if ( Math.abs( southEastValue - sourceProfile.getLevel() ) > 0.1 ) {
                    for ( int i = 0; i < outputProfiles.size(); i++ )
                        if ( Math.abs( southEastValue - ( ( ProfileType ) outputProfiles.get( i ) ).getLevel() ) < 0.1 ) {
                            close.add( outputProfiles.get( i ) );
                            break;
                        }
                }

                // south-west
                Point3d southWest = new Point3d();
                southWest.x = center.x - cellSize;
                southWest.y = center.y - cellSize;

                float southWestValue = ( float ) profileModel.getGrid().sampleAt( southWest.x, southWest.y );

                if ( Math.abs( southWestValue - sourceProfile.getLevel() ) > 0.1 ) {
                    for ( int i = 0; i < outputProfiles.size(); i++ )
                        if ( Math.abs( southWestValue - ( ( ProfileType ) outputProfiles.get( i ) ).getLevel() ) < 0.1 ) {
                            close.add( outputProfiles.get( i ) );
                            break;
                        }
                }
            }
        }

        // check for repeated
        Vector close2 = new Vector();

        // Duplicates are removed by name, keeping the first occurrence, so sourceProfile stays
        // first in the result.
        for ( int i = 0; i < close.size(); i++ ) {

            if ( !close2.isEmpty() ) {
                boolean hasProfile = false;

                for ( int o = 0; o < close2.size(); o++ )
                    if ( ( ( ProfileType ) close2.get( o ) ).getName().compareTo( ( ( ProfileType ) close.get( i ) ).getName() ) == 0 ) {
                        hasProfile = true;
                        break;
                    }

                if ( !hasProfile ) close2.add( ( ( ProfileType ) close.get( i ) ) );
            }
            else close2.add( ( ( ProfileType ) close.get( i ) ) );
        }

        return close2;
    }

    //////////////////////
    // private methods ///
    //////////////////////

    private LayerObjectList createCell( double x, double y ) {

        // new cell
        LayerObjectList cell = new LayerObjectList();
        // Builds the layer sequence at one point from the geological unit surfaces: the active
        // layer gives the top surface, regular layers are added with addObject and lens layers
        // with insertObject, and the list is then merged by name and trimmed by minimumThickness.
        // The offset records where the cell was sampled, and mergeCells carries it over.
        cell.setOffsetX( x );
        cell.setOffsetY( y );

        // 1e33f means no top surface. If there is no active layer, or it is neither a TinViewObject
        // nor a HeightGridLayer, the cell gets no objects.
        float iTop = 1e33f;

        // get active layer
        Layer data = MainApp.getActiveLayer();

        if ( data != null ) {
            // get top triangulation or interpolator
            if ( data instanceof TinViewObject ) iTop = ( float ) ( ( TinViewObject ) data ).getTin().heightAt( x, y );

            if ( data instanceof HeightGridLayer ) iTop = ( float ) ( ( HeightGridLayer ) data ).getGrid().sampleAt( x, y );

        }

        // get cell top
        if ( iTop < 1e32 && layersNoLens.size() > 0 ) {

            cell.setTopY( iTop );

            // create objects
            int profileN = layersNoLens.size();

            // add first-round objects (layers without lenses)
            for ( int j = 0; j < profileN; j++ ) {

                boolean addObject = true;
                GeologicalUnit layer = ( GeologicalUnit ) layersNoLens.get( j );
                String name = layer.getName();

                // get triangulation
                TriangleMesh mesh = layer.getBaseTriangulation();
                TriangleMesh mesh2 = layer.getTopTriangulation();

                // A layer with a base triangulation is read from its triangulations; otherwise its
                // interpolator grids are used, and a layer with neither is skipped.
                if ( mesh != null ) {

                    float top = ( float ) mesh2.heightAt( x, y );
                    float base = ( float ) mesh.heightAt( x, y );

                    // Example with iTop 100, relZMin 5 and relZMax 50: a layer from 99 to 97 is
                    // skipped because its base is only 3 deep, and one from 40 to 20 is skipped
                    // because its top is 60 deep.
                    if ( ( ( base > 1e32 ) || ( top > 1e32 ) ) ||          // no data
                            ( ( iTop - base ) < relZMin ) ||      // base too shallow
                            ( ( iTop - top ) > relZMax ) )        // top too deep
                        addObject = false;

                    // Clipping moves the top down to the relZMin depth, or the base up to the
                    // relZMax depth, when the layer crosses that limit; with iTop 100 and relZMin
                    // 5 a layer from 98 to 90 becomes 95 to 90. Because of the else, at most one
                    // end moves per layer.
                    if ( addObject ) {

                        // clip to the depth limits
                        if ( ( iTop - top ) < relZMin && ( iTop - base ) > relZMin )
                            top = ( float ) ( iTop - relZMin );
                        else if ( ( iTop - top ) < relZMax && ( iTop - base ) > relZMax )
                            base = ( float ) ( iTop - relZMax );

                        // add to layer object list
                        if ( base < 1e32 && top < 1e32 ) {
                            // The object name is the column's attribute under firstParameter and
                            // its value the column's value factor, both looked up by the layer's
                            // name; settings is non-null here because layersNoLens is filled only
                            // when settings exists.
                            cell.addObject( settings.getAttributeValue( name, firstParameter ), settings.getValueFactor( name ), top, base );
                        }

                    }

                }
                else {

                    ElevationGrid grd = layer.getBaseInterpolator();
                    ElevationGrid grd2 = layer.getTopInterpolator();

                    if ( grd != null ) {

                        // get range
                        float top = ( float ) grd2.sampleAt( x, y );
                        float base = ( float ) grd.sampleAt( x, y );

                        if ( ( ( base > 1e32 ) || ( top > 1e32 ) ) ||      // no data
                                ( ( iTop - base ) < relZMin ) ||        // base too shallow
                                ( ( iTop - top ) > relZMax ) )          // top too deep
                            addObject = false;

                        if ( addObject ) {

                            // clip to the depth limits
                            if ( ( iTop - top ) < relZMin && ( iTop - base ) > relZMin )
                                top = ( float ) ( iTop - relZMin );
                            else if ( ( iTop - top ) < relZMax && ( iTop - base ) > relZMax )
                                base = ( float ) ( iTop - relZMax );

                            // add to layer object list
                            if ( base < 1e32 && top < 1e32 ) {
                                cell.addObject( settings.getAttributeValue( name, firstParameter ), settings.getValueFactor( name ), top, base );
                            }

                        }

                    }

                }

            }

            // add second-round objects (layers with lenses)
            if ( withLenses ) {

                profileN = lensLayers.size();

                for ( int j = 0; j < profileN; j++ ) {

                    boolean addObject = true;
                    GeologicalUnit layer = ( GeologicalUnit ) lensLayers.get( j );
                    String name = layer.getName();

                    // get triangulation
                    TriangleMesh mesh = layer.getBaseTriangulation();
                    TriangleMesh mesh2 = layer.getTopTriangulation();

                    // A lens is read from triangulations only when both exist, otherwise from both
                    // interpolator grids; with neither pair it adds nothing.
                    if ( ( mesh != null ) && ( mesh2 != null ) ) {
                        float belowBase = ( float ) mesh.heightAt( x, y );
                        float belowTop = ( float ) mesh2.heightAt( x, y );

                        if ( ( ( belowBase > 1e32 ) || ( belowTop > 1e32 ) ) ||       // no data
                                ( ( iTop - belowBase ) < relZMin ) ||            // base too shallow
                                ( ( iTop - belowTop ) > relZMax ) )              // top too deep
                            addObject = false;

                        if ( addObject ) {

                            // clip to the depth limits
                            if ( ( iTop - belowTop ) < relZMin && ( iTop - belowBase ) > relZMin )
                                belowTop = ( float ) ( iTop - relZMin );
                            else if ( ( iTop - belowTop ) < relZMax && ( iTop - belowBase ) > relZMax )
                                belowBase = ( float ) ( iTop - relZMax );

                            if ( belowBase < 1e32 && belowTop < 1e32 ) {
                                cell.insertObject( settings.getAttributeValue( name, firstParameter ), settings.getValueFactor( name ), belowTop, belowBase );
                            }
                        }

                    }
                    else {

                        ElevationGrid grd = layer.getBaseInterpolator();
                        ElevationGrid grd2 = layer.getTopInterpolator();

                        if ( ( grd != null ) && ( grd2 != null ) ) {
                            float belowBase = ( float ) grd.sampleAt( x, y );
                            float belowTop = ( float ) grd2.sampleAt( x, y );

                            if ( ( ( belowBase > 1e32 ) || ( belowTop > 1e32 ) ) ||       // no data
                                    ( ( iTop - belowBase ) < relZMin ) ||            // base too shallow
                                    ( ( iTop - belowTop ) > relZMax ) )              // top too deep
                                addObject = false;

                            if ( addObject ) {

                                // clip to the depth limits
                                if ( ( iTop - belowTop ) < relZMin && ( iTop - belowBase ) > relZMin )
                                    belowTop = ( float ) ( iTop - relZMin );
                                else if ( ( iTop - belowTop ) < relZMax && ( iTop - belowBase ) > relZMax )
                                    belowBase = ( float ) ( iTop - relZMax );

                                if ( belowBase < 1e32 && belowTop < 1e32 ) {
                                    cell.insertObject( settings.getAttributeValue( name, firstParameter ), settings.getValueFactor( name ), belowTop, belowBase );
                                }
                            }

                        }

                    }

                }

            }

        }

        // set remaining values
        if ( cell.getObjects().isEmpty() ) return cell;
        else {
            cell.mergeSameNames();
            cell.removeBelow( ( float ) minimumThickness );
            cell.mergeSameNames();
            return cell;
        }
    }

    /**
     * Builds the sequence at one point from a fully read 3D voxel grid. Each placement returned by
     * cellsAt for the point becomes an object named by the integer part of its value, optionally
     * joined with the second value, and kept within the depth limits measured from the model's
     * top.
     */
    private LayerObjectList createCell( double x, double y,
            float[][][] fBuffer1,
            float[][][] fBuffer2, double iNoData ) {
        // new cell
        LayerObjectList cell = new LayerObjectList();
        cell.setOffsetX( x );
        cell.setOffsetY( y );

        float iTop = 1e33f;

        // columns and parameters
        Vector colVector = new Vector();
        colVector.add( voxelSource.getSourceName() );

        // assign the default top value
        if ( iTop > 1e32 ) {
            // Without a surface the top of every voxel cell is the top of the voxel model. The
            // depth limits are measured from it.
            iTop = ( float ) voxelSource.getVoxelData().getBounds().maxZ;
            cell.setTopY( iTop );
        }

        // get placements
        Vector placements = voxelSource.getVoxelData().cellsAt( ( float ) x, ( float ) y );

        // A null placement list yields a cell with no objects; an empty one returns the same cell
        // early, skipping the merge and trim at the end.
        if ( placements != null ) {

            if ( placements.isEmpty() ) return cell;

            // headerPos holds the placement's column, row and layer, which index the buffers
            // filled by the reader in computeCells.
            int headerPos[] = new int[ 3 ];

            int placementN = placements.size();

            for ( int i2 = 0; i2 < placementN; i2++ ) {

                // get each voxel location
                ModelPlacement placement = ( ModelPlacement ) placements.get( i2 );

                headerPos[ 0 ] = placement.getCol();
                headerPos[ 1 ] = placement.getRow();
                headerPos[ 2 ] = placement.getLayer();
                float top = placement.getTopZ();
                float base = placement.getBottomZ();

                // base too shallow or top too deep
                if ( ( iTop - base ) < relZMin || ( iTop - top ) > relZMax )
                    continue;

                // clip to the depth limits
                if ( ( iTop - top ) < relZMin && ( iTop - base ) > relZMin )
                    top = ( float ) ( iTop - relZMin );
                else if ( ( iTop - top ) < relZMax && ( iTop - base ) > relZMax )
                    base = ( float ) ( iTop - relZMax );

                // get value
                float iValue = fBuffer1[ headerPos[ 0 ] ][ headerPos[ 1 ] ][ headerPos[ 2 ] ];
                // Values within 0.01 of the no-data marker, or at or above 1e32, add no object.
                float cellValue = iValue;

                if ( ( Math.abs( iNoData - iValue ) > 0.01 ) && ( iValue < 1e32 ) ) {
                    // The name uses only the integer part, so values 4.2 and 4.9 both give the
                    // name "4", while cellValue keeps the original float.
                    int cellValueInteger = ( int ) iValue;
                    String cellValueText = Integer.toString( cellValueInteger );

                    // get second value
                    if ( secondParameter != null ) {
                        float iValue2 = fBuffer2[ headerPos[ 0 ] ][ headerPos[ 1 ] ][ headerPos[ 2 ] ];
                        int cellValue2Integer = ( int ) iValue2;

                        // combine both values as "first.second"
                        if ( ( Math.abs( iNoData - iValue2 ) > 0.01 ) && ( iValue2 < 1e32 ) ) {
                            // Example: first value 12 and second value 3 give the name "12.3" and
                            // cellValue 12.3. If the second value is missing the name stays "12"
                            // and cellValue keeps the first value.
                            cellValueText += ".";
                            cellValueText += Integer.toString( cellValue2Integer );

                            cellValue = Float.parseFloat( cellValueText );
                        }
                    }

                    // add cell object
                    cell.addObject( cellValueText, cellValue, top, base );
                }
            }
        }

        // set remaining values
        if ( cell.getObjects().isEmpty() ) return cell;
        else {
            cell.mergeSameNames();
            cell.removeBelow( ( float ) minimumThickness );
            cell.mergeSameNames();
            return cell;
        }
    }

    /**
     * Builds the sequence at one point from a 2D voxel grid whose field values sit on each
     * placement's model. The name comes from the integer value, translated through cellTables when
     * the first field's type is "string", and an optional second value is appended after a dot.
     */
    private LayerObjectList createCell( double x, double y,
            int fIndex1,
            int fIndex2,
            double iNoData,
            VoxelGrid voxelGrid ) {
        // new cell
        LayerObjectList cell = new LayerObjectList();
        cell.setOffsetX( x );
        cell.setOffsetY( y );

        float iTop = 1e33f;

        // columns and parameters
        Vector colVector = new Vector();
        colVector.add( voxelSource.getSourceName() );

        // assign the default top value
        if ( iTop > 1e32 ) {
            iTop = ( float ) voxelSource.getVoxelData().getBounds().maxZ;
            cell.setTopY( iTop );
        }

        // get placements
        Vector placements = voxelSource.getVoxelData().cellsAt( ( float ) x, ( float ) y );

        // cellTables is indexed by field position and maps an integer code to its text.
        Hashtable[] lookups = voxelGrid.cellTables;

        if ( placements != null ) {

            if ( placements.isEmpty() ) return cell;

            int placementN = placements.size();

            for ( int i2 = 0; i2 < placementN; i2++ ) {

                // get each voxel location
                ModelPlacement placement = ( ModelPlacement ) placements.get( i2 );

                float top = placement.getTopZ();
                float base = placement.getBottomZ();

                // base too shallow or top too deep
                if ( ( iTop - base ) < relZMin || ( iTop - top ) > relZMax )
                    continue;

                // clip to the depth limits
                if ( ( iTop - top ) < relZMin && ( iTop - base ) > relZMin )
                    top = ( float ) ( iTop - relZMin );
                else if ( ( iTop - top ) < relZMax && ( iTop - base ) > relZMax )
                    base = ( float ) ( iTop - relZMax );

                // get value
                float iValue = placement.getModel().sliceValue;
                float cellValue = iValue;

                if ( ( Math.abs( iNoData - iValue ) > 0.01 ) && ( iValue < 1e32 ) ) {
                    int cellValueInteger = ( int ) iValue;
                    String cellValueText;

                    // get string value
                    if ( ( ( String ) voxelGrid.fieldTypes.get( fIndex1 ) ).compareTo( "string" ) == 0 )
                        cellValueText = ( String ) lookups[ fIndex1 ].get( cellValueInteger );
                    else cellValueText = Integer.toString( cellValueInteger );

                    // get second value
                    if ( secondParameter != null ) {
                        float iValue2 = placement.getModel().secondValue;
                        int cellValue2Integer = ( int ) iValue2;

                        // combine both values as "first.second"
                        if ( ( Math.abs( iNoData - iValue2 ) > 0.01 ) && ( iValue2 < 1e32 ) ) {
                            cellValueText += ".";
                            cellValueText += ( String ) lookups[ fIndex2 ].get( Integer.valueOf( cellValue2Integer ) );

                            cellValue = iValue;
                        }
                    }

                    // add cell object
                    cell.addObject( cellValueText, cellValue, top, base );
                }
            }
        }

        // set remaining values
        if ( cell.getObjects().isEmpty() ) return cell;
        else {
            cell.mergeSameNames();
            cell.removeBelow( ( float ) minimumThickness );
            cell.mergeSameNames();
            return cell;
        }
    }

    // averages each object of the center cell with the matching objects of the four corner cells;
    // objects found in fewer than two corner cells are dropped
    private LayerObjectList mergeCells( LayerObjectList cell,
            LayerObjectList swCell,
            LayerObjectList nwCell,
            LayerObjectList neCell,
            LayerObjectList seCell ) {

        // The merged cell keeps the centre's offset and top, and its objects follow the centre's
        // order; names found only in corner cells are not added.
        LayerObjectList newCell = new LayerObjectList();
        newCell.setOffsetX( cell.getOffsetX() );
        newCell.setOffsetY( cell.getOffsetY() );
        newCell.setTopY( cell.getTopY() );

        // go through all objects of central cell
        int p = cell.getObjects().size();

        for ( int i = 0; i < p; i++ ) {

            String name = ( ( LayerObject ) cell.getObjects().get( i ) ).getName();
            // The centre's value is kept unchanged; only top and base are averaged over the cells
            // that have the name.
            float iValue = ( ( LayerObject ) cell.getObjects().get( i ) ).getPriority();

            int livePointCount = 1;          // starting with center cell
            double newTop = ( ( LayerObject ) cell.getObjects().get( i ) ).getTop();
            double newBase = ( ( LayerObject ) cell.getObjects().get( i ) ).getBase();

            // Each corner contributes at most its first object with the same name; -1 means the
            // corner has none.
            int swIndex = -1;
            int nwIndex = -1;
            int neIndex = -1;
            int seIndex = -1;

            int swN = swCell.getObjects().size();

            for ( int j = 0; j < swN; j++ )
                if ( ( ( LayerObject ) swCell.getObjects().get( j ) ).getName().compareTo( name ) == 0 ) {
                    swIndex = j;
                    break;
                }

            int nwN = nwCell.getObjects().size();

            for ( int j = 0; j < nwN; j++ )
                if ( ( ( LayerObject ) nwCell.getObjects().get( j ) ).getName().compareTo( name ) == 0 ) {
                    nwIndex = j;
                    break;
                }

            int neN = neCell.getObjects().size();

            for ( int j = 0; j < neN; j++ )
                if ( ( ( LayerObject ) neCell.getObjects().get( j ) ).getName().compareTo( name ) == 0 ) {
                    neIndex = j;
                    break;
                }

            int seN = seCell.getObjects().size();

            for ( int j = 0; j < seN; j++ )
                if ( ( ( LayerObject ) seCell.getObjects().get( j ) ).getName().compareTo( name ) == 0 ) {
                    seIndex = j;
                    break;
                }

            // include south-west
            if ( swIndex > -1 ) {
                livePointCount++;
                newTop += ( ( LayerObject ) swCell.getObjects().get( swIndex ) ).getTop();
                newBase += ( ( LayerObject ) swCell.getObjects().get( swIndex ) ).getBase();
            }

            // include north-west
            if ( nwIndex > -1 ) {
                livePointCount++;
                newTop += ( ( LayerObject ) nwCell.getObjects().get( nwIndex ) ).getTop();
                newBase += ( ( LayerObject ) nwCell.getObjects().get( nwIndex ) ).getBase();
            }

            // include north-east
            if ( neIndex > -1 ) {
                livePointCount++;
                newTop += ( ( LayerObject ) neCell.getObjects().get( neIndex ) ).getTop();
                newBase += ( ( LayerObject ) neCell.getObjects().get( neIndex ) ).getBase();
            }

            // include south-east
            if ( seIndex > -1 ) {
                livePointCount++;
                newTop += ( ( LayerObject ) seCell.getObjects().get( seIndex ) ).getTop();
                newBase += ( ( LayerObject ) seCell.getObjects().get( seIndex ) ).getBase();
            }

            // Example: centre top 10, south-west 12 and north-east 14 give a count of 3 and a top
            // of (10 + 12 + 14) / 3 = 12; with one matching corner the count is 2 and the object
            // is dropped.
            if ( livePointCount > 2 ) {
                newCell.addObject( name, iValue, ( float ) ( newTop / livePointCount ), ( float ) ( newBase / livePointCount ) );
            }
        }

        return newCell;
    }

    /**
     * Groups cells into profiles by exact key match: a cell joins the first profile whose keys it
     * matches, widening that profile's ranges and count, and a cell matching none starts a new
     * profile. New profiles get level and name from the list size plus one, so after computeCells
     * clears profiles the levels run 1, 2, 3 with names "1.0", "2.0", "3.0".
     */
    private void assignNewProfiles() {

        // get profile names
        int profileN = profiles.size();
        int profileLevel = profileN;
        boolean existingProfile = false;

        // assign cell values and profiles
        for ( int i = 0; i < cells.length; i++ ) {

            LayerObjectList cell = ( LayerObjectList ) cells[ i ];

            if ( cell != null ) {

                // check if this cell exists in list
                existingProfile = false;
                // The size is reread for each cell so profiles created for earlier cells take part
                // in matching.
                profileN = profiles.size();

                for ( int j = 0; j < profileN; j++ ) {
                    existingProfile = ( ( ProfileType ) profiles.get( j ) ).matchesKeys( cell );

                    if ( existingProfile ) {

                        // assign profile ranges
                        ( ( ProfileType ) profiles.get( j ) ).mergeAllRanges( cell );

                        // assign profile level as cell value
                        cellValues[ i ] = ( ( ProfileType ) profiles.get( j ) ).getLevel();

                        // add to count
                        ( ( ProfileType ) profiles.get( j ) ).cellCount++;

                        break;
                    }

                } // end of FOR(j<profileN)

                if ( !existingProfile ) {

                    // add new profile
                    LayerObjectList layerAux = ( LayerObjectList ) cell;
                    profileLevel = profileN + 1;

                    // create new profile
                    ProfileType profileAux = new ProfileType();
                    profileAux.copyEntriesFrom( layerAux );
                    profileAux.setLevel( ( float ) profileLevel );
                    profileAux.setName( Float.toString( profileLevel ) );
                    // The founding cell counts as the first member, but its ranges come from
                    // copyEntriesFrom rather than mergeAllRanges.
                    profileAux.cellCount++;

                    profiles.add( profileAux );

                    // assign value to cell
                    cellValues[ i ] = profileLevel;

                }

            }
            else cellValues[ i ] = 1e33f;
        }
    }

    // prune unused
    private void pruneUnusedProfiles() {
        // Reclassifies cells against filteredProfiles by range, applying min and max rules to
        // cells that fit nothing, then keeps only profiles with at least one cell. The same
        // profile objects are reused, so counts, merged ranges and cellValues are updated in
        // place.
        ProfileType newProfile = null;
        Vector validProfiles = new Vector();

        for ( int i = 0, size = filteredProfiles.size(); i < size; i++ ) {
            newProfile = ( ( ProfileType ) filteredProfiles.get( i ) );
            newProfile.cellCount = 0;
            newProfile.cellPercent = 0.0f;

            // add profile to list
            validProfiles.add( newProfile );
        }

        // check all cells
        boolean inProfile = false;
        int profileN;

        for ( int i = 0; i < cells.length; i++ ) {

            LayerObjectList cell = ( LayerObjectList ) cells[ i ];

            if ( cell != null ) {
                inProfile = false;
                profileN = validProfiles.size();

                for ( int j = 0; j < profileN; j++ ) {

                    // Profiles are tried in the ascending level order that applyThresholds gave
                    // filteredProfiles, so the lowest-level profile that fits wins.
                    inProfile = ( ( ProfileType ) validProfiles.get( j ) ).fitsRanges( cell );

                    if ( inProfile ) {

                        ( ( ProfileType ) validProfiles.get( j ) ).mergeAllRanges( cell );

                        //get profile value
                        cellValues[ i ] = ( ( ProfileType ) validProfiles.get( j ) ).getLevel();

                        // increase profile count
                        ( ( ProfileType ) validProfiles.get( j ) ).cellCount++;

                        break;
                    }
                }

                if ( !inProfile ) // apply rules one cell at a time
                {
                    // get cell
                    LayerObjectList cell2 = ( LayerObjectList ) cell.copy();

                    // apply rules
                    int ruleN = thresholdRules.size();

                    LayerCondition ruleAux = null;
                    String rule = null;
                    int level = -1;
                    int conditionN = 0;
                    int k = 0;

                    for ( int r = 0; r < ruleN; r++ ) {
                        ruleAux = ( LayerCondition ) thresholdRules.get( r );

                        // rule name and vector sizes
                        rule = ruleAux.name;
                        // level and conditionN are reset for each rule, so values from an earlier
                        // rule do not carry over when the cell lacks this rule's layer.
                        level = -1;
                        conditionN = 0;

                        // if the cell contains an object with this rule name
                        if ( cell2.containsName( rule ) ) {

                            // get index of this rule
                            level = cell2.indexOfName( rule );
                            conditionN = ruleAux.getConditionNames().size();
                            int objectN = cell2.getObjects().size();

                            // apply each condition of this rule until one removes the object
                            for ( k = 0; k < conditionN && cell2.getObjects().size() == objectN; k++ ) {

                                // do not take out cells with conditions associated with new profiles
                                if ( ( ( String ) ruleAux.getConditionTypes().get( k ) ).compareTo( "thresholds" ) == 0 ) ;

                                else {

                                    // get unit
                                    LayerObject unitAux = ( LayerObject ) cell2.getObjects().get( level );

                                    // MINIMUM THRESHOLDS

                                    if ( ( ( String ) ruleAux.getConditionTypes().get( k ) ).compareTo( "min" ) == 0 ) {

                                        // minimum thickness
                                        if ( ( ( String ) ruleAux.getConditionNames().get( k ) ).compareTo( "thickness" ) == 0 ) {
                                            // Conditions are tested in the order they are stored
                                            // in the rule; the first one that fails removes the
                                            // layer and ends this rule.
                                            if ( unitAux.getThickness() < ( ( float[] ) ruleAux.getConditionValues().get( k ) )[ 0 ] ) {
                                                cell2.getObjects().remove( level );
                                                cell2.mergeSameNames();
                                            }
                                        }

                                        // minimum top elevation
                                        else if ( ( ( String ) ruleAux.getConditionNames().get( k ) ).compareTo( "top" ) == 0 ) {
                                            if ( unitAux.getTop() < ( ( float[] ) ruleAux.getConditionValues().get( k ) )[ 0 ] ) {
                                                cell2.getObjects().remove( level );
                                                cell2.mergeSameNames();
                                            }
                                        }

                                        // minimum base elevation
                                        else if ( ( ( String ) ruleAux.getConditionNames().get( k ) ).compareTo( "base" ) == 0 ) {
                                            if ( unitAux.getBase() < ( ( float[] ) ruleAux.getConditionValues().get( k ) )[ 0 ] ) {
                                                cell2.getObjects().remove( level );
                                                cell2.mergeSameNames();
                                            }
                                        }

                                        // minimum top relative elevation
                                        else if ( ( ( String ) ruleAux.getConditionNames().get( k ) ).compareTo( "reltop" ) == 0 ) {
                                            if ( unitAux.getRelTop() < ( ( float[] ) ruleAux.getConditionValues().get( k ) )[ 0 ] ) {
                                                cell2.getObjects().remove( level );
                                                cell2.mergeSameNames();
                                            }
                                        }

                                        // minimum base relative elevation
                                        else if ( ( ( String ) ruleAux.getConditionNames().get( k ) ).compareTo( "relbase" ) == 0 ) {
                                            if ( unitAux.getRelBase() < ( ( float[] ) ruleAux.getConditionValues().get( k ) )[ 0 ] ) {
                                                cell2.getObjects().remove( level );
                                                cell2.mergeSameNames();
                                            }
                                        }

                                    }

                                    // MAXIMUM THRESHOLDS

                                    else if ( ( ( String ) ruleAux.getConditionTypes().get( k ) ).compareTo( "max" ) == 0 ) {

                                        // maximum thickness
                                        if ( ( ( String ) ruleAux.getConditionNames().get( k ) ).compareTo( "thickness" ) == 0 ) {
                                            if ( unitAux.getThickness() > ( ( float[] ) ruleAux.getConditionValues().get( k ) )[ 0 ] ) {
                                                cell2.getObjects().remove( level );
                                                cell2.mergeSameNames();
                                            }
                                        }

                                        // maximum top elevation
                                        else if ( ( ( String ) ruleAux.getConditionNames().get( k ) ).compareTo( "top" ) == 0 ) {
                                            if ( unitAux.getTop() > ( ( float[] ) ruleAux.getConditionValues().get( k ) )[ 0 ] ) {
                                                cell2.getObjects().remove( level );
                                                cell2.mergeSameNames();
                                            }
                                        }

                                        // maximum base elevation
                                        else if ( ( ( String ) ruleAux.getConditionNames().get( k ) ).compareTo( "base" ) == 0 ) {
                                            if ( unitAux.getBase() > ( ( float[] ) ruleAux.getConditionValues().get( k ) )[ 0 ] ) {
                                                cell2.getObjects().remove( level );
                                                cell2.mergeSameNames();
                                            }
                                        }

                                        // maximum top relative elevation
                                        else if ( ( ( String ) ruleAux.getConditionNames().get( k ) ).compareTo( "reltop" ) == 0 ) {
                                            if ( unitAux.getRelTop() > ( ( float[] ) ruleAux.getConditionValues().get( k ) )[ 0 ] ) {
                                                cell2.getObjects().remove( level );
                                                cell2.mergeSameNames();
                                            }
                                        }

                                        // maximum base relative elevation
                                        else if ( ( ( String ) ruleAux.getConditionNames().get( k ) ).compareTo( "relbase" ) == 0 ) {
                                            if ( unitAux.getRelBase() > ( ( float[] ) ruleAux.getConditionValues().get( k ) )[ 0 ] ) {
                                                cell2.getObjects().remove( level );
                                                cell2.mergeSameNames();
                                            }
                                        }

                                    }

                                } // end of ELSE ( minimum - maximum thresholds)

                            } // end of for k (check thresholds inside rule)

                        } // end of IF (cell contains rule name)

                    } // end of FOR( r<ruleN )

                    /////////////////////////////
                    // match with all profiles ///
                    ////////////////////////

                    inProfile = false;
                    profileN = validProfiles.size();

                    for ( int p = 0; p < profileN; p++ ) {

                        // The rule-filtered copy is the one merged into the profile's ranges and
                        // counted.
                        inProfile = ( ( ProfileType ) validProfiles.get( p ) ).fitsRanges( cell2 );

                        if ( inProfile ) {
                            ( ( ProfileType ) validProfiles.get( p ) ).mergeAllRanges( cell2 );
                            cellValues[ i ] = ( ( ProfileType ) validProfiles.get( p ) ).getLevel();

                            // increase profile count
                            ( ( ProfileType ) validProfiles.get( p ) ).cellCount++;

                            break;
                        }
                    }

                    if ( !inProfile ) {
                        cellValues[ i ] = 1e33f;
                    }

                }

            }
            else cellValues[ i ] = 1e33f;
        }

        // keep only profiles with cells
        filteredProfiles = new Vector();
        // Profiles with no cells are dropped, so a threshold class that no cell falls into does
        // not reach outputProfiles.
        int profileN2 = validProfiles.size();

        for ( int i = 0; i < profileN2; i++ )
            if ( ( ( ProfileType ) validProfiles.get( i ) ).cellCount > 0 ) {
                filteredProfiles.add( validProfiles.get( i ) );
            }
    }

    /**
     * Rebuilds globalProfile with one entry per layer name, whose five ranges are the union of
     * that name's ranges over all profiles. Names come from getAllLayerNames for voxel sources and
     * getParameterNames otherwise, so outputProfiles must be set before this call.
     */
    private void updateGlobalProfile() {
        // clear and initialize
        globalProfile = new ProfileType();
        globalProfile.setName( "globalProfile" );
        // The level -1000 differs from the positive levels that assignNewProfiles and
        // applyThresholds give to real profiles.
        globalProfile.setLevel( -1000.0f );

        // create new profile entries and limits
        Vector profileNames = null;

        if ( voxelSource != null ) profileNames = getAllLayerNames();
        else profileNames = getParameterNames();

        int profileN = profileNames.size();

        for ( int i = 0; i < profileN; i++ ) {
            // create new entry
            LayerObject entryAux = new LayerObject( ( String ) profileNames.get( i ) );

            // set limits
            float[] range = new float[ 2 ];

            // Each range starts inverted, minimum 1e33 and maximum -1e33, so the first profile
            // range replaces both ends; a name found in no profile keeps this inverted range.
            range[ 0 ] = 1e33f;
            range[ 1 ] = -1e33f;

            entryAux.setThicknessRange( range );

            range = new float[ 2 ];
            range[ 0 ] = 1e33f;
            range[ 1 ] = -1e33f;
            entryAux.setTopRange( range );

            range = new float[ 2 ];
            range[ 0 ] = 1e33f;
            range[ 1 ] = -1e33f;
            entryAux.setBaseRange( range );

            range = new float[ 2 ];
            range[ 0 ] = 1e33f;
            range[ 1 ] = -1e33f;
            entryAux.setRelTopRange( range );

            range = new float[ 2 ];
            range[ 0 ] = 1e33f;
            range[ 1 ] = -1e33f;
            entryAux.setRelBaseRange( range );

            // add entry to profile
            globalProfile.appendEntry( entryAux );

        }

        // add ranges of all profiles to global profile
        LayerObject entryAux = null;
        profileN = profiles.size();

        for ( int i = 0; i < profileN; i++ ) {

            // get profile size
            int entriesN = ( ( ProfileType ) profiles.get( i ) ).getEntries().size();

            // go through all entries
            for ( int j = 0; j < entriesN; j++ ) {

                // get entry in profiles
                entryAux = ( LayerObject ) ( ( ProfileType ) profiles.get( i ) ).getEntries().get( j );

                // search for entry name in global profile
                int entryN2 = globalProfile.getEntries().size();

                // Entries whose name is not in the global list are skipped. Example: thickness
                // ranges [2, 5] and then [1, 4] widen the global range to [1, 5].
                for ( int k = 0; k < entryN2; k++ )
                    if ( entryAux.getName().compareTo( ( ( LayerObject ) globalProfile.getEntries().get( k ) ).getName() ) == 0 ) {

                        LayerObject globalEntry = ( LayerObject ) globalProfile.getEntries().get( k );

                        // adjust thickness
                        float[] thisRange = globalEntry.getThicknessRange();
                        float[] oldRange = entryAux.getThicknessRange();

                        if ( thisRange[ 0 ] > oldRange[ 0 ] ) thisRange[ 0 ] = oldRange[ 0 ];

                        if ( thisRange[ 1 ] < oldRange[ 1 ] ) thisRange[ 1 ] = oldRange[ 1 ];

                        globalEntry.setThicknessRange( thisRange );

                        // adjust top
                        thisRange = globalEntry.getTopRange();
                        oldRange = entryAux.getTopRange();

                        if ( thisRange[ 0 ] > oldRange[ 0 ] ) thisRange[ 0 ] = oldRange[ 0 ];

                        if ( thisRange[ 1 ] < oldRange[ 1 ] ) thisRange[ 1 ] = oldRange[ 1 ];

                        globalEntry.setTopRange( thisRange );

                        // adjust base
                        thisRange = globalEntry.getBaseRange();
                        oldRange = entryAux.getBaseRange();

                        if ( thisRange[ 0 ] > oldRange[ 0 ] ) thisRange[ 0 ] = oldRange[ 0 ];

                        if ( thisRange[ 1 ] < oldRange[ 1 ] ) thisRange[ 1 ] = oldRange[ 1 ];

                        globalEntry.setBaseRange( thisRange );

                        // adjust top relative
                        thisRange = globalEntry.getRelTopRange();
                        oldRange = entryAux.getRelTopRange();

                        if ( thisRange[ 0 ] > oldRange[ 0 ] ) thisRange[ 0 ] = oldRange[ 0 ];

                        if ( thisRange[ 1 ] < oldRange[ 1 ] ) thisRange[ 1 ] = oldRange[ 1 ];

                        globalEntry.setRelTopRange( thisRange );

                        // adjust base relative
                        thisRange = globalEntry.getRelBaseRange();
                        oldRange = entryAux.getRelBaseRange();

                        if ( thisRange[ 0 ] > oldRange[ 0 ] ) thisRange[ 0 ] = oldRange[ 0 ];

                        if ( thisRange[ 1 ] < oldRange[ 1 ] ) thisRange[ 1 ] = oldRange[ 1 ];

                        globalEntry.setRelBaseRange( thisRange );

                        break;
                    }
            }
        }

    }

    // copy object
    public ProfileTool copy() {
        // Makes a new tool with the same settings, copied legends, global profile, rules and
        // colour-mapped output profile copies. settings and cellMask are shared, not copied, and
        // cells, cellValues, profiles, filteredProfiles and profileModel stay at their initial
        // values in the clone. resultValues, globalProfile and outputProfiles must be non-null.
        ProfileTool toolClone = new ProfileTool();

        toolClone.mapName = mapName;
        toolClone.title = title;
        toolClone.sourceType = sourceType;
        toolClone.settings = settings;

        // Exactly one legend source is copied, in the order voxelValues, modelSource, modelValues;
        // the clone's other legend fields keep their initial values.
        if ( voxelValues != null ) toolClone.voxelValues = new LegendPanel( voxelValues.getEntries(), false );
        else if ( modelSource != null ) toolClone.modelSource = modelSource.copy();
        else toolClone.modelValues = new LegendPanel( modelValues.getEntries(), false );

        toolClone.resultValues = new LegendPanel( resultValues.getEntries(), true );

        toolClone.xLowerLeft = xLowerLeft;
        toolClone.yLowerLeft = yLowerLeft;
        toolClone.xUpperRight = xUpperRight;
        toolClone.yUpperRight = yUpperRight;
        toolClone.cellSize = cellSize;

        toolClone.xLowerLeft = xLowerLeft;
        toolClone.relZMin = relZMin;
        toolClone.relZMax = relZMax;

        toolClone.cellMask = cellMask;

        toolClone.firstParameter = firstParameter;
        toolClone.secondParameter = secondParameter;

        toolClone.withLenses = withLenses;
        toolClone.withFivePoint = withFivePoint;

        toolClone.globalProfile = globalProfile.copy();

        toolClone.minimumThickness = minimumThickness;

        // rules
        try {
            // With thresholdRules null the size call throws, and the catch leaves the clone with
            // an empty rule list instead of null.
            LayerCondition ruleAux = null;
            toolClone.thresholdRules = new Vector();

            for ( int i = 0; i < thresholdRules.size(); i++ ) {
                ruleAux = ( ( LayerCondition ) thresholdRules.get( i ) ).copy();
                toolClone.thresholdRules.add( ruleAux );
            }
        }
        catch ( NullPointerException e ) {}

        // output color maps
        boolean includeSecondColumn = false;
        if ( ( secondParameter != null ) && ( !secondParameter.equals( "" ) ) ) includeSecondColumn = true;

        toolClone.outputProfiles = new Vector();

        // Colour maps are applied to the copies in the same order of preference as above. When
        // none is present, an empty LegendPanel is used.
        for ( int i = 0, size = outputProfiles.size(); i < size; i++ ) {
            ProfileType profileClone = ( ( ProfileType ) outputProfiles.get( i ) ).copy();

            toolClone.outputProfiles.add( profileClone );

            if ( voxelValues != null ) profileClone.applyColorMap( voxelValues, includeSecondColumn );
            else if ( modelSource != null ) profileClone.applyColorRamp( modelSource, includeSecondColumn );
            else if ( modelValues != null ) profileClone.applyColorMap( modelValues, includeSecondColumn );
            else profileClone.applyColorMap( new LegendPanel(), includeSecondColumn );

        }

        return toolClone;
    }

}

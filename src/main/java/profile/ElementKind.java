package profile;

/**
 * The kind of a layer, as the map and the section editor tell layers apart.
 */
public enum ElementKind {
	DEFAULT, PROFILE, RASTER, VOXEL, DRILL_LOG, DRILL_LOG_MAP
}

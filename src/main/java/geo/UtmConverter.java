/*
 * Converts a longitude and latitude in degrees to a UTM zone label, easting and northing using a
 * transverse Mercator series on a reference ellipsoid. Results are stored in public static fields
 * instead of being returned, so callers read zone, easting and northing after a true return. Each
 * call overwrites the previous results, and concurrent calls share the same fields.
 */
package geo;

/**
 * converts given longitude/latitude to UTM.
 */
public class UtmConverter {

    /** Longitude in Grad */
    private static double longitude;
    /** Latitude in Grad */
    private static double latitude;
    /** Referenz ID in <Startzone><Zonenbuchstabe> */
    public static String zone;
    /** Startzone des UTM Systems */
    private static double zoneNumber;
    /** East/West Koordinaten */
    public static double easting;
    /** North/South Koordinaten */
    public static double northing;

    /**
     * Returns false and leaves zone, easting and northing unchanged when the input is out of
     * range.
     */
    public static boolean convertToUtm(double lon, double lat) {

        longitude = lon;
        latitude = lat;

        // Accepted input is longitude in [-180, 180) and latitude strictly between -80 and 84.
        // Anything else is only reported on the console.
        if (longitude < -180 || longitude >= 180 || latitude <= -80
                || latitude >= 84) {
            System.out
                    .println("Werte nicht im Bereich des UTM Systems\n-180° <= "
                            + longitude
                            + " < +180°, -80° < "
                            + latitude
                            + " < 84° N");
            return false;
        }

        double a = 6378137;
        /* Alternative Abplattung, wird nicht verwendet */
        double flatteningAlt = 0.00335281068;
        double flattening = 0.00335281066;
        double pi = Math.PI;
        // There is one letter per 8-degree band starting at -80. The final X is repeated so that
        // the band index for latitudes from 80 to just under 84 still finds a letter.
        String ltrDesignator = ("CDEFGHJKLMNPQRSTUVWXX");

        // a/(1-f) is the polar radius of curvature that all the series terms scale by.
        double arc = a / (1 - flattening);
        /* Zweite Exzentrizitaet zum Quadrat und ihre Potenzen */
        double eSquared = (2.0 * flattening - flattening * flattening)
                / ((1.0 - flattening) * (1.0 - flattening));
        double e4 = eSquared * eSquared;
        double e6 = e4 * eSquared;
        double e8 = e4 * e4;

        double meridionalArc = arc * (pi / 180.0)
                * (1.0 - 3.0 * eSquared / 4.0 + 45.0 * e4 / 64.0
                - 175.0 * e6 / 256.0 + 11025.0 * e8 / 16384.0);

        double palpha = arc
                * (-3.0 * eSquared / 8.0 + 15.0 * e4 / 32.0
                - 525.0 * e6 / 1024.0 + 2205.0 * e8 / 4096.0);
        double pbeta = arc
                * (15.0 * e4 / 256.0 - 105.0 * e6 / 1024.0 + 2205.0 * e8 / 16384.0);
        double pgamma = arc
                * (-35.0 * e6 / 3072.0 + 315.0 * e8 / 12288.0);

        // Zones are 6 degrees wide starting at -180. For longitude 13.4, (193.4)/6 truncates to
        // 32, giving zone 33.
        int zoneNumber = (int) ((longitude + 180) / 6) + 1;
        String zoneNumberStr = Integer.toString(zoneNumber);

        if (zoneNumber < 10) {
            zoneNumberStr = "0" + zoneNumber;
        }

        // For latitude 52.5, 1 + 132.5/8 truncates to 17, which picks the 17th letter, U, so the
        // label becomes "33U".
        int index = (int) (1 + ((latitude + 80) / 8));
        String ltrDesignatorStr = ltrDesignator.substring(index - 1, index);

        double latitudeRad = latitude * pi / 180.0;
        double tanLat = Math.tan(latitudeRad);
        double tan2 = tanLat * tanLat;
        double tan4 = tan2 * tan2;
        double cosLat = Math.cos(latitudeRad);
        double cos2 = cosLat * cosLat;
        double cos4 = cos2 * cos2;
        double cos3 = cos2 * cosLat;
        double cos5 = cos4 * cosLat;
        double etaSquared = eSquared * cos2;

        double nu = arc / Math.sqrt(1.0 + etaSquared);

        /* Meridianbogenlaenge */
        double meridianDistance = meridionalArc * latitude + palpha * Math.sin(2.0 * latitudeRad)
                + pbeta * Math.sin(4.0 * latitudeRad) + pgamma * Math.sin(6.0 * latitudeRad);

        // The zone's central meridian is (zone-30)*6-3 degrees. For zone 33 this is 15, so
        // longitude 13.4 gives a difference of -1.6 degrees, in radians.
        double longitudeDiff = (longitude - ((zoneNumber - 30) * 6 - 3)) * pi / 180.0;
        double l2 = longitudeDiff * longitudeDiff;
        double l4 = l2 * l2;
        double l3 = l2 * longitudeDiff;
        double l5 = l4 * longitudeDiff;

        double k0 = 0.9996;

        double y = k0
                * (meridianDistance + nu * cos2 * tanLat * l2 / 2.0
                + nu * cos4 * tanLat * (5.0 - tan2 + 9.0 * etaSquared) * l4 / 24.0);

        // Adding 500000 as a false easting keeps points west of the central meridian positive.
        double x = k0
                * (nu * cosLat * longitudeDiff + nu * cos3 * (1.0 - tan2 + etaSquared) * l3 / 6.0
                + nu * cos5 * (5.0 - 18.0 * tan2 + tan4) * l5 / 120.0)
                + 500000.0;

        double m;

        // In the southern hemisphere, a false northing of 10,000,000 metres keeps northing
        // positive.
        if (latitude < 0) {
            m = 1E7;
        } else {
            m = 0;
        }

        // Adding 0.5 and then truncating through a long rounds to the nearest millimetre.
        x = (double) ((long) (x * 1000d + .5)) / 1000;
        y += m;
        y = (double) ((long) (y * 1000d + .5)) / 1000;

        zone = zoneNumberStr.concat(ltrDesignatorStr);
        // The class name is needed here because a local int named zoneNumber hides the static
        // field.
        UtmConverter.zoneNumber = Double.parseDouble(zoneNumberStr);
        easting = x;
        northing = y;

        return true;
    }
}

/*
 * Callbacks that deliver a Point3d data set, either alone or with labels and an angle.
 */
package app.listener;

import app.math.Point3d;

/**
 * receives data sets
 *
 */
public interface DataSetListener {

    public void onDataSet(Point3d dataSet);

    public void onDataSetWithLabels(Point3d dataSet, String[] labels, float angle);
}

package app.shapefile;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Output for the records of a shapefile: the ESRI format mixes big endian integers (file and record
 * headers) with little endian integers and doubles (record contents).
 */
public class ShapeOutput {

  private DataOutputStream out;

  public ShapeOutput(OutputStream os) {
    out = new DataOutputStream(os);
  }

  public void writeIntBig(int v) throws IOException {
    out.writeInt(v);
  }

  public void writeInt(int v) throws IOException {
    out.writeInt(Integer.reverseBytes(v));
  }

  public void writeDouble(double v) throws IOException {
    out.writeLong(Long.reverseBytes(Double.doubleToLongBits(v)));
  }

  public void flush() throws IOException {
    out.flush();
  }
}

/*
 * A Vector that carries a name, which is empty unless one is given; setName stores a copy.
 */
package app.ui2;

import java.util.Vector;

public class NamedList extends Vector {

  private String name;

  public NamedList(String s) {
    name = s;
  }

  public NamedList() {
    name = "";
  }

  public void setName(String s) {
    name = new String(s);
  }

  public String getName() {
    return name;
  }

}

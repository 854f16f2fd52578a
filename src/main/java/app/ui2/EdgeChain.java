/*
 * Holds an edge between two nodes, with start set to the node of smaller x. It keeps intermediate
 * nodes ordered by straight-line distance from start and lists them in walking order from the
 * constructor's first node.
 */
package app.ui2;

import app.math.Node;
import java.util.Vector;

public class EdgeChain
{
  public Node start;
  public Node end;
  private boolean reversed = false;
  private Vector intermediates = new Vector();
  public int id;

  public EdgeChain(Node first, Node second, int id) {
    // Equal x takes the else branch, so the second node becomes start and the chain is marked
    // reversed.
    if (first.x < second.x) {
      this.start = first;
      this.end = second;
      this.reversed = false;
    } else {
      this.start = second;
      this.end = first;
      this.reversed = true;
    }

    this.id = id;
  }

  /**
   * Appends the constructor's first node, then the intermediates in order walking away from it,
   * and leaves out the second node. Each listed intermediate gets its distance reset to 1e33.
   */
  public void collectNodes(Vector nodes) {
    if (this.reversed) {
      nodes.add(this.end);
      for (int i = this.intermediates.size() - 1; i >= 0; i--) {
        ((Node)this.intermediates.get(i)).distance = 1.E33D;
        nodes.add(this.intermediates.get(i));
      }
    } else {
      nodes.add(this.start);
      for (int i = 0; i < this.intermediates.size(); i++) {
        ((Node)this.intermediates.get(i)).distance = 1.E33D;
        nodes.add(this.intermediates.get(i));
      }
    }
  }

  // returns the node that was passed second to the constructor
  public Node getFirstNode() {
    if (this.reversed) {
      return this.start;
    }
    return this.end;
  }

  // keeps intermediates sorted by their distance from start
  public void addIntermediate(Node node)
  {
    node.distance = Math.sqrt((this.start.x - node.x) * (this.start.x - node.x) + (this.start.y - node.y) * (this.start.y - node.y));

    // Inserts before the first strictly greater distance, so a node tied with existing ones goes
    // after them.
    for (int i = 0; i < this.intermediates.size(); i++) {
      if (((Node)this.intermediates.get(i)).distance > node.distance) {
        this.intermediates.insertElementAt(node, i);
        return;
      }
    }
    this.intermediates.add(node);
  }
}

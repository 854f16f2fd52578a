/*
 * Holds an index, a payload object of any type and a level, all fixed at construction, plus a
 * selection flag that can be changed.
 */
package app.ui2;

public class Slot {

    private int index = 0;
    private Object payload = null;
    /**
     * The no-argument constructor leaves level at 1, while index stays 0 and payload null.
     */
    private int level = 1;
    private boolean selected = false;

    public Slot() {
    }

    public Slot(int index, Object data, int level) {
        this.index = index;
        this.payload = data;
        this.level = level;
    }

    public int getIndex() {
        return index;
    }

    public Object getPayload() {
        return payload;
    }

    public int getLevel() {
        return level;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}

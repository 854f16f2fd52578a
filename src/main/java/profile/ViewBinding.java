package profile;

/**
 * The view settings of one object as a project file stores them, matched to the loaded object by
 * its name: colour, display state, style, label, visibility and whether it is active.
 */
public class ViewBinding {
	public String name = null;
	public int colorIndex = 0;
	public int displayState = 0;
	public Object style = null;
	public boolean hasLabel = false;
	public String labelText = null;
	public boolean visible = true;
	public boolean active = true;

	public ViewBinding(String name) {
		this.name = name;
	}
}

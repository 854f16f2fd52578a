package profile;

/**
 * The view settings of one object as a project file stores them (a VIEWOBJECTSETTINGS element,
 * which ViewSplitPane.writeSettings writes), matched to the loaded object by its name: colour,
 * display state, style, label, visibility in 2D, 3D and the vertical sections, whether it is a 3D
 * object, encrypted, its sub folder in the object tree, its hyperlink and whether it is active.
 */
public class ViewBinding {
	public String name = null;
	public int colorIndex = 0;
	public int displayState = 0;
	public Object style = null;
	public boolean hasLabel = false;
	public String labelText = null;
	public boolean visible = true;
	public boolean active = false;
	public boolean visible2D = true;
	public boolean is3DObject = false;
	public boolean visible3D = false;
	public boolean visibleVertical = true;
	public boolean encrypted = false;
	public String subFolder = null;
	public String hyperlink = null;

	public ViewBinding(String name) {
		this.name = name;
	}
}

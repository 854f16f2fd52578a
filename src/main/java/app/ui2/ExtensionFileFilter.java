package app.ui2;

import java.io.File;
import java.util.Vector;

import javax.swing.filechooser.FileFilter;

/**
 * File chooser filter that accepts directories and files with one of the added extensions,
 * ignoring case.
 */
class ExtensionFileFilter extends FileFilter {

	private final Vector extensions = new Vector();
	private String description = "";

	void addExtension(String extension) {
		extensions.add(extension.toLowerCase());
	}

	void setDescription(String description) {
		this.description = description;
	}

	@Override
	public boolean accept(File f) {
		if (f.isDirectory())
			return true;
		String name = f.getName().toLowerCase();
		for (int i = 0; i < extensions.size(); i++) {
			if (name.endsWith("." + extensions.get(i)))
				return true;
		}
		return false;
	}

	@Override
	public String getDescription() {
		return description;
	}
}

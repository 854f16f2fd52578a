/*
 * Answers JOGL's capability query while ignoring both the requested settings and the window
 * system's recommended index.
 */
package app.render;

import com.jogamp.nativewindow.CapabilitiesImmutable;
import com.jogamp.opengl.GLCapabilitiesChooser;

import java.util.List;

public class DefaultCapabilitiesChooser implements GLCapabilitiesChooser {

	@Override
	public int chooseCapabilities(final CapabilitiesImmutable desired, 
			final List<? extends CapabilitiesImmutable> available,
			final int windowSystemRecommendedChoice) {
		// always take the first available configuration
		return 0;
	}
}

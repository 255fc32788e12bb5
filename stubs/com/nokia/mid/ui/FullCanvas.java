/*
 * Stand-in for the Nokia UI API's FullCanvas, which Nokia phones provide
 * and no registry serves: a Canvas that takes the whole screen.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * Commands can be added, unlike Nokia's, which throws.
 */
public abstract class FullCanvas extends Canvas {

	protected FullCanvas() {
		// no title and no soft key area: the canvas is the whole screen
		setFullScreenMode(true);
	}
}

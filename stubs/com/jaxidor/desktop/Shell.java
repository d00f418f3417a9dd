package com.jaxidor.desktop;

import java.awt.Canvas;

/**
 * Stand-in for the game client's shell class, which holds the game's canvas.
 */
public class Shell {
    protected Canvas canvas;
}

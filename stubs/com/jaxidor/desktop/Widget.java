package com.jaxidor.desktop;

/**
 * Stand-in for the game client's widget class: group 64008 is the GPU settings group, whose first
 * config row {5, varp} names the varp of the GPU button.
 */
public class Widget {
    static final Object[] all = new Object[64009];
    static { all[64008] = new Widget(new int[][] {{5, 1204}}); }
    final int[][] configs;

    Widget(int[][] configs) { this.configs = configs; }
}

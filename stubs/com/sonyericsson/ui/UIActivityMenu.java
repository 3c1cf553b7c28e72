/*
 * Stand-in for the phone's activity menu (com.sonyericsson.ui.UIActivityMenu, a Sony Ericsson
 * device API that no registry serves), for running the MIDlet in MicroEmulator. It holds only what
 * start.addMenuEvent calls, and shows each event it is given by printing it.
 */
package com.sonyericsson.ui;

import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class UIActivityMenu {

	private static UIActivityMenu instance = new UIActivityMenu();

	public static UIActivityMenu getInstance(MIDlet midlet) {
		return instance;
	}

	public void addEvent(String title, String text, Object action, Image image) {
		System.out.println("activity menu event: " + title + ": " + text);
	}
}

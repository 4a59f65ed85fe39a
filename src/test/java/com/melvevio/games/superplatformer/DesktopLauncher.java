/*
 * Launches the game in a fixed 800 by 480 window, with a tracker that only prints each screen and
 * event id to standard output.
 */
package com.melvevio.games.superplatformer;

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.melvevio.games.superplatformer.tracker.GameTracker;

/**
 * Starts the game in libGDX's desktop host, with a tracker that logs what the game tells it.
 */
public class DesktopLauncher {

	/**
	 * Public and static so that GameTest builds its host with the same title, size and fixed
	 * window as a player gets.
	 */
	public static Lwjgl3ApplicationConfiguration config() {
		Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
		config.setTitle("Super Platformer");
		config.setWindowedMode(800, 480);
		config.setResizable(false);
		return config;
	}

	public static void main(String[] args) {
		new Lwjgl3Application(new SuperPlatformer(new GameTracker() {
			@Override
			public void trackScreen(int resourceId) {
				System.out.println("trackScreen " + resourceId);
			}

			@Override
			public void trackEvent(int resourceId) {
				System.out.println("trackEvent " + resourceId);
			}
		}), config());
	}
}

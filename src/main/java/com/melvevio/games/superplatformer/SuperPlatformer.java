/*
 * The game's entry point. create loads the atlas and the sounds into static fields, which screens
 * and entities read, and then opens the level map. Every screen change goes through setScreen,
 * which disposes the outgoing screen once the new one is shown, so each screen holds its resources
 * only while it is current.
 */
package com.melvevio.games.superplatformer;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.melvevio.games.superplatformer.screens.LevelMap;
import com.melvevio.games.superplatformer.tracker.GameTracker;

public class SuperPlatformer extends Game {
	public static TextureAtlas atlas;
	public static Media media;

	private final GameTracker tracker;

	public SuperPlatformer(GameTracker tracker) {
		this.tracker = tracker;
	}

	@Override
	public void create() {
		atlas = new TextureAtlas("atlas/game.atlas");
		media = new Media();
		showLevelMap();
	}

	public GameTracker getTracker() {
		return tracker;
	}

	public void showLevelMap() {
		setScreen(new LevelMap());
	}

	/** The screen that is left is done with: it is disposed. */
	@Override
	public void setScreen(Screen screen) {
		Screen old = getScreen();
		// The base class hides the old screen and shows the new one before the old one is
		// disposed.
		super.setScreen(screen);
		if (old != null)
			old.dispose();
	}

	@Override
	public void dispose() {
		super.dispose();
		atlas.dispose();
		media.dispose();
	}
}

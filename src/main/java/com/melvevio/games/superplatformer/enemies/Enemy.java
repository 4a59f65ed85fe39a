package com.melvevio.games.superplatformer.enemies;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.melvevio.games.platformerLib.Entity;

/**
 * An entity that hurts the hero on touch, unless the hero lands on its top and hits it.
 */
public abstract class Enemy extends Entity {

	/**
	 * Subclasses supply the region; hit, called by Level.onCollide, decides what a stomp does.
	 */
	public Enemy(TextureRegion region) {
		super(region);
	}

	/** The hero landed on its top. */
	public abstract void hit();
}

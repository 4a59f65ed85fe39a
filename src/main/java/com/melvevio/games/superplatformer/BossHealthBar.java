package com.melvevio.games.superplatformer;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;

/**
 * The boss's health: a red bar over a dark one, shrinking as the boss is hit.
 */
public class BossHealthBar extends Actor {
	/**
	 * The region comes from the shared atlas, so SuperPlatformer.create must have run first.
	 */
	private final TextureRegion bar = SuperPlatformer.atlas.findRegion("bar");
	private float value = 1;

	public BossHealthBar() {
		setSize(64, 8);
	}

	/** The health left, from 0 to 1. */
	public void setValue(float value) {
		this.value = value;
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		batch.setColor(0.2f, 0.2f, 0.2f, parentAlpha);
		batch.draw(bar, getX(), getY(), getWidth(), getHeight());
		batch.setColor(0.9f, 0.1f, 0.1f, parentAlpha);
		// The red width scales with the value; at 64 wide, 2 of 3 health draws about 42.7.
		batch.draw(bar, getX(), getY(), getWidth() * value, getHeight());
		batch.setColor(Color.WHITE);
	}
}

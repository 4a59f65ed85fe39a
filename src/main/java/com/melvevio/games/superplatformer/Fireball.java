package com.melvevio.games.superplatformer;

import com.melvevio.games.platformerLib.Entity;

/**
 * The boss's spinning fireball. Sends 1 when its centre reaches a solid tile and 2 when it is done otherwise
 * (it hit the hero or left the level).
 */
public class Fireball extends Entity {
	private float aSpeed;

	public Fireball() {
		super(SuperPlatformer.atlas.findRegion("fireball"));
		falls = false;
		// It is not solid, so the tile check in Entity.act never stops it; act tests the centre
		// itself.
		solid = false;
	}

	/** Readies a new or pooled fireball for a throw. */
	public void onThrowed() {
		// A pooled fireball still carries its last velocity and rotation.
		velocity.setZero();
		setRotation(0);
	}

	/** The spin, in degrees per second. */
	public void setASpeed(float aSpeed) {
		this.aSpeed = aSpeed;
	}

	public void setVDeg(float speed, float degrees) {
		// Speed along the given angle; e.g. 300 at 180 degrees gives a velocity of (-300, 0).
		velocity.set(speed, 0).setAngleDeg(degrees);
	}

	public void hitHero() {
		sendMessage(2);
	}

	@Override
	public void leftLevel() {
		sendMessage(2);
	}

	@Override
	public void act(float delta) {
		rotateBy(aSpeed * delta);
		super.act(delta);
		// it flies through the map until its centre reaches a solid tile
		if (getParent() != null && isSolidAt(getX() + getWidth() / 2, getY() + getHeight() / 2))
			sendMessage(1);
	}
}

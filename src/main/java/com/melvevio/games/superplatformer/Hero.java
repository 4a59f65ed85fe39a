package com.melvevio.games.superplatformer;

import com.melvevio.games.platformerLib.Entity;

/**
 * The player's character: walks and jumps on the on-screen controls, loses health when hurt.
 */
public class Hero extends Entity {
	/**
	 * Control ids for control(); any id other than LEFT and RIGHT counts as a jump.
	 */
	public static final int LEFT = 0, RIGHT = 1, JUMP = 2;
	private static final float SPEED = 200, JUMP_SPEED = 640, KNOCK_BACK = 260;

	private int health = 5;
	private float invulnerable;
	private float knockedBack;
	private boolean left, right, won;

	public Hero() {
		super(SuperPlatformer.atlas.findRegion("hero"));
	}

	/** An on-screen control was pressed (down) or released. */
	public void control(int control, boolean down) {
		// A jump starts only on a press, only while on the ground and only before winning.
		if (control == LEFT)
			left = down;
		else if (control == RIGHT)
			right = down;
		else if (down && onGround && !won)
			velocity.y = JUMP_SPEED;
	}

	public int getHealth() {
		return health;
	}

	public boolean isDead() {
		return health <= 0;
	}

	/** True when the hero comes down on the other's top half. */
	public boolean landsOn(Entity other) {
		// Needs downward speed and the hero's bottom above the other's middle; e.g. for another at
		// y 100 with height 40, y must be over 120.
		return velocity.y < 0 && getY() > other.getY() + other.getHeight() / 2;
	}

	public void bounce() {
		velocity.y = JUMP_SPEED * 0.7f;
	}

	public void hurtBy(Entity enemy) {
		hurt(enemy.getX() + enemy.getWidth() / 2);
	}

	public void attackedBy(Fireball fireball) {
		hurt(fireball.getX() + fireball.getWidth() / 2);
	}

	/** The boss is beaten: no more damage, and the hero celebrates by hopping on the spot. */
	public void justBeatBoss() {
		won = true;
	}

	private void hurt(float fromX) {
		// A hit gives 1.5 s of invulnerability, so one contact costs one health; the knock-back
		// steers for 0.3 s.
		if (won || invulnerable > 0 || isDead())
			return;
		health--;
		invulnerable = 1.5f;
		knockedBack = 0.3f;
		// The push is away from the source's centre, and goes right when the centres are equal.
		velocity.x = getX() + getWidth() / 2 < fromX ? -KNOCK_BACK : KNOCK_BACK;
		velocity.y = KNOCK_BACK;
	}

	@Override
	public void leftLevel() {
		health = 0;
	}

	@Override
	public void act(float delta) {
		if (invulnerable > 0)
			invulnerable -= delta;
		// Half transparent while invulnerable.
		getColor().a = invulnerable > 0 ? 0.5f : 1;
		// During knock-back the input is ignored and the knock-back x speed is kept.
		if (knockedBack > 0)
			knockedBack -= delta;
		else if (won)
			velocity.x = 0;
		else
			velocity.x = (right ? SPEED : 0) - (left ? SPEED : 0);
		// After winning, the hero jumps at half speed each time it touches the ground.
		if (won && onGround)
			velocity.y = JUMP_SPEED / 2;
		super.act(delta);
	}
}

/*
 * A boss enemy that turns around at walls by reversing its speed and, while alive, sends 1001
 * every 3 s unless the hero is dead. Each accepted stomp costs a third of its health; the third
 * one stops it, makes it inactive so it no longer collides, fades it out and sends 1002.
 */
package com.melvevio.games.superplatformer.enemies;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.melvevio.games.superplatformer.BossHealthBar;
import com.melvevio.games.superplatformer.Hero;
import com.melvevio.games.superplatformer.SuperPlatformer;

/**
 * Walks the arena from wall to wall and attacks every few seconds (message 1001). Each stomp
 * costs it health; it sends 1002 when its health runs out.
 */
public class Boss extends Enemy {
	private static final float SPEED = 90, ATTACK_EVERY = 3;
	private static final int MAX_HEALTH = 3;

	private Hero hero;
	private BossHealthBar healthBar;
	private int health = MAX_HEALTH;
	private float attackIn = ATTACK_EVERY;
	private float hurtFor;

	public Boss() {
		super(SuperPlatformer.atlas.findRegion("boss"));
		velocity.x = -SPEED;
	}

	public void setHero(Hero hero) {
		this.hero = hero;
	}

	public void setHealthBar(BossHealthBar healthBar) {
		this.healthBar = healthBar;
		// Must be set before the first hit, which updates the bar.
		healthBar.setValue((float) health / MAX_HEALTH);
	}

	@Override
	public void act(float delta) {
		super.act(delta);
		if (health <= 0)
			return;
		if (hurtFor > 0)
			hurtFor -= delta;
		// The first attack comes 3 s after the boss starts acting; the timer restarts even when
		// the hero is dead, so attacks are skipped and never queued.
		attackIn -= delta;
		if (attackIn <= 0) {
			attackIn = ATTACK_EVERY;
			if (!hero.isDead())
				sendMessage(1001);
		}
	}

	@Override
	protected void hitTile(boolean horizontal) {
		if (horizontal)
			velocity.x = -velocity.x;
		else
			super.hitTile(horizontal);
	}

	@Override
	public void hit() {
		// Stomps within 0.5 s of the last are ignored, so a landing that overlaps for several
		// frames costs one health.
		if (hurtFor > 0 || health <= 0)
			return;
		health--;
		hurtFor = 0.5f;
		healthBar.setValue((float) health / MAX_HEALTH);
		if (health <= 0) {
			velocity.x = 0;
			active = false;
			addAction(Actions.fadeOut(1));
			sendMessage(1002);
		}
	}
}

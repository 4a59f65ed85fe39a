/*
 * Runs a boss fight level on top of Level. createOtherEntity spawns the boss from the map object
 * named boss, and the constructor then links the boss to the hero and a health bar. The boss
 * reports attacks and death through bossListener. Each attack launches a pooled fireball aimed at
 * the hero, which returns to its pool when removed and may leave a pooled explosion. Boss death
 * starts a three-second countdown in update that completes the level.
 */
package com.melvevio.games.superplatformer.levels;

import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Pool;
import com.melvevio.MessageListener;
import com.melvevio.games.platformerLib.Entity;
import com.melvevio.games.superplatformer.BossHealthBar;
import com.melvevio.games.superplatformer.Fireball;
import com.melvevio.games.superplatformer.FireballExp;
import com.melvevio.games.superplatformer.Level;
import com.melvevio.games.superplatformer.SuperPlatformer;
import com.melvevio.games.superplatformer.enemies.Boss;
import com.melvevio.games.superplatformer.screens.LevelMap;

public class BossWorld1 extends Level {

	/**
	 * Has no initializer, so the value createOtherEntity assigns during super(id) survives when
	 * field initializers run.
	 */
	private Boss boss;
	/**
	 * Seconds left before levelCompleted; zero means no countdown is running.
	 */
	private float completedDelay;
	private BossHealthBar healthBar;

	private Pool<Fireball> poolFireball = new Pool<Fireball>() {
		@Override
		protected Fireball newObject() {
			return new Fireball();
		}
	};

	private Pool<FireballExp> poolFireballExps = new Pool<FireballExp>() {

		@Override
		protected FireballExp newObject() {
			final FireballExp exp = new FireballExp();
			// Attached once per new explosion, so a reused explosion keeps exactly one listener.
			exp.addListener(new MessageListener() {

				@Override
				protected void receivedMessage(int message, Actor actor) {
					// explosion finished
					if (message == 1) {
						removeEntity(exp);
						poolFireballExps.free((FireballExp) actor);
					}
				}
			});
			return exp;
		}
	};

	private MessageListener bossListener = new MessageListener() {

		@Override
		protected void receivedMessage(int message, Actor actor) {

			// 1001: boss attacks, 1002: boss died
			if (message == 1001) {

				Fireball fireball = poolFireball.obtain();
				fireball.setY(boss.getY());
				fireball.setX(boss.getX());

				throwFireball(fireball);
			} else if (message == 1002) {
				onBossDie();
			}
		}

	};

	private MessageListener fireballListener = new MessageListener() {

		@Override
		protected void receivedMessage(int message, Actor actor) {
			if (message == 2) {
				Fireball fireball = (Fireball) actor;

				removeEntity(fireball);
				// Detached before freeing because throwFireball adds it again on reuse, which
				// would otherwise stack listeners.
				fireball.removeListener(fireballListener);
				poolFireball.free(fireball);
			} else if (message == 1) {
				Fireball fireball = (Fireball) actor;

				removeEntity(fireball);
				fireball.removeListener(fireballListener);
				poolFireball.free(fireball);

				fireballExplode(fireball);
			}
		}
	};

	protected BossWorld1(int id) {
		super(id);

		// boss is only assigned in createOtherEntity, so super(id) must have passed it a map
		// object named boss.
		if (boss == null)
			throw new Error("Boss not defined yet");

		boss.setHero(hero);
		boss.addListener(bossListener);

		healthBar = new BossHealthBar();
		addChild(healthBar);
		boss.setHealthBar(healthBar);
	}

	public BossWorld1() {
		this(5);
	}

	@Override
	protected void init() {
		levelBg = new Image(SuperPlatformer.atlas.findRegion("castle_level_bg"));
		tmxFile = "tiled/level_boss.tmx";
	}

	@Override
	protected void createOtherEntity(MapObject obj) {
		if (obj.getName().equals("boss")) {
			Rectangle rect = ((RectangleMapObject) obj).getRectangle();

			boss = new Boss();
			// Centres the boss horizontally in the map rectangle and lowers it by half its height;
			// e.g. x 100, width 64, boss width 32 gives x 116.
			boss.setPosition(rect.x + (rect.width - boss.getWidth()) / 2, rect.y - boss.getHeight() / 2);
			addEntity(boss);
		}
	}

	private void throwFireball(Fireball fireball) {
		addEntity(fireball);

		float rad = (float) Math.atan2(hero.getY() - boss.getY(), hero.getX() - boss.getX());

		fireball.onThrowed();
		fireball.setASpeed(520);
		// Converts radians to degrees using 3.14 for pi: a hero straight above the boss gives rad
		// of about 1.571, or about 90 degrees.
		fireball.setVDeg(400, 180 * rad / 3.14f);

		fireball.addListener(fireballListener);
	}

	private void fireballExplode(Fireball fireball) {
		final FireballExp exp = poolFireballExps.obtain();
		exp.setPosition(fireball.getX(), fireball.getY());
		addEntity(exp);
		exp.start();
	}

	private void onBossDie() {
		state = 2;
		// Starts a three-second wait that update counts down.
		completedDelay = 3;
		hero.justBeatBoss();

		LevelMap.lastSelectedWorldId = -1;
	}

	@Override
	protected void update(float delta) {
		if (completedDelay > 0) {
			completedDelay -= delta;
			// Fires once, because after crossing zero the outer check stays false.
			if (completedDelay <= 0)
				levelCompleted();
		}

		// Keeps the bar 20 units above the boss every frame.
		healthBar.setX(boss.getX());
		healthBar.setY(boss.getTop() + 20);

		super.update(delta);
	}

	@Override
	protected void onCollide(Entity entA, Entity entB, float delta) {
		// Hero-fireball hits are handled in either argument order; all other pairs go to Level.
		if (entA == hero && entB instanceof Fireball) {

			hero.attackedBy((Fireball) entB);
			((Fireball) entB).hitHero();
			SuperPlatformer.media.playSound("hit2");
			updatePanel();

		} else if (entB == hero && entA instanceof Fireball) {

			hero.attackedBy((Fireball) entA);
			((Fireball) entA).hitHero();
			SuperPlatformer.media.playSound("hit2");
			updatePanel();

		} else {
			super.onCollide(entA, entB, delta);
		}
	}
}

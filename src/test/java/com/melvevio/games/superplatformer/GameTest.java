/*
 * Boots the real game once in the desktop host on a daemon thread, then drives it from the test
 * thread. Every check that touches libGDX state is posted to the GL thread through onGl, which
 * blocks until the work returns or throws. play opens the level map and clicks a world button as a
 * player would, and the scene checks then step the level by hand with fixed 1/60 s updates. The
 * game's tracker and media are replaced so that tracked codes and sound names collect in two
 * shared lists, which tests clear before the part they check. The tests read level state 0 as
 * still playing, 1 as failed and 2 as won.
 */
package com.melvevio.games.superplatformer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.melvevio.games.superplatformer.enemies.Boss;
import com.melvevio.games.superplatformer.levels.BossWorld2;
import com.melvevio.games.superplatformer.screens.LevelMap;
import com.melvevio.games.superplatformer.tracker.GameTracker;

import org.junit.BeforeClass;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

/** The game in libGDX's desktop host; each check runs on its GL thread with fixed time steps. */
public class GameTest {
	/**
	 * Fixed step for hand-driven updates; run adds it up in float, so run(level, 0.5f) does about
	 * 30 updates.
	 */
	private static final float STEP = 1 / 60f;
	/**
	 * Synchronized because the tracker fills it on the GL thread, while some assertions read it on
	 * the test thread after onGl returns.
	 */
	private static final List<Integer> tracked = Collections.synchronizedList(new ArrayList<Integer>());
	private static final List<String> sounds = Collections.synchronizedList(new ArrayList<String>());
	private static SuperPlatformer game;

	@BeforeClass
	public static void startGame() throws Exception {
		// Completed only at the end of create, after media is swapped, so no test starts before
		// the game and its recording media exist.
		final CompletableFuture<Void> created = new CompletableFuture<Void>();
		game = new SuperPlatformer(new GameTracker() {
			public void trackScreen(int resourceId) {
				tracked.add(resourceId);
			}

			public void trackEvent(int resourceId) {
				tracked.add(resourceId);
			}
		}) {
			@Override
			public void create() {
				super.create();
				// Swapped after super.create so that the recorder replaces what create set up;
				// each sound is noted and still played.
				media = new Media() {
					@Override
					public void playSound(String name) {
						sounds.add(name);
						super.playSound(name);
					}
				};
				created.complete(null);
			}
		};
		// Lwjgl3Application runs its loop inside the constructor and returns only when the app
		// exits, so it needs its own thread; as a daemon it does not keep the JVM alive after the
		// tests.
		Thread host = new Thread(() -> new Lwjgl3Application(game, DesktopLauncher.config()));
		host.setDaemon(true);
		host.start();
		// Throws TimeoutException, failing the whole class, if create has not finished within 60
		// s.
		created.get(60, TimeUnit.SECONDS);
	}

	/**
	 * Runs work on the GL thread at its next frame and blocks the caller for the value. Any
	 * throwable, assertion failures included, is rethrown from get wrapped in an
	 * ExecutionException, so a failed check inside fails the test.
	 */
	private static <T> T onGl(Callable<T> work) throws Exception {
		CompletableFuture<T> result = new CompletableFuture<T>();
		Gdx.app.postRunnable(() -> {
			try {
				result.complete(work.call());
			} catch (Throwable t) {
				result.completeExceptionally(t);
			}
		});
		return result.get(30, TimeUnit.SECONDS);
	}

	/**
	 * Returns the buttons of the current input stage in stage order; play takes the nth as world
	 * n, so this relies on the map adding them in world order. The cast fails if the input
	 * processor is not a Stage.
	 */
	private static List<TextButton> worldButtons() {
		List<TextButton> buttons = new ArrayList<TextButton>();
		for (Actor actor : ((Stage) Gdx.input.getInputProcessor()).getActors())
			if (actor instanceof TextButton)
				buttons.add((TextButton) actor);
		return buttons;
	}

	/** Clicks the world's button on the level map, as the player does. */
	private static Level play(int world) throws Exception {
		onGl(() -> {
			// Done in a separate post from the click, so the map is set up before its buttons are
			// looked up.
			if (!(game.getScreen() instanceof LevelMap))
				game.showLevelMap();
			return null;
		});
		onGl(() -> {
			TextButton button = worldButtons().get(world - 1);
			Stage stage = (Stage) Gdx.input.getInputProcessor();
			// touchDown takes screen coordinates, so the button's centre goes from local to stage
			// to screen space; a down and an up at one point make the click.
			Vector2 at = stage.stageToScreenCoordinates(
					button.localToStageCoordinates(new Vector2(button.getWidth() / 2, button.getHeight() / 2)));
			stage.touchDown((int) at.x, (int) at.y, 0, 0);
			stage.touchUp((int) at.x, (int) at.y, 0, 0);
			return null;
		});
		// Read in a later post, after the click has switched screens; the cast fails if the click
		// did not open a Level.
		return onGl(() -> (Level) game.getScreen());
	}

	/**
	 * Returns the first actor of that type on the level's stage, or null if there is none.
	 */
	private static <T> T find(Level level, Class<T> type) {
		for (Actor actor : level.stage.getActors())
			if (type.isInstance(actor))
				return type.cast(actor);
		return null;
	}

	private static void run(Level level, float seconds) {
		for (float t = 0; t < seconds; t += STEP)
			level.update(STEP);
	}

	/**
	 * Returns the text of the first Label on the current input stage, or null; the checks treat it
	 * as the level's panel.
	 */
	private static String panel() {
		for (Actor actor : ((Stage) Gdx.input.getInputProcessor()).getActors())
			if (actor instanceof Label)
				return ((Label) actor).getText().toString();
		return null;
	}

	@Test
	public void theMapShowsThreeWorldsAndWorldTwoPlaysItsBossLevel() throws Exception {
		onGl(() -> {
			game.showLevelMap();
			return null;
		});
		assertEquals(3, (int) onGl(() -> worldButtons().size()));
		// Cleared so that the check for code 3 sees only what the click tracked.
		tracked.clear();

		Level level = play(2);

		assertTrue(level instanceof BossWorld2);
		assertEquals("tiled/level_boss2.tmx", level.tmxFile);
		assertEquals(2, LevelMap.lastSelectedWorldId);
		assertTrue(tracked.contains(3));
		assertNotNull(find(level, Boss.class));
	}

	@Test
	public void aFireballThrownAtTheHeroHurtsHimPlaysHit2AndUpdatesThePanel() throws Exception {
		Level level = play(1);
		onGl(() -> {
			Hero hero = level.hero;
			Boss boss = find(level, Boss.class);
			// Half a second of play runs before the sounds are cleared, so only sounds after the
			// throw are counted.
			run(level, 0.5f);
			sounds.clear();

			// Message 1001 makes the boss throw; the test expects a Fireball on the stage right
			// after it.
			boss.sendMessage(1001);
			Fireball fireball = find(level, Fireball.class);
			float x = fireball.getX(), y = fireball.getY();
			level.update(STEP);
			Vector2 flight = new Vector2(fireball.getX() - x, fireball.getY() - y).nor();
			Vector2 aim = new Vector2(hero.getX() - boss.getX(), hero.getY() - boss.getY()).nor();
			// A dot product above 0.99 between unit vectors allows about 8 degrees between the
			// flight and the line from boss to hero.
			assertTrue("the fireball flies away from the hero", flight.dot(aim) > 0.99f);

			// Allows at most 300 steps, five seconds, for the fireball to leave the stage.
			for (int i = 0; i < 300 && fireball.getStage() != null; i++)
				level.update(STEP);
			assertNull("the fireball did not reach the hero", fireball.getStage());
			assertNull(find(level, FireballExp.class));
			// One hit takes health from 5 (the value the wall test expects untouched) to 4, and
			// plays only hit2, with no explosion.
			assertEquals(4, hero.getHealth());
			assertEquals(Collections.singletonList("hit2"), sounds);
			assertTrue(panel(), panel().endsWith("Health: 4"));
			return null;
		});
	}

	@Test
	public void aFireballThatHitsAWallExplodesAndBothAreReused() throws Exception {
		Level level = play(1);
		onGl(() -> {
			Hero hero = level.hero;
			Boss boss = find(level, Boss.class);
			Fireball first = null;
			FireballExp firstExp = null;
			for (int throwNo = 0; throwNo < 2; throwNo++) {
				// the boss aims at the hero by the right wall, who then steps aside
				hero.setPosition(730, hero.getY());
				boss.sendMessage(1001);
				hero.setPosition(64, hero.getY());
				Fireball fireball = find(level, Fireball.class);
				if (first != null)
					assertSame("the fireball is not reused", first, fireball);
				first = fireball;
				// One listener while flying and none after removal, so a reused fireball does not
				// pile up listeners throw after throw.
				assertEquals(1, fireball.getListeners().size);
				// Allows up to 120 steps, two seconds, to reach the wall.
				for (int i = 0; i < 120 && fireball.getStage() != null; i++)
					level.update(STEP);
				assertNull(fireball.getStage());
				assertEquals(0, fireball.getListeners().size);

				FireballExp exp = find(level, FireballExp.class);
				assertNotNull("no explosion", exp);
				if (firstExp != null)
					assertSame("the explosion is not reused", firstExp, exp);
				firstExp = exp;
				// Half a second is expected to be enough for the explosion to finish and leave the
				// stage.
				run(level, 0.5f);
				assertNull("the explosion did not end", exp.getStage());
			}
			assertEquals(5, hero.getHealth());
			return null;
		});
	}

	@Test
	public void beatingTheBossCompletesTheLevelThreeSecondsLater() throws Exception {
		Level level = play(1);
		tracked.clear();
		onGl(() -> {
			Hero hero = level.hero;
			Boss boss = find(level, Boss.class);
			int stomps = 0;
			// Allows at most 600 steps, ten seconds, to win.
			for (int i = 0; i < 600 && level.state == 0; i++) {
				// Whenever the hero is not above the boss, he is put 16 px right of the boss's x
				// and 4 px above its top, so he falls onto it; at least two such stomps are
				// expected.
				if (hero.getY() < boss.getY() + 1) {
					hero.setPosition(boss.getX() + 16, boss.getTop() + 4);
					stomps++;
				}
				level.update(STEP);
			}
			assertEquals(2, level.state);
			assertTrue(stomps >= 2);
			// Winning resets the selected world to -1.
			assertEquals(-1, LevelMap.lastSelectedWorldId);
			int health = hero.getHealth();
			float ground = hero.getY();
			run(level, 0.3f);
			assertTrue("the hero does not celebrate", hero.getY() > ground);
			boss.sendMessage(1001);
			// At 0.3 + 2.55 = 2.85 s after the win, code 2 is not tracked yet; after 0.2 s more,
			// at 3.05 s, it is, which pins completion near three seconds. The throw in between
			// must not cost health.
			run(level, 2.55f);
			assertEquals(health, hero.getHealth());
			assertFalse(tracked.contains(2));
			run(level, 0.2f);
			assertTrue(tracked.contains(2));
			return null;
		});
		assertTrue(onGl(() -> game.getScreen()) instanceof LevelMap);
		// Back on the map, the game has tracked code 101 and no world button is left checked.
		assertTrue(tracked.contains(101));
		for (TextButton button : onGl(() -> worldButtons()))
			assertFalse(button.isChecked());
	}

	@Test
	public void theHerosDeathFailsTheLevel() throws Exception {
		Level level = play(3);
		tracked.clear();
		onGl(() -> {
			Boss boss = find(level, Boss.class);
			// Keeps the hero on the boss for up to 3000 steps, 50 s, until the level leaves state
			// 0.
			for (int i = 0; i < 3000 && level.state == 0; i++) {
				if (!level.hero.overlaps(boss))
					level.hero.setPosition(boss.getX() + 8, boss.getY());
				level.update(STEP);
			}
			assertEquals(1, level.state);
			assertTrue(level.hero.isDead());
			return null;
		});
		// Failing tracks code 2 just as winning does, and also returns to the map.
		assertTrue(tracked.contains(2));
		assertNotSame(level, onGl(() -> game.getScreen()));
		assertTrue(onGl(() -> game.getScreen()) instanceof LevelMap);
	}
}

/*
 * Runs one level screen. The constructor first has the subclass's init supply the map file and
 * background, then loads the map, sizes the world from its "solid" layer and builds the hero and
 * other entities from the "objects" layer. On each frame render steps the world with a capped
 * delta, checks which entities have left the map and which pairs overlap, and ends the level once
 * the hero dies. It then draws the background, the tiles, the actors and finally the UI stage.
 * Subclasses hook in through init, createOtherEntity, onCollide and levelCompleted. Only the UI
 * stage receives input.
 */
package com.melvevio.games.superplatformer;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.ScreenAdapter;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.maps.tiled.TiledMap;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.maps.tiled.TmxMapLoader;
import com.badlogic.gdx.maps.tiled.renderers.OrthogonalTiledMapRenderer;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.SnapshotArray;
import com.badlogic.gdx.utils.viewport.FitViewport;
import com.melvevio.games.platformerLib.Entity;
import com.melvevio.games.superplatformer.enemies.Enemy;

/**
 * A level: the tmx map with its solid tiles, the hero at the map's "hero" object, the entities of
 * the other objects, the health panel and the on-screen controls.
 */
public class Level extends ScreenAdapter {
	/**
	 * Virtual screen size in world units; the FitViewports scale it to the window, and the camera
	 * clamp in update uses half of each.
	 */
	private static final float WIDTH = 800, HEIGHT = 480;

	protected Hero hero;
	protected Image levelBg;
	protected String tmxFile;
	// 0 playing, 1 failed, 2 won
	protected int state;

	/**
	 * Holds the entities and other world actors; its camera follows the hero, while the ui stage
	 * below stays fixed for the panel and buttons.
	 */
	final Stage stage = new Stage(new FitViewport(WIDTH, HEIGHT));
	private final int id;
	private final Stage ui = new Stage(new FitViewport(WIDTH, HEIGHT));
	/**
	 * A SnapshotArray, so update can loop over a stable snapshot between begin and end even when a
	 * callback adds or removes entities.
	 */
	private final SnapshotArray<Entity> entities = new SnapshotArray<Entity>(Entity.class);
	private final BitmapFont font = new BitmapFont();
	private final Label panel = new Label("", new Label.LabelStyle(font, Color.WHITE));
	private final TiledMap map;
	private final TiledMapTileLayer solid;
	private final OrthogonalTiledMapRenderer renderer;
	private final float mapWidth, mapHeight;

	public Level(int id) {
		this.id = id;
		// init has to run before the map loads, because it sets tmxFile and levelBg, which the
		// next lines read.
		init();
		map = new TmxMapLoader().load(tmxFile);
		solid = (TiledMapTileLayer) map.getLayers().get("solid");
		// World size in pixels: a layer of 100 by 15 tiles that are 32 pixels each gives 3200 by
		// 480.
		mapWidth = solid.getWidth() * solid.getTileWidth();
		mapHeight = solid.getHeight() * solid.getTileHeight();
		renderer = new OrthogonalTiledMapRenderer(map, stage.getBatch());
		levelBg.setSize(mapWidth, mapHeight);

		// The map must hold an "objects" layer and an object named hero, since update, the panel
		// and the controls use hero without checks.
		for (MapObject obj : map.getLayers().get("objects").getObjects()) {
			if ("hero".equals(obj.getName())) {
				Rectangle rect = ((RectangleMapObject) obj).getRectangle();
				hero = new Hero();
				hero.setPosition(rect.x, rect.y);
				addEntity(hero);
			} else
				createOtherEntity(obj);
		}

		panel.setPosition(10, HEIGHT - 30);
		ui.addActor(panel);
		addControl("left", 10, Hero.LEFT);
		addControl("right", 84, Hero.RIGHT);
		addControl("jump", WIDTH - 74, Hero.JUMP);
		// Comes after the loop because it reads the hero's health.
		updatePanel();
	}

	/** Sets levelBg and tmxFile. */
	protected void init() {
	}

	/** Called for each map object that the level does not handle itself. */
	protected void createOtherEntity(MapObject obj) {
	}

	private void addControl(String name, float x, final int control) {
		Image button = new Image(SuperPlatformer.atlas.findRegion(name));
		button.setPosition(x, 10);
		button.getColor().a = 0.6f;
		button.addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				// Returning true is what makes scene2d deliver the matching touchUp, so releasing
				// the button stops the hero.
				hero.control(control, true);
				return true;
			}

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				hero.control(control, false);
			}
		});
		ui.addActor(button);
	}

	protected void addEntity(Entity entity) {
		// Every entity gets the solid layer so tiles stop it; it then joins the collision list and
		// the stage that acts and draws it.
		entity.setTiles(solid);
		entities.add(entity);
		stage.addActor(entity);
	}

	protected void removeEntity(Entity entity) {
		// Removing it from both the list and the stage keeps the two in step; update's getStage
		// checks skip entities removed partway through a frame.
		entities.removeValue(entity, true);
		entity.remove();
	}

	/** Adds an actor that is no entity, such as a health bar. */
	protected void addChild(Actor actor) {
		stage.addActor(actor);
	}

	protected void update(float delta) {
		// Actors move first, so the checks below see this frame's positions.
		stage.act(delta);

		Entity[] items = entities.begin();
		// n is fixed from the size at begin, so entities added during the loop are only checked
		// from the next frame.
		for (int i = 0, n = entities.size; i < n; i++) {
			Entity entity = items[i];
			// An entity is out once it is wholly past any map edge; with mapWidth 3200 that means
			// an x above 3200. leftLevel is called on every frame it stays out.
			if (entity.getStage() == stage && (entity.getTop() < 0 || entity.getY() > mapHeight
					|| entity.getRight() < 0 || entity.getX() > mapWidth))
				entity.leftLevel();
			// j starts after i, so each unordered pair is tested once; both entities must still be
			// on the stage and active.
			for (int j = i + 1; j < n; j++) {
				Entity other = items[j];
				if (entity.getStage() == stage && other.getStage() == stage && entity.isActive() && other.isActive()
						&& entity.overlaps(other))
					onCollide(entity, other, delta);
			}
		}
		entities.end();

		// The state check lets this fire once, not on every later frame while the hero stays dead.
		if (state == 0 && hero.isDead()) {
			state = 1;
			levelEnded();
		}

		OrthographicCamera camera = (OrthographicCamera) stage.getCamera();
		// The camera follows the hero's corner but never shows past the map edges: with mapWidth
		// 3200, x stays within 400 to 2800. Math.max keeps a map narrower than the screen from
		// dropping the upper bound below the lower one, which pins the view at 400.
		camera.position.x = MathUtils.clamp(hero.getX(), WIDTH / 2, Math.max(WIDTH / 2, mapWidth - WIDTH / 2));
		camera.position.y = MathUtils.clamp(hero.getY(), HEIGHT / 2, Math.max(HEIGHT / 2, mapHeight - HEIGHT / 2));
	}

	/** The default rules: the hero landing on an enemy hits it and bounces, else the enemy hurts the hero. */
	protected void onCollide(Entity entA, Entity entB, float delta) {
		// Collisions that do not involve the hero, or that involve something other than an Enemy,
		// are left to subclasses.
		Entity other = entA == hero ? entB : entB == hero ? entA : null;
		if (!(other instanceof Enemy))
			return;
		if (hero.landsOn(other)) {
			((Enemy) other).hit();
			hero.bounce();
		} else {
			// The panel is refreshed even when hurtBy ignores the hit during invulnerability; it
			// then shows the same health.
			hero.hurtBy(other);
			updatePanel();
		}
	}

	protected void levelCompleted() {
		levelEnded();
	}

	private void levelEnded() {
		final SuperPlatformer game = (SuperPlatformer) Gdx.app.getApplicationListener();
		game.getTracker().trackEvent(2);
		// The screen switch is posted to run after this frame, because SuperPlatformer.setScreen
		// disposes this level while its stage may still be acting.
		Gdx.app.postRunnable(new Runnable() {
			@Override
			public void run() {
				game.showLevelMap();
			}
		});
	}

	protected void updatePanel() {
		// Clamped so the panel never shows a negative number.
		panel.setText("Level " + id + "   Health: " + Math.max(hero.getHealth(), 0));
	}

	@Override
	public void show() {
		((SuperPlatformer) Gdx.app.getApplicationListener()).getTracker().trackEvent(3);
		Gdx.input.setInputProcessor(ui);
	}

	@Override
	public void render(float delta) {
		// Delta is capped at 1/30 s, so a long frame cannot move an entity far enough in one step
		// to pass through a tile.
		update(Math.min(delta, 1 / 30f));

		Gdx.gl.glClearColor(0, 0, 0, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		// The world viewport and camera are set up by hand because the background is drawn outside
		// stage.draw.
		stage.getViewport().apply();
		stage.getCamera().update();
		Batch batch = stage.getBatch();
		batch.setProjectionMatrix(stage.getCamera().combined);
		batch.begin();
		levelBg.draw(batch, 1);
		batch.end();
		// The tile renderer shares the stage's batch and camera, so the tiles scroll with the
		// actors; it draws over the background and under them.
		renderer.setView((OrthographicCamera) stage.getCamera());
		renderer.render();
		stage.draw();
		// The UI viewport is applied last, so the panel and buttons stay fixed on screen.
		ui.getViewport().apply();
		ui.draw();
	}

	@Override
	public void resize(int width, int height) {
		stage.getViewport().update(width, height);
		// Only the UI camera is centred here; update moves the world camera each frame.
		ui.getViewport().update(width, height, true);
	}

	@Override
	public void hide() {
		// Once the screen is left, its buttons no longer reach the hero.
		Gdx.input.setInputProcessor(null);
	}

	@Override
	public void dispose() {
		// This level owns both stages, the font, the map and the renderer; SuperPlatformer
		// disposes each screen it leaves.
		stage.dispose();
		ui.dispose();
		font.dispose();
		map.dispose();
		renderer.dispose();
	}
}

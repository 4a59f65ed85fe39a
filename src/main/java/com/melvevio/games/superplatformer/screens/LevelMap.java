/*
 * Shows a title and three world buttons. Pressing one stores the world in a static field and,
 * after the event is done, opens that world's boss level. The field is static, so it outlives this
 * screen, and the next LevelMap, built when a level ends, shows the button of the world played
 * last as checked through the style's checked drawable.
 */
package com.melvevio.games.superplatformer.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.ScreenAdapter;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.viewport.FitViewport;
import com.melvevio.games.superplatformer.Level;
import com.melvevio.games.superplatformer.SuperPlatformer;
import com.melvevio.games.superplatformer.levels.BossWorld1;
import com.melvevio.games.superplatformer.levels.BossWorld2;
import com.melvevio.games.superplatformer.levels.BossWorld3;

/**
 * The level map: a button for each world, the world chosen last marked.
 */
public class LevelMap extends ScreenAdapter {
	// the world chosen last, -1 for none
	public static int lastSelectedWorldId = -1;

	/**
	 * The stage and font belong to this screen and are freed in dispose.
	 */
	private final Stage stage = new Stage(new FitViewport(800, 480));
	private final BitmapFont font = new BitmapFont();

	public LevelMap() {
		TextButton.TextButtonStyle style = new TextButton.TextButtonStyle(drawable("button"), drawable("button_down"),
				drawable("button_marked"), font);
		Label title = new Label("Choose a world", new Label.LabelStyle(font, Color.WHITE));
		// Centred on the 800-wide virtual screen by subtracting half the label's preferred width.
		title.setPosition(400 - title.getPrefWidth() / 2, 360);
		stage.addActor(title);

		for (int i = 1; i <= 3; i++) {
			final int world = i;
			TextButton button = new TextButton("World " + world, style);
			// Buttons are 200 wide with 40 between them: world 1 at x 60, world 2 at 300 and world
			// 3 at 540, ending at 740, which leaves the same 60 margin on each side.
			button.setBounds(60 + (world - 1) * 240, 200, 200, 60);
			// setChecked fires a ChangeEvent, but the listener is added only after it, so marking
			// the last world does not start that world again.
			button.setChecked(world == lastSelectedWorldId);
			button.addListener(new ChangeListener() {
				@Override
				public void changed(ChangeEvent event, Actor actor) {
					selectWorld(world);
				}
			});
			stage.addActor(button);
		}
	}

	private static TextureRegionDrawable drawable(String name) {
		return new TextureRegionDrawable(SuperPlatformer.atlas.findRegion(name));
	}

	/** Starts the world's boss level once the input event that chose it is done. */
	private void selectWorld(final int world) {
		lastSelectedWorldId = world;
		// Posting delays building the level and disposing this screen until the click has been
		// handled, so the stage is not disposed inside its own event.
		Gdx.app.postRunnable(new Runnable() {
			@Override
			public void run() {
				// Any world other than 1 or 2 gets the third level.
				Level level = world == 1 ? new BossWorld1() : world == 2 ? new BossWorld2() : new BossWorld3();
				((SuperPlatformer) Gdx.app.getApplicationListener()).setScreen(level);
			}
		});
	}

	@Override
	public void show() {
		((SuperPlatformer) Gdx.app.getApplicationListener()).getTracker().trackScreen(101);
		Gdx.input.setInputProcessor(stage);
	}

	@Override
	public void render(float delta) {
		Gdx.gl.glClearColor(0.1f, 0.1f, 0.15f, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		stage.getViewport().apply();
		stage.act(delta);
		stage.draw();
	}

	@Override
	public void resize(int width, int height) {
		// true centres the camera on the 800 by 480 view.
		stage.getViewport().update(width, height, true);
	}

	@Override
	public void hide() {
		Gdx.input.setInputProcessor(null);
	}

	@Override
	public void dispose() {
		stage.dispose();
		font.dispose();
	}
}

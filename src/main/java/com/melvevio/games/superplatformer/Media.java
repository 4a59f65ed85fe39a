/*
 * Keeps one Sound per name, so later plays reuse the sound loaded by the first. dispose frees
 * every loaded sound and empties the cache, so a play after it loads the file again.
 */
package com.melvevio.games.superplatformer;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.ObjectMap;

/**
 * The game's sounds, loaded from sounds/NAME.wav on first use.
 */
public class Media implements Disposable {
	private final ObjectMap<String, Sound> sounds = new ObjectMap<String, Sound>();

	public void playSound(String name) {
		Sound sound = sounds.get(name);
		if (sound == null) {
			sound = Gdx.audio.newSound(Gdx.files.internal("sounds/" + name + ".wav"));
			sounds.put(name, sound);
		}
		// Each call starts a new playback, which can overlap earlier ones.
		sound.play();
	}

	@Override
	public void dispose() {
		for (Sound sound : sounds.values())
			sound.dispose();
		sounds.clear();
	}
}

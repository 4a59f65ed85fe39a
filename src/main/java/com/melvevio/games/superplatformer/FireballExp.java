/*
 * An explosion effect that neither falls, is stopped by tiles, nor collides with other entities.
 * start resets its actions, scale and alpha, so the same instance can be started again.
 */
package com.melvevio.games.superplatformer;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.melvevio.games.platformerLib.Entity;

/**
 * A fireball's explosion: it grows and fades, then sends 1.
 */
public class FireballExp extends Entity {

	public FireballExp() {
		super(SuperPlatformer.atlas.findRegion("explosion"));
		falls = false;
		solid = false;
		active = false;
	}

	public void start() {
		clearActions();
		setScale(0.5f);
		getColor().a = 1;
		// Over 0.4 s it grows to 1.5 and fades out at the same time, and only after both does it
		// send 1.
		addAction(Actions.sequence(Actions.parallel(Actions.scaleTo(1.5f, 1.5f, 0.4f), Actions.fadeOut(0.4f)),
				Actions.run(new Runnable() {
					@Override
					public void run() {
						sendMessage(1);
					}
				})));
	}
}

/*
 * Third boss level: reuses all BossWorld1 fight logic with id 13, the castle background and its
 * own boss map.
 */
package com.melvevio.games.superplatformer.levels;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.melvevio.games.superplatformer.SuperPlatformer;

public class BossWorld3 extends BossWorld1 {

	public BossWorld3() {
		super(13);
	}

	@Override
	protected void init() {
		levelBg = new Image(SuperPlatformer.atlas.findRegion("castle_level_bg"));
		tmxFile = "tiled/level_boss3.tmx";
	}
}

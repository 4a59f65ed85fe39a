package com.melvevio.games.platformerLib;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Pools;
import com.melvevio.MessageListener.MessageEvent;

/**
 * An actor of the level that moves by its velocity, falls when it should and is stopped by the
 * map's solid tiles.
 */
public class Entity extends Actor {
	/**
	 * Vertical acceleration in units per second squared, added to velocity.y in each frame that
	 * the entity falls.
	 */
	private static final float GRAVITY = -1400;

	protected final Vector2 velocity = new Vector2();
	// falls: gravity pulls it; solid: the map's solid tiles stop it; active: it collides with others
	protected boolean falls = true;
	protected boolean solid = true;
	protected boolean active = true;
	protected boolean onGround;
	private TextureRegion region;
	private TiledMapTileLayer tiles;

	/**
	 * The size comes from the region, and the origin is the centre, so rotation and scale turn
	 * about the middle.
	 */
	public Entity(TextureRegion region) {
		this.region = region;
		setSize(region.getRegionWidth(), region.getRegionHeight());
		setOrigin(Align.center);
	}

	/** The layer whose cells are solid, set by the level that adds this entity. */
	public void setTiles(TiledMapTileLayer tiles) {
		this.tiles = tiles;
	}

	public boolean isActive() {
		return active;
	}

	/**
	 * The comparisons are strict, so boxes that only touch at an edge do not overlap.
	 */
	public boolean overlaps(Entity other) {
		return getX() < other.getRight() && getRight() > other.getX() && getY() < other.getTop()
				&& getTop() > other.getY();
	}

	public void sendMessage(int message) {
		MessageEvent event = Pools.obtain(MessageEvent.class);
		event.message = message;
		fire(event);
		// The event goes back to the pool as soon as fire returns, so listeners must not keep it.
		Pools.free(event);
	}

	/** Called by the level when the entity is wholly outside the map. */
	public void leftLevel() {
	}

	/** Called when a solid tile stopped the entity, on the x axis when horizontal. */
	protected void hitTile(boolean horizontal) {
		if (horizontal)
			velocity.x = 0;
		else
			velocity.y = 0;
	}

	@Override
	public void act(float delta) {
		super.act(delta);
		if (falls)
			velocity.y += GRAVITY * delta;
		// This is cleared every frame and set again only by a downward tile hit, so it is true
		// only while the entity is pressing on a floor.
		onGround = false;

		// X and y are moved and resolved one at a time, so a hit on one axis stops only that axis
		// and the entity can slide along a wall or a floor.
		moveBy(velocity.x * delta, 0);
		if (velocity.x != 0 && hitsTile()) {
			float w = tiles.getTileWidth();
			// Moving right, the right side is put 0.01 short of the tile's left edge; e.g. w 32
			// and right 70 give x = 64 - width - 0.01. Moving left, x goes to the left edge of the
			// next column.
			if (velocity.x > 0)
				setX(MathUtils.floor(getRight() / w) * w - getWidth() - 0.01f);
			else
				setX((MathUtils.floor(getX() / w) + 1) * w);
			hitTile(true);
		}
		// a message sent on the hit may have taken it out of the level
		if (getParent() == null)
			return;

		moveBy(0, velocity.y * delta);
		if (velocity.y != 0 && hitsTile()) {
			float h = tiles.getTileHeight();
			// Landing puts the bottom on the top of the row it sank into; e.g. h 32 and y 60 give
			// y 64.
			if (velocity.y < 0) {
				setY((MathUtils.floor(getY() / h) + 1) * h);
				onGround = true;
			} else
				setY(MathUtils.floor(getTop() / h) * h - getHeight() - 0.01f);
			hitTile(false);
		}
	}

	/** True when the point lies in a solid tile of the map. */
	protected boolean isSolidAt(float x, float y) {
		// Any non-null cell counts as solid, and with no layer set nothing does.
		return tiles != null
				&& tiles.getCell(MathUtils.floor(x / tiles.getTileWidth()), MathUtils.floor(y / tiles.getTileHeight())) != null;
	}

	private boolean hitsTile() {
		if (!solid || tiles == null)
			return false;
		float w = tiles.getTileWidth(), h = tiles.getTileHeight();
		// The 0.01 taken off the right and top sides keeps a side that lies exactly on a tile
		// border from reaching into the next tile; a 32-wide body at x 0 on 32-wide tiles checks
		// only column 0.
		for (int col = MathUtils.floor(getX() / w); col <= MathUtils.floor((getRight() - 0.01f) / w); col++)
			for (int row = MathUtils.floor(getY() / h); row <= MathUtils.floor((getTop() - 0.01f) / h); row++)
				if (isSolidAt((col + 0.5f) * w, (row + 0.5f) * h))
					return true;
		return false;
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		Color color = getColor();
		// This tints by the actor's colour and the parent's alpha, then resets the batch colour so
		// later draws are not tinted.
		batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);
		batch.draw(region, getX(), getY(), getOriginX(), getOriginY(), getWidth(), getHeight(), getScaleX(),
				getScaleY(), getRotation());
		batch.setColor(Color.WHITE);
	}
}

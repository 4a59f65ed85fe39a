/*
 * Delivers int messages fired as events to subclasses: handle turns down every other event type
 * and passes each MessageEvent's message and target actor on to receivedMessage.
 */
package com.melvevio;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Event;
import com.badlogic.gdx.scenes.scene2d.EventListener;

/**
 * Receives the int messages that an actor sends with a MessageEvent.
 */
public abstract class MessageListener implements EventListener {

	public static class MessageEvent extends Event {
		public int message;
	}

	@Override
	public boolean handle(Event event) {
		if (!(event instanceof MessageEvent))
			return false;
		// The target is the actor that fired the event, which can be a child of the actor this
		// listener is added to.
		receivedMessage(((MessageEvent) event).message, event.getTarget());
		return true;
	}

	protected abstract void receivedMessage(int message, Actor actor);
}

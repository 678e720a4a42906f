/*
 * Callbacks from a Panel: one when it is solved, one on a tap after that.
 */
package com.valtato.jewelspuzzles21.game;

public interface PanelListener {

	void onComplete();

	void onNext();
}

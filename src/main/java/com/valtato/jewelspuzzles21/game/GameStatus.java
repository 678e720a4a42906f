/*
 * Whether a Panel still takes swaps or its level is solved.
 */
package com.valtato.jewelspuzzles21.game;

public enum GameStatus {
	started, completed
}

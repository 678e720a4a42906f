package com.valtato.jewelspuzzles21.game;

public enum GameType {
	easy(3), medium(4), hard(5);

	private final int size;

	private GameType(int size) {
		this.size = size;
	}

	/** Tiles per row and per column. */
	public int getSize() {
		return size;
	}
}

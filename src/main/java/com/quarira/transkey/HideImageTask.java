/*
 * Keeps its TransKeyView and, when run, calls ReplaceLastCharToAsterisk on it.
 */
package com.quarira.transkey;

/** Posted after a key echo: hides the last typed character behind an asterisk. */
class HideImageTask implements Runnable {
	private final TransKeyView owner;

	HideImageTask(TransKeyView owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.ReplaceLastCharToAsterisk();
	}
}

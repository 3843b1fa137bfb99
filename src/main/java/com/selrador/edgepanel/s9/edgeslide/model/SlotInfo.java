/*
 * A panel item that carries a slot number and a list position.
 */
package com.selrador.edgepanel.s9.edgeslide.model;

public class SlotInfo extends DataItem {
	public int slot;

	public SlotInfo(int slot, int index) {
		this.slot = slot;
		position = index;
	}
}

/*
 * A callback that carries an int id when the menu changes.
 */
package com.gizwits.opensource.listener;

public interface ChangeMenuListener {
	void onChangeMenu(int id);
}

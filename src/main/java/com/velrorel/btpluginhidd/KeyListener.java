/*
 * Abstract key handler whose down, long-press, multiple and up methods use the same signatures as
 * Android's KeyEvent.Callback, each returning a boolean.
 */
package com.velrorel.btpluginhidd;

import android.view.KeyEvent;

public abstract class KeyListener {

  public abstract boolean onKeyDown(int keyCode, KeyEvent event);

  public abstract boolean onKeyLongPress(int keyCode, KeyEvent event);

  public abstract boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event);

  public abstract boolean onKeyUp(int keyCode, KeyEvent event);

}

package org.cocos2dx.a;

/**
 * Stand-in for the game status of the engine's vendor performance interface; nothing here names
 * a status.
 */
public enum a_2 {
}

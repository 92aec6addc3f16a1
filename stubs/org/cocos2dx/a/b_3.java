package org.cocos2dx.a;

/**
 * Stand-in for the engine's system-command listener of the vendor performance interface; nothing
 * here calls it.
 */
public interface b_3 {
}

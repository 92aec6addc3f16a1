package org.cocos2dx.a.a;

import org.cocos2dx.a.b_2;
import org.cocos2dx.a.b_3;

/**
 * Stand-in for the engine's vendor adapter of the performance interface (not served here): no
 * vendor service, so it takes no listener, has no vendor info and ignores the notices.
 */
public class a_2 implements b_2 {
    @Override
    public String c() {
        return "";
    }

    @Override
    public boolean a(b_3 listener) {
        return false;
    }

    @Override
    public void d() {
    }

    @Override
    public void e() {
    }

    @Override
    public void f() {
    }

    @Override
    public void a(org.cocos2dx.a.a_2 status, int cpuLevel, int gpuLevel) {
    }

    @Override
    public void a(int cycle, int threshold, int times) {
    }

    @Override
    public void a(int cycle, float lowFpsThreshold, int lostFrames) {
    }

    @Override
    public void a(float oldFps, float newFps) {
    }
}

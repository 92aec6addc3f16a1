package org.cocos2dx.a;

/**
 * Stand-in for the engine's vendor performance interface (not served here): the members
 * EngineDataManager forwards.
 */
public interface b_2 {
    String c();

    boolean a(b_3 listener);

    void d();

    void e();

    void f();

    void a(a_2 status, int cpuLevel, int gpuLevel);

    void a(int cycle, int threshold, int times);

    void a(int cycle, float lowFpsThreshold, int lostFrames);

    void a(float oldFps, float newFps);
}

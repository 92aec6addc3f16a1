/*
 * Forwards each call to every b_2 held in components, so callers drive all of them through one
 * object. The list starts with a single org.cocos2dx.a.a.a_2 added in the constructor and is
 * walked in insertion order by every method. getVersion and getLimit only return fixed constants.
 */
package org.cocos2dx.a;

import java.util.ArrayList;
import java.util.List;

/**
 * 汇总的管理器 管理的一些 子  情况
 */
public class EngineDataManager implements b_2 {

    private static final String TAG = "EngineDataManager";
    private static final String VERSION = "1.0.0.0";
    private static final int LIMIT = 1000;

    /**
     * The order of this list sets both the call order and the order of the parts that c() joins.
     */
    private List<b_2> components = new ArrayList<b_2>();

    public EngineDataManager() {
        components.add(new org.cocos2dx.a.a.a_2());
    }

    public String getVersion() {
        return VERSION;
    }

    public int getLimit() {
        return LIMIT;
    }

    @Override
    public String c() {
        // Joins each component's c() result with commas and no trailing comma: results "x" and "y"
        // give "x,y", and a single component gives its own text unchanged.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < components.size(); i++) {
            b_2 component = components.get(i);
            sb.append(component.c());
            if (i < components.size() - 1) {
                sb.append(",");
            }
        }
        return sb.toString();
    }

    @Override
    public boolean a(b_3 type) {
        // Asks every component without stopping at the first true, so each one still receives
        // type; the result is true if any component returned true, and false for an empty list.
        boolean result = false;
        for (b_2 component : components) {
            if (component.a(type)) {
                result = true;
            }
        }
        return result;
    }

    @Override
    public void d() {
        for (b_2 component : components) {
            component.d();
        }
    }

    @Override
    public void e() {
        for (b_2 component : components) {
            component.e();
        }
    }

    @Override
    public void f() {
        for (b_2 component : components) {
            component.f();
        }
    }


    @Override
    public void a(a_2 level, int episode, int locationFrom) {
        for (b_2 component : components) {
            component.a(level, episode, locationFrom);
        }
    }

    @Override
    public void a(int episode, int progress, int serialNum) {
        for (b_2 component : components) {
            component.a(episode, progress, serialNum);
        }
    }


    @Override
    public void a(int serialNum, float currency, int op) {
        for (b_2 component : components) {
            component.a(serialNum, currency, op);
        }
    }

    @Override
    public void a(float state, float length) {
        for (b_2 component : components) {
            component.a(state, length);
        }
    }

}

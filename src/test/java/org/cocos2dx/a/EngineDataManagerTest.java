package org.cocos2dx.a;

import org.junit.Test;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class EngineDataManagerTest {
    private final List<String> calls = new ArrayList<String>();

    /** A component that records its calls as "name method args", answers c() with its name and a(b_3) with accept. */
    private b_2 component(final String name, final boolean accept) {
        return (b_2) Proxy.newProxyInstance(b_2.class.getClassLoader(), new Class<?>[]{b_2.class}, (proxy, m, args) -> {
            calls.add(name + " " + m.getName() + (args == null ? "" : Arrays.toString(args)));
            if ("d".equals(m.getName()) && "x".equals(name)) {
                throw new IllegalStateException("x fails");
            }
            return m.getName().equals("c") ? name : m.getName().equals("a") && args.length == 1 ? (Object) accept : null;
        });
    }

    @Test
    public void forwardsToEachComponentInOrder() throws Exception {
        EngineDataManager manager = new EngineDataManager();
        assertEquals("", manager.c());
        assertFalse(manager.a((b_3) null));

        Field field = EngineDataManager.class.getDeclaredField("components");
        field.setAccessible(true);
        @SuppressWarnings("unchecked") List<b_2> components = (List<b_2>) field.get(manager);
        components.clear();
        assertEquals("", manager.c());
        components.add(component("x", true));
        components.add(component("y", false));
        assertEquals("x,y", manager.c());
        assertTrue(manager.a((b_3) null));
        manager.e();
        manager.a(3, 1.5f, 2);
        manager.a(1, 2, 3);
        manager.a(30f, 60f);
        assertEquals(Arrays.asList("x c", "y c", "x a[null]", "y a[null]", "x e", "y e", "x a[3, 1.5, 2]", "y a[3, 1.5, 2]",
                "x a[1, 2, 3]", "y a[1, 2, 3]", "x a[30.0, 60.0]", "y a[30.0, 60.0]"), calls);
        calls.clear();
        try {
            manager.d();
            fail();
        } catch (IllegalStateException expected) {
            assertEquals(Arrays.asList("x d"), calls);
        }
    }
}

package com.google.firebase.g;

import com.google.firebase.components.Dependency;

import java.util.Iterator;
import java.util.Set;

/**
 * Joins the name/version pairs of the registered {@code e_2} entries into one string.
 */
public class c_2 implements g_2 {

    private final String a;
    private final d_2 b;

    c_2(Set<e_2> libraries, d_2 b) {
        this.a = a(libraries);
        this.b = b;
    }

    static g_2 access$100(com.google.firebase.components.ComponentContainer container) {
        return new c_2(container.setOf(e_2.class), d_2.b());
    }

    private static String a(Set<e_2> libraries) {
        StringBuilder sb = new StringBuilder();

        Iterator<e_2> iterator = libraries.iterator();
        while (iterator.hasNext()) {
            e_2 lib = iterator.next();
            // Two libraries give, for example, "x/1 y/2", with no trailing space. An empty set
            // gives an empty string, and the order follows the set.
            sb.append(lib.a()).append('/').append(lib.b());
            if (iterator.hasNext()) {
                sb.append(' ');
            }
        }
        return sb.toString();
    }

    public static com.google.firebase.components.Component<g_2> b() {
        com.google.firebase.components.Component.Builder builder = com.google.firebase.components.Component.builder(g_2.class);
        // This declares the e_2 dependency that access$100 later reads with
        // container.setOf(e_2.class).
        builder.add(Dependency.setOf(e_2.class));
        builder.factory(b_2.a());
        return builder.build();
    }

    @Override
    public String a() {
        // The second part is read on every call and is appended after one space only when it is
        // non-empty.
        if (b.a().isEmpty()) {
            return a;
        } else {
            return a + " " + a(b.a());
        }
    }
}

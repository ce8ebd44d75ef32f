/*
 * Builds the user-agent string published under UserAgentPublisher. create takes the LibraryVersion
 * set from the container and the GlobalLibraryVersionRegistrar instance. The constructor joins
 * that set into a string once, and getUserAgent appends the registrar's versions each time it is
 * called. component() declares the set dependency and the factory that leads to this class.
 */
package com.google.firebase.g;

import com.google.firebase.components.Dependency;

import java.util.Iterator;
import java.util.Set;

/**
 * Joins the name/version pairs of the registered {@code LibraryVersion} entries into one string.
 */
public class c_2 implements UserAgentPublisher {

    private final String librariesUserAgent;
    private final GlobalLibraryVersionRegistrar globalRegistrar;

    c_2(Set<LibraryVersion> libraries, GlobalLibraryVersionRegistrar globalRegistrar) {
        this.librariesUserAgent = toUserAgent(libraries);
        this.globalRegistrar = globalRegistrar;
    }

    static UserAgentPublisher create(com.google.firebase.components.ComponentContainer container) {
        return new c_2(container.setOf(LibraryVersion.class), GlobalLibraryVersionRegistrar.getInstance());
    }

    /**
     * Writes each entry as "name/version" and puts a single space only between entries, so two
     * entries a/1 and b/2 give "a/1 b/2" and an empty set gives an empty string. The order is
     * whatever the set's iterator yields.
     */
    private static String toUserAgent(Set<LibraryVersion> libraries) {
        StringBuilder sb = new StringBuilder();

        Iterator<LibraryVersion> iterator = libraries.iterator();
        while (iterator.hasNext()) {
            LibraryVersion lib = iterator.next();
            sb.append(lib.getLibraryName()).append('/').append(lib.getVersion());
            if (iterator.hasNext()) {
                sb.append(' ');
            }
        }
        return sb.toString();
    }

    public static com.google.firebase.components.Component<UserAgentPublisher> component() {
        com.google.firebase.components.Component.Builder builder = com.google.firebase.components.Component.builder(UserAgentPublisher.class);
        // This declares the LibraryVersion dependency that create later reads with
        // container.setOf(LibraryVersion.class).
        builder.add(Dependency.setOf(LibraryVersion.class));
        builder.factory(UserAgentFactory.instance());
        return builder.build();
    }

    @Override
    public String getUserAgent() {
        // The registrar is read on every call, so versions registered after construction still
        // appear. When it holds none, the string cached at construction is returned unchanged.
        if (globalRegistrar.getRegisteredVersions().isEmpty()) {
            return librariesUserAgent;
        } else {
            return librariesUserAgent + " " + toUserAgent(globalRegistrar.getRegisteredVersions());
        }
    }
}

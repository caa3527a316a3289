/*
 * Checks CoreSupport's registry keyed by interface. A registered instance is returned as is. A
 * registered provider is asked again on each lookup. A later registration of either kind replaces
 * the earlier one.
 */
package com.youzan.mobile.ebizcore.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class CoreSupportTest {

    interface Greeting {
        String text();
    }

    @Test
    public void supportsComeFromInstancesOrProvidersAskedOnEachLookup() {
        // Before any registration the lookup gives null.
        assertNull(CoreSupport.getSupport(Greeting.class));
        CoreSupport.registerSupport(Greeting.class, (Greeting) () -> "instance");
        assertEquals("instance", CoreSupport.getSupport(Greeting.class).text());

        // A one-slot array lets the lambda see changes made after it is created.
        String[] next = {"first"};
        CoreSupport.registerProvider(Greeting.class, (CoreSupport.SupportProvider<Greeting>) () ->
                (Greeting) () -> next[0]);
        assertEquals("first", CoreSupport.getSupport(Greeting.class).text());
        next[0] = "second";
        assertEquals("second", CoreSupport.getSupport(Greeting.class).text());
        CoreSupport.registerSupport(Greeting.class, (Greeting) () -> "again");
        next[0] = "ignored";
        // The instance registered last replaced the provider, so changes to next no longer show.
        assertEquals("again", CoreSupport.getSupport(Greeting.class).text());
    }
}

/*
 * Checks that an EventBus holds published events until drainPendingEvents runs, then hands each
 * event, in publish order, to its subscribers. Each delivery goes through the executor given at
 * subscribe time, or through the bus's default executor when none was given. Executors and
 * handlers write to one log, so its order shows that each executor runs its handler right after
 * logging its own name.
 */
package com.google.firebase.components;

import com.google.firebase.events.Event;
import com.google.firebase.events.EventHandler;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executor;

import static org.junit.Assert.assertEquals;

public class EventBusTest {

    /**
     * Shared by every executor and handler below, so entries appear in exact execution order.
     */
    private final List<String> log = new ArrayList<>();

    private Executor executor(String name) {
        return command -> {
            log.add(name);
            command.run();
        };
    }

    @Test
    public void eventsWaitUntilDrainedThenGoStraightToSubscribers() {
        EventBus bus = new EventBus(executor("default"));
        EventHandler<String> strings = event -> log.add("string " + event.getPayload());
        EventHandler<Integer> integers = event -> log.add("int " + event.getPayload());
        bus.subscribe(String.class, strings);
        bus.subscribe(Integer.class, executor("own"), integers);

        bus.publish(new Event<>(String.class, "a"));
        bus.publish(new Event<>(Integer.class, 1));
        assertEquals(Arrays.asList(), log);

        bus.drainPendingEvents();
        assertEquals(Arrays.asList("default", "string a", "own", "int 1"), log);

        log.clear();
        bus.unsubscribe(String.class, strings);
        bus.publish(new Event<>(String.class, "b"));
        bus.publish(new Event<>(Integer.class, 2));
        bus.drainPendingEvents();
        // After unsubscribe, the String event "b" reaches no handler, so only the Integer path
        // logs.
        assertEquals(Arrays.asList("own", "int 2"), log);
    }
}

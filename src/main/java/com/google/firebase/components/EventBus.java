/*
 * Dispatches each published event to the handlers registered for its exact event class, running
 * each handler on the executor it was registered with. Until drainPendingEvents is called, publish
 * only buffers events in pendingEvents. drainPendingEvents sets that queue to null and republishes
 * the buffered events, and from then on publish delivers directly. The outer handlers map and
 * pendingEvents are touched only while holding the lock on this. The inner maps are concurrent so
 * that publish can iterate them after releasing the lock.
 */
package com.google.firebase.components;

import com.google.android.gms.common.internal.Preconditions;
import com.google.firebase.events.Event;
import com.google.firebase.events.EventHandler;
import com.google.firebase.events.Publisher;
import com.google.firebase.events.Subscriber;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

/**
 * A simple implementation of an event bus.
 */
class EventBus implements Publisher, Subscriber {

    private final Executor defaultExecutor;
    /**
     * Maps an event class to its handlers, each paired with the executor that runs it. A handler
     * is a map key, so subscribing it again for the same type only replaces its executor.
     */
    private final Map<Class<?>, ConcurrentHashMap<EventHandler<Object>, Executor>> handlers = new HashMap<>();

    /**
     * It is important the access of this variable is guarded by {@code this}.
     */
    private Queue<Event<?>> pendingEvents = new ArrayDeque<>();

    EventBus(Executor defaultExecutor) {
        this.defaultExecutor = defaultExecutor;
    }

    @Override
    public void publish(Event<?> event) {
        Preconditions.checkNotNull(event);
        synchronized (this) {
            // A non-null queue means draining has not happened yet, so the event is held back
            // instead of being delivered.
            if (pendingEvents != null) {
                pendingEvents.add(event);
                return;
            }
        }

        // The loop runs outside the lock, so handlers are dispatched without blocking subscribe or
        // unsubscribe. The set is a live view of a ConcurrentHashMap, so changes made during the
        // loop do not throw ConcurrentModificationException.
        for (Map.Entry<EventHandler<Object>, Executor> entry : getSubscribers(event)) {
            //noinspection unchecked
            entry.getValue().execute(() -> entry.getKey().handle((Event<Object>) event));
        }
    }

    private synchronized Set<Map.Entry<EventHandler<Object>, Executor>> getSubscribers(
            Event<?> event) {
        // Lookup uses the exact class from getType(), so handlers registered for a supertype are
        // not matched.
        Map<EventHandler<Object>, Executor> handlersForEvent = handlers.get(event.getType());

        if (handlersForEvent == null) {
            return Collections.emptySet();
        }
        return handlersForEvent.entrySet();
    }

    @Override
    public synchronized <T> void subscribe(
            Class<T> type, Executor executor, EventHandler<? super T> handler) {
        Preconditions.checkNotNull(type);
        Preconditions.checkNotNull(handler);
        Preconditions.checkNotNull(executor);

        // The inner map is created on the first subscription for a type.
        if (!handlers.containsKey(type)) {
            handlers.put(type, new ConcurrentHashMap<>());
        }

        //noinspection unchecked
        handlers.get(type).put((EventHandler<Object>) handler, executor);
    }

    @Override
    public <T> void subscribe(Class<T> type, EventHandler<? super T> handler) {
        subscribe(type, defaultExecutor, handler);
    }

    @Override
    public synchronized <T> void unsubscribe(Class<T> type, EventHandler<? super T> handler) {
        Preconditions.checkNotNull(type);
        Preconditions.checkNotNull(handler);

        if (!handlers.containsKey(type)) {
            return;
        }

        ConcurrentHashMap<EventHandler<Object>, Executor> classHandlers = handlers.get(type);

        classHandlers.remove(handler);
        // Removing an emptied inner map keeps handlers limited to types that have at least one
        // handler.
        if (classHandlers.isEmpty()) {
            handlers.remove(type);
        }
    }

    final void drainPendingEvents() {
        Queue<Event<?>> waitingEvents = null;
        // The queue is swapped out under the lock but replayed outside it, so handlers never run
        // while the lock is held. Once pendingEvents is null, a concurrent publish is delivered at
        // once and may arrive before the replayed events. A second call finds null and does
        // nothing.
        synchronized (this) {
            if (pendingEvents != null) {
                waitingEvents = pendingEvents;
                pendingEvents = null;
            }
        }
        if (waitingEvents != null) {
            for (Event<?> event : waitingEvents) {
                publish(event);
            }
        }
    }
}

/*
 * Priority queue ordered by the elements' natural order, where elements that compare as equal come
 * out in insertion order. Each element is wrapped in a PrioritizedItem that carries a sequence
 * number from a shared counter. The PriorityBlockingQueue orders the wrappers, and every public
 * method unwraps the results, so callers never see the wrapper. Blocking and thread safety come
 * from PriorityBlockingQueue.
 */
package com.mivilin.rescuesdk.internal;

import java.util.AbstractQueue;
import java.util.Iterator;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Priority queue based on PriorityBlockingQueue, but fixes the order for elements that are compared as equal.
 */
public class PrioritySendQueue<E extends Comparable<E>> extends AbstractQueue<E> {
    private PriorityBlockingQueue<PrioritizedItem<E>> queue = new PriorityBlockingQueue<PrioritizedItem<E>>();

    public boolean offer(E element) {
        return enqueue(element);
    }

    @Override
    public E peek() {
        return peekHead();
    }

    @Override
    public E poll() {
        return pollHead();
    }

    @Override
    public Iterator<E> iterator() {
        // The iterator follows PriorityBlockingQueue's internal order, not priority order.
        // remove() removes from the underlying queue.
        final Iterator<PrioritizedItem<E>> it = queue.iterator();
        return new Iterator<E>() {

            @Override
            public boolean hasNext() {
                return it.hasNext();
            }

            @Override
            public E next() {
                return it.next().getValue();
            }

            @Override
            public void remove() {
                it.remove();
            }
        };
    }

    @Override
    public int size() {
        return queue.size();
    }

    public boolean enqueue(E entry) {
        return queue.offer(new PrioritizedItem<E>(entry));
    }

    public E pollHead() {
        return unwrap(queue.poll());
    }

    public E peekHead() {
        return unwrap(queue.peek());
    }

    /**
     * Blocks until an element is available.
     */
    public E takeHead() throws InterruptedException {
        return unwrap(queue.take());
    }

    /**
     * Returns null if nothing arrives before the timeout.
     */
    public E pollHead(long timeout, TimeUnit unit) throws InterruptedException {
        return unwrap(queue.poll(timeout, unit));
    }

    private E unwrap(PrioritizedItem<E> item) {
        if (item != null) {
            return item.getValue();
        }
        return null;
    }

    static class PrioritizedItem<E extends Comparable<? super E>> implements Comparable<PrioritizedItem<E>> {

        /**
         * The counter is static, so sequence numbers increase across all queues. Relative order
         * within one queue is still insertion order.
         */
        static final AtomicLong SEQUENCE = new AtomicLong(0);

        final long sequence = SEQUENCE.getAndIncrement();

        final E value;

        public PrioritizedItem(E value) {
            this.value = value;
        }

        public E getValue() {
            return value;
        }

        @Override
        public int compareTo(PrioritizedItem<E> other) {
            int result = value.compareTo(other.value);
            if (result == 0) {
                // we check for object identity (instead of equals) to honor the semantics of the compareTo method,
                // otherwise compareTo could be inconsistent with equals
                if (other.value != this.value) {
                    // The earlier insertion sorts first: equal items with sequences 3 and 7
                    // compare as -1, so 3 leaves first. The same object against itself still gives
                    // 0.
                    result = sequence < other.sequence ? -1 : 1;
                }
            }
            return result;
        }
    }
}

// Stand-in for the Twilio Chat Android SDK's Paginator: one page of a list, and a way to the next.
package com.twilio.chat;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of a list taken when the first page was asked for; later pages come from that same
 * snapshot.
 *
 * @param <T> the type of the listed items
 */
public class Paginator<T> {

    private final List<T> all;
    private final int start;
    private final int pageSize;

    Paginator(List<T> all, int start, int pageSize) {
        this.all = all;
        this.start = start;
        this.pageSize = pageSize;
    }

    public List<T> getItems() {
        return new ArrayList<T>(all.subList(start, Math.min(all.size(), start + pageSize)));
    }

    public boolean hasNextPage() {
        return start + pageSize < all.size();
    }

    /** The next page reaches the listener on the main thread. */
    public void requestNextPage(final CallbackListener<Paginator<T>> listener) {
        final Paginator<T> next = new Paginator<T>(all, Math.min(all.size(), start + pageSize), pageSize);
        ChatService.post(new Runnable() {
            @Override
            public void run() {
                listener.onSuccess(next);
            }
        });
    }
}

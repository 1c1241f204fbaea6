/*
 * Keeps a process-wide registry of Molang namespace providers, keyed by dotted case-insensitive
 * prefixes, and sends each dotted name to the provider whose prefix matches the most segments.
 * Registration and removal run under one lock and swap in a fresh immutable entry list, so
 * resolvers read a consistent snapshot without locking. Each change bumps an epoch and clears the
 * memo of name-to-match lookups. resolve tags each memo entry with the epoch it was computed under
 * and ignores entries from other epochs.
 */
package io.github.tt432.eyelib.molang.mapping.api;

import io.github.tt432.eyelib.molang.MolangScope;
import io.github.tt432.eyelib.molang.type.MolangObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.jspecify.annotations.Nullable;

public final class MolangNamespaces {
    private MolangNamespaces() {
    }

    /**
     * Handle returned by {@link #register}; closing it unregisters the namespace.
     */
    public interface Registration extends AutoCloseable {
        @Override
        void close();
    }


    private record Entry(long seq, String[] segments, MolangNamespace provider) {
    }

    private record Match(Entry entry, String path) {
    }

    private record Resolution(long epoch, @Nullable Match match) {
    }


    public static Registration register(String namespace, MolangNamespace provider) {
        if (namespace == null) throw new IllegalArgumentException("namespace must not be null");
        if (provider == null) throw new IllegalArgumentException("namespace provider must not be null");
        String trimmed = namespace.trim();
        if (trimmed.isEmpty()) throw new IllegalArgumentException("namespace must not be blank");
        // The prefix is lowercased once here. The split limit of -1 keeps trailing empty pieces,
        // so inputs such as "a." or "a..b" are rejected by the loop below.
        String[] segments = trimmed.toLowerCase(Locale.ROOT).split("\\.", -1);
        for (String segment : segments) {
            if (segment.isEmpty()) {
                throw new IllegalArgumentException("namespace must not contain empty segments: '" + namespace + "'");
            }
        }

        // The sequence number orders registrations, so computeMatch can let the later of two
        // equal-length prefixes win.
        final Entry entry = new Entry(SEQ.incrementAndGet(), segments, provider);
        synchronized (LOCK) {
            List<Entry> next = new ArrayList<>(entries);
            next.add(entry);
            entries = List.copyOf(next);
            empty = false;
            bumpEpoch();
        }
        // Closing the handle more than once does nothing extra, because remove returns early once
        // the entry is gone.
        return () -> remove(entry);
    }

    public static int size() {
        return entries.size();
    }

    public static long epoch() {
        return epoch;
    }

    private static final Object LOCK = new Object();
    private static final AtomicLong SEQ = new AtomicLong();
    /**
     * The list is replaced as a whole under LOCK and never mutated, so readers can iterate
     * whatever reference they read.
     */
    private static volatile List<Entry> entries = List.of();
    /**
     * Lets resolve skip both the memo and the matching when nothing is registered.
     */
    private static volatile boolean empty = true;

    public static void clear() {
        synchronized (LOCK) {
            entries = List.of();
            empty = true;
            bumpEpoch();
        }
    }



    /**
     * Written only inside bumpEpoch while LOCK is held, and read without the lock by resolve.
     */
    private static volatile long epoch;


    /**
     * Keyed by the exact dotted name as passed, so names that differ only in case are memoized
     * separately. A null match is cached too, which records a miss.
     */
    private static final ConcurrentHashMap<String, Resolution> MEMO = new ConcurrentHashMap<>();



    public static @Nullable MolangObject resolve(MolangScope scope, String dottedName) {
        if (empty || scope == null || dottedName == null || dottedName.isEmpty()) {
            return null;
        }
        // The epoch is read before the memo, so a registration change that overlaps this lookup
        // invalidates its result.
        long readEpoch = epoch;
        Resolution cached = MEMO.get(dottedName);
        Match match;
        if (cached != null && cached.epoch() == readEpoch) {
            match = cached.match();
        } else {
            match = computeMatch(dottedName);
            // only cache if no registration changed while computing
            if (epoch == readEpoch) {
                MEMO.put(dottedName, new Resolution(readEpoch, match));
            }
        }
        if (match == null) {
            return null;
        }
        // The provider gets only the segments after the matched prefix, in the caller's original
        // case.
        return match.entry().provider().resolve(scope, match.path());
    }

    /**
     * Picks the entry with the longest matching prefix; on equal length the later registration wins.
     */
    private static @Nullable Match computeMatch(String dottedName) {
        List<Entry> snapshot = entries;
        if (snapshot.isEmpty()) return null;

        // Example: with "query" and "query.foo" registered, "query.foo.bar" matches both, the
        // two-segment prefix wins, and the provider gets "bar". A name equal to a prefix yields an
        // empty path.
        String[] nameSegments = dottedName.split("\\.", -1);
        Match best = null;
        for (Entry entry : snapshot) {
            String[] prefix = entry.segments();
            // A prefix with more segments than the name cannot match.
            if (prefix.length > nameSegments.length) continue;
            boolean match = true;
            for (int i = 0; i < prefix.length; i++) {
                if (!prefix[i].equalsIgnoreCase(nameSegments[i])) {
                    match = false;
                    break;
                }
            }
            if (!match) continue;
            if (best == null) {
                best = new Match(entry, joinRemaining(nameSegments, prefix.length));
            } else {
                int bestLen = best.entry().segments().length;
                if (prefix.length > bestLen
                        || (prefix.length == bestLen && entry.seq() > best.entry().seq())) {
                    best = new Match(entry, joinRemaining(nameSegments, prefix.length));
                }
            }
        }
        return best;
    }

    private static void remove(Entry target) {
        synchronized (LOCK) {
            List<Entry> current = entries;
            // Returns without bumping the epoch when the entry was already dropped by clear or by
            // an earlier close.
            if (!current.contains(target)) return;
            List<Entry> next = new ArrayList<>(current.size());
            for (Entry entry : current) {
                if (entry != target) next.add(entry);
            }
            entries = List.copyOf(next);
            empty = next.isEmpty();
            bumpEpoch();
        }
    }

    private static void bumpEpoch() {
        epoch++;
        // Clearing drops stale results, and the epoch check in resolve also ignores any entry that
        // an overlapping lookup writes under the old epoch.
        MEMO.clear();
    }

    private static String joinRemaining(String[] segments, int from) {
        // Example: for segments a, b, c, from 1 gives "b.c", from 3 gives "", and from 2 returns
        // "c" without building a new string.
        if (from >= segments.length) return "";
        if (from == segments.length - 1) return segments[from];
        StringBuilder sb = new StringBuilder();
        for (int i = from; i < segments.length; i++) {
            if (i > from) sb.append('.');
            sb.append(segments[i]);
        }
        return sb.toString();
    }


}

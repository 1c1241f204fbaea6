/*
 * Holds an ordered, process-wide chain of normalizers, and apply runs a decoded client entity
 * through it, passing each one the previous result. register appends to the chain and
 * registerFirst prepends. Both return a handle whose close removes that exact registration at most
 * once. The list is copy-on-write, so apply walks a snapshot, and changes made during a run take
 * effect on the next call.
 */
package io.github.tt432.eyelib.importer.entity;

import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 可插拔的 {@link BrClientEntity} 后处理链。
 */
public final class BrClientEntityNormalizations {
    private static final Logger log = LoggerFactory.getLogger(BrClientEntityNormalizations.class);
    private BrClientEntityNormalizations() {
    }

    /**
     * Wraps each registration in its own object, and removal matches by identity because Entry
     * does not override equals. Registering the same normalizer twice gives two entries, and
     * closing one handle removes only its own entry.
     */
    private static final class Entry {
        private final BrClientEntityNormalizer normalizer;

        private Entry(BrClientEntityNormalizer normalizer) {
            this.normalizer = normalizer;
        }
    }

    public interface Handle extends AutoCloseable {
        @Override
        void close();
    }

    private static final CopyOnWriteArrayList<Entry> ENTRIES = new CopyOnWriteArrayList<>();

    public static Handle register(BrClientEntityNormalizer normalizer) {
        Objects.requireNonNull(normalizer, "normalizer");
        Entry entry = new Entry(normalizer);
        ENTRIES.add(entry);
        return handleFor(entry);
    }

    public static Handle registerFirst(BrClientEntityNormalizer normalizer) {
        Objects.requireNonNull(normalizer, "normalizer");
        Entry entry = new Entry(normalizer);
        ENTRIES.add(0, entry);
        return handleFor(entry);
    }

    private static Handle handleFor(Entry entry) {
        return new Handle() {
            private volatile boolean closed;

            @Override
            public void close() {
                // The flag is checked and set under the lock, so repeated or concurrent close
                // calls remove the entry only once.
                synchronized (this) {
                    if (closed) {
                        return;
                    }
                    closed = true;
                }
                ENTRIES.remove(entry);
            }
        };
    }

    public static int size() {
        return ENTRIES.size();
    }

    /**
     * Handles still open stay usable after this; closing one later just finds nothing to remove.
     */
    public static void clear() {
        ENTRIES.clear();
    }

    static BrClientEntity apply(BrClientEntity decoded) {
        // With no normalizers, returns the input object itself.
        if (ENTRIES.isEmpty()) return decoded;

        BrClientEntity current = decoded;
        // 每个 normalizer 的 throw 或 null 返回单点隔离，跳过该 normalizer，不影响链后续 normalizer。
        for (Entry entry : ENTRIES) {
            BrClientEntityNormalizer normalizer = entry.normalizer;
            try {
                BrClientEntity next = normalizer.normalize(current);
                if (next == null) {
                    log.warn("client entity normalizer returned null, skipped: {}", normalizer.getClass().getName());
                    continue;
                }
                current = next;
            } catch (Throwable e) {
                log.warn("client entity normalizer failed, skipped: {}", normalizer.getClass().getName(), e);
            }
        }
        // If every normalizer throws or returns null, this is the decoded input, unchanged.
        return current;
    }
}

/*
 * Counts draw calls per render type name for the frame in progress, and at each frame start swaps
 * that map with the one holding the previous frame's counts. record adds one to the current map.
 * beginFrame retires the current map to previous and reuses the old previous map, cleared, for the
 * new frame. snapshot reads only previous, so its figures describe the last finished frame and
 * never a frame still being drawn.
 */
package io.github.tt432.eyelib.debug.rendercount;

import it.unimi.dsi.fastutil.ints.IntIterator;
import it.unimi.dsi.fastutil.objects.Object2IntMap;
import it.unimi.dsi.fastutil.objects.Object2IntOpenHashMap;

import java.util.ArrayList;
import java.util.List;

/**
 * Aggregates actual {@code RenderType.draw(MeshData)} calls by render type without allocating
 * per-call strings in the hot path.
 */
public final class RenderTypeDrawStats {
    /**
     * Caps the rows in a snapshot; types past the cap are only counted in hiddenTypeCount.
     */
    private static final int MAX_ROWS = 12;

    private static Object2IntOpenHashMap<String> current = new Object2IntOpenHashMap<>();
    private static Object2IntOpenHashMap<String> previous = new Object2IntOpenHashMap<>();

    private RenderTypeDrawStats() {
    }

    public static void record(String renderTypeName) {
        current.addTo(renderTypeName, 1);
    }

    /**
     * Swaps the two maps instead of allocating a new one. Calling it twice with no draws in
     * between leaves previous empty, so the next snapshot is EMPTY.
     */
    public static void beginFrame() {
        Object2IntOpenHashMap<String> finished = current;
        current = previous;
        current.clear();
        previous = finished;
    }

    public static Snapshot snapshot() {
        if (previous.isEmpty()) {
            // Returns the shared EMPTY instance, which toDebugLines turns into no lines at all.
            return Snapshot.EMPTY;
        }

        // The total covers every type, including those cut off by MAX_ROWS.
        int totalDraws = 0;
        IntIterator iterator = previous.values().iterator();
        while (iterator.hasNext()) {
            totalDraws += iterator.nextInt();
        }

        List<Object2IntMap.Entry<String>> entries = new ArrayList<>(previous.object2IntEntrySet());
        // Sorts by count descending and breaks ties by name ascending, so rows keep a stable
        // order. For example, {a=3, b=5, c=3} gives b, a, c.
        entries.sort((a, b) -> {
            int byCount = Integer.compare(b.getIntValue(), a.getIntValue());
            return byCount != 0 ? byCount : a.getKey().compareTo(b.getKey());
        });

        // With 15 types this gives 12 lines and hiddenTypeCount 3; with 5 types it gives 5 lines
        // and 0 hidden.
        int shownTypes = Math.min(entries.size(), MAX_ROWS);
        List<Line> lines = new ArrayList<>(shownTypes);
        for (int i = 0; i < shownTypes; i++) {
            Object2IntMap.Entry<String> entry = entries.get(i);
            lines.add(new Line(entry.getKey(), entry.getIntValue()));
        }

        return new Snapshot(totalDraws, entries.size(), lines, entries.size() - shownTypes);
    }

    /**
     * Drops the counts of both the running frame and the finished frame.
     */
    public static void reset() {
        current.clear();
        previous.clear();
    }

    public record Snapshot(int totalDraws, int renderTypeCount, List<Line> lines, int hiddenTypeCount) {
        static final Snapshot EMPTY = new Snapshot(0, 0, List.of(), 0);

        public List<String> toDebugLines() {
            if (renderTypeCount == 0) {
                return List.of();
            }

            List<String> result = new ArrayList<>(lines.size() + 2);
            result.add("RenderType draws: " + totalDraws + "/frame, " + renderTypeCount + " types");
            for (Line line : lines) {
                result.add("  " + line.name() + ": " + line.draws());
            }
            // Adds the "+N more" row only when MAX_ROWS cut some types off.
            if (hiddenTypeCount > 0) {
                result.add("  (+" + hiddenTypeCount + " more)");
            }
            return result;
        }
    }

    public record Line(String name, int draws) {
    }
}

package io.github.tt432.eyelib.capability.component;

import io.github.tt432.eyelib.animation.AnimationEffects;
import io.github.tt432.eyelib.animation.ModelRuntimeData;
import io.github.tt432.eyelib.animation.RuntimeParticlePlayData;
import io.github.tt432.eyelib.animation.bedrock.BrAnimation;
import io.github.tt432.eyelib.molang.MolangValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jspecify.annotations.Nullable;

/**
 * What a RenderData plays, the playback state of each animation, and what the last tick produced.
 */
public final class AnimationComponent {
    /** The bone poses of the last tick. */
    public ModelRuntimeData tickedInfos = ModelRuntimeData.EMPTY;
    /** The effects the last tick fired. */
    public AnimationEffects effects = new AnimationEffects();

    private volatile @Nullable List<Playing> playing;
    private final Map<String, PlayState> states = new HashMap<>();
    private final List<RuntimeParticlePlayData> orphans = new ArrayList<>();

    /**
     * One {@code scripts.animate} entry resolved to its animation.
     *
     * @param name   the client entity's short name, e.g. {@code "walk"}
     * @param weight the blend weight; null plays at full weight, 0 or less does not play
     */
    public record Playing(String name, BrAnimation animation, @Nullable MolangValue weight) {
    }

    /** Playback state of one animation, kept while it plays. */
    public static final class PlayState {
        /** Tick time in seconds when it started. */
        public final float start;
        /** Seconds played at the previous tick, NaN before the first. */
        public float lastElapsed = Float.NaN;
        /** The particles of its latest keyframe crossing. */
        public List<RuntimeParticlePlayData> particles = List.of();

        PlayState(float start) {
            this.start = start;
        }
    }

    /** The animations to play, or null when the client entity has no scripts. */
    public @Nullable List<Playing> getSerializableInfo() {
        return playing;
    }

    public void setSerializableInfo(@Nullable List<Playing> playing) {
        this.playing = playing;
    }

    /** The state of the named animation, started at {@code seconds} when it was not playing. */
    public synchronized PlayState playState(String name, float seconds) {
        return states.computeIfAbsent(name, n -> new PlayState(seconds));
    }

    /** Stops every animation not in {@code playing}; their particles become orphans. */
    public synchronized void retain(Set<String> playing) {
        for (Iterator<Map.Entry<String, PlayState>> it = states.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, PlayState> entry = it.next();
            if (!playing.contains(entry.getKey())) {
                orphans.addAll(entry.getValue().particles);
                it.remove();
            }
        }
    }

    /** The particles of animations that stopped since the last poll. */
    public synchronized List<RuntimeParticlePlayData> pollOrphanedParticles() {
        if (orphans.isEmpty()) return List.of();
        List<RuntimeParticlePlayData> polled = List.copyOf(orphans);
        orphans.clear();
        return polled;
    }
}

package io.github.tt432.eyelib.capability.component;

import io.github.tt432.eyelib.animation.AnimationEffects;
import io.github.tt432.eyelib.animation.ModelRuntimeData;
import io.github.tt432.eyelib.animation.RuntimeParticlePlayData;
import io.github.tt432.eyelib.animation.bedrock.BrAnimation;
import io.github.tt432.eyelib.molang.MolangValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jspecify.annotations.Nullable;

/** What a RenderData plays, each animation's playback state, and what the last tick produced. */
public final class AnimationComponent {
    public ModelRuntimeData tickedInfos = ModelRuntimeData.EMPTY;
    public AnimationEffects effects = new AnimationEffects();

    private volatile @Nullable List<Playing> playing;
    private final Map<String, PlayState> states = new HashMap<>();
    private final List<RuntimeParticlePlayData> orphans = new ArrayList<>();

    /** A {@code scripts.animate} entry; a null weight is full weight, 0 or less does not play. */
    public record Playing(String name, BrAnimation animation, @Nullable MolangValue weight) {
    }

    /** Kept while the animation plays; lastElapsed is NaN before the first tick. */
    public static final class PlayState {
        public final float start;
        public float lastElapsed = Float.NaN;
        public List<RuntimeParticlePlayData> particles = List.of();

        PlayState(float start) {
            this.start = start;
        }
    }

    /** Null when the client entity has no scripts. */
    public @Nullable List<Playing> getSerializableInfo() {
        return playing;
    }

    public void setSerializableInfo(@Nullable List<Playing> playing) {
        this.playing = playing;
    }

    /** Starts the animation at {@code seconds} when it was not playing. */
    public synchronized PlayState playState(String name, float seconds) {
        return states.computeIfAbsent(name, n -> new PlayState(seconds));
    }

    /** Stops the others; their particles become orphans. */
    public synchronized void retain(Set<String> playing) {
        states.entrySet().removeIf(entry -> {
            if (playing.contains(entry.getKey())) return false;
            orphans.addAll(entry.getValue().particles);
            return true;
        });
    }

    public synchronized List<RuntimeParticlePlayData> pollOrphanedParticles() {
        if (orphans.isEmpty()) return List.of();
        List<RuntimeParticlePlayData> polled = List.copyOf(orphans);
        orphans.clear();
        return polled;
    }
}

/*
 * Advances each playing animation of a component for one tick. `tickAnimation` runs the
 * pre-animation step, then handles each entry with positive weight. It takes elapsed time from the
 * entry's play state, fires particle keyframes crossed since the last tick, loops or clamps that
 * time, and exposes it as `query.anim_time`. When bones are bound, it blends the sampled keyframes
 * into a fresh `ModelRuntimeData` by weight. Per-entry progress (start, last elapsed, last fired
 * particles) lives in the component's `PlayState`. The set of entries that ran is handed back to
 * the component afterwards.
 */
package io.github.tt432.eyelib.animation;

import io.github.tt432.eyelib.animation.bedrock.BrAnimation;
import io.github.tt432.eyelib.animation.bedrock.RootLocatorOffsetProvider;
import io.github.tt432.eyelib.bridge.molang.EntityPort;
import io.github.tt432.eyelib.capability.component.AnimationComponent;
import io.github.tt432.eyelib.client.particle.DeferredAnimationParticleSpawner;
import io.github.tt432.eyelib.model.GlobalBoneIdHandler;
import io.github.tt432.eyelib.model.Model;
import io.github.tt432.eyelib.molang.MolangScope;
import io.github.tt432.eyelib.molang.mapping.api.HostRoles;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.Set;
import java.util.UUID;

import org.joml.Vector3f;
import org.joml.Vector3fc;
import org.jspecify.annotations.Nullable;

/** Plays an {@link AnimationComponent}'s animations: samples bone keyframes and fires crossed particle keyframes. */
public final class BrAnimator {
    private BrAnimator() {
    }

    /**
     * One tick at {@code seconds}, after {@code preAnimation}. Without {@code bindBones} only scripts and
     * effects run and EMPTY comes back; {@code flip} mirrors the poses.
     */
    public static ModelRuntimeData tickAnimation(AnimationComponent component, MolangScope scope,
                                                 AnimationEffects effects, float seconds, Runnable preAnimation,
                                                 boolean bindBones, boolean flip) {
        // This runs before any weight is evaluated, so weight expressions see whatever it sets in
        // the scope.
        preAnimation.run();
        // `EMPTY` throws on any set, so `sample` must only run when `bindBones` is true; the check
        // before `sample` keeps that.
        ModelRuntimeData data = bindBones ? new ModelRuntimeData() : ModelRuntimeData.EMPTY;
        // Collects the names of entries that actually ran this tick, for `retain`.
        Set<String> active = new HashSet<>();
        List<AnimationComponent.Playing> playing = component.getSerializableInfo();
        if (playing != null) {
            for (AnimationComponent.Playing entry : playing) {
                // A missing weight expression counts as full weight 1.
                float weight = entry.weight() == null ? 1 : entry.weight().eval(scope);
                // Written as `!(weight > 0)` so that NaN is skipped along with zero and negative
                // weights.
                if (!(weight > 0)) continue;
                active.add(entry.name());
                BrAnimation animation = entry.animation();
                AnimationComponent.PlayState state = component.playState(entry.name(), seconds);
                float elapsed = seconds - state.start;
                // Particles fire even when bones are not bound, and before `query.anim_time` is
                // set.
                fireParticles(animation, state, elapsed, scope, effects);
                float length = animation.length();
                // With length 2 and elapsed 5.5, a looping animation is at 1.5 and a one-shot at
                // 2, held on its end. A looping animation with length 0 stays at 0.
                float time = animation.loop() == BrAnimation.Loop.LOOP ? (length > 0 ? elapsed % length : 0)
                        : Math.min(elapsed, length);
                // Each entry's keyframe expressions see that entry's own time; after the loop the
                // scope keeps the last entry's time.
                scope.set("query.anim_time", time);
                if (bindBones) sample(animation, time, weight, scope, data, flip);
            }
        }
        component.retain(active);
        return data;
    }

    /** Queues the particle keyframes crossed since the previous tick, once per loop. */
    private static void fireParticles(BrAnimation animation, AnimationComponent.PlayState state, float elapsed,
                                     MolangScope scope, AnimationEffects effects) {
        // a keyframe at 0 fires on the first tick
        float last = Float.isNaN(state.lastElapsed) ? -Float.MIN_VALUE : Math.min(state.lastElapsed, elapsed);
        // The marker is stored before the early return, so the next tick's window starts here even
        // when nothing fires.
        state.lastElapsed = elapsed;
        // `last` takes the smaller of the previous and current elapsed, so a backwards step makes
        // `last` equal `elapsed` and fires nothing; an unchanged elapsed returns here too.
        if (animation.particleEffects().isEmpty() || last == elapsed) return;
        float length = animation.length();
        // A looping animation with length 0 uses the one-shot rule, which avoids dividing by zero.
        boolean loop = animation.loop() == BrAnimation.Loop.LOOP && length > 0;
        List<RuntimeParticlePlayData> fired = new ArrayList<>();
        Object hostPort = scope.getHostContext().get(HostRoles.PORT_ENTITY);
        Object spawner = scope.getHostContext().get(HostRoles.ANIMATION_PARTICLE_SPAWNER);
        for (Map.Entry<Float, List<BrAnimation.ParticleEffect>> key : animation.particleEffects().entrySet()) {
            float at = key.getKey();
            if (loop) {
                // `passes` counts whole loops since the keyframe's first time. The keyframe fires
                // when its latest time falls in (last, elapsed]. With length 2 and a key at 0.5,
                // stepping from 2.3 to 2.6 gives `passes` 1 and time 2.5, so it fires; the next
                // step, from 2.6 to 2.9, sees 2.5 ≤ 2.6 and skips. A negative `passes` means the
                // keyframe has not been reached yet.
                float passes = (float) Math.floor((elapsed - at) / length);
                if (passes < 0 || at + passes * length <= last) continue;
            } else if (at <= last || at > elapsed) {
                continue;
            }
            for (BrAnimation.ParticleEffect effect : key.getValue()) {
                // Each fired particle gets a random id; the entity port is null when the host
                // context holds no `EntityPort`.
                RuntimeParticlePlayData particle = new RuntimeParticlePlayData(UUID.randomUUID(), effect.effect(),
                        effect.locator(), hostPort instanceof EntityPort port ? port : null);
                effects.addParticle(particle);
                // Only a deferred spawner queues the particle; otherwise the particle is recorded
                // only in `effects`.
                if (spawner instanceof DeferredAnimationParticleSpawner deferred) deferred.queue(particle);
                fired.add(particle);
            }
        }
        // A tick that fires nothing keeps the previous list.
        if (!fired.isEmpty()) state.particles = fired;
    }

    /** Adds rotation and position, multiplies scale, all by the weight. */
    private static void sample(BrAnimation animation, float time, float weight, MolangScope scope,
                               ModelRuntimeData data, boolean flip) {
        // Flipping negates the rotation Y and Z and the position X.
        float mirror = flip ? -1 : 1;
        for (Map.Entry<String, BrAnimation.BoneAnimation> bone : animation.bones().entrySet()) {
            // Ids come from the bone name, so bones with one name share an id across animations.
            int id = GlobalBoneIdHandler.get(bone.getKey());
            BrAnimation.BoneAnimation channels = bone.getValue();
            Vector3f v = value(channels.rotation(), time, scope);
            if (v != null) {
                Vector3f r = Model.poseRotation(v.x, v.y, v.z).mul(weight);
                Vector3fc old = data.rotation(id);
                // Weighted rotations add onto what earlier entries left, so two entries at weight
                // 0.5 each contribute half.
                data.setRotation(id, old.x() + r.x, old.y() + r.y * mirror, old.z() + r.z * mirror);
            }
            v = value(channels.position(), time, scope);
            if (v != null) {
                // Position is scaled by the weight and divided by `BLOCKS_TO_BEDROCK_UNITS`. X is
                // subtracted, so an unflipped X changes sign; flipping restores the original sign.
                v.mul(weight / RootLocatorOffsetProvider.BLOCKS_TO_BEDROCK_UNITS);
                Vector3fc old = data.position(id);
                data.setPosition(id, old.x() - v.x * mirror, old.y() + v.y, old.z() + v.z);
            }
            v = value(channels.scale(), time, scope);
            if (v != null) {
                Vector3fc old = data.scale(id);
                // Scale eases toward 1 by weight and multiplies onto earlier entries. A keyframe
                // scale of 3 at weight 0.5 gives 1 + 2 × 0.5 = 2.
                data.setScale(id, old.x() * (1 + (v.x - 1) * weight), old.y() * (1 + (v.y - 1) * weight),
                        old.z() * (1 + (v.z - 1) * weight));
            }
        }
    }

    /** Linear between the keyframes around {@code time}. */
    private static @Nullable Vector3f value(BrAnimation.@Nullable Channel channel, float time, MolangScope scope) {
        if (channel == null) return null;
        NavigableMap<Float, BrAnimation.Keyframe> keyframes = channel.keyframes();
        // `floorEntry` takes a key at or before `time` and `higherEntry` a key strictly after, so
        // a time exactly on a key uses that key as `before`.
        Map.Entry<Float, BrAnimation.Keyframe> before = keyframes.floorEntry(time);
        Map.Entry<Float, BrAnimation.Keyframe> after = keyframes.higherEntry(time);
        // Before the first key the first key's pre value holds, and past the last key the last
        // key's post value holds.
        if (before == null) return after.getValue().pre().eval(scope);
        if (after == null) return before.getValue().post().eval(scope);
        // With keys at 1 and 3 and time 1.5, t = 0.5 / 2 = 0.25.
        float t = (time - before.getKey()) / (after.getKey() - before.getKey());
        return before.getValue().post().eval(scope).lerp(after.getValue().pre().eval(scope), t);
    }
}

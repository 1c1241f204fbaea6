/*
 * Turns a render frame into zero or more named poses that an attachment is drawn at. Each factory
 * captures its arguments once and returns a lambda that does the lookup on every resolve call.
 * Bone anchors map a name chain to a bone id and then to a pose. Locator anchors read poses from
 * the frame by name. Root anchors derive one pose from the frame's root pose. An empty result
 * means there is nothing to anchor to in that frame.
 */
package io.github.tt432.eyelib.client.render;

import io.github.tt432.eyelib.animation.ModelPoseTransforms;
import io.github.tt432.eyelib.model.GlobalBoneIdHandler;
import io.github.tt432.eyelib.model.Model;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.joml.Matrix4f;

/**
 * 附着物（{@link AttachmentDeclaration}）所绑定的「锚点」，在 {@link RenderFrame} 中解析为 0..N 个
 * 「名字 + 姿态」二元组。
 */
@FunctionalInterface
public interface AttachmentAnchor {
    /** 解析后的锚点：(名字, 姿态)。 */
    record Resolved(String name, Matrix4f pose) {
    }

    /** 从帧中解析出 0..N 个锚点。空列表表示该声明在本帧没有可用锚点。 */
    List<Resolved> resolve(RenderFrame frame);

    /**
     * 通过骨骼链解析锚点：取第一条非空链交给 {@code ProxyAttachable.resolveChain} 求骨骼 id，
     * 再由 {@code ModelPoseTransforms.resolveBonePose} 求姿态。
     * 没有主模型、骨骼解析不到或没有姿态时返回空列表。
     */
    static AttachmentAnchor boneChain(final List<List<String>> chains) {
        // chains 在声明时就冻结成不可变副本。
        final List<List<String>> frozen = new ArrayList<>(chains.size());
        // List.copyOf makes an immutable copy, so later edits to the caller's lists cannot change
        // which bones this anchor tries.
        for (List<String> chain : chains) {
            frozen.add(List.copyOf(chain));
        }

        return frame -> {
            Model model = frame.primaryModel();
            if (model == null) {
                return List.of();
            }

            // Only the first non-empty chain is tried. For [[], ["arm"], ["leg"]] the anchor uses
            // ["arm"], and ["leg"] is never consulted, even when "arm" fails to resolve.
            List<String> firstChain = firstChain(frozen);
            int boneId = ProxyAttachable.resolveChain(model, firstChain);
            if (boneId < 0) {
                return List.of();
            }

            Optional<Matrix4f> pose = ModelPoseTransforms.resolveBonePose(
                    model,
                    frame.tickedInfos(),
                    boneId,
                    frame.rootPose()
            );

            // The reported name comes from the resolved bone id, not from the chain entry.
            return pose
                    .map(p -> List.of(new Resolved(GlobalBoneIdHandler.get(boneId), p)))
                    .orElseGet(List::of);
        };
    }

    /** {@link #boneChain(List)} 的单骨骼特例。 */
    static AttachmentAnchor bone(final String boneName) {
        return boneChain(List.of(List.of(boneName)));
    }

    /** 按精确名解析一个 locator。 */
    static AttachmentAnchor locator(final String locatorName) {
        return frame -> frame.locator(locatorName)
                .map(p -> List.of(new Resolved(locatorName, p)))
                .orElseGet(List::of);
    }

    /**
     * 按前缀解析一族 locator。
     * 每个命中的 locator 产出一个 {@link Resolved}。
     */
    static AttachmentAnchor locatorFamily(final String key) {
        // 逐帧把以 key 开头的 locator 全部抽出来；结果里的名字不剥前缀。
        return frame -> {
            List<Resolved> out = new ArrayList<>();
            for (String name : frame.locatorNames()) {
                // Prefix matching is case-sensitive. Key "head" matches "head_0" and also
                // "headband", and an empty key matches every locator.
                if (!name.startsWith(key)) continue;

                // Names that have no pose are skipped. Output order follows locatorNames().
                frame.locator(name).ifPresent(pose -> out.add(new Resolved(name, pose)));
            }
            return out;
        };
    }

    /**
     * 固定锚在 model 根。姿态 = {@code bedrockRootPose(frame.rootPose())}，名字用空串。
     */
    static AttachmentAnchor modelRoot() {
        // Unlike selfAnchored, this anchor passes the root pose through bedrockRootPose.
        return frame -> List.of(new Resolved("",
                ModelPoseTransforms.bedrockRootPose(frame.rootPose())));
    }

    /**
     * 自锚定：锚点就是宿主的 rootPose 本身，名字用空串。
     */
    static AttachmentAnchor selfAnchored() {
        return frame -> List.of(new Resolved("", frame.rootPose()));
    }

    /**
     * Returns the first non-empty chain. If the outer list is empty or every chain is empty, it
     * returns an empty list.
     */
    private static List<String> firstChain(final List<List<String>> chains) {
        for (List<String> chain : chains) {
            if (!chain.isEmpty()) {
                return chain;
            }
        }

        return List.of();
    }
}

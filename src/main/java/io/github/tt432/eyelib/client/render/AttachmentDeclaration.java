/*
 * Bundles an attachment's identifier with where it is anchored and how it is drawn, and
 * construction fails when any of the three is null.
 */
package io.github.tt432.eyelib.client.render;

import java.util.Objects;

/**
 * 一次附着声明：{@code (identifier, anchor, draw)}，三者均不可为 null。
 */
public record AttachmentDeclaration(
        String identifier,
        AttachmentAnchor anchor,
        AttachmentDraw draw
) {
    public AttachmentDeclaration {
        Objects.requireNonNull(identifier, "identifier");
        Objects.requireNonNull(anchor, "anchor");
        Objects.requireNonNull(draw, "draw");
    }
}

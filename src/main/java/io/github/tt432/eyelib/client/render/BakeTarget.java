package io.github.tt432.eyelib.client.render;

import io.github.tt432.eyelib.model.Model;
import io.github.tt432.eyelib.util.PortResourceLocation;

/** One two-sided bake to warm: a model with its texture and mesh texture. */
record BakeTarget(Model model, PortResourceLocation texture, PortResourceLocation meshTexture) {
}

// Stand-in for the host's OverlayTexture (Minecraft 26.x): only what Eyelib calls.
package net.minecraft.client.renderer.texture;

/** Packs overlay coordinates: u = white flash (0..15), v = 3 when hurt, 10 otherwise. */
public final class OverlayTexture {
    public static final int NO_OVERLAY = pack(0, 10);

    private OverlayTexture() {
    }

    public static int pack(int u, int v) {
        return u | v << 16;
    }

    public static int u(float whiteOverlayProgress) {
        return (int) (whiteOverlayProgress * 15F);
    }

    public static int v(boolean hurt) {
        return hurt ? 3 : 10;
    }
}

// Stand-in for the host's IrisApi (Iris): only what Eyelib calls (by reflection).
package net.irisshaders.iris.api.v0;

import com.mojang.blaze3d.pipeline.RenderPipeline;

/** Public Iris API; this stand-in accepts the program assigned to each pipeline. */
public final class IrisApi {
    private static final IrisApi INSTANCE = new IrisApi();

    private IrisApi() {
    }

    public static IrisApi getInstance() {
        return INSTANCE;
    }

    public void assignPipeline(RenderPipeline pipeline, IrisProgram program) {
    }

    public void assignPipelineShadow(RenderPipeline pipeline, IrisShadowProgram program) {
    }
}

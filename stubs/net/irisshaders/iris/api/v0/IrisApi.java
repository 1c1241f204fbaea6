// Stand-in for the host's IrisApi (Iris): only what Eyelib calls (by reflection).
package net.irisshaders.iris.api.v0;

import com.mojang.blaze3d.pipeline.RenderPipeline;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import org.jspecify.annotations.Nullable;

/** Public Iris API; this stand-in accepts the program assigned to each pipeline. */
public final class IrisApi {
    private static final IrisApi INSTANCE = new IrisApi();
    private static final Map<RenderPipeline, IrisProgram> PROGRAMS = new ConcurrentHashMap<>();

    private IrisApi() {
    }

    public static IrisApi getInstance() {
        return INSTANCE;
    }

    public void assignPipeline(RenderPipeline pipeline, IrisProgram program) {
        PROGRAMS.put(pipeline, program);
    }

    public static @Nullable IrisProgram getProgram(RenderPipeline pipeline) {
        return PROGRAMS.get(pipeline);
    }

    public void assignPipelineShadow(RenderPipeline pipeline, IrisShadowProgram program) {
    }
}

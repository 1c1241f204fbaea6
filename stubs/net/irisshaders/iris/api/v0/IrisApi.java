// Stand-in for the host's IrisApi (Iris): only what Eyelib calls.
package net.irisshaders.iris.api.v0;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jspecify.annotations.Nullable;

/** Public Iris API: records the program assigned to each pipeline. */
public final class IrisApi {
    private static final IrisApi INSTANCE = new IrisApi();

    private final Map<RenderPipeline, IrisProgram> programs = new ConcurrentHashMap<>();
    private final Map<RenderPipeline, IrisShadowProgram> shadowPrograms = new ConcurrentHashMap<>();

    private IrisApi() {
    }

    public static IrisApi getInstance() {
        return INSTANCE;
    }

    public void assignPipeline(RenderPipeline pipeline, IrisProgram program) {
        programs.put(pipeline, program);
    }

    public void assignPipelineShadow(RenderPipeline pipeline, IrisShadowProgram program) {
        shadowPrograms.put(pipeline, program);
    }

    public @Nullable IrisProgram getProgram(RenderPipeline pipeline) {
        return programs.get(pipeline);
    }

    public @Nullable IrisShadowProgram getShadowProgram(RenderPipeline pipeline) {
        return shadowPrograms.get(pipeline);
    }
}

// Stand-in for the host's IrisPipelines (Iris): only what Eyelib calls.
package net.irisshaders.iris.pipeline;

import com.mojang.blaze3d.pipeline.RenderPipeline;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.irisshaders.iris.pipeline.programs.ShaderKey;
import org.jspecify.annotations.Nullable;

/** Iris-internal map from pipeline to shader key; a pipeline gets one main and one shadow key at most. */
public final class IrisPipelines {
    private static final Map<RenderPipeline, ShaderKey> MAIN = new ConcurrentHashMap<>();
    private static final Map<RenderPipeline, ShaderKey> SHADOW = new ConcurrentHashMap<>();

    private IrisPipelines() {
    }

    public static void assignPipeline(RenderPipeline pipeline, ShaderKey key) {
        assign(MAIN, pipeline, key);
    }

    public static void assignPipelineShadow(RenderPipeline pipeline, ShaderKey key) {
        assign(SHADOW, pipeline, key);
    }

    public static @Nullable ShaderKey getMain(RenderPipeline pipeline) {
        return MAIN.get(pipeline);
    }

    public static @Nullable ShaderKey getShadow(RenderPipeline pipeline) {
        return SHADOW.get(pipeline);
    }

    private static void assign(Map<RenderPipeline, ShaderKey> map, RenderPipeline pipeline, ShaderKey key) {
        ShaderKey previous = map.putIfAbsent(pipeline, key);
        if (previous != null) {
            throw new IllegalStateException("Pipeline " + pipeline + " already has shader key " + previous);
        }
    }
}

/*
 * Registers each custom render pipeline with the Iris shader mod, when it is installed, so shader
 * packs give it a matching entity program for the main pass and the shadow pass. Everything is
 * reached by reflection. The constants resolve IrisApi v0 and its two assign methods once, when
 * the interface is initialized, and assign looks up Iris's internal ShaderKey handles lazily on
 * its first call. For each pass, assign tries the exact ShaderKey path first and falls back to the
 * v0 program-enum path only when that returns false. Reflection failures are logged or ignored
 * rather than propagated.
 */
package io.github.tt432.eyelib.bridge.client.compat.iris;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import io.github.tt432.eyelib.material.render.BrRenderState;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.jspecify.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public interface IrisPipelineCompat {
	Logger LOGGER = LoggerFactory.getLogger(IrisPipelineCompat.class);

	/**
	 * This constant must come first because resolveMethod reads API. Interface constants
	 * initialize in textual order, so moving this below the Method constants would leave them
	 * null.
	 */
	@Nullable
	Object API = resolveApi();

	@Nullable
	Method ASSIGN_PIPELINE = resolveMethod("assignPipeline");

	@Nullable
	Method ASSIGN_PIPELINE_SHADOW = resolveMethod("assignPipelineShadow");

	@Nullable
	Class<?> PROGRAM_TYPE = resolveType("net.irisshaders.iris.api.v0.IrisProgram");

	@Nullable
	Class<?> SHADOW_PROGRAM_TYPE = resolveType("net.irisshaders.iris.api.v0.IrisShadowProgram");

	/**
	 * 影 Pass 精确登记所用的 ShaderKey 名。
	 */
	String SHADOW_ENTITIES_KEY = "SHADOW_ENTITIES_CUTOUT";

	// —— 兼容层内部通道：优先通过 Iris 内部 ShaderKey 精确登记；
	// 句柄不可用或登记失败时退回 IrisApi v0 程序登记。——
	final class ExactKeys {
		@Nullable
		private static Class<?> shaderKeyType;
		@Nullable
		private static Method assignMain;
		@Nullable
		private static Method assignShadow;
		/**
		 * Keeps the warning to a single one per session, even though resolveExactKeys runs again
		 * on every assign while shaderKeyType stays null.
		 */
		private static boolean resolveWarned;
	}

	static void assign(RenderPipeline pipeline, BrRenderState state) {
		// With API null nothing is registered, even if Iris's internal classes happen to load.
		if (API == null) {
			return;
		}
		// Retried on each call until the enum class loads. Once shaderKeyType is set it is never
		// repeated, even if a method handle stayed null; assignExact then returns false for that
		// pass.
		if (ExactKeys.shaderKeyType == null) {
			resolveExactKeys();
		}
		// 精确通道成功即生效；失败时才落到 v0 程序字符串通道。
		if (!assignExact(ExactKeys.assignMain, pipeline, mainShaderKey(state))) {
			assign(ASSIGN_PIPELINE, PROGRAM_TYPE, pipeline, mainProgram(state));
		}
		// The shadow pass uses one fixed key whatever the state is, matching shadowProgram on the
		// v0 path.
		if (!assignExact(ExactKeys.assignShadow, pipeline, SHADOW_ENTITIES_KEY)) {
			assign(ASSIGN_PIPELINE_SHADOW, SHADOW_PROGRAM_TYPE, pipeline, shadowProgram(state));
		}
	}

	/**
	 * 解析 Iris 内部 ShaderKey 枚举与 IrisPipelines 的精确登记句柄。失败时仅首次警告，
	 * 之后走 IrisApi 程序登记。
	 */
	private static void resolveExactKeys() {
		try {
			var cl = IrisPipelineCompat.class.getClassLoader();
			// Passing false loads the enum class without running its static initializer at this
			// point.
			ExactKeys.shaderKeyType = Class.forName("net.irisshaders.iris.pipeline.programs.ShaderKey", false, cl);
			var pipelinesType = Class.forName("net.irisshaders.iris.pipeline.IrisPipelines");
			ExactKeys.assignMain = pipelinesType.getMethod("assignPipeline", RenderPipeline.class, ExactKeys.shaderKeyType);
			ExactKeys.assignShadow = pipelinesType.getMethod("assignPipelineShadow", RenderPipeline.class, ExactKeys.shaderKeyType);
		} catch (Throwable t) {
			if (!ExactKeys.resolveWarned) {
				ExactKeys.resolveWarned = true;
				LOGGER.warn("[compat] Iris 内部 ShaderKey 句柄解析失败（{}），本次会话退化为 IrisApi 程序匹配", t.toString());
			}
		}
	}

	/** 按表面类别选择精确 ShaderKey 名。 */
	private static String mainShaderKey(BrRenderState state) {
		// For example, an EMISSIVE_CUTOUT surface maps to ENTITIES_EYES_TRANS here but to
		// EMISSIVE_ENTITIES on the v0 path.
		return switch (state.surfaceClass()) {
			case GLINT -> "GLINT";
			case ADDITIVE, TRANSLUCENT -> "ENTITIES_TRANSLUCENT";
			case EMISSIVE -> "ENTITIES_EYES";
			case TRANSLUCENT_EMISSIVE, EMISSIVE_CUTOUT -> "ENTITIES_EYES_TRANS";
			case CUTOUT -> "ENTITIES_CUTOUT";
			default -> "ENTITIES_SOLID";
		};
	}

	/** 通过精确 ShaderKey 登记；true = 精确通道生效（跳过 v0 接盘）。 */
	private static boolean assignExact(@Nullable Method method, RenderPipeline pipeline, String keyName) {
		var keyType = ExactKeys.shaderKeyType;
		if (method == null || keyType == null) {
			return false;
		}
		try {
			// keyName must match a ShaderKey constant exactly. An unknown name throws
			// IllegalArgumentException, which reaches the Throwable branch and sends the pass to
			// the v0 fallback.
			invoke(method, null, pipeline, Enum.valueOf(keyType.asSubclass(Enum.class), keyName));
			return true;
		} catch (IllegalStateException ignored) {
			// 该键已登记，视为精确通道已生效。
			return true;
		} catch (Throwable t) {
			LOGGER.warn("[compat] Iris ShaderKey 登记失败（{} / {}），退回 IrisApi 路径：{}",
					pipeline.getLocation(), keyName, t.toString());
			return false;
		}
	}

	/** 按表面类别选择 Iris 程序枚举名；AMBIENT/NONE 光照恒用 ENTITIES。 */
	private static String mainProgram(BrRenderState state) {
		// Lighting outranks surface class: a TRANSLUCENT surface with NONE lighting still gets
		// ENTITIES.
		if (state.lighting() == BrRenderState.LightingModel.AMBIENT
				|| state.lighting() == BrRenderState.LightingModel.NONE) {
			return "ENTITIES";
		}
		return switch (state.surfaceClass()) {
			case ADDITIVE, TRANSLUCENT, TRANSLUCENT_EMISSIVE -> "ENTITIES_TRANSLUCENT";
			case EMISSIVE_CUTOUT -> "EMISSIVE_ENTITIES";
			case GLINT -> "ARMOR_GLINT";
			default -> "ENTITIES";
		};
	}

	/** 影 Pass 程序枚举名；所有材质统一使用 SHADOW_ENTITIES。 */
	private static String shadowProgram(BrRenderState state) {
		return "SHADOW_ENTITIES";
	}

	private static void assign(@Nullable Method method, @Nullable Class<?> enumType, RenderPipeline pipeline, String programName) {
		// A null here means the v0 handle was unavailable at startup, so the pass is skipped
		// quietly; resolveMethod already logged why.
		if (method == null || enumType == null) {
			return;
		}
		try {
			// API is the receiver because these are instance methods on the IrisApi singleton,
			// while the exact path invokes its methods with a null receiver.
			invoke(method, API, pipeline, Enum.valueOf(enumType.asSubclass(Enum.class), programName));
		} catch (IllegalStateException ignored) {
			// 该 pipeline 已登记；复用流水线应得同一分类，故早登记即正确。
		} catch (Throwable t) {
			LOGGER.warn("[compat] Iris pipeline 登记失败（{} / {}）：{}", pipeline.getLocation(), programName, t.toString());
		}
	}

	/** Method.invoke that rethrows what the target threw, so the callers' catch clauses see it unwrapped. */
	private static void invoke(Method method, @Nullable Object receiver, Object... args) throws Throwable {
		try {
			method.invoke(receiver, args);
		} catch (InvocationTargetException e) {
			throw e.getCause();
		}
	}

	@Nullable
	private static Object resolveApi() {
		try {
			var apiClass = Class.forName("net.irisshaders.iris.api.v0.IrisApi");
			return apiClass.getMethod("getInstance").invoke(null);
		} catch (ClassNotFoundException ignored) {
			return null;
		} catch (Throwable t) {
			LOGGER.warn("[compat] IrisApi.getInstance() 不可用（{}），自定义 pipeline 不做光影程序登记", t.toString());
			return null;
		}
	}

	@Nullable
	private static Method resolveMethod(String name) {
		if (API == null) {
			return null;
		}
		try {
			// The parameter type is chosen from the method name, so any name other than
			// assignPipeline is looked up with the shadow program type.
			var programTypeName = name.equals("assignPipeline")
					? "net.irisshaders.iris.api.v0.IrisProgram"
					: "net.irisshaders.iris.api.v0.IrisShadowProgram";
			return API.getClass().getMethod(name, RenderPipeline.class, Class.forName(programTypeName));
		} catch (Throwable t) {
			LOGGER.warn("[compat] IrisApi.{} 不可用（{}），该通道不做光影程序登记", name, t.toString());
			return null;
		}
	}

	/** 枚举不存在时返回 null，不打警告：调用点已按 null 类型静默跳过。 */
	@Nullable
	private static Class<?> resolveType(String name) {
		try {
			return Class.forName(name);
		} catch (Throwable t) {
			return null;
		}
	}
}

/*
 * Lets sponge-mixin run in a plain JVM, with this class acting as its service. `launch` boots
 * Mixin, adds `eyelib.mixins.json` for the client side, and takes the transformer from the factory
 * that Mixin handed to `offer` during startup. It then loads and runs the main class through
 * `TransformingLoader`. That loader leaves JDK, Mixin, ASM and this launcher's classes to its
 * parent and defines every other class from transformed bytes. `getClassNode` gives Mixin
 * untransformed class trees read from the system class path. `Properties` keeps Mixin's global
 * properties in a concurrent map.
 */
package io.github.tt432.eyelib.example;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jspecify.annotations.Nullable;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.launch.platform.container.ContainerHandleVirtual;
import org.spongepowered.asm.launch.platform.container.IContainerHandle;
import org.spongepowered.asm.logging.ILogger;
import org.spongepowered.asm.logging.LoggerAdapterConsole;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.mixin.transformer.IMixinTransformerFactory;
import org.spongepowered.asm.service.IClassBytecodeProvider;
import org.spongepowered.asm.service.IClassProvider;
import org.spongepowered.asm.service.IClassTracker;
import org.spongepowered.asm.service.IGlobalPropertyService;
import org.spongepowered.asm.service.IMixinAuditTrail;
import org.spongepowered.asm.service.IMixinInternal;
import org.spongepowered.asm.service.IPropertyKey;
import org.spongepowered.asm.service.ITransformerProvider;
import org.spongepowered.asm.service.MixinServiceAbstract;
import org.spongepowered.asm.util.IConsumer;

/**
 * Does the loader's Mixin part in a plain JVM: boots sponge-mixin through its own service API,
 * applies {@code eyelib.mixins.json}, and runs a main class inside a class loader that passes every
 * class through the Mixin transformer.
 */
public final class MixinLauncher extends MixinServiceAbstract implements IClassProvider, IClassBytecodeProvider {
    /**
     * `launch` never builds an instance and the service instance is created elsewhere, so the
     * factory is kept in a static field where `launch` can reach it after `MixinBootstrap.init`.
     */
    private static @Nullable IMixinTransformerFactory factory;

    /** Boots Mixin, then calls {@code mainClass.main(args)} inside the transforming loader. */
    public static void launch(String mainClass, String[] args) throws Exception {
        // Booting first lets the service receive its internals through `offer`, which sets
        // `factory` before `createTransformer` is called.
        MixinBootstrap.init();
        Mixins.addConfiguration("eyelib.mixins.json");
        // With the side set to `CLIENT`, the config's client-side mixins are applied.
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        IMixinTransformer transformer = factory.createTransformer();
        // The parent is the launcher's own loader, which also supplies the class bytes to
        // transform.
        ClassLoader loader = new TransformingLoader(transformer, MixinLauncher.class.getClassLoader());
        // Code that looks classes up through the context loader then gets the transformed classes.
        Thread.currentThread().setContextClassLoader(loader);
        // The main class is loaded and initialized through the transforming loader, so it and
        // every class it uses pass through the transformer. A direct call would bind it to the
        // launcher's loader without mixins.
        Method main = Class.forName(mainClass, true, loader).getMethod("main", String[].class);
        // The cast to `Object` passes the array as one argument instead of spreading it as
        // varargs.
        main.invoke(null, (Object) args);
    }

    @Override
    public String getName() {
        // This name also labels the primary container returned by `getPrimaryContainer`.
        return "EyelibExample";
    }

    @Override
    public boolean isValid() {
        return true;
    }

    @Override
    public void offer(IMixinInternal internal) {
        // The factory is kept, and the internal is still passed on so the base class records it
        // too.
        if (internal instanceof IMixinTransformerFactory f) {
            factory = f;
        }
        super.offer(internal);
    }

    /** Without the DEFAULT phase no mixin is applied, and gotoPhase is not public. */
    @Override
    public void wire(MixinEnvironment.Phase phase, IConsumer<MixinEnvironment.Phase> phaseConsumer) {
        // After the base wiring, the phase moves to `DEFAULT` at once instead of waiting for a
        // later step.
        super.wire(phase, phaseConsumer);
        phaseConsumer.accept(MixinEnvironment.Phase.DEFAULT);
    }

    @Override
    protected ILogger createLogger(String name) {
        return new LoggerAdapterConsole(name);
    }

    @Override
    public IClassProvider getClassProvider() {
        return this;
    }

    @Override
    public IClassBytecodeProvider getBytecodeProvider() {
        return this;
    }

    @Override
    public @Nullable ITransformerProvider getTransformerProvider() {
        // No transformer provider, class tracker or audit trail is supplied; the three getters
        // return null.
        return null;
    }

    @Override
    public @Nullable IClassTracker getClassTracker() {
        return null;
    }

    @Override
    public @Nullable IMixinAuditTrail getAuditTrail() {
        return null;
    }

    @Override
    public Collection<String> getPlatformAgents() {
        return List.of();
    }

    @Override
    public IContainerHandle getPrimaryContainer() {
        return new ContainerHandleVirtual(getName());
    }

    @Override
    public @Nullable InputStream getResourceAsStream(String name) {
        // Resources come from the system class loader, not from the transforming loader.
        return ClassLoader.getSystemResourceAsStream(name);
    }

    @Override
    public URL[] getClassPath() {
        return new URL[0];
    }

    @Override
    public Class<?> findClass(String name) throws ClassNotFoundException {
        // The one-argument `Class.forName` uses the loader that defined `MixinLauncher`, the same
        // loader the two-argument form names explicitly.
        return Class.forName(name);
    }

    @Override
    public Class<?> findClass(String name, boolean initialize) throws ClassNotFoundException {
        return Class.forName(name, initialize, MixinLauncher.class.getClassLoader());
    }

    @Override
    public Class<?> findAgentClass(String name, boolean initialize) throws ClassNotFoundException {
        return findClass(name, initialize);
    }

    @Override
    public ClassNode getClassNode(String name) throws ClassNotFoundException, IOException {
        // The shorter overloads default to running transformers with reader flags 0. The
        // three-argument form ignores `runTransformers` and always returns bytes as read from the
        // class path.
        return getClassNode(name, true, 0);
    }

    @Override
    public ClassNode getClassNode(String name, boolean runTransformers) throws ClassNotFoundException, IOException {
        return getClassNode(name, runTransformers, 0);
    }

    @Override
    public ClassNode getClassNode(String name, boolean runTransformers, int readerFlags)
            throws ClassNotFoundException, IOException {
        try (InputStream in = ClassLoader.getSystemResourceAsStream(name.replace('.', '/') + ".class")) {
            if (in == null) {
                throw new ClassNotFoundException(name);
            }
            ClassNode node = new ClassNode();
            // `readerFlags` go straight to `ClassReader.accept`.
            new ClassReader(in).accept(node, readerFlags);
            return node;
        }
    }

    /** Child-first loader: every class from the class path is defined through the transformer. */
    private static final class TransformingLoader extends ClassLoader {
        private final IMixinTransformer transformer;

        TransformingLoader(IMixinTransformer transformer, ClassLoader parent) {
            super(parent);
            this.transformer = transformer;
        }

        @Override
        protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
            // A lock per class name keeps two threads from defining the same class twice.
            synchronized (getClassLoadingLock(name)) {
                Class<?> loaded = findLoadedClass(name);
                if (loaded == null) {
                    // Parent-first names go to the parent; every other class is defined here, even
                    // when the parent could load it, so this loader owns its own copy.
                    loaded = parentFirst(name) ? super.loadClass(name, false) : define(name);
                }
                if (resolve) {
                    resolveClass(loaded);
                }
                return loaded;
            }
        }

        private static boolean parentFirst(String name) {
            // The prefix test also matches nested classes, such as `MixinLauncher$Properties`, so
            // the transformer and service share one copy of their types. `ExampleHost` does not
            // match and is defined here.
            return name.startsWith("java.") || name.startsWith("javax.") || name.startsWith("jdk.")
                    || name.startsWith("sun.") || name.startsWith("org.spongepowered.")
                    || name.startsWith("org.objectweb.") || name.startsWith(MixinLauncher.class.getName());
        }

        private Class<?> define(String name) throws ClassNotFoundException {
            byte[] bytes;
            try (InputStream in = getParent().getResourceAsStream(name.replace('.', '/') + ".class")) {
                // A missing resource leaves `bytes` null instead of throwing.
                bytes = in == null ? null : in.readAllBytes();
            } catch (IOException e) {
                throw new ClassNotFoundException(name, e);
            }
            // The same name is passed as both the untransformed and the transformed name, so no
            // remapping happens. A null result, such as for a missing class the transformer does
            // not produce, ends in `ClassNotFoundException`.
            bytes = transformer.transformClassBytes(name, name, bytes);
            if (bytes == null) {
                throw new ClassNotFoundException(name);
            }
            // Because the class is defined in this loader, the classes it references are also
            // requested from this loader's `loadClass`.
            return defineClass(name, bytes, 0, bytes.length);
        }
    }

    /** Mixin's global properties, kept in a map. */
    public static final class Properties implements IGlobalPropertyService {
        /**
         * `ConcurrentHashMap` rejects null values, so `setProperty` with a null value throws
         * `NullPointerException`.
         */
        private final Map<String, Object> values = new ConcurrentHashMap<>();

        /**
         * The record compares by name, so two `resolveKey` calls with one name give equal keys.
         * The casts below throw `ClassCastException` for a key made any other way.
         */
        private record Key(String name) implements IPropertyKey {
        }

        @Override
        public IPropertyKey resolveKey(String name) {
            return new Key(name);
        }

        @Override
        @SuppressWarnings("unchecked")
        public <T> T getProperty(IPropertyKey key) {
            // The cast is unchecked, so a stored value of another type fails only where the caller
            // uses it.
            return (T) values.get(((Key) key).name());
        }

        @Override
        public void setProperty(IPropertyKey key, Object value) {
            values.put(((Key) key).name(), value);
        }

        @Override
        @SuppressWarnings("unchecked")
        public <T> T getProperty(IPropertyKey key, T defaultValue) {
            // The default is returned only when no value is stored under the name.
            return (T) values.getOrDefault(((Key) key).name(), defaultValue);
        }

        @Override
        public String getPropertyString(IPropertyKey key, String defaultValue) {
            Object value = values.get(((Key) key).name());
            // Any stored object is turned into text with `toString`.
            return value == null ? defaultValue : value.toString();
        }
    }
}

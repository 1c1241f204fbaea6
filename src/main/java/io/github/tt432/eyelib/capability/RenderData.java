/*
 * Holds per-owner render state: the bound client entity, the animation state, the render
 * controller bookkeeping, the list of model components and a lazily created Molang scope. Entities
 * reach their RenderData through a static weak map, so no entry outlives its entity. getComponent
 * creates an entry only for an entity type with a known client entity, while peekComponent never
 * creates one. getScope stays null until ensureOwner has run.
 */
package io.github.tt432.eyelib.capability;

import io.github.tt432.eyelib.capability.component.AnimationComponent;
import io.github.tt432.eyelib.capability.component.ClientEntityComponent;
import io.github.tt432.eyelib.capability.component.ModelComponent;
import io.github.tt432.eyelib.capability.component.RenderControllerComponent;
import io.github.tt432.eyelib.client.manager.ClientEntityManager;
import io.github.tt432.eyelib.molang.MolangScope;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

import org.jspecify.annotations.Nullable;

/** Everything Eyelib keeps to draw one owner (an entity, or an item stack for an attachable). */
public final class RenderData<T> {
    /**
     * Every access is wrapped in synchronized blocks on this map, because WeakHashMap is not
     * thread-safe.
     */
    private static final Map<Entity, RenderData<Object>> COMPONENTS = new WeakHashMap<>();

    private final ClientEntityComponent clientEntityComponent = new ClientEntityComponent();
    private final AnimationComponent animationComponent = new AnimationComponent();
    private final RenderControllerComponent renderControllerComponent = new RenderControllerComponent();
    /**
     * Volatile, and always replaced as a whole immutable list, so readers see either the old list
     * or the new one without locking.
     */
    private volatile List<ModelComponent> modelComponents = List.of();
    private volatile @Nullable T owner;
    private volatile @Nullable MolangScope scope;

    /** Attached on first use; null when the entity's type has no client entity. */
    public static @Nullable RenderData<Object> getComponent(Entity entity) {
        // Lookup and insertion happen under one lock, so two threads cannot create two RenderData
        // objects for the same entity.
        synchronized (COMPONENTS) {
            RenderData<Object> data = COMPONENTS.get(entity);
            if (data == null) {
                Identifier key = EntityType.getKey(entity.getType());
                // Passes both the full id string and its path to ClientEntityManager.byLocation;
                // on a miss nothing is cached, so the check runs again on the next call.
                if (ClientEntityManager.byLocation(key.toString(), key.getPath()) == null) return null;
                data = new RenderData<>();
                COMPONENTS.put(entity, data);
            }
            return data;
        }
    }

    public static @Nullable RenderData<Object> peekComponent(Entity entity) {
        synchronized (COMPONENTS) {
            return COMPONENTS.get(entity);
        }
    }

    /** Binds the owner once and creates the scope; later calls change nothing. */
    @SuppressWarnings("unchecked")
    public synchronized void ensureOwner(Object owner) {
        // The synchronized method makes this check-then-set atomic, so concurrent callers bind one
        // owner and create one scope.
        if (this.owner == null) {
            this.owner = (T) owner;
            this.scope = new MolangScope();
        }
    }

    public @Nullable T getOwner() {
        return owner;
    }

    /** Null until the owner is bound. */
    public @Nullable MolangScope getScope() {
        return scope;
    }

    public ClientEntityComponent getClientEntityComponent() {
        return clientEntityComponent;
    }

    public List<ModelComponent> getModelComponents() {
        return modelComponents;
    }

    public void setModelComponents(List<ModelComponent> modelComponents) {
        // List.copyOf stores an immutable list detached from the caller's list, and it rejects
        // null elements.
        this.modelComponents = List.copyOf(modelComponents);
    }

    public AnimationComponent getAnimationComponent() {
        return animationComponent;
    }

    public RenderControllerComponent getRenderControllerComponent() {
        return renderControllerComponent;
    }

    /** Whether some component has a model to pose. */
    public boolean bindBones() {
        // Returns true at the first component with a model; an empty list gives false.
        for (ModelComponent component : modelComponents) {
            if (component.getModel() != null) return true;
        }
        return false;
    }

    /** Whether animations play mirrored; nothing sets it yet. */
    public boolean flipAnimation() {
        return false;
    }
}

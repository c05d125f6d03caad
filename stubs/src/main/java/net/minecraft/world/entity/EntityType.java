// Stand-in for Minecraft's entity type: the factory, size, default attributes and tags of a kind of entity.
package net.minecraft.world.entity;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.entity.animal.Wolf;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class EntityType<T extends Entity> {
    public static final EntityType<Player> PLAYER = register("player",
            Builder.<Player>of(null).sized(0.6F, 1.8F).eyeHeight(1.62F));
    public static final EntityType<ItemEntity> ITEM = register("item",
            Builder.<ItemEntity>of(ItemEntity::new).sized(0.25F, 0.25F));
    public static final EntityType<Zombie> ZOMBIE = register("zombie",
            Builder.<Zombie>of(Zombie::new).sized(0.6F, 1.95F).eyeHeight(1.74F)
                    .attribute(Attributes.MAX_HEALTH, 20.0).attribute(Attributes.ATTACK_DAMAGE, 3.0)
                    .attribute(Attributes.MOVEMENT_SPEED, 0.23).attribute(Attributes.FOLLOW_RANGE, 35.0)
                    .attribute(Attributes.ARMOR, 2.0));
    public static final EntityType<Pig> PIG = register("pig",
            Builder.<Pig>of(Pig::new).sized(0.9F, 0.9F)
                    .attribute(Attributes.MAX_HEALTH, 10.0).attribute(Attributes.MOVEMENT_SPEED, 0.25));
    public static final EntityType<Wolf> WOLF = register("wolf",
            Builder.<Wolf>of(Wolf::new).sized(0.6F, 0.85F).eyeHeight(0.68F)
                    .attribute(Attributes.MAX_HEALTH, 8.0).attribute(Attributes.ATTACK_DAMAGE, 4.0)
                    .attribute(Attributes.MOVEMENT_SPEED, 0.3));
    public static final EntityType<Warden> WARDEN = register("warden",
            Builder.<Warden>of(Warden::new).sized(0.9F, 2.9F)
                    .attribute(Attributes.MAX_HEALTH, 500.0).attribute(Attributes.ATTACK_DAMAGE, 30.0)
                    .attribute(Attributes.MOVEMENT_SPEED, 0.3).attribute(Attributes.KNOCKBACK_RESISTANCE, 1.0)
                    .attribute(Attributes.ATTACK_KNOCKBACK, 1.5));
    public static final EntityType<Monster> WITHER = register("wither",
            Builder.<Monster>of(Monster::new).sized(0.9F, 3.5F).tag("c:bosses")
                    .attribute(Attributes.MAX_HEALTH, 300.0).attribute(Attributes.ATTACK_DAMAGE, 8.0)
                    .attribute(Attributes.MOVEMENT_SPEED, 0.6).attribute(Attributes.ARMOR, 4.0));

    private final EntityFactory<T> factory;
    private final float width;
    private final float height;
    private final float eyeHeight;
    private final Map<Holder<Attribute>, Double> defaultAttributes;
    private final Set<ResourceLocation> tags;
    private String descriptionId;

    public EntityType(EntityFactory<T> factory, float width, float height, float eyeHeight,
                      Map<Holder<Attribute>, Double> defaultAttributes, Set<ResourceLocation> tags) {
        this.factory = factory;
        this.width = width;
        this.height = height;
        this.eyeHeight = eyeHeight;
        this.defaultAttributes = defaultAttributes;
        this.tags = tags;
    }

    public static <T extends Entity> EntityType<T> register(String name, Builder<T> builder) {
        EntityType<T> type = builder.build(name);
        type.descriptionId = "entity.minecraft." + name;
        return Registry.register(BuiltInRegistries.ENTITY_TYPE, ResourceLocation.withDefaultNamespace(name), type);
    }

    /** Makes a new entity of this type in a level (not yet added to it); null for types that can't be made so. */
    public T create(Level level) {
        return factory == null ? null : factory.create(this, level);
    }

    public float getWidth() {
        return width;
    }

    /**
     * Minecraft's EntityType keeps one fixed size and takes no pose, leaving pose-based sizes to
     * the entity. This stub works out sleeping, dying, swimming, flying and crouching sizes on the
     * type itself.
     */
    public float getHeight(Pose pose) {
        return switch (pose) {
            case SLEEPING, DYING -> 0.2F;
            case SWIMMING, FALL_FLYING, SPIN_ATTACK -> Math.min(height, 0.6F);
            case CROUCHING -> this == PLAYER ? 1.5F : height;
            default -> height;
        };
    }

    public float getEyeHeight(Pose pose) {
        return switch (pose) {
            case SLEEPING, DYING -> 0.2F;
            case SWIMMING, FALL_FLYING, SPIN_ATTACK -> Math.min(eyeHeight, 0.4F);
            case CROUCHING -> this == PLAYER ? 1.27F : eyeHeight;
            default -> eyeHeight;
        };
    }

    /** The base attribute values entities of this type start with. */
    public Map<Holder<Attribute>, Double> getDefaultAttributes() {
        // In Minecraft, base attribute values sit in a separate table looked up by entity type,
        // not on EntityType.
        return Collections.unmodifiableMap(defaultAttributes);
    }

    /**
     * Here tags come only from Builder.tag and from the tag key's own contents, both fixed in
     * code. Minecraft loads entity-type tags from data and checks them through the type's registry
     * holder.
     */
    public boolean is(TagKey<EntityType<?>> tag) {
        ResourceLocation id = BuiltInRegistries.ENTITY_TYPE.getKey(this);
        return tags.contains(tag.location()) || (id != null && tag.contains(id));
    }

    public String getDescriptionId() {
        return descriptionId;
    }

    public Component getDescription() {
        return Component.translatable(getDescriptionId());
    }

    @Override
    public String toString() {
        ResourceLocation id = BuiltInRegistries.ENTITY_TYPE.getKey(this);
        return id != null ? id.toString() : "unregistered_entity_type";
    }

    @FunctionalInterface
    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }

    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
            private float width = 0.6F;
        private float height = 1.8F;
        private float eyeHeight = -1.0F;
        private final Map<Holder<Attribute>, Double> attributes = new LinkedHashMap<>();
        private final Set<ResourceLocation> tags = new LinkedHashSet<>();

        private Builder(EntityFactory<T> factory) {
            this.factory = factory;
            }

        public static <T extends Entity> Builder<T> of(EntityFactory<T> factory) {
            return new Builder<>(factory);
        }

        public Builder<T> sized(float width, float height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public Builder<T> eyeHeight(float eyeHeight) {
            this.eyeHeight = eyeHeight;
            return this;
        }

        public Builder<T> attribute(Holder<Attribute> attribute, double base) {
            attributes.put(attribute, base);
            return this;
        }

        public Builder<T> tag(String id) {
            tags.add(ResourceLocation.parse(id));
            return this;
        }

        public EntityType<T> build(String name) {
            float eye = eyeHeight >= 0 ? eyeHeight : height * 0.85F;
            return new EntityType<>(factory, width, height, eye, attributes, tags);
        }
    }
}

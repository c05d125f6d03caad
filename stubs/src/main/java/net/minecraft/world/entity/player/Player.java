// Stand-in for Minecraft's player: profile, game mode, abilities, inventory, food, melee attacks and messages received.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.inventory.PlayerEnderChestContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForgeMod;

public class Player extends LivingEntity {
    private final GameProfile gameProfile;
    private final Abilities abilities = new Abilities();
    private final Inventory inventory = new Inventory(this);
    private final PlayerEnderChestContainer enderChestInventory = new PlayerEnderChestContainer();
    private final FoodData foodData = new FoodData();
    public final InventoryMenu inventoryMenu = new InventoryMenu(this.inventory);
    public AbstractContainerMenu containerMenu = inventoryMenu;
    private GameType gameType = GameType.SURVIVAL;
    private final List<String> receivedMessages = new ArrayList<>();
    private ItemStack heldForModifiers = ItemStack.EMPTY;
    private net.minecraft.world.entity.HumanoidArm mainArm = net.minecraft.world.entity.HumanoidArm.RIGHT;

    public Player(Level level, GameProfile gameProfile) {
        super(EntityType.PLAYER, level);
        this.gameProfile = gameProfile;
        this.uuid = gameProfile.getId();
    }

    @Override
    protected Map<Holder<Attribute>, Double> createDefaultAttributes(EntityType<?> type) {
        Map<Holder<Attribute>, Double> map = super.createDefaultAttributes(type);
        map.put(Attributes.ATTACK_DAMAGE, 1.0);
        map.put(Attributes.MOVEMENT_SPEED, 0.1);
        map.put(Attributes.ATTACK_SPEED, 4.0);
        map.put(Attributes.ATTACK_KNOCKBACK, 0.0);
        map.put(Attributes.LUCK, 0.0);
        map.put(Attributes.ENTITY_INTERACTION_RANGE, 3.0);
        map.put(Attributes.BLOCK_INTERACTION_RANGE, 4.5);
        return map;
    }

    public GameProfile getGameProfile() {
        return gameProfile;
    }

    @Override
    public Component getName() {
        return Component.literal(gameProfile.getName());
    }

    @Override
    public Component getDisplayName() {
        // Gives the plain name, while Minecraft's player formats it with its team and adds click
        // and hover events.
        return getName();
    }

    @Override
    public String getScoreboardName() {
        return gameProfile.getName();
    }

    // ---- game mode and abilities ----

    /** The player's game mode; the server player answers from its game mode manager. */
    public GameType getGameType() {
        return gameType;
    }

    /** Sets the game mode and the abilities it grants; false when already in it. */
    public boolean setGameType(GameType type) {
        if (type == getGameType()) {
            return false;
        }
        this.gameType = type;
        type.updatePlayerAbilities(abilities);
        onUpdateAbilities();
        return true;
    }

    @Override
    public boolean isSpectator() {
        return getGameType() == GameType.SPECTATOR;
    }

    public boolean isCreative() {
        return getGameType() == GameType.CREATIVE;
    }

    public Abilities getAbilities() {
        return abilities;
    }

    /** Flight allowed by the abilities or by NeoForge's creative flight attribute. */
    public boolean mayFly() {
        if (abilities.mayfly) {
            return true;
        }
        var flight = getAttribute(NeoForgeMod.CREATIVE_FLIGHT);
        return flight != null && flight.getValue() > 0.0;
    }

    /** Applied after abilities change: a player who may no longer fly stops flying. */
    public void onUpdateAbilities() {
        if (abilities.flying && !mayFly()) {
            abilities.flying = false;
        }
    }

    @Override
    public boolean isInvulnerableTo(DamageSource source) {
        if (super.isInvulnerableTo(source)) {
            return true;
        }
        // Minecraft's player also honours the drowning, fall, fire and freeze damage game rules
        // here, which this stub ignores.
        boolean bypass = source.is(net.minecraft.tags.DamageTypeTags.BYPASSES_INVULNERABILITY);
        return abilities.invulnerable && !bypass;
    }

    @Override
    public boolean isNoGravity() {
        return abilities.flying || super.isNoGravity();
    }

    // ---- inventory ----

    public Inventory getInventory() {
        return inventory;
    }

    public PlayerEnderChestContainer getEnderChestInventory() {
        return enderChestInventory;
    }

    public FoodData getFoodData() {
        return foodData;
    }

    @Override
    public ItemStack getMainHandItem() {
        return inventory.getSelected();
    }

    @Override
    public ItemStack getOffhandItem() {
        return inventory.offhand.get(0);
    }

    @Override
    public net.minecraft.world.entity.HumanoidArm getMainArm() {
        // Always right here, since nothing sets it, while Minecraft's player reads its main arm
        // from the client's synced options.
        return mainArm;
    }

    /** Throws a stack out in front of the player as an item entity; null when the stack is empty. */
    public ItemEntity drop(ItemStack stack, boolean includeThrowerName) {
        if (stack.isEmpty()) {
            return null;
        }
        ItemEntity item = new ItemEntity(level(), getX(), getEyeY() - 0.3, getZ(), stack);
        Vec3 look = getLookAngle();
        item.setDeltaMovement(look.x * 0.3, 0.1, look.z * 0.3);
        item.setPickUpDelay(40);
        if (includeThrowerName) {
            item.setThrower(this);
        }
        if (level() instanceof net.minecraft.server.level.ServerLevel serverLevel) {
            serverLevel.addFreshEntity(item);
        }
        return item;
    }

    // ---- combat ----

    /** A melee hit: the attack damage attribute as a player attack, with knockback from the attacker's facing. */
    public void attack(Entity target) {
        if (!target.isAttackable()) {
            return;
        }
        // Deals the full attack damage on every hit, without Minecraft's cooldown scaling,
        // critical hits, sweeps, enchantment bonuses or sprint knockback.
        float damage = (float) getAttributeValue(Attributes.ATTACK_DAMAGE);
        swing(InteractionHand.MAIN_HAND);
        boolean hit = target.hurt(damageSources().playerAttack(this), damage);
        if (hit) {
            double knockback = getAttributeValue(Attributes.ATTACK_KNOCKBACK);
            if (knockback > 0.0 && target instanceof LivingEntity living) {
                double yaw = Math.toRadians(getYRot());
                living.knockback(knockback * 0.5, Math.sin(yaw), -Math.cos(yaw));
            }
            setLastHurtMob(target);
            foodData.addExhaustion(0.1F);
        }
    }

    // ---- messages ----

    /** A message on the action bar (true) or in chat (false). */
    public void displayClientMessage(Component message, boolean actionBar) {
        // Records the text in a list, where Minecraft's base player shows nothing and the server
        // player sends it to the client.
        receivedMessages.add((actionBar ? "[actionbar] " : "[chat] ") + message.getString());
    }

    @Override
    public void sendSystemMessage(Component message) {
        receivedMessages.add("[chat] " + message.getString());
    }

    // ---- saving ----

    // ---- tick ----

    /** Applies the main-hand item's attribute modifiers while it is held, and takes them off when it changes. */
    private void updateHeldItemModifiers() {
        ItemStack held = getMainHandItem();
        if (held == heldForModifiers) {
            return;
        }
        applyItemModifiers(heldForModifiers, false);
        applyItemModifiers(held, true);
        heldForModifiers = held;
    }

    private void applyItemModifiers(ItemStack stack, boolean add) {
        if (stack == null || stack.isEmpty()) {
            return;
        }
        ItemAttributeModifiers modifiers = stack.getOrDefault(DataComponents.ATTRIBUTE_MODIFIERS,
                ItemAttributeModifiers.EMPTY);
        for (ItemAttributeModifiers.Entry entry : modifiers.modifiers()) {
            if (entry.slot() != EquipmentSlotGroup.MAINHAND && entry.slot() != EquipmentSlotGroup.HAND
                    && entry.slot() != EquipmentSlotGroup.ANY) {
                continue;
            }
            AttributeInstance instance = getAttribute(entry.attribute());
            if (instance == null) {
                continue;
            }
            if (add) {
                instance.addOrUpdateTransientModifier(entry.modifier());
            } else {
                instance.removeModifier(entry.modifier().id());
            }
        }
    }

    @Override
    protected void aiStep() {
        // Does not call the living entity's aiStep, so no travel or touching of nearby items runs,
        // unlike Minecraft's player.
        updateHeldItemModifiers();
        // Only spends exhaustion, while Minecraft's food tick also heals a well-fed player and
        // starves a hungry one.
        foodData.tick();
        if (abilities.flying) {
            resetFallDistance();
            setOnGround(false);
        }
    }

    @Override
    protected void checkFallDamage(float distance) {
        if (abilities.mayfly || abilities.flying) {
            return;
        }
        super.checkFallDamage(distance);
    }

    @Override
    protected void tickDeath() {
        // A dead player stays until respawned.
        deathTime++;
    }
}

// Stand-in for Minecraft's server player: game mode, messages sent to the player (through the MESSAGES hook), teleports and respawn copying.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;

public class ServerPlayer extends Player {
    /** Where every line shown to a player goes ("[chat] text", "[actionbar] text"); the launcher replaces it. */
    public static Consumer<String> MESSAGES = System.out::println;
    /** Per-player sink; by default passes the line to {@link #MESSAGES}. The launcher may replace it to tell players apart. */
    public static BiConsumer<ServerPlayer, String> MESSAGES_TO = (player, line) -> MESSAGES.accept(line);

    /** The key under the persistent data whose contents survive a respawn. */
    public static final String PERSISTED_NBT_TAG = "PlayerPersisted";

    public final ServerPlayerGameMode gameMode;
    private final MinecraftServer server;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, profile);
        this.server = server;
        this.gameMode = new ServerPlayerGameMode(this);
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    public ServerLevel serverLevel() {
        return (ServerLevel) level();
    }

    // ---- game mode ----

    @Override
    public GameType getGameType() {
        return gameMode == null ? GameType.SURVIVAL : gameMode.getGameModeForPlayer();
    }

    /** Changes the game mode (and the abilities it grants); a spectator gets off any vehicle. */
    public boolean setGameMode(GameType type) {
        if (!gameMode.changeGameModeForPlayer(type)) {
            return false;
        }
        if (type == GameType.SPECTATOR) {
            stopRiding();
        }
        return true;
    }

    // ---- messages ----

    @Override
    public void displayClientMessage(Component message, boolean actionBar) {
        super.displayClientMessage(message, actionBar);
        MESSAGES_TO.accept(this, (actionBar ? "[actionbar] " : "[chat] ") + message.getString());
    }

    @Override
    public void sendSystemMessage(Component message) {
        super.sendSystemMessage(message);
        MESSAGES_TO.accept(this, "[chat] " + message.getString());
    }

    /** The source a command typed by this player runs as: at the player, with the player's operator level. */
    public net.minecraft.commands.CommandSourceStack createCommandSourceStack() {
        net.minecraft.commands.CommandSource output = this::sendSystemMessage;
        return new net.minecraft.commands.CommandSourceStack(output, position(), serverLevel(),
                server.getProfilePermissions(getGameProfile()), getName().getString(), getDisplayName(), server, this);
    }

    // ---- movement ----

    public void teleportTo(ServerLevel level, double x, double y, double z, float yRot, float xRot) {
        if (level != level()) {
            setLevel(level);
        }
        moveTo(x, y, z, yRot, xRot);
        setDeltaMovement(net.minecraft.world.phys.Vec3.ZERO);
    }

    @Override
    public void die(DamageSource source) {
        super.die(source);
        if (isDead()) {
            Component message = Component.literal(getScoreboardName() + " died (" + source.getMsgId() + ")");
            for (Player player : level().players()) {
                player.sendSystemMessage(message);
            }
        }
    }

    /**
     * Copies what a respawned player keeps from the old one: the {@code PlayerPersisted} data, the game mode and
     * abilities, and the permanent attribute modifiers; with {@code keepEverything} (coming back from the End) also
     * health, food, inventory and effects.
     */
    public void restoreFrom(ServerPlayer old, boolean keepEverything) {
        setId(old.getId());
        setUUID(old.getUUID());
        CompoundTag oldData = old.getPersistentData();
        if (keepEverything) {
            setPersistentData(oldData.copy());
        } else if (oldData.contains(PERSISTED_NBT_TAG)) {
            getPersistentData().put(PERSISTED_NBT_TAG, oldData.getCompound(PERSISTED_NBT_TAG).copy());
        }
        gameMode.changeGameModeForPlayer(old.gameMode.getGameModeForPlayer());
        getAbilities().copyFrom(old.getAbilities());
        getAttributes().assignPermanentModifiers(old.getAttributes());
        if (keepEverything) {
            getInventory().replaceWith(old.getInventory());
            setHealth(old.getHealth());
            setAbsorptionAmount(old.getAbsorptionAmount());
            getFoodData().setFoodLevel(old.getFoodData().getFoodLevel());
            getFoodData().setSaturation(old.getFoodData().getSaturationLevel());
            for (var effect : old.getActiveEffects()) {
                forceAddEffect(effect, null);
            }
        } else {
            setHealth(getMaxHealth());
        }
        for (int i = 0; i < old.getEnderChestInventory().getContainerSize(); i++) {
            getEnderChestInventory().setItem(i, old.getEnderChestInventory().getItem(i));
        }
    }

    /** Short state lines for the launcher's status command. */
    public String describeGameMode() {
        return getGameType().getName() + (getAbilities().flying ? " (flying)" : "");
    }
}

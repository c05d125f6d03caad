/*
 * Carries one visual effect as a network payload. kind picks the effect from the numbered
 * constants, and the other fields are its parameters: two points, a radius, two colors, timing, an
 * entity id, a spare int and a string. CODEC encodes through write and decodes through read, and
 * the two must handle the same fields in the same order and widths for a packet to decode. The two
 * static helpers are pure functions of their arguments, so they can be called on either side.
 */
package com.selvevel.dogshitskillsofdoomanddespair.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

public record VfxPayload(int kind, Vec3 pos, Vec3 end, float radius, int color, int color2,
                         int duration, int delay, int entityId, int extra, String text
) implements CustomPacketPayload {
    /**
     * These are the values for kind. kind is written as one signed byte, so any new constant must
     * stay within -128..127 to read back unchanged; this list runs from 0 to 61.
     */
    public static final int TRACER = 0;
    public static final int SIGIL = 1;
    public static final int SHOCKWAVE = 2;
    public static final int ORB = 3;
    public static final int SLASH = 4;
    public static final int PORTAL = 5;
    public static final int CLOCK = 6;
    public static final int BOX = 7;
    public static final int EYE = 8;
    public static final int BLADES = 9;
    public static final int LIGHTNING = 10;
    public static final int FISSURE = 11;
    public static final int SPIKES = 12;
    public static final int SHARDS = 13;
    public static final int HAKAI = 14;
    public static final int REND = 15;
    public static final int IMPLOSION = 16;
    public static final int BLACK_HOLE = 17;
    public static final int DOOR = 18;
    public static final int PETALS = 19;
    public static final int CHAINS = 20;
    public static final int FLAMES = 21;
    public static final int FIREBALL = 22;
    public static final int SMOKE = 23;
    public static final int SPEAR = 24;
    public static final int GLASS = 25;
    public static final int REVERSAL = 26;
    public static final int CARDS = 27;
    public static final int HEX_SHELL = 28;
    public static final int MIRRORS = 29;
    public static final int CHARGE_RIFT = 30;
    public static final int CHARGE_HAKAI = 31;
    public static final int AURA = 32;
    public static final int SHAKE = 33;
    public static final int TINT = 34;
    public static final int BANNER = 35;
    public static final int CUT = 36;
    public static final int DEVOUR = 37;
    public static final int DISSOLVE = 38;
    public static final int SCAR = 39;
    public static final int EMPOWER = 40;
    public static final int CINE_FRAME = 41;
    public static final int CINE_SLASH = 42;
    public static final int CINE_SPLIT = 43;
    public static final int CINE_DEVOUR = 44;
    public static final int CINE_LENS = 45;
    public static final int CINE_SHATTER = 46;
    public static final int CINE_VIGNETTE = 47;
    public static final int CINE_CRACKS = 48;
    public static final int CINE_LINE = 49;
    public static final int CINE_PUNCH = 50;
    public static final int WOUND = 51;
    public static final int HAKAI_FLIGHT = 52;
    // HAKAI_FLIGHT phases.
    public static final int FLIGHT_FLYING = 0;
    public static final int FLIGHT_HIT = 1;
    public static final int FLIGHT_FIZZLED = 2;
    /**
     * The kind list resumes here at 53 after the phase values, so the kind numbering stays
     * contiguous.
     */
    public static final int CONSTELLATION = 53;
    public static final int ETHER_BLADE = 54;
    public static final int TRAIN = 55;
    public static final int DREAM_DOME = 56;
    public static final int STARFALL = 57;
    public static final int ROLE = 58;
    public static final int CLIFF = 59;
    public static final int WINDOWS = 60;
    public static final int FEAST = 61;
    /**
     * These frame styles and the AURA_ set below restart at 0 and overlap the kind numbers, so one
     * of these values means something only together with the kind it is sent with.
     */
    public static final int FRAME_INK = 0;
    public static final int FRAME_NEGATIVE = 1;
    public static final int FRAME_JUDGMENT = 2;
    public static final int AURA_VANTA = 0;
    public static final int AURA_NIHIL = 1;
    public static final int AURA_PRINCIPAL = 2;
    public static final int AURA_TERMINUS = 3;
    public static final int AURA_GENESIS = 4;
    public static final int AURA_KIRITSUGU = 5;
    public static final int AURA_SALVATION = 6;
    public static final int AURA_ELECTRIC = 7;
    public static final int AURA_DREAM = 8;
    public static final int AURA_SALVATION_FOLD = 9;
    public static final int AURA_LIMINALITY = 10;
    public static final int AURA_EMIYA = 11;
    public static final int AURA_READER = 12;

    /**
     * Both ends must register this id for the payload to be matched. Its namespace is the literal
     * string shown and is not taken from the package name.
     */
    public static final CustomPacketPayload.Type<VfxPayload> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("tensuranobuenoskills", "vfx"));

    /**
     * StreamCodec.of takes the encoder first with a (buffer, value) signature, so the static
     * encode adapter wraps the instance method write.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, VfxPayload> CODEC = StreamCodec.of(VfxPayload::encode, VfxPayload::read);

    // Height of the singularity above its anchor; grows linearly once radius exceeds 5.
    public static double singularityHeight(double radius) {
        // The height stays at a constant 3.6 up to radius 5, then adds 0.35 per extra unit. For
        // example, radius 8 gives 3.6 + 3 × 0.35 = 4.65, and radius 3 gives 3.6.
        return 3.6 + Math.max(0.0, radius - 5.0) * 0.35;
    }

    // Position of the maw, raised above the mouth in proportion to radius.
    public static Vec3 maw(Vec3 mouth, double radius) {
        // Only y changes. Radius 4 lifts the point 1.5 + 4 × 0.25 = 2.5 units above mouth.
        return mouth.add(0.0, 1.5 + radius * 0.25, 0.0);
    }

    /**
     * Field order and widths here define the wire format: one byte, six doubles, a float, two
     * ints, two VarInts, two ints, then a length-prefixed UTF-8 string.
     */
    private void write(RegistryFriendlyByteBuf buf) {
        buf.writeByte(kind);
        buf.writeDouble(pos.x);
        buf.writeDouble(pos.y);
        buf.writeDouble(pos.z);
        buf.writeDouble(end.x);
        buf.writeDouble(end.y);
        buf.writeDouble(end.z);
        buf.writeFloat(radius);
        buf.writeInt(color);
        buf.writeInt(color2);
        // VarInt keeps small non-negative counts short. A negative duration or delay still
        // round-trips, but it takes five bytes.
        buf.writeVarInt(duration);
        buf.writeVarInt(delay);
        buf.writeInt(entityId);
        buf.writeInt(extra);
        // The text is written with a VarInt length prefix. Text longer than the default limit of
        // 32767 characters makes encoding throw.
        buf.writeUtf(text);
    }

    private static VfxPayload read(RegistryFriendlyByteBuf buf) {
        // readByte sign-extends, so a kind written above 127 would come back negative.
        int kind = buf.readByte();
        // Java evaluates constructor arguments left to right, so the three reads land in x, y and
        // z in the same order write put them.
        Vec3 pos = new Vec3(buf.readDouble(), buf.readDouble(), buf.readDouble());
        Vec3 end = new Vec3(buf.readDouble(), buf.readDouble(), buf.readDouble());
        float radius = buf.readFloat();
        int color = buf.readInt();
        int color2 = buf.readInt();
        int duration = buf.readVarInt();
        int delay = buf.readVarInt();
        int entityId = buf.readInt();
        int extra = buf.readInt();
        String text = buf.readUtf();
        return new VfxPayload(kind, pos, end, radius, color, color2, duration, delay, entityId, extra, text);
    }

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * Adapts StreamCodec.of's (buffer, value) encoder order to the instance method write.
     */
    private static void encode(RegistryFriendlyByteBuf buf, VfxPayload p) {
        p.write(buf);
    }

}

/*
 * Carries the skill names a player owns and a list of skill cards as one custom packet, encoded
 * and decoded through CODEC. write sends the owned list, then each card's fields followed by its
 * abilities and meters, with a var-int count before every list. read takes the same fields in the
 * same order into new ArrayLists. The two share nothing but the buffer, so a field added, dropped
 * or moved in one must change in the other too, or every later field decodes out of place.
 */
package com.selvevel.dogshitskillsofdoomanddespair.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record HudPayload(List<String> owned, List<Card> cards) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<HudPayload> TYPE =
        new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("tensuranobuenoskills", "hud"));

    // the meter styles a card can carry
    public static final int BAR = 0;
    public static final int PIPS = 1;
    public static final int FLAG = 2;
    public static final int CHARGE = 3;
    public static final int INFO = 4;

    public static final StreamCodec<RegistryFriendlyByteBuf, HudPayload> CODEC = StreamCodec.<RegistryFriendlyByteBuf, HudPayload>of(
            (buf, payload) -> payload.write(buf),
            buf -> read(buf)
    );

    private void write(RegistryFriendlyByteBuf buf) {
        buf.writeVarInt(owned.size());
        for (String skill : owned) buf.writeUtf(skill);
        buf.writeVarInt(cards.size());
        for (Card card : cards) {
            buf.writeUtf(card.skill());
            buf.writeFloat(card.mastery());
            // maxMastery goes as a var-int, while cooldown and color below go as fixed four-byte
            // ints, so read must use the matching reader for each.
            buf.writeVarInt(card.maxMastery());
            buf.writeBoolean(card.mastered());
            buf.writeBoolean(card.toggled());
            buf.writeBoolean(card.slotted());
            buf.writeVarInt(card.abilities().size());
            for (Ability ability : card.abilities()) {
                buf.writeUtf(ability.modeId());
                buf.writeInt(ability.cooldown());
            }
            buf.writeVarInt(card.meters().size());
            for (Meter meter : card.meters()) {
                buf.writeUtf(meter.label());
                buf.writeUtf(meter.text());
                buf.writeFloat(meter.value());
                buf.writeFloat(meter.max());
                buf.writeInt(meter.color());
                // writeByte keeps only the low eight bits and readByte sign-extends them, so a
                // style of 200 would come back as -56; the styles 0 to 4 round-trip unchanged.
                buf.writeByte(meter.style());
            }
        }
    }

    private static HudPayload read(RegistryFriendlyByteBuf buf) {
        List<String> owned = new ArrayList<>();
        // The count runs down to zero, so a count of zero leaves the list empty.
        for (int count = buf.readVarInt(); count > 0; count--) {
            owned.add(buf.readUtf());
        }
        List<Card> cards = new ArrayList<>();
        for (int count = buf.readVarInt(); count > 0; count--) {
            String skill = buf.readUtf();
            float mastery = buf.readFloat();
            int maxMastery = buf.readVarInt();
            boolean mastered = buf.readBoolean();
            boolean toggled = buf.readBoolean();
            boolean slotted = buf.readBoolean();
            List<Ability> abilities = new ArrayList<>();
            for (int a = buf.readVarInt(); a > 0; a--) {
                String modeId = buf.readUtf();
                // modeId is read in its own statement first, so the string comes before the int,
                // as write sent them.
                abilities.add(new Ability(modeId, buf.readInt()));
            }
            List<Meter> meters = new ArrayList<>();
            for (int m = buf.readVarInt(); m > 0; m--) {
                String label = buf.readUtf();
                String text = buf.readUtf();
                // Java evaluates arguments left to right, so the two floats land in value and then
                // max, matching write.
                meters.add(new Meter(label, text, buf.readFloat(), buf.readFloat(), buf.readInt(), buf.readByte()));
            }
            cards.add(new Card(skill, mastery, maxMastery, mastered, toggled, slotted, abilities, meters));
        }
        return new HudPayload(owned, cards);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * One styled line of a skill's stats block; style is one of the meter
     * styles above.
     */
    public record Meter(String label, String text, float value, float max, int color, int style) {
    }

    /**
     * An ability the card can expose, with its remaining cooldown.
     */
    public record Ability(String modeId, int cooldown) {
    }

    /**
     * One skill's card: its mastery, state flags, abilities and meters.
     */
    public record Card(String skill, float mastery, int maxMastery, boolean mastered,
                       boolean toggled, boolean slotted,
                       List<Ability> abilities, List<Meter> meters) {
    }
}

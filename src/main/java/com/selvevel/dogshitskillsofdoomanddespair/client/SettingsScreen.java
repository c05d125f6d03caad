/*
 * Builds an in-game settings panel that edits ClientConfig values live, with four tabs of toggles,
 * cycling choices, sliders and one text box. init sizes a centered panel to the window and adds
 * one button per tab. It then runs the builder for the selected tab, which lays widgets into a
 * two-column grid through a running slot counter, and finally adds the reset and done buttons.
 * Every widget writes into the config as soon as it changes, and buttons call rebuildWidgets so
 * each label rereads the config. The hover hints come from a widget-to-text map, and removed saves
 * the spec once the screen goes away.
 */
package com.selvevel.dogshitskillsofdoomanddespair.client;

import com.selvevel.dogshitskillsofdoomanddespair.client.vfx.ClientVfx;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.DoubleConsumer;
import java.util.function.DoubleFunction;
import java.util.function.Function;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * The mod's own settings page. It shows our toggles grouped in tabs, shows the measured cost
 * underneath, and offers one click presets.
 */
public class SettingsScreen extends Screen {

    /**
     * Used plain for the title text and with an alpha added through argb for the outline and the
     * divider.
     */
    private static final int GOLD = 0xFFD766;
    /**
     * Vertical pitch of the slot grid: an 18 pixel widget plus a 3 pixel gap.
     */
    private static final int ROW = 21;

    /**
     * Constant order matters, because each tab button is placed by its ordinal from left to right.
     */
    private enum Tab {
        PERFORMANCE("Performance"),
        EFFECTS("Effects"),
        HUD("HUD"),
        MENUS("Menus");

        private final String title;

        Tab(final String title) {
            this.title = title;
        }
    }

    /**
     * One click bundles of settings. These sit at the top of the Performance tab and apply to every
     * option they describe together, so a weak machine is set with one click.
     */
    private enum Preset {
        /**
         * Arguments after the description follow the constructor order: detail, glows, distance,
         * max effects, other auras, HUD animation, blur, screen bending, 3D inventory.
         */
        FULL("Full",
            "Everything on, the way the mod was designed to look.",
            ClientConfig.Detail.FULL, true, 256, 256, true, true, 1.0D, true, true),
        MEDIUM("Medium",
            "Slightly rounder shapes traded for speed, and effects past 96 blocks hidden.",
            ClientConfig.Detail.MEDIUM, true, 96, 128, true, true, 1.0D, true, true),
        LOW("Low",
            "Rough shapes, 64 block range, no blur, screen bending or HUD animation.",
            ClientConfig.Detail.LOW, true, 64, 64, true, false, 0.0D, false, true),
        MINIMUM("Minimum",
            "For weak PCs: no smoke or glows, no other auras, 40 block range, flat menus.",
            ClientConfig.Detail.LOW, false, 40, 32, false, false, 0.0D, false, false);

        private final String title;
        private final String about;
        private final ClientConfig.Detail detail;
        private final boolean glows;
        private final int distance;
        private final int effects;
        private final boolean otherAuras;
        private final boolean animations;
        private final double blur;
        private final boolean distortion;
        private final boolean cinematic;

        Preset(final String title, final String about, final ClientConfig.Detail detail,
            final boolean glows, final int distance, final int effects, final boolean otherAuras,
            final boolean animations, final double blur, final boolean distortion, final boolean cinematic) {
            this.title = title;
            this.about = about;
            this.detail = detail;
            this.glows = glows;
            this.distance = distance;
            this.effects = effects;
            this.otherAuras = otherAuras;
            this.animations = animations;
            this.blur = blur;
            this.distortion = distortion;
            this.cinematic = cinematic;
        }

        /** Writes every value of this bundle into the live config. */
        private void apply() {
            // One detail value drives both the effect detail and the menu detail, so a preset
            // always sets them equal. Changing either one alone means no preset matches any more.
            ClientConfig.EFFECT_DETAIL.set(this.detail);
            ClientConfig.MENU_DETAIL.set(this.detail);
            ClientConfig.SOFT_GLOWS.set(this.glows);
            ClientConfig.EFFECT_DISTANCE.set(this.distance);
            ClientConfig.MAX_EFFECTS.set(this.effects);
            ClientConfig.OTHER_AURAS.set(this.otherAuras);
            ClientConfig.HUD_ANIMATIONS.set(this.animations);
            ClientConfig.INVENTORY_BLUR.set(this.blur);
            ClientConfig.SCREEN_WARP.set(this.distortion);
            ClientConfig.INVENTORY_3D.set(this.cinematic);
        }

        /** Whether the current config already matches this preset, so the active one can be marked. */
        private boolean matches() {
            // Boxed config values are unboxed for ==, so booleans and ints compare by value. Blur
            // uses a 0.001 tolerance because sliders store values rounded to thousandths. Settings
            // a preset leaves alone, such as My Aura, never affect the match.
            return ClientConfig.EFFECT_DETAIL.get() == this.detail
                && ClientConfig.MENU_DETAIL.get() == this.detail
                && ClientConfig.SOFT_GLOWS.get() == this.glows
                && ClientConfig.EFFECT_DISTANCE.get() == this.distance
                && ClientConfig.MAX_EFFECTS.get() == this.effects
                && ClientConfig.OTHER_AURAS.get() == this.otherAuras
                && ClientConfig.HUD_ANIMATIONS.get() == this.animations
                && Math.abs(ClientConfig.INVENTORY_BLUR.get() - this.blur) < 0.001D
                && ClientConfig.SCREEN_WARP.get() == this.distortion
                && ClientConfig.INVENTORY_3D.get() == this.cinematic;
        }
    }

    /** Which tab is shown. Static so reopening the page returns to where it was left. */
    private static Tab tab = Tab.PERFORMANCE;

    /**
     * Screen that onClose goes back to.
     */
    private final Screen parent;
    /** Remembers what each widget is for so the hint of the hovered one can be shown. */
    private final Map<AbstractWidget, String> hints = new LinkedHashMap<>();
    /**
     * Config values with a widget on the current tab, used only by the reset button. A value can
     * be listed more than once, which is harmless because restoring twice gives the same default.
     */
    private final List<ModConfigSpec.ConfigValue<?>> shown = new ArrayList<>();
    /**
     * Panel geometry, recomputed on every init so a resize or rebuild re-centers it.
     */
    private int left;
    private int top;
    private int panelWidth;
    private int panelHeight;
    /**
     * Next grid cell for the place helper: even numbers fall in the left column, odd in the right,
     * and slot / 2 gives the row.
     */
    private int slot;

    public SettingsScreen(final Screen parent) {
        super(Component.translatable("screen.tensuranobuenoskills.settings"));
        this.parent = parent;
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    protected void init() {
        // Width is capped at 360 and otherwise leaves a 6 pixel margin each side; a 320 wide
        // window gives a 308 wide panel with left at 6.
        this.panelWidth = Math.min(360, this.width - 12);
        this.panelHeight = Math.min(232, this.height - 8);
        this.left = (this.width - this.panelWidth) / 2;
        this.top = (this.height - this.panelHeight) / 2;
        // rebuildWidgets removes the widgets and calls init again, so these collections must be
        // emptied or they would keep entries for widgets that are gone.
        this.hints.clear();
        this.shown.clear();
        this.slot = 0;

        // With a 360 wide panel this is 344 / 4 = 86, so each tab button is 84 wide with a 2 pixel
        // gap.
        final int tabWidth = (this.panelWidth - 16) / Tab.values().length;
        for (final Tab each : Tab.values()) {
            final Button button = this.addRenderableWidget(Button.builder(Component.literal(each.title), pressed -> {
                tab = each;
                this.rebuildWidgets();
            }).bounds(this.left + 8 + each.ordinal() * tabWidth, this.top + 20, tabWidth - 2, 18).build());
            // The selected tab's button is disabled, which is how the current tab is marked.
            button.active = each != tab;
        }

        switch (tab) {
            case PERFORMANCE -> this.performance();
            case EFFECTS -> this.effects();
            case HUD -> this.hud();
            case MENUS -> this.menus();
            default -> {
            }
        }

        // Each bottom button takes half the inner width: 170 pixels on a 360 wide panel, with a 4
        // pixel gap between them.
        final int half = (this.panelWidth - 20) / 2;
        final Button reset = this.addRenderableWidget(
            Button.builder(Component.literal("Reset This Tab"), pressed -> {
                // Only values listed on this tab are reset. Values that also appear on another
                // tab, such as Screen Bending, change there too.
                this.shown.forEach(SettingsScreen::restore);
                this.rebuildWidgets();
            }).bounds(this.left + 8, this.top + this.panelHeight - 24, half, 18).build());
        this.hints.put(reset, "Puts the settings on this tab back to how the mod ships.");
        this.addRenderableWidget(
            Button.builder(Component.literal("Done"), pressed -> this.onClose())
                .bounds(this.left + 12 + half, this.top + this.panelHeight - 24, half, 18).build());
    }

    /**
     * Generic so the wildcard type is captured and getDefault and set agree on one type.
     */
    private static <T> void restore(final ModConfigSpec.ConfigValue<T> value) {
        value.set(value.getDefault());
    }

    // ==================================================================================
    // Tabs
    // ==================================================================================

    private void performance() {
        // Presets fill the row at top + 42, which is the same y as grid row 0.
        final Preset[] presets = Preset.values();
        final int presetWidth = (this.panelWidth - 16) / presets.length;
        for (final Preset preset : presets) {
            // The preset that matches the current config is wrapped in angle marks.
            final Component label = Component.literal(preset.matches() ? "> " + preset.title + " <" : preset.title);
            final Button button = this.addRenderableWidget(
                Button.builder(label, pressed -> {
                    preset.apply();
                    this.rebuildWidgets();
                }).bounds(this.left + 8 + preset.ordinal() * presetWidth, this.top + 42, presetWidth - 2, 18)
                    .build());
            this.hints.put(button, preset.about);
        }
        // Slot 2 is the start of grid row 1, so the first setting goes below the preset row.
        this.slot = 2;

        this.detail("Effect Detail", ClientConfig.EFFECT_DETAIL,
            "How round the rings, orbs, glows and screen bending are built.");
        this.toggle("Smoke and Glows", ClientConfig.SOFT_GLOWS,
            "The soft round blobs used for smoke, fire and light. Turning them off hides parts of some effects.");
        this.distance();
        // Range 16 to 256 in steps of 8.
        this.whole("Max Effects", ClientConfig.MAX_EFFECTS, 16, 256, 8, value -> Integer.toString(value),
            "How many effects may exist at once. The oldest passing ones are dropped first.");
        this.toggle("My Aura", ClientConfig.OWN_AURA,
            "The aura around your own character.");
        this.toggle("Other Auras", ClientConfig.OTHER_AURAS,
            "Auras around other players and creatures.");
        this.detail("3D Menu Detail", ClientConfig.MENU_DETAIL,
            "How finely the tilted 3D menu panel is built.");
        this.percent("Menu Blur", ClientConfig.INVENTORY_BLUR, 1.0D,
            "Blur behind the 3D menus. At 0 the blur is skipped entirely.");
        this.toggle("Screen Bending", ClientConfig.SCREEN_WARP,
            "Splitting, lensing and shattering of the whole view. Also turn off if a shader pack disagrees.");
        this.toggle("HUD Animation", ClientConfig.HUD_ANIMATIONS,
            "The moving decorations on the skill panel and in the Skill Codex.");
    }

    private void effects() {
        // This tab places its six widgets in slots 0 to 5, filling three grid rows.
        this.toggle("World Effects", ClientConfig.WORLD_EFFECTS,
            "Every custom effect and aura in the world. Off saves the most, but hides incoming attacks.");
        this.percent("Camera Shake", ClientConfig.SHAKE_STRENGTH, 2.0D,
            "Shaking and zoom punches. 0 turns both off.");
        this.toggle("Impact Frames", ClientConfig.IMPACT_FRAMES,
            "Flashes, slashes and cracks across the screen. Turn off if flashing images bother you.");
        this.toggle("Edge Tint", ClientConfig.SCREEN_TINT,
            "Color and darkness at the edges of the screen.");
        this.toggle("Ability Banners", ClientConfig.BANNERS,
            "The large ability name shown when you use one.");
        this.toggle("Screen Bending", ClientConfig.SCREEN_WARP,
            "Splitting, lensing and shattering of the whole view.");
    }

    private void hud() {
        this.toggle("Skill HUD", ClientConfig.HUD_ENABLED,
            "The skill panel and charge gauge.");
        // Labels come from the enum constant names through words.
        this.choice("Position", ClientConfig.HUD_ANCHOR, ClientConfig.Anchor.values(),
            SettingsScreen::words, "Which side of the screen the skill panel sits on.");
        this.whole("Offset X", ClientConfig.HUD_OFFSET_X, -400, 400, 2,
            value -> Integer.toString(value), "Moves the panel away from the side of the screen.");
        this.whole("Offset Y", ClientConfig.HUD_OFFSET_Y, -300, 300, 2,
            value -> Integer.toString(value), "Moves the panel up (negative) or down (positive).");
        // Written directly rather than through percent, because the scale runs from 0.4 to 2.0 in
        // 0.05 steps and shows e.g. 1.25 as 125%.
        this.slider("Scale", ClientConfig.HUD_SCALE, 0.4D, 2.0D, 0.05D,
            value -> Math.round(value * 100.0D) + "%", value -> ClientConfig.HUD_SCALE.set(value),
            ClientConfig.HUD_SCALE.get(), "Size of the skill panel.");
        this.toggle("HUD Animation", ClientConfig.HUD_ANIMATIONS,
            "The moving decorations on the skill panel.");
    }

    private void menus() {
        this.toggle("3D Inventory", ClientConfig.INVENTORY_3D,
            "The over the shoulder inventory and menus.");
        this.toggle("3D Other Menus", ClientConfig.INVENTORY_ALL,
            "Off stages only your own inventory.");
        this.toggle("Dark Panel", ClientConfig.INVENTORY_DARK,
            "A dark, see-through inventory instead of the grey one.");
        this.detail("3D Menu Detail", ClientConfig.MENU_DETAIL,
            "How finely the tilted 3D menu panel is built.");
        this.percent("Menu Blur", ClientConfig.INVENTORY_BLUR, 1.0D,
            "Blur behind the 3D menus.");
        this.percent("Camera Follow", ClientConfig.INVENTORY_FOLLOW, 2.0D,
            "How far the camera follows your cursor.");

        // The text box is placed by hand below the slider rows.
        final EditBox flat = new EditBox(this.font, this.left + 9, this.top + 125, this.panelWidth - 18, 16,
            Component.literal("Flat screens"));
        // Raises the length limit so a long comma-separated list fits.
        flat.setMaxLength(1024);
        flat.setValue(ClientConfig.INVENTORY_FLAT.get());
        // The config is updated on every keystroke, not on leaving the box.
        flat.setResponder(ClientConfig.INVENTORY_FLAT::set);
        this.addRenderableWidget(flat);
        // Listed in shown so Reset This Tab also clears the text.
        this.shown.add(ClientConfig.INVENTORY_FLAT);
        this.hints.put(flat,
            "Screens to keep flat: class names or parts of them, separated by commas."
                + " run/logs/latest.log or logs/latest.log lists them.");
        // The six widgets above fill rows 0 to 2 and the box sits around row 4. Slot 10 puts the
        // next toggle on row 5, at top + 147, clear of the box that ends at top + 141.
        this.slot = 10;

        this.toggle("Skill Scan", ClientConfig.SKILL_SCAN,
            "Reads every skill on joining a world. Off: waits until you open the Skill Codex.");
    }

    // ==================================================================================
    // Widget placement
    // ==================================================================================

    private int columnWidth() {
        // Two columns plus a 4 pixel gap and an 8 pixel margin each side: 8 + 170 + 4 + 170 + 8 =
        // 360.
        return (this.panelWidth - 20) / 2;
    }

    private int slotX() {
        // For slot 3 this is the right column: left + 8 + 174.
        return this.left + 8 + (this.slot % 2) * (this.columnWidth() + 4);
    }

    private int slotY() {
        // For slot 3 this is row 1: top + 42 + 21 = top + 63.
        return this.top + 42 + (this.slot / 2) * ROW;
    }

    /**
     * Callers size the widget from the current slot before calling this, so the slot must only
     * advance here, after placement.
     */
    private void place(final AbstractWidget widget, final ModConfigSpec.ConfigValue<?> value, final String hint) {
        this.addRenderableWidget(widget);
        this.shown.add(value);
        this.hints.put(widget, hint);
        this.slot++;
    }

    private void toggle(final String name, final ModConfigSpec.BooleanValue value, final String hint) {
        final Button button = Button.builder(
            Component.literal(name + ": " + (value.get() ? "On" : "Off")),
            pressed -> {
                // Flips the value and rebuilds so the label shows the new On or Off.
                value.set(!value.get());
                this.rebuildWidgets();
            }).bounds(this.slotX(), this.slotY(), this.columnWidth(), 18).build();
        this.place(button, value, hint);
    }

    private <T extends Enum<T>> void choice(final String name, final ModConfigSpec.EnumValue<T> value,
        final T[] options, final Function<T, String> label, final String hint) {
        final Button button = Button.builder(
            Component.literal(name + ": " + label.apply(value.get())),
            pressed -> {
                // Adding length - 1 modulo length steps back by one, so shift-click cycles in
                // reverse; with three options and ordinal 0 it gives (0 + 2) % 3 = 2.
                final int step = hasShiftDown() ? options.length - 1 : 1;
                value.set(options[(value.get().ordinal() + step) % options.length]);
                this.rebuildWidgets();
            }).bounds(this.slotX(), this.slotY(), this.columnWidth(), 18).build();
        this.place(button, value, hint);
    }

    private void detail(final String name, final ModConfigSpec.EnumValue<ClientConfig.Detail> value, final String hint) {
        this.choice(name, value, ClientConfig.Detail.values(), SettingsScreen::words, hint);
    }

    /**
     * Turns a constant name into title case, one word per underscore part; a constant named
     * TOP_LEFT would read "Top Left".
     */
    private static String words(final Enum<?> value) {
        final StringBuilder text = new StringBuilder();
        for (final String word : value.name().split("_")) {
            if (!text.isEmpty()) {
                text.append(' ');
            }
            text.append(word.charAt(0)).append(word.substring(1).toLowerCase(Locale.ROOT));
        }
        return text.toString();
    }

    private void distance() {
        // The top of the track is the unlimited value, which reads "No limit" instead of a block
        // count.
        this.whole("Effect Range", ClientConfig.EFFECT_DISTANCE, 16, ClientConfig.UNLIMITED_DISTANCE, 8,
            value -> value >= ClientConfig.UNLIMITED_DISTANCE ? "No limit" : value + " blocks",
            "Effects and other auras farther away than this are not drawn.");
    }

    private void whole(final String name, final ModConfigSpec.IntValue value, final int low, final int high,
        final int step, final Function<Integer, String> label, final String hint) {
        // The slider works in doubles, so both the label and the stored value round to the nearest
        // whole number.
        this.slider(name, value, low, high, step, current -> label.apply((int) Math.round(current)),
            current -> value.set((int) Math.round(current)), value.get(), hint);
    }

    private void percent(final String name, final ModConfigSpec.DoubleValue value, final double high,
        final String hint) {
        // Runs from 0 to the given maximum in 0.05 steps and shows the value as a percent, so 1.35
        // reads "135%".
        this.slider(name, value, 0.0D, high, 0.05D, current -> Math.round(current * 100.0D) + "%",
            value::set, value.get(), hint);
    }

    private void slider(final String name, final ModConfigSpec.ConfigValue<?> value, final double low, final double high,
        final double step, final DoubleFunction<String> label, final DoubleConsumer store, final double current,
        final String hint) {
        // Work out where the current value sits on a 0..1 track, so every slider starts where it was left.
        final double start = Math.max(0.0D, Math.min(1.0D, (current - low) / (high - low)));
        final Slider slider = new Slider(this.slotX(), this.slotY(), this.columnWidth(), name,
            start, low, high, step, label, store, current);
        this.place(slider, value, hint);
    }

    /**
     * A slider with a real name baked into its label, so it reads in the same "Name: value" order as
     * everything else.
     */
    private static final class Slider extends AbstractSliderButton {
        private final String name;
        private final double low;
        private final double high;
        private final double step;
        private final DoubleFunction<String> label;
        private final DoubleConsumer store;
        /**
         * The real, snapped value shown in the label, kept apart from the base class's 0..1 track
         * position.
         */
        private double number;

        private Slider(final int x, final int y, final int width, final String name, final double position,
            final double low, final double high, final double step, final DoubleFunction<String> label,
            final DoubleConsumer store, final double current) {
            // The message starts empty because the fields are not yet set while the super
            // constructor runs; updateMessage fills it once they are.
            super(x, y, width, 18, Component.empty(), position);
            this.name = name;
            this.low = low;
            this.high = high;
            this.step = step;
            this.label = label;
            this.store = store;
            this.number = current;
            this.updateMessage();
        }

        @Override
        protected void updateMessage() {
            this.setMessage(Component.literal(this.name + ": " + this.label.apply(this.number)));
        }

        @Override
        protected void applyValue() {
            // Quantize so dragging the handle lands on neat numbers instead of 3.7000001 of something.
            final double raw = this.low + this.value * (this.high - this.low);
            // For a 0 to 2 percent slider at track position 0.337: raw is 0.674, 0.674 / 0.05 =
            // 13.48 rounds to 13, and 13 * 0.05 gives 0.65.
            final double snapped = Math.round(raw / this.step) * this.step;
            // Rounding to thousandths removes the floating error of the step multiply, and the
            // clamp keeps the result inside low to high.
            this.number = Math.max(this.low, Math.min(this.high, Math.round(snapped * 1000.0D) / 1000.0D));
            // Called on every drag update, so the config changes live while dragging.
            this.store.accept(this.number);
        }
    }

    // ==================================================================================
    // Painting
    // ==================================================================================

    private static int argb(final int rgb, final int alpha) {
        // Replaces the top byte with the alpha; argb(0x000000, 110) gives 0x6E000000.
        return alpha << 24 | rgb & 0xFFFFFF;
    }

    @Override
    public void renderBackground(final GuiGraphics graphics, final int mouseX, final int mouseY,
        final float partialTick) {
        // In a world the scrim is skipped while the inventory stage is capturing.
        final boolean staged = InventoryStage.capturing();
        // Outside a world the stock background is drawn. In a world a translucent black scrim is
        // drawn instead, unless InventoryStage reports capturing.
        if (this.minecraft == null || this.minecraft.level == null) {
            super.renderBackground(graphics, mouseX, mouseY, partialTick);
        } else if (!staged) {
            graphics.fill(0, 0, this.width, this.height, argb(0x000000, 110));
        }
        // The panel body is a near-opaque vertical gradient from a dark violet at the top to
        // almost black at the bottom.
        graphics.fillGradient(this.left, this.top, this.left + this.panelWidth, this.top + this.panelHeight,
            argb(0x14101F, 240), argb(0x030306, 240));
        graphics.renderOutline(this.left, this.top, this.panelWidth, this.panelHeight, argb(GOLD, 220));
        // A 1 pixel gold divider under the title, inset 8 pixels each side.
        graphics.fill(this.left + 8, this.top + 17, this.left + this.panelWidth - 8, this.top + 18,
            argb(GOLD, 90));
    }

    @Override
    public void render(final GuiGraphics graphics, final int mouseX, final int mouseY, final float partialTick) {
        // Text is drawn after super.render so it lands on top of the panel and widgets.
        super.render(graphics, mouseX, mouseY, partialTick);
        graphics.drawCenteredString(this.font, this.title, this.left + this.panelWidth / 2, this.top + 6, GOLD);

        if (tab == Tab.MENUS) {
            // Caption for the flat-screens text box, 12 pixels above the box at top + 125.
            graphics.drawString(this.font, "Screens to keep flat:", this.left + 9, this.top + 113, 0xD6D6DE, false);
        }

        String hint = null;
        // No break, so if several widgets report hovered, the last one in insertion order wins;
        // the LinkedHashMap keeps that order stable.
        for (final Map.Entry<AbstractWidget, String> entry : this.hints.entrySet()) {
            if (entry.getKey().isHovered()) {
                hint = entry.getValue();
            }
        }
        // Three 9 pixel lines from here end just above the bottom buttons at panelHeight - 24.
        final int y = this.top + this.panelHeight - 54;
        if (hint != null) {
            // Hints are wrapped to the panel's inner width, and only the first three lines are
            // drawn.
            final List<FormattedCharSequence> lines = this.font.split(Component.literal(hint), this.panelWidth - 18);
            for (int i = 0; i < Math.min(3, lines.size()); i++) {
                graphics.drawString(this.font, lines.get(i), this.left + 9, y + i * 9, 0xD6D6DE, false);
            }
        } else if (tab == Tab.PERFORMANCE || tab == Tab.EFFECTS) {
            // The measured cost text is cut to one line of the panel width, not wrapped.
            graphics.drawString(this.font, this.font.plainSubstrByWidth(ClientVfx.cost(), this.panelWidth - 18),
                this.left + 9, y + 4, 0x8FE08F, false);
            graphics.drawString(this.font, "Hover over a setting to read about it.",
                this.left + 9, y + 16, 0x9A9AA4, false);
        } else {
            graphics.drawString(this.font, "Hover over a setting to read about it.",
                this.left + 9, y + 10, 0x9A9AA4, false);
        }
    }

    @Override
    public void onClose() {
        // Goes back to the screen that opened this one.
        if (this.minecraft != null) {
            this.minecraft.setScreen(this.parent);
        }
    }

    @Override
    public void removed() {
        // Writes the config to disk once on leaving, which persists every live set call made while
        // the screen was open.
        ClientConfig.SPEC.save();
    }
}

/*
 * Builds the client config spec. A static initializer defines each option with its key and
 * default, and gives numeric options an allowed range. It then builds SPEC, which ClientSetup.init
 * registers as the CLIENT config. The public value fields are read by the HUD, screen effects,
 * inventory presentation and world effect code. They are backed by that registered config, so
 * reads belong after registration.
 */
package com.selvevel.dogshitskillsofdoomanddespair.client;

import net.neoforged.neoforge.common.ModConfigSpec;

/** Player-facing VFX and HUD preferences (client-only, local). */
public final class ClientConfig {

    /**
     * Detail level shared by effectDetail and menuDetail, and both default to FULL.
     */
    public enum Detail {
        LOW, MEDIUM, FULL
    }

    /**
     * Placement choice for the skill HUD, stored under the key hudCorner with BOTTOM_RIGHT as the
     * default.
     */
    public enum Anchor {
        TOP_LEFT, MIDDLE_LEFT, BOTTOM_LEFT, TOP_RIGHT, MIDDLE_RIGHT, BOTTOM_RIGHT
    }

    /**
     * This is both the default and the upper bound of effectDistance and maxEffects, whose lower
     * bound is 16. A fresh config therefore starts each of them at 256, the top of its range.
     */
    public static final int UNLIMITED_DISTANCE = 256;

    public static final ModConfigSpec SPEC;

    public static final ModConfigSpec.EnumValue<Detail> EFFECT_DETAIL;
    public static final ModConfigSpec.BooleanValue SOFT_GLOWS;

    public static final ModConfigSpec.IntValue EFFECT_DISTANCE;
    public static final ModConfigSpec.IntValue MAX_EFFECTS;

    public static final ModConfigSpec.BooleanValue OWN_AURA;
    public static final ModConfigSpec.BooleanValue OTHER_AURAS;

    public static final ModConfigSpec.EnumValue<Detail> MENU_DETAIL;
    public static final ModConfigSpec.BooleanValue HUD_ANIMATIONS;

    public static final ModConfigSpec.BooleanValue SKILL_SCAN;

    public static final ModConfigSpec.BooleanValue HUD_ENABLED;
    public static final ModConfigSpec.EnumValue<Anchor> HUD_ANCHOR;
    public static final ModConfigSpec.IntValue HUD_OFFSET_X;
    public static final ModConfigSpec.IntValue HUD_OFFSET_Y;
    public static final ModConfigSpec.DoubleValue HUD_SCALE;

    public static final ModConfigSpec.BooleanValue BANNERS;
    public static final ModConfigSpec.BooleanValue SCREEN_TINT;
    public static final ModConfigSpec.BooleanValue WORLD_EFFECTS;
    public static final ModConfigSpec.DoubleValue SHAKE_STRENGTH;
    public static final ModConfigSpec.BooleanValue IMPACT_FRAMES;
    public static final ModConfigSpec.BooleanValue SCREEN_WARP;

    public static final ModConfigSpec.BooleanValue INVENTORY_3D;
    public static final ModConfigSpec.BooleanValue INVENTORY_ALL;
    public static final ModConfigSpec.BooleanValue INVENTORY_DARK;
    public static final ModConfigSpec.DoubleValue INVENTORY_BLUR;
    public static final ModConfigSpec.DoubleValue INVENTORY_FOLLOW;
    public static final ModConfigSpec.ConfigValue<String> INVENTORY_FLAT;

    static {
        // Every final field is assigned exactly once in this block before SPEC is built from the
        // builder. The define calls follow this order, not the order of the field declarations.
        ModConfigSpec.Builder b = new ModConfigSpec.Builder();

        HUD_ENABLED = b.define("hudEnabled", true);
        HUD_ANCHOR = b.defineEnum("hudCorner", Anchor.BOTTOM_RIGHT);
        // Values must lie within their ranges: the offsets within -2000 to 2000 and hudScale
        // within 0.4 to 2.0. The defaults are an offset of 4 on x, 0 on y, and a scale of 0.85.
        HUD_OFFSET_X = b.defineInRange("hudOffsetX", 4, -2000, 2000);
        HUD_OFFSET_Y = b.defineInRange("hudOffsetY", 0, -2000, 2000);
        HUD_SCALE = b.defineInRange("hudScale", 0.85, 0.4, 2.0);

        BANNERS = b.define("abilityBanners", true);
        SCREEN_TINT = b.define("screenEdgeTint", true);
        WORLD_EFFECTS = b.define("solidWorldEffects", true);
        // Shake strength ranges from 0.0 to 2.0, so its default of 1.0 sits at the midpoint.
        SHAKE_STRENGTH = b.defineInRange("cameraShakeStrength", 1.0, 0.0, 2.0);
        IMPACT_FRAMES = b.define("impactFrames", true);
        SCREEN_WARP = b.define("screenDistortion", true);

        INVENTORY_3D = b.define("cinematicInventory", true);
        INVENTORY_ALL = b.define("cinematicAllScreens", true);
        INVENTORY_FLAT = b.define("cinematicFlatScreens", "");
        INVENTORY_DARK = b.define("darkInventoryPanel", true);
        // Blur is limited to 0.0 to 1.0 with the maximum as default, while camera follow allows up
        // to 2.0 with 1.0 as default.
        INVENTORY_BLUR = b.defineInRange("inventoryBlur", 1.0, 0.0, 1.0);
        INVENTORY_FOLLOW = b.defineInRange("inventoryCameraFollow", 1.0, 0.0, 2.0);

        EFFECT_DETAIL = b.defineEnum("effectDetail", Detail.FULL);
        SOFT_GLOWS = b.define("smokeAndGlows", true);
        EFFECT_DISTANCE = b.defineInRange("effectDistance", UNLIMITED_DISTANCE, 16, UNLIMITED_DISTANCE);
        MAX_EFFECTS = b.defineInRange("maxEffects", UNLIMITED_DISTANCE, 16, UNLIMITED_DISTANCE);
        OWN_AURA = b.define("showOwnAura", true);
        OTHER_AURAS = b.define("showOtherAuras", true);

        MENU_DETAIL = b.defineEnum("menuDetail", Detail.FULL);
        HUD_ANIMATIONS = b.define("hudAnimations", true);

        SKILL_SCAN = b.define("skillScan", true);

        SPEC = b.build();
    }

    private ClientConfig() {
    }
}

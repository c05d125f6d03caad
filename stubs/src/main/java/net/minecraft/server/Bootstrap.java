// Stand-in for Minecraft's Bootstrap: loads the vanilla constant classes so the built-in registries are filled.
package net.minecraft.server;

public final class Bootstrap {
    /** The classes whose static initialisers register vanilla entries. */
    private static final String[] VANILLA = {
            "net.minecraft.world.effect.MobEffects",
            "net.minecraft.world.entity.ai.attributes.Attributes",
            "net.minecraft.world.entity.EntityType",
            "net.minecraft.world.item.Items",
            "net.minecraft.sounds.SoundEvents",
            "net.minecraft.core.component.DataComponents",
            "net.minecraft.tags.DamageTypeTags",
            "net.minecraft.tags.ItemTags",
            "net.minecraft.world.damagesource.DamageTypes",
    };

    private static volatile boolean done;

    public static synchronized void bootStrap() {
        if (done) return;
        done = true;
        for (String name : VANILLA) {
            try {
                Class.forName(name, true, Bootstrap.class.getClassLoader());
            } catch (ClassNotFoundException e) {
                // A class the stand-ins don't have registers nothing.
            }
        }
    }

}

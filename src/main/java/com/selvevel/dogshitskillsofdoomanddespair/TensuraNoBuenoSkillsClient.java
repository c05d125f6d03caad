package com.selvevel.dogshitskillsofdoomanddespair;

import com.selvevel.dogshitskillsofdoomanddespair.client.SettingsScreen;

import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;

// This class will not load on dedicated servers. Accessing client side code from here is safe.
@Mod(value = "tensuranobuenoskills", dist = Dist.CLIENT)
// You can use EventBusSubscriber to automatically register all static methods in the class annotated with @SubscribeEvent
@EventBusSubscriber(modid = "tensuranobuenoskills", value = Dist.CLIENT)
public class TensuraNoBuenoSkillsClient {
    /**
     * Runs only on the physical client, so registering the config screen factory here never
     * touches server-only code.
     */
    public TensuraNoBuenoSkillsClient(ModContainer container) {
        // The config screen is the mod's own settings screen, the same one ClientSetup registers.
        // The config screen is accessed by going to the Mods screen > clicking on your mod > clicking on config.
        container.registerExtensionPoint(IConfigScreenFactory.class, (mod, parent) -> new SettingsScreen(parent));
    }

    @SubscribeEvent
    static void onClientSetup(FMLClientSetupEvent event) {
        // Fires once during client setup; the user name comes from the logged-in session, not from
        // any world or server.
        TensuraNoBuenoSkills.LOGGER.info("HELLO FROM CLIENT SETUP");
        TensuraNoBuenoSkills.LOGGER.info("MINECRAFT NAME >> {}", Minecraft.getInstance().getUser().getName());
    }
}

/*
 * Mod entry point. Its constructor runs once when the mod loads: it initialises skills and the
 * Terminus event hooks, then adds the network registration listener to the mod bus. On the client
 * distribution it also hands the mod bus and container to the client wiring.
 */
package com.selvevel.dogshitskillsofdoomanddespair;

import com.mojang.logging.LogUtils;
import com.selvevel.dogshitskillsofdoomanddespair.client.ClientSetup;
import com.selvevel.dogshitskillsofdoomanddespair.event.TerminusEvents;
import com.selvevel.dogshitskillsofdoomanddespair.network.ModNetwork;
import com.selvevel.dogshitskillsofdoomanddespair.registry.ModSkills;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.FMLEnvironment;

import org.slf4j.Logger;

@Mod(TensuraNoBuenoSkills.MODID)
public class TensuraNoBuenoSkills {

    /**
     * The same id is written as a literal namespace in ClientSetup's GUI layer locations, so
     * changing it means changing those too.
     */
    public static final String MODID = "tensuranobuenoskills";
    public static final Logger LOGGER = LogUtils.getLogger();

    public TensuraNoBuenoSkills(IEventBus modBus, ModContainer container) {
        ModSkills.init();
        TerminusEvents.init();
        modBus.addListener(ModNetwork::register);

        // This distribution check keeps ClientSetup and the client classes it references from
        // being loaded on a dedicated server.
        if (FMLEnvironment.dist == Dist.CLIENT) {
            ClientSetup.init(modBus, container);
        }
    }
}

/*
 * Registers two client-bound payload types under the version string "3" and routes each received
 * payload to its client handler. The handlers ignore the context argument, and the client-side
 * code decides what each payload does on screen.
 */
package com.selvevel.dogshitskillsofdoomanddespair.network;

import com.selvevel.dogshitskillsofdoomanddespair.client.ClientPayloads;

import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * Registers the pack's client-bound payloads and hands each one to the client handlers.
 */
public final class ModNetwork {
    private ModNetwork() {}

    public static void register(RegisterPayloadHandlersEvent event) {
        PayloadRegistrar registrar = event.registrar("3");

        registrar.playToClient(HudPayload.TYPE, HudPayload.CODEC, (payload, context) -> ClientPayloads.hud(payload));
        registrar.playToClient(VfxPayload.TYPE, VfxPayload.CODEC, (payload, context) -> ClientPayloads.vfx(payload));
    }
}

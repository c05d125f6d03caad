// Stand-in for NeoForge's payload context: handed to a payload handler with the payload (no handler here asks it anything).
package net.neoforged.neoforge.network.handling;

public interface IPayloadContext {
}

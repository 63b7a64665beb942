package net.neoforged.neoforge.network.handling;

/** Stand-in for NeoForge's IPayloadHandler: handles one decoded payload. */
@FunctionalInterface
public interface IPayloadHandler<T> {
    void handle(T payload, IPayloadContext context);
}

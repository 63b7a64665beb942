package com.quavedor;

import com.quavedor.config.QuaveDorConfig;
import com.quavedor.network.QuaveDorNetwork;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;

/**
 * Entry point NeoForge constructs. Commands and session handling join the game bus through
 * CommonEvents' @EventBusSubscriber.
 */
@Mod("quavedor")
public final class QuaveDor {
    public QuaveDor(IEventBus modEventBus, ModContainer container) {
        container.registerConfig(ModConfig.Type.SERVER, QuaveDorConfig.SPEC);
        modEventBus.addListener(QuaveDorNetwork::register);
    }
}

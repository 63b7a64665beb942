/*
 * Hooks the mod into three server-wide events. Command registration hands the dispatcher to
 * NewsCommands. Player logout calls deactivate and player login calls restoreRemembered, each on
 * the level's QuaveDorData with the player's UUID.
 */
package com.quavedor.event;

import com.quavedor.command.NewsCommands;
import com.quavedor.data.QuaveDorData;

import net.minecraft.server.level.ServerLevel;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

@EventBusSubscriber(modid = "quavedor")
public final class CommonEvents {
    @SubscribeEvent
    public static void registerCommands(RegisterCommandsEvent event) {
        NewsCommands.register(event.getDispatcher());
    }

    @SubscribeEvent
    public static void playerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        // Both player hooks act only on the server side. The pattern match also supplies the
        // ServerLevel that QuaveDorData.get needs, so a client-side level is skipped.
        if (!event.getEntity().level().isClientSide() && event.getEntity().level() instanceof ServerLevel level) {
            QuaveDorData.get(level).deactivate(event.getEntity().getUUID());
        }
    }

    @SubscribeEvent
    public static void playerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (!event.getEntity().level().isClientSide() && event.getEntity().level() instanceof ServerLevel level) {
            QuaveDorData.get(level).restoreRemembered(event.getEntity().getUUID());
        }
    }

    private CommonEvents() {
    }
}

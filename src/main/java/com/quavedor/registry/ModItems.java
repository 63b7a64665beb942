/*
 * Declares the mod's one item, a news article, through a Forge deferred register that only creates
 * the item once register attaches that register to the mod bus group.
 */
package com.quavedor.registry;

import com.quavedor.item.NewsArticleItem;

import net.minecraft.world.item.Item;
import net.minecraftforge.eventbus.api.bus.BusGroup;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModItems {
    private static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "quavedor");

    public static final RegistryObject<Item> NEWS_ARTICLE = ITEMS.register(
            "news_article",
            () -> new NewsArticleItem(new Item.Properties().setId(ITEMS.key("news_article")).stacksTo(1))
    );

    private ModItems() {}

    public static void register(BusGroup modBusGroup) {
        ITEMS.register(modBusGroup);
    }
}

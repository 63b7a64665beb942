/*
 * Drives the mod with no game running. Startup posts payload registration on the mod bus, then
 * starts the server and network, then posts command registration on the game bus. After that, each
 * input line is one tick, one action and a synchronous delivery of every payload. Nothing runs
 * between lines.
 */
package net.neoforged.fml;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.lang.reflect.RecordComponent;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

/**
 * Stand-in for what NeoForge and a dedicated server do around the mod, and the example's launcher.
 * It constructs each @Mod class with a mod bus and a container, registers the @EventBusSubscriber
 * classes on the game bus, posts the registration events and starts a stand-in server on a world
 * folder. Each input line is one step: the server ticks once, runs the line, the network delivers
 * what is in flight and the host prints what each player received.
 */
public final class ExampleHost {
    static {
        // The event bus logs through Log4j; without an implementation on the class path it would
        // warn at every start.
        System.setProperty("log4j2.loggerContextFactory", "org.apache.logging.log4j.simple.SimpleLoggerContextFactory");
    }

    private final ModContainer container = new ModContainer();
    private final IEventBus gameBus = BusBuilder.builder().build();
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
    private final MinecraftServer server;
    private final Map<String, Minecraft> clients = new LinkedHashMap<>();
    private final Map<ServerPlayer, int[]> printed = new HashMap<>();
    private final List<String> console = new ArrayList<>();
    private boolean stopped;

    public ExampleHost(Path worldFolder) {
        IEventBus modBus = BusBuilder.builder().build();
        for (Class<?> type : loadedClasses()) {
            try {
                if (type.isAnnotationPresent(Mod.class)) type.getConstructor(IEventBus.class, ModContainer.class).newInstance(modBus, container);
            } catch (ReflectiveOperationException exception) {
                throw new IllegalStateException("Cannot construct mod " + type.getName(), exception);
            }
            if (type.isAnnotationPresent(EventBusSubscriber.class)) gameBus.register(type);
        }
        modBus.post(new RegisterPayloadHandlersEvent());
        server = new MinecraftServer(worldFolder);
        NetworkRegistry.start(server);
        gameBus.post(new RegisterCommandsEvent(dispatcher));
    }

    public static void main(String[] args) throws IOException {
        ExampleHost host = new ExampleHost(Path.of(args.length > 0 ? args[0] : "world"));
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while (!host.stopped && (line = input.readLine()) != null) {
            if (!line.isBlank()) System.out.print(host.run(line));
        }
        if (!host.stopped) System.out.print(host.run("stop"));
    }

    public ModContainer container() { return container; }
    public MinecraftServer server() { return server; }
    public ServerPlayer player(String name) { return server.getPlayerList().getPlayerByName(name); }
    public Minecraft client(String name) { return clients.get(name.toLowerCase()); }

    /** Ticks the server, runs one input line, delivers what is in flight, and returns what was printed. */
    public String run(String line) {
        String[] words = line.trim().split(" ", 2);
        String rest = words.length > 1 ? words[1].trim() : "";
        StringBuilder out = new StringBuilder();
        // Time moves one tick per input line, not twenty ticks a second as on a running server.
        server.tick();
        switch (words[0]) {
            case "join" -> join(rest.split(" ")[0], rest.endsWith(" op"));
            case "leave" -> leave(rest);
            case "console" -> command(CommandSourceStack.console(server, console), rest);
            case "stop" -> {
                server.stop();
                stopped = true;
                out.append("World saved.\n");
            }
            default -> {
                ServerPlayer player = player(words[0]);
                if (player == null) out.append("Unknown input: ").append(line).append('\n');
                else if (rest.startsWith("/")) command(CommandSourceStack.player(player, permissionLevel(player)), rest);
                else client(words[0]).runAs(() -> out.append(clientInput(client(words[0]), rest)));
            }
        }
        // Payloads, and any replies that handlers send, are all delivered here on this thread
        // before the step ends; a real connection carries them on network threads.
        NetworkRegistry.deliver();
        console.forEach(text -> out.append("[console] ").append(text).append('\n'));
        console.clear();
        server.getPlayerList().getPlayers().forEach(player -> report(player, out));
        return out.toString();
    }

    /** `screen` prints the open screen, `click LABEL` presses a button, `type N TEXT` fills a text box. */
    private static String clientInput(Minecraft client, String input) {
        String[] words = input.split(" ", 3);
        return switch (words[0]) {
            case "screen" -> client.describeScreen() + "\n";
            case "click" -> client.click(input.substring("click".length()).trim()) ? "" : "No such button.\n";
            case "type" -> words.length > 1 && words[1].matches("\\d+")
                    && client.type(Integer.parseInt(words[1]), words.length > 2 ? words[2] : "") ? "" : "No such text box.\n";
            default -> "Unknown input: " + input + "\n";
        };
    }

    private void join(String name, boolean op) {
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        GameProfile profile = new GameProfile(id, name);
        ServerPlayer player = new ServerPlayer(server, profile, op ? 4 : 0);
        Minecraft client = new Minecraft(new LocalPlayer(profile));
        server.getPlayerList().add(player);
        clients.put(name.toLowerCase(), client);
        NetworkRegistry.connect(id, client);
        gameBus.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    private void leave(String name) {
        ServerPlayer player = player(name);
        if (player == null) return;
        gameBus.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        server.getPlayerList().remove(player);
        clients.remove(name.toLowerCase());
        printed.remove(player);
        NetworkRegistry.disconnect(player.getUUID());
    }

    private int permissionLevel(ServerPlayer player) {
        int level = 4;
        while (level > 0 && !player.hasPermissions(level)) level--;
        return level;
    }

    private void command(CommandSourceStack source, String command) {
        try {
            dispatcher.execute(command.startsWith("/") ? command.substring(1) : command, source);
        } catch (CommandSyntaxException exception) {
            source.sendFailure(Component.literal(exception.getMessage()));
        }
    }

    /** Prints what reached the player since the last report: chat lines, sounds and packets. */
    private void report(ServerPlayer player, StringBuilder out) {
        int[] seen = printed.computeIfAbsent(player, ignored -> new int[3]);
        String name = "[" + player.getGameProfile().name() + "] ";
        player.chat.subList(seen[0], player.chat.size()).forEach(text -> out.append(name).append("chat: ").append(text.getString()).append('\n'));
        player.sounds.subList(seen[1], player.sounds.size()).forEach(sound -> out.append(name).append("sound: ").append(sound).append('\n'));
        player.packets.subList(seen[2], player.packets.size()).forEach(packet -> out.append(name).append("packet: ").append(describe(packet)).append('\n'));
        seen[0] = player.chat.size();
        seen[1] = player.sounds.size();
        seen[2] = player.packets.size();
    }

    /** A record and its components, byte arrays by their size; a payload shows the packet it carries. */
    private static String describe(Object value) {
        if (value instanceof byte[] bytes) return "<" + bytes.length + " bytes>";
        if (value instanceof List<?> list) return list.stream().map(ExampleHost::describe).collect(Collectors.joining(", ", "[", "]"));
        if (value == null || !value.getClass().isRecord()) return String.valueOf(value);
        RecordComponent[] components = value.getClass().getRecordComponents();
        List<String> parts = new ArrayList<>();
        for (RecordComponent component : components) {
            try {
                component.getAccessor().setAccessible(true);
                Object field = component.getAccessor().invoke(value);
                if (value instanceof CustomPacketPayload && components.length == 1) return describe(field);
                parts.add(component.getName() + "=" + describe(field));
            } catch (ReflectiveOperationException exception) {
                throw new IllegalStateException(exception);
            }
        }
        return value.getClass().getSimpleName() + "[" + String.join(", ", parts) + "]";
    }

    /** The classes of the folder this host was loaded from, as the loader scans a mod's files. */
    private static List<Class<?>> loadedClasses() {
        try {
            Path root = Path.of(ExampleHost.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            try (Stream<Path> files = Files.walk(root)) {
                List<Class<?>> classes = new ArrayList<>();
                for (Path file : files.filter(path -> path.toString().endsWith(".class")).toList()) {
                    String name = root.relativize(file).toString().replace(file.getFileSystem().getSeparator(), ".");
                    classes.add(Class.forName(name.substring(0, name.length() - ".class".length()), false, ExampleHost.class.getClassLoader()));
                }
                return classes;
            }
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        } catch (URISyntaxException | ClassNotFoundException exception) {
            throw new IllegalStateException(exception);
        }
    }
}

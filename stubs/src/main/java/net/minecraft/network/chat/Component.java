package net.minecraft.network.chat;

/** Stand-in for Minecraft's chat Component: styled text with appended parts. */
public interface Component {
    static MutableComponent literal(String text) { return new MutableComponent(text); }

    /** The plain text of this component and everything appended to it. */
    String getString();
    Style getStyle();
}

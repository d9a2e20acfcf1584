package net.minecraft.world.level;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for Minecraft's game rules: the registered rule types, kept in a plain map as the game does. */
public class GameRules {
    private static final Map<Key<?>, Type<?>> GAME_RULE_TYPES = new HashMap<>();

    public static <T extends Value<T>> Key<T> register(String name, Category category, Type<T> type) {
        Key<T> key = new Key<>(name, category);
        if (GAME_RULE_TYPES.put(key, type) != null) {
            throw new IllegalStateException("Duplicate game rule registration for " + name);
        }
        return key;
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    public static void visitGameRuleTypes(GameRuleTypeVisitor visitor) {
        GAME_RULE_TYPES.forEach((key, type) -> visitor.visit((Key) key, (Type) type));
    }

    public record Key<T extends Value<T>>(String getId, Category getCategory) {}

    /** The kind of a rule's value. */
    public static class Type<T extends Value<T>> {}

    public abstract static class Value<T extends Value<T>> {}

    public enum Category {
        PLAYER, MOBS, SPAWNING, DROPS, UPDATES, CHAT, MISC
    }

    public interface GameRuleTypeVisitor {
        <T extends Value<T>> void visit(Key<T> key, Type<T> type);
    }
}

// Stand-in for Minecraft's GameRules: rules registered by name with a type, and a server's values of them.
package net.minecraft.world.level;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;

public class GameRules {
    private static final Map<Key<?>, Type<?>> GAME_RULE_TYPES = new LinkedHashMap<>();
    private final Map<Key<?>, Value<?>> rules = new LinkedHashMap<>();

    public GameRules() { GAME_RULE_TYPES.forEach((key, type) -> rules.put(key, type.createRule())); }

    public static <T extends Value<T>> Key<T> register(String name, Category category, Type<T> type) {
        Key<T> key = new Key<>(name, category);
        if (GAME_RULE_TYPES.put(key, type) != null) throw new IllegalStateException("Duplicate game rule registration for " + name);
        return key;
    }

    @SuppressWarnings("unchecked")
    public <T extends Value<T>> T getRule(Key<T> key) {
        // A key registered after this object was made gets its default value here, while
        // Minecraft's getRule only reads the map filled at construction.
        return (T) rules.computeIfAbsent(key, k -> GAME_RULE_TYPES.get(k).createRule());
    }

    public boolean getBoolean(Key<BooleanValue> key) { return getRule(key).get(); }

    public static void visitGameRuleTypes(GameRuleTypeVisitor visitor) { GAME_RULE_TYPES.forEach((key, type) -> callVisitor(visitor, key, type)); }

    @SuppressWarnings("unchecked")
    private static <T extends Value<T>> void callVisitor(GameRuleTypeVisitor visitor, Key<?> key, Type<?> type) {
        ((Type<T>) type).callVisitor(visitor, (Key<T>) key);
    }

    /** A rule's name and category. */
    public static final class Key<T extends Value<T>> {
        private final String id;
        private final Category category;

        public Key(String id, Category category) {
            this.id = id;
            this.category = category;
        }

        public String getId() { return id; }

        public Category getCategory() { return category; }

        @Override public boolean equals(Object o) { return o instanceof Key<?> k && k.id.equals(id); }

        @Override public int hashCode() { return id.hashCode(); }

        @Override public String toString() { return id; }
    }

    /** How a rule's value is made, and which visitor method sees it. */
    public static class Type<T extends Value<T>> {
        private final Function<Type<T>, T> constructor;
        private final VisitorCaller<T> visitorCaller;

        Type(Function<Type<T>, T> constructor, VisitorCaller<T> visitorCaller) {
            this.constructor = constructor;
            this.visitorCaller = visitorCaller;
        }

        public T createRule() { return constructor.apply(this); }

        /**
         * Only the type's own visitor method runs, while Minecraft's callVisitor first calls the
         * visitor's generic visit for each rule.
         */
        public void callVisitor(GameRuleTypeVisitor visitor, Key<T> key) { visitorCaller.call(visitor, key, this); }
    }

    interface VisitorCaller<T extends Value<T>> {
        void call(GameRuleTypeVisitor visitor, Key<T> key, Type<T> type);
    }

    /** A rule's value. */
    public abstract static class Value<T extends Value<T>> {
        protected final Type<T> type;

        protected Value(Type<T> type) { this.type = type; }

        public abstract String serialize();
    }

    /** A true/false rule. */
    public static class BooleanValue extends Value<BooleanValue> {
        /**
         * This is final here, so the rule never changes, while Minecraft's boolean rules can be
         * set later, as by the gamerule command.
         */
        private final boolean value;

        public BooleanValue(Type<BooleanValue> type, boolean value) {
            super(type);
            this.value = value;
        }

        public static Type<BooleanValue> create(boolean defaultValue) {
            return new Type<>(type -> new BooleanValue(type, defaultValue), GameRuleTypeVisitor::visitBoolean);
        }

        public boolean get() { return value; }

        @Override public String serialize() { return Boolean.toString(value); }
    }

    /** Sees each registered rule. */
    public interface GameRuleTypeVisitor {
        default void visitBoolean(Key<BooleanValue> key, Type<BooleanValue> type) {}
    }

    /** Where a rule is listed. */
    public enum Category { PLAYER, UPDATES, CHAT, DROPS, MISC, MOBS, SPAWNING }
}

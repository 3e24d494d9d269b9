// Stand-in plumbing for the Pokémon mod's MoLang runtime, as dialogues use it: q.player.<function>(), q.dialogue.close(), q.dialogue.set_page('id'), !, &&, ||, literals.
package standin.cobblemon;

import com.cobblemon.mod.common.api.dialogue.ActiveDialogue;
import com.cobblemon.mod.common.api.dialogue.DialogueManager;
import com.cobblemon.mod.common.api.molang.function.PlayerMoLangFunctions;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kotlin.jvm.functions.Function1;

public final class MoLangScript {
    private final String text;
    private final ActiveDialogue dialogue;
    private int pos;

    private MoLangScript(String text, ActiveDialogue dialogue) {
        this.text = text;
        this.dialogue = dialogue;
    }

    /** Runs the statements (separated by ';') and returns the last one's value (1.0 for an empty script). */
    public static Object run(String script, ActiveDialogue dialogue) {
        Object last = 1.0;
        if (script == null) return last;
        for (String statement : script.split(";")) {
            String trimmed = statement.trim();
            if (trimmed.startsWith("return ")) trimmed = trimmed.substring("return ".length());
            if (trimmed.isEmpty()) continue;
            MoLangScript parser = new MoLangScript(trimmed, dialogue);
            last = parser.or();
            parser.skipSpaces();
            if (parser.pos != trimmed.length()) throw new IllegalArgumentException("MoLang: cannot read '" + trimmed + "'");
        }
        // This returns the last statement's value even without a return, while MoLang gives 0.0
        // for a multi-statement script that has no return.
        return last;
    }

    public static boolean truthy(Object value) {
        if (value instanceof Boolean b) return b;
        if (value instanceof Number n) return n.doubleValue() != 0;
        return value != null;
    }

    private Object or() {
        Object left = and();
        while (eat("||")) {
            Object right = and();
            // &&, || and ! give Java booleans here, where MoLang gives 1.0 or 0.0 and also reads
            // true and false as those numbers.
            left = truthy(left) || truthy(right);
        }
        return left;
    }

    private Object and() {
        Object left = unary();
        while (eat("&&")) {
            Object right = unary();
            left = truthy(left) && truthy(right);
        }
        return left;
    }

    private Object unary() {
        if (eat("!")) return !truthy(unary());
        return primary();
    }

    private Object primary() {
        skipSpaces();
        if (eat("(")) {
            Object value = or();
            expect(")");
            return value;
        }
        if (eat("'")) {
            int end = text.indexOf('\'', pos);
            String value = text.substring(pos, end);
            pos = end + 1;
            return value;
        }
        // Only these word forms are read. MoLang's arithmetic, comparisons, ternaries and
        // variables make this throw, and words match by case here, though MoLang ignores case
        // outside strings.
        int start = pos;
        while (pos < text.length() && (Character.isLetterOrDigit(text.charAt(pos)) || "._".indexOf(text.charAt(pos)) >= 0)) pos++;
        String word = text.substring(start, pos);
        if (word.isEmpty()) throw new IllegalArgumentException("MoLang: cannot read '" + text + "'");
        if (word.equals("true")) return true;
        if (word.equals("false")) return false;
        if (Character.isDigit(word.charAt(0))) return Double.parseDouble(word);
        List<Object> args = new ArrayList<>();
        if (eat("(")) {
            if (!eat(")")) {
                do args.add(or()); while (eat(","));
                expect(")");
            }
        }
        return call(word.replaceFirst("^query\\.", "q."), args);
    }

    private Object call(String path, List<Object> args) {
        if (path.startsWith("q.player.")) {
            String name = path.substring("q.player.".length());
            Map<String, Function1<Object, Object>> functions =
                    PlayerMoLangFunctions.INSTANCE.functionsFor(dialogue.getPlayerEntity());
            Function1<Object, Object> function = functions.get(name);
            if (function == null) throw new IllegalArgumentException("MoLang: no function q.player." + name);
            return function.invoke(args);
        }
        switch (path) {
            case "q.dialogue.close" -> {
                DialogueManager.stopDialogue(dialogue.getPlayerEntity());
                return 1.0;
            }
            case "q.dialogue.set_page" -> {
                dialogue.setPage(String.valueOf(args.getFirst()));
                DialogueManager.show(dialogue);
                return 1.0;
            }
            default -> throw new IllegalArgumentException("MoLang: unknown " + path);
        }
    }

    private boolean eat(String token) {
        skipSpaces();
        if (text.startsWith(token, pos)) {
            pos += token.length();
            return true;
        }
        return false;
    }

    private void expect(String token) {
        if (!eat(token)) throw new IllegalArgumentException("MoLang: expected " + token + " in '" + text + "'");
    }

    private void skipSpaces() {
        while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) pos++;
    }
}

// Stand-in for Minecraft's Component: literal and translated chat text, resolved through Language.
package net.minecraft.network.chat;

import java.util.Arrays;

import net.minecraft.locale.Language;

import org.jspecify.annotations.Nullable;

public interface Component {
    String getString();

    static Component literal(String text) {
        return new Literal(text);
    }

    static Component empty() {
        return new Literal("");
    }

    static Component translatable(String key, Object... args) {
        return new Translatable(key, null, args);
    }

    static Component translatableWithFallback(String key, @Nullable String fallback, Object... args) {
        return new Translatable(key, fallback, args);
    }

    record Literal(String text) implements Component {
        @Override
        public String getString() {
            return text;
        }
    }

    record Translatable(String key, @Nullable String fallback, Object[] args) implements Component {
        /** The translation with {@code %s} and {@code %n$s} filled from the arguments. */
        @Override
        public String getString() {
            String format = Language.getInstance().getOrDefault(key, fallback != null ? fallback : key);
            StringBuilder out = new StringBuilder();
            int next = 0;
            for (int i = 0; i < format.length(); i++) {
                char c = format.charAt(i);
                if (c != '%' || i + 1 >= format.length()) {
                    out.append(c);
                    continue;
                }
                int end = i + 1;
                while (end < format.length() && Character.isDigit(format.charAt(end))) end++;
                if (format.charAt(end) == '%') {
                    out.append('%');
                    i = end;
                } else if (format.charAt(end) == 's') {
                    int index = next++;
                    out.append(arg(index));
                    i = end;
                } else if (format.charAt(end) == '$' && end + 1 < format.length() && format.charAt(end + 1) == 's') {
                    out.append(arg(Integer.parseInt(format.substring(i + 1, end)) - 1));
                    i = end + 1;
                } else {
                    // Other % sequences are copied as plain text here, whereas Minecraft rejects
                    // such a format.
                    out.append(c);
                }
            }
            return out.toString();
        }

        private String arg(int index) {
            // An index outside the arguments gives an empty string here, unlike Minecraft, which
            // rejects the format and shows it raw.
            if (index < 0 || index >= args.length) return "";
            return args[index] instanceof Component component ? component.getString() : String.valueOf(args[index]);
        }

        @Override
        public String toString() {
            return "translation{key='" + key + "', args=" + Arrays.toString(args) + "}";
        }
    }
}

// Stand-in for Brigadier's StringArgumentType (a small working replacement): single-word strings.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public final class StringArgumentType implements ArgumentType<String> {
    private StringArgumentType() {
    }

    /** A word of letters, digits and the characters _ - . + */
    public static StringArgumentType word() {
        return new StringArgumentType();
    }

    public static String getString(CommandContext<?> context, String name) {
        return context.getArgument(name, String.class);
    }

    @Override
    public String parse(String word) throws CommandSyntaxException {
        // Character.isLetterOrDigit also admits non-ASCII letters and digits, unlike Brigadier's
        // word(), which takes only ASCII letters and digits besides _ - . +
        if (word.isEmpty() || !word.chars().allMatch(character -> Character.isLetterOrDigit(character) || "_-.+".indexOf(character) >= 0)) {
            throw new CommandSyntaxException("Invalid word: '" + word + "'");
        }
        return word;
    }
}

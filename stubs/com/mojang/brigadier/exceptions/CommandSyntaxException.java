// Stand-in for Brigadier's CommandSyntaxException (a small working replacement): input that names no
// runnable command, or a command refused for its source.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    public CommandSyntaxException(String message) {
        super(message);
    }
}

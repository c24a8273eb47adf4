package com.mojang.brigadier;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/** Stand-in for Brigadier's command: what a node runs. */
public interface Command<S> {
    int run(CommandContext<S> context) throws CommandSyntaxException;
}

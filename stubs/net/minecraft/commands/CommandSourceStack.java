// Stand-in for the host (the game and Forge), written for this mod: not the host's own code.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/** Who runs a command: a player (or none, for the console), where, with which permission level. */
public class CommandSourceStack {
    private final ServerPlayer player;
    private final ServerLevel level;
    private final int permission;
    /** Plumbing: the feedback this source was sent, for the host to show; failures separately. */
    public final List<Component> feedback = new ArrayList<>(), failures = new ArrayList<>();

    public CommandSourceStack(ServerPlayer player, ServerLevel level, int permission) { this.player = player; this.level = level; this.permission = permission; }

    /** hasPermission */
    public boolean m_6761_(int level) { return permission >= level; }
    /** getPlayerOrException */
    public ServerPlayer m_81375_() throws CommandSyntaxException {
        if (player == null) throw new CommandSyntaxException("A player is required to run this command here");
        return player;
    }
    /** getLevel */
    public ServerLevel m_81372_() { return level; }
    /** sendSuccess */
    public void m_288197_(Supplier<Component> message, boolean broadcastToAdmins) { feedback.add(message.get()); }
}

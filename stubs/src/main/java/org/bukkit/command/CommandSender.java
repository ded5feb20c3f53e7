// Stand-in of the Paper API: who sends a command: a player or the console.
package org.bukkit.command;

public interface CommandSender {
  void sendMessage(String message);
  boolean hasPermission(String permission);
  boolean isOp();
  String getName();
}

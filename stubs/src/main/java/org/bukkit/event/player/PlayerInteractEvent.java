// Stand-in of the Paper API: a player clicks the air or a block. As in Bukkit, isCancelled() means the use of the
// clicked block is denied, which is the case from the start for clicks in the air; the held item is used unless
// useItemInHand() is DENY (setCancelled(true) denies both).
package org.bukkit.event.player;

import org.bukkit.Material;
import org.bukkit.block.*;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.block.Action;
import org.bukkit.inventory.*;

public class PlayerInteractEvent extends PlayerEvent implements Cancellable {
  private final Action action;
  private final ItemStack item;
  private final Block block;
  private final BlockFace face;
  private final EquipmentSlot hand;
  private Result useBlock, useItem = Result.DEFAULT;

  public PlayerInteractEvent(Player player, Action action, ItemStack item, Block block, BlockFace face, EquipmentSlot hand) {
    super(player);
    this.action = action;
    this.item = item;
    this.block = block;
    this.face = face;
    this.hand = hand;
    useBlock = block == null ? Result.DENY : Result.ALLOW;
  }

  public Action getAction() { return action; }
  public ItemStack getItem() { return item; }
  public Material getMaterial() { return item == null ? Material.AIR : item.getType(); }
  public boolean hasItem() { return item != null; }
  public boolean hasBlock() { return block != null; }
  public Block getClickedBlock() { return block; }
  public BlockFace getBlockFace() { return face; }
  public EquipmentSlot getHand() { return hand; }
  public Result useInteractedBlock() { return useBlock; }
  public void setUseInteractedBlock(Result r) { useBlock = r; }
  public Result useItemInHand() { return useItem; }
  public void setUseItemInHand(Result r) { useItem = r; }
  @Override public boolean isCancelled() { return useBlock == Result.DENY; }

  @Override public void setCancelled(boolean c) {
    useBlock = c ? Result.DENY : useBlock == Result.DENY ? Result.DEFAULT : useBlock;
    useItem = c ? Result.DENY : useItem == Result.DENY ? Result.DEFAULT : useItem;
  }
}

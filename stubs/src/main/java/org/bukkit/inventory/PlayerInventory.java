// Stand-in for the Bukkit API.
package org.bukkit.inventory;

public class PlayerInventory {

    private ItemStack itemInHand;

    public ItemStack getItemInHand() {
        return itemInHand;
    }

    public void setItemInHand(ItemStack stack) {
        itemInHand = stack;
    }
}

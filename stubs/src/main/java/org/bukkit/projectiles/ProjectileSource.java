// Stand-in of the Paper API: what can shoot a projectile.
package org.bukkit.projectiles;

/**
 * Declares none of Bukkit's launchProjectile methods.
 */
public interface ProjectileSource { }

package org.welnolio.quarryplugin.core;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.block.Chest;
import org.bukkit.block.Furnace;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.Levelled;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.metadata.FixedMetadataValue;
import org.welnolio.quarryplugin.QuarryPlugin;
import org.welnolio.quarryplugin.config.Config;
import org.welnolio.quarryplugin.effects.QuarryEffect;
import org.welnolio.quarryplugin.managers.PlayerSkillsManager;
import org.welnolio.quarryplugin.managers.QuarryStatsManager;
import org.welnolio.quarryplugin.skills.PlayerSkills;
import org.welnolio.quarryplugin.skills.QuarrySkill;
import org.welnolio.quarryplugin.skills.SkillsConfig;
import org.welnolio.quarryplugin.themes.QuarryTheme;
import org.welnolio.quarryplugin.utils.Logger;

/**
 * One quarry: a furnace, a pit starting at mining_origin and its owner. xlen and zlen are
 * inclusive maximum offsets, so the pit is (xlen + 1) by (zlen + 1). Mining state (pos, fuel,
 * caches) lives only in this object.
 */
public class Quarry {
    // Number of dig calls between periodic chunk-loaded checks
    private static final int CHUNK_CHECK_INTERVAL = 20;
    
    /**
     * chestCacheTime is in seconds. For example, 30 becomes 30000 ms, compared against
     * currentTimeMillis differences.
     */
    private long getChestCacheTime() { return Config.chestCacheTime * 1000L; }

    private static final int BEDROCK_LIMIT = -60; // Stop at this Y level (safe layer before bedrock)

    private final ThreadLocalRandom random = ThreadLocalRandom.current();
    private final int xlen, zlen;
    /**
     * Offsets from mining_origin: pos[0] is in 0..xlen, pos[2] is in 0..zlen, and pos[1] is 0 or
     * negative.
     */
    private final int[] pos = new int[3];
    private final Location mining_origin;
    private final Location quarry_furnace;
    private final String playerUUID;
    private final String playerName;
    private boolean paused = false;
    private boolean scaffoldingPlaced = false;

    private Player cachedPlayer = null;
    private long lastPlayerLookup = 0;

    private World cachedWorld = null;
    private int chunkCheckCounter = 0;

    /**
     * null until the first scan. An empty list means the last scan found no chest.
     */
    private List<Location> nearbyChests = null;
    private long lastChestScan = 0;
    /**
     * The last chest that took a whole item; it is tried first on the next store.
     */
    private Location currentChest = null;

    /**
     * The last marker position (a mining block), used to restore the fake blocks sent to clients.
     */
    private Location lastParticleLocation = null;
    /**
     * The block currently showing crack damage to clients.
     */
    private Location lastMiningLocation = null;

    /**
     * Blocks cleared without drops or fuel cost when met in the pit.
     */
    private static final Set<Material> LIQUID_MATERIALS = EnumSet.of(
        Material.WATER, Material.LAVA, Material.KELP, Material.KELP_PLANT,
        Material.SEAGRASS, Material.TALL_SEAGRASS, Material.BUBBLE_COLUMN
    );

    private PlayerSkills playerSkills;

    // Fuel system
    private int remainingFuelTicks = 0;
    private Material currentFuelType = null;
    /**
     * Set once the out-of-fuel message has gone out; cleared whenever fuel is added.
     */
    private boolean outOfFuelNotified = false;
    /**
     * Shared by all quarries and filled lazily by getBurnTime.
     */
    private static final Map<Material, Integer> FUEL_TICKS_CACHE = new EnumMap<>(Material.class);
    private static boolean fuelLookupFallbackWarned = false;

    public Quarry(Location furnace, Location origin, int sizeX, int sizeZ, int[] position,
                  Location lastPosition, String playerUUID, String playerName, boolean paused) {
        // Cloned, so later changes to the caller's Location objects do not move this quarry.
        this.mining_origin = origin.clone();
        this.quarry_furnace = furnace.clone();
        this.cachedWorld = furnace.getWorld();
        this.xlen = sizeX;
        this.zlen = sizeZ;
        // Copies exactly three values, so position must hold at least three. Later writes to
        // position do not affect this quarry.
        System.arraycopy(position, 0, pos, 0, 3);
        this.playerUUID = playerUUID;
        this.playerName = playerName;
        this.lastParticleLocation = lastPosition;

        this.paused = paused;

        // Skills are looked up once, here. If skills are disabled at construction, playerSkills
        // stays null for this quarry's lifetime and every skill branch is skipped.
        if (SkillsConfig.isEnabled()) {
            this.playerSkills = PlayerSkillsManager.getPlayerSkills(playerUUID);
        }

        // All-zero offsets mark a quarry that has not mined yet. For other quarries
        // scaffoldingPlaced stays false, so a later non-forced updateScaffolding call still builds
        // the roof.
        if (position[0] == 0 && position[1] == 0 && position[2] == 0) {
            // Place roof scaffolding on first run
            updateScaffolding(false);
        }
    }

    /**
     * Lays the roof at origin Y + 2 over (xlen + 1) by (zlen + 1) columns, because offsets run
     * from 0 to xlen inclusive. For example, xlen 4 and zlen 4 cover 5 × 5 = 25 blocks. Only air
     * or blocks that look like earlier roof material are replaced, so other blocks in that layer
     * stay.
     */
    public void updateScaffolding(boolean force) {
        // Don't recreate scaffolding if already placed (unless forced for theme change)
        if (scaffoldingPlaced && !force) {
            return;
        }

        // Place scaffolding as CEILING above the mining origin
        int topY = mining_origin.getBlockY();
        int roofY = topY + 2;

        // Get theme for visual customization
        QuarryTheme theme = QuarryTheme.ORANGE;
        if (playerSkills != null) {
            theme = playerSkills.getSelectedTheme();
        }

        // Place mining roof (solid ceiling) using the theme's materials
        int startX = mining_origin.getBlockX();
        int startZ = mining_origin.getBlockZ();
        
        for (int x = 0; x <= xlen; x++) {
            for (int z = 0; z <= zlen; z++) {
                // Check roof only (mining origin area)
                Location roofLoc = new Location(cachedWorld, startX + x, roofY, startZ + z);
                Block block = cachedWorld.getBlockAt(roofLoc);
                Material type = block.getType();
                
                // Only place if space is available OR it's already scaffolding (for updates)
                if (type == Material.AIR || 
                    type == Material.OAK_FENCE || 
                    type.name().contains("CONCRETE") ||
                    type.name().contains("STAINED_GLASS") ||
                    type == Material.MANGROVE_FENCE) {
                    
                    // Get material from theme
                    Material material = theme.getMaterial(x, z);
                    // Any material whose name contains CONCRETE or STAINED_GLASS counts as
                    // replaceable, including concrete powder and stained glass panes. Passing
                    // false places the block without physics updates.
                    block.setType(material, false);
                }
            }
        }

        scaffoldingPlaced = true;
        if (Config.performanceLogging) {
            Logger.Info("Updated scaffolding roof (" + (xlen + 1) + "x" + (zlen + 1) + ") with theme " + theme.name());
        }
    }

    /**
     * Does one mining step and handles at most one block per call. Checks run in this order:
     * pause, fuel, furnace, depth, chunk, then block type. Only a block that passes the hardness
     * roll and the protection event is actually mined.
     */
    public boolean dig() {
        // Skip if paused
        if (paused) {
            return false;
        }

        // Check fuel before mining
        if (Config.consumefuel && !checkAndRefuel()) {
            // Out of fuel - pause quarry
            if (!paused) {
                pauseQuarry("Out of Fuel");

                // Notify player if they haven't been notified yet
                if (needsFuelNotification()) {
                    // needsFuelNotification sets its flag as it returns true. The message
                    // therefore goes out once per empty spell, until a refuel clears the flag.
                    Player player = getCachedPlayer();
                    if (player != null && player.isOnline()) {
                        player.sendMessage("§c⛽ Quarry at " + quarry_furnace.getBlockX() + ", " +
                                quarry_furnace.getBlockY() + ", " + quarry_furnace.getBlockZ() +
                                " has run out of fuel!");
                    }
                }
            }
            return false;
        }

        // This is the only `return true` in dig(), and every other outcome returns false,
        // including pauses, skipped attempts and a mined block. With fuel consumption on and no
        // ticks left, the fuel check above pauses first, so a missing furnace then ends in a pause
        // rather than true.
        if (cachedWorld.getBlockAt(quarry_furnace).getType() != Material.FURNACE) {
            return true; // Furnace broken, stop quarry
        }

        int currentX = mining_origin.getBlockX() + pos[0];
        int currentY = mining_origin.getBlockY() + pos[1];
        int currentZ = mining_origin.getBlockZ() + pos[2];

        // CHECK DEPTH LIMIT - Stop before bedrock
        if (currentY <= BEDROCK_LIMIT) {
            // Y here is absolute: origin Y plus the zero-or-negative pos[1]. The check runs before
            // the block is read, so a block at Y -60 or lower is never mined.
            pauseQuarry("Reached depth limit (Y ≤ " + BEDROCK_LIMIT + ")");
            return false;
        }

        // Periodic chunk check every few calls
        if (Config.smartChunkLoading) {
            chunkCheckCounter++;
            if (chunkCheckCounter >= CHUNK_CHECK_INTERVAL) {
                chunkCheckCounter = 0;
                // `>> 4` rounds toward negative infinity, so X = -17 gives chunk -2. Plain integer
                // division by 16 would give -1.
                int chunkX = currentX >> 4;
                int chunkZ = currentZ >> 4;
                if (!cachedWorld.isChunkLoaded(chunkX, chunkZ)) {
                    return false;
                }
            }
        }

        // Quick chunk check only if smart chunk loading is enabled
        int chunkX = currentX >> 4;
        int chunkZ = currentZ >> 4;
        if (Config.smartChunkLoading && !cachedWorld.isChunkLoaded(chunkX, chunkZ)) {
            return false;
        }

        Block targetBlock = cachedWorld.getBlockAt(currentX, currentY, currentZ);
        Material blockType = targetBlock.getType();

        // Fast path for air blocks - no expensive operations
        switch (blockType) {
            case BEDROCK:
                // A bedrock pause keeps pos, so resuming meets the same bedrock and pauses again.
                pauseQuarry("Bedrock detected at Y=" + currentY);
                return false;

            // Air costs no fuel and fires no event; the position simply moves on.
            case AIR:
            case CAVE_AIR:
            case VOID_AIR:
                advanceAndUpdateVisuals(currentX, currentY, currentZ);
                return false;

            default:
                // Continue to material checking for non-air blocks
                break;
        }

        // Check for dangerous blocks (lava/water) and break them
        if (LIQUID_MATERIALS.contains(blockType)) {
            // Only water has its level inspected. Lava, kelp, seagrass and bubble columns are
            // removed whatever their state, while flowing water is stepped over and left in place.
            // Cleared liquids give no drops, stats, fuel cost or protection event.
            if (blockType == Material.WATER) {
                BlockData data = targetBlock.getBlockData();
                if (data instanceof Levelled) {
                    Levelled levelled = (Levelled) data;
                    // Only break source water blocks (level 0)
                    if (levelled.getLevel() > 0) {
                        advanceAndUpdateVisuals(currentX, currentY, currentZ);
                        return false;
                    }
                }
            }
            // Break the liquid block
            targetBlock.setType(Material.AIR, false);
            advanceAndUpdateVisuals(currentX, currentY, currentZ);
            return false;
        }

        // Hardness check before mining
        // Check for instant mining first
        boolean instantMine = false;
        // Instant mining skips only the hardness roll; the protection event and storage still
        // apply.
        if (playerSkills != null && playerSkills.shouldMineInstantly(currentX, currentY, currentZ)) {
            instantMine = true;
        }

        if (!instantMine) {
            float hardness = blockType.getHardness();
            if (hardness > 0) {
                // Apply hardness multipliers from config and skills
                double hardnessMultiplier = Config.hardness;

                // The multipliers compound: config × (base or Nether) × skill reduction ×
                // efficiency. For example, 2.0 × 1.0 × 0.5 × 0.8 = 0.8, so hardness 1.5 gives
                // (int)1.2 + 1 = 2, a 1 in 2 chance. Nether is decided by the environment of the
                // block's world.
                if (SkillsConfig.isEnabled()) {
                    // Check if mining in Nether
                    boolean isNether = targetBlock.getWorld().getEnvironment() == World.Environment.NETHER;
                    
                    // Base hardness multiplier from config
                    double skillHardness = isNether ? 
                        SkillsConfig.getNetherHardnessMultiplier() : 
                        SkillsConfig.getBaseHardnessMultiplier();
                    hardnessMultiplier *= skillHardness;
                    
                    // Player skill effects
                    if (playerSkills != null) {
                        // Hardness reduction from skills
                        double skillReduction = isNether ? 
                            playerSkills.getNetherHardnessMultiplier() : 
                            playerSkills.getHardnessMultiplier();
                        hardnessMultiplier *= skillReduction;
                        
                        // Efficiency skills
                        hardnessMultiplier *= playerSkills.getEfficiencyFactor();
                    }
                }

                // Each call mines with a chance of 1/delay, so harder blocks need more calls on
                // average. For example, hardness 3.0 with multiplier 1.0 gives (int)3.0 + 1 = 4,
                // which is roughly one call in four. Any product below 1 gives delay 1, which
                // mines on every call.
                final int delay = (int) (hardness * hardnessMultiplier) + 1;
                if (delay > 1 && random.nextInt(delay) != 0) {
                    return false;
                }
            }
        }

        // Call BlockBreakEvent for claim protection compatibility
        Player player = getCachedPlayer();
        // Bukkit.getPlayer only finds online players. While the owner is offline, no event fires
        // and the block is mined without this check.
        if (player != null) {
            // Create fake BlockBreakEvent for protection plugin compat
            boolean fake = Config.flagBlockBreakEvent;
            BlockBreakEvent breakEvent = new BlockBreakEvent(targetBlock, player);
            // The metadata exists only while the event is being dispatched. Listeners can use it
            // to tell this break apart from a player's.
            if (fake) breakEvent.getBlock().setMetadata("quarry_fake_break", new FixedMetadataValue(QuarryPlugin.getInstance(), true));
            Bukkit.getPluginManager().callEvent(breakEvent);
            if (fake) breakEvent.getBlock().removeMetadata("quarry_fake_break", QuarryPlugin.getInstance());

            // Skip block if cancelled by protection
            if (breakEvent.isCancelled()) {
                // A cancelled event returns without advancing pos, so the same block is offered
                // again on the next call. A block that stays protected keeps the quarry on that
                // spot.
                return false;
            }
        }

        // Use optimized mining path for better performance
        if (mineBlockOptimized(targetBlock)) {
            // pos advances only when storing succeeded. When storage fails the quarry is already
            // paused and pos stays put. The block is already air by then, so the next call takes
            // the air path.
            advancePos();

            // Calculate new position after advancing
            int nextX = mining_origin.getBlockX() + pos[0];
            int nextY = mining_origin.getBlockY() + pos[1];
            int nextZ = mining_origin.getBlockZ() + pos[2];

            // Update particle
            updateParticleMarker(nextX, nextY, nextZ);
        }
        return false;
    }

    /**
     * For blocks that are skipped or cleared without mining. The marker is drawn at the position
     * after the advance.
     */
    private void advanceAndUpdateVisuals(int x, int y, int z) {
        advancePos();

        // Calculate new position after advancing
        int nextX = mining_origin.getBlockX() + pos[0];
        int nextY = mining_origin.getBlockY() + pos[1];
        int nextZ = mining_origin.getBlockZ() + pos[2];

        // Update particles even for air blocks
        updateParticleMarker(nextX, nextY, nextZ);
    }

    /**
     * Changes only what clients see (crack overlay, particles and fake blocks); the world itself
     * is untouched. x, y, z is the next block to mine, and startY is one above it.
     */
    private void updateParticleMarker(int x, int y, int z) {
        int topY = mining_origin.getBlockY();
        int startY = y + 1;

        // CLIENT-SIDE DAMAGE with PARTICLES - all in one loop for performance!
        Location miningLoc = new Location(cachedWorld, x, y, z);
        Block miningBlock = cachedWorld.getBlockAt(miningLoc);

        // Clear OLD mining block damage
        if (lastMiningLocation != null && !lastMiningLocation.equals(miningLoc)) {
            // The location's hashCode doubles as the block-damage source id. An equal Location
            // yields the same id, which lets the earlier crack overlay be cleared with progress 0.
            int oldEntityId = lastMiningLocation.hashCode();
            for (Player player : cachedWorld.getPlayers()) {
                if (player.getWorld() != cachedWorld) continue;
                // Clear damage from old block
                player.sendBlockDamage(lastMiningLocation, 0.0f, oldEntityId);
            }
        }

        // Show CURRENT mining block damage and particles
        int entityId = miningLoc.hashCode();
        for (Player player : cachedWorld.getPlayers()) {
            if (player.getWorld() != cachedWorld) continue;
            // Squared distances are compared to avoid a square root. For example, a view distance
            // of 32 means 1024.
            if (player.getLocation().distanceSquared(miningLoc) > Config.particleViewDistance * Config.particleViewDistance) continue;

            // Crack stage based on block hardness
            Material type = miningBlock.getType();
            float hard = type.getHardness();
            // Hardness 1.5 gives stage 3, which is progress 0.3. Anything at hardness 4.5 or above
            // is capped at stage 9 (0.9). This is a fixed cue per block type, not real break
            // progress.
            int crackStage = Math.min(9, (int) (hard * 2));
            player.sendBlockDamage(miningLoc, crackStage / 10.0f, entityId);
            
            // Spawn particles on current block for visibility
            player.spawnParticle(Particle.LAVA, x + 0.5, y + 0.5, z + 0.5, 5, 0.3, 0.3, 0.3, 0);
            player.spawnParticle(Particle.CLOUD, x + 0.5, y + 0.5, z + 0.5, 2, 0.2, 0.2, 0.2, 0.02);
        }
        lastMiningLocation = miningLoc.clone();

        // Particle mode: fake fence under the roof plus a particle column or beam
        if (Config.useParticles) {
            // Create fake mangrove fence at the MARKER location
            Location fenceLoc = new Location(cachedWorld, x, topY + 1, z);
            // The fence sits at topY + 1, directly under the roof at topY + 2.
            BlockData fakeFence = Bukkit.createBlockData(Material.MANGROVE_FENCE);

            // If we have a last marker location, restore its real block data properly
            if (lastParticleLocation != null) {
                // Only X and Z of the stored position matter here, because its Y is the mining
                // level, not the fence level. The real block is resent to players within 100
                // blocks (distance squared 10000).
                int lastX = lastParticleLocation.getBlockX();
                int lastZ = lastParticleLocation.getBlockZ();
                Location oldFenceLoc = new Location(cachedWorld, lastX, topY + 1, lastZ);
                // Get the actual block data from the world
                BlockData realData = cachedWorld.getBlockAt(oldFenceLoc).getBlockData();
                for (Player player : cachedWorld.getPlayers()) {
                    if (player.getWorld() == cachedWorld && player.getLocation().distanceSquared(oldFenceLoc) < 10000) {
                        player.sendBlockChange(oldFenceLoc, realData);
                    }
                }
            }

            // Store current as last for next time
            lastParticleLocation = new Location(cachedWorld, x, y, z);

            // Send current fake fence to nearby players only (use configured distance)
            for (Player player : cachedWorld.getPlayers()) {
                if (player.getWorld() != cachedWorld) continue;
                if (player.getLocation().distanceSquared(fenceLoc) > Config.particleViewDistance * Config.particleViewDistance) continue;
                player.sendBlockChange(fenceLoc, fakeFence);

                // GUARDIAN_BEAM: laser from roof to mining position (instead of column to ground)
                boolean useGuardianBeam = false;
                // A single GUARDIAN_BEAM entry anywhere in the list replaces all other configured
                // types for the column. The beam is spawned inside the player loop, so it runs
                // once per player in range.
                for (String type : Config.particleTypes) {
                    if (type.equalsIgnoreCase("GUARDIAN_BEAM")) {
                        useGuardianBeam = true;
                        break;
                    }
                }
                
                if (useGuardianBeam) {
                    // Use QuarryLaser for better visualization
                    Location from = new Location(cachedWorld, x + 0.5, topY + 2, z + 0.5); // Above the fence
                    Location to = new Location(cachedWorld, x + 0.5, startY, z + 0.5);   // Top of mining hole
                    QuarryLaser.spawnBeam(from, to, Config.beamDurationTicks);
                } else {
                    // Other particle types as a column
                    for (String particleTypeName : Config.particleTypes) {
                        Particle particle;
                        try {
                            // Locale.ROOT keeps upper-casing independent of the server locale.
                            // Unknown names are skipped with a warning on every step, for each
                            // player in range.
                            particle = Particle.valueOf(particleTypeName.toUpperCase(Locale.ROOT));
                        } catch (IllegalArgumentException e) {
                            Logger.Warn("Invalid particle type: " + particleTypeName + ", skipping");
                            continue;
                        }
                        
                        // Spawn vertical column from fence to interior blocks
                        for (int yy = topY + 2; yy >= startY; yy -= 2) {
                            // Particles go on every second level from topY + 2 down to startY. For
                            // example, topY 64 and startY 61 give 66, 64 and 62.
                            player.spawnParticle(particle, x + 0.5, yy + 0.5, z + 0.5, 1, 0, 0, 0, 0);
                        }
                    }
                }
                
                // Optional: particle marker at mining position
                if (Config.showMarkerParticle) {
                    player.spawnParticle(Particle.HAPPY_VILLAGER, x + 0.5, startY + 0.3, z + 0.5, 5, 0.3, 0.3, 0.3, 0);
                }
            }
        } else {
            // Marker mode: concrete + mangrove fences from top to current level
            // Clear last position properly with real blocks
            if (lastParticleLocation != null) {
                // The restore covers topY + 1 down to the old mining Y. That range includes every
                // fake block sent last time, and each one is replaced by the block the server
                // actually holds.
                int lastX = lastParticleLocation.getBlockX();
                int lastY = lastParticleLocation.getBlockY();
                int lastZ = lastParticleLocation.getBlockZ();
                // Restore all blocks in last column
                for (int yy = topY + 1; yy >= lastY; yy--) {
                    Location oldLoc = new Location(cachedWorld, lastX, yy, lastZ);
                    // Get the actual block data from the world
                    BlockData realData = cachedWorld.getBlockAt(oldLoc).getBlockData();
                    for (Player player : cachedWorld.getPlayers()) {
                        if (player.getWorld() == cachedWorld && player.getLocation().distanceSquared(oldLoc) < 10000) {
                            player.sendBlockChange(oldLoc, realData);
                        }
                    }
                }
            }

            // Create fake blocks for current position
            BlockData fakeConcrete = Bukkit.createBlockData(
                playerSkills != null ? playerSkills.getSelectedTheme().getMaterial(x, z) : Material.ORANGE_CONCRETE);
            BlockData fakeFence = Bukkit.createBlockData(Material.MANGROVE_FENCE);

            // Send fake blocks to nearby players
            for (Player player : cachedWorld.getPlayers()) {
                if (player.getWorld() != cachedWorld) continue;
                if (player.getLocation().distanceSquared(new Location(cachedWorld, x, y, z)) > Config.particleViewDistance * Config.particleViewDistance) continue;

                // Send concrete at current level
                Location concreteLoc = new Location(cachedWorld, x, startY, z);
                // For example, topY 64 and mining Y 60 put fake concrete at 61 and fences from 62
                // through 65.
                player.sendBlockChange(concreteLoc, fakeConcrete);

                // Send mangrove fences from current level to top
                for (int yy = startY + 1; yy <= topY + 1; yy++) {
                    Location fenceLoc = new Location(cachedWorld, x, yy, z);
                    player.sendBlockChange(fenceLoc, fakeFence);
                }
            }

            // Store current position as last for next clear
            lastParticleLocation = new Location(cachedWorld, x, y, z);
        }
    }

    /**
     * Gets drops, removes the block, records stats, uses fuel, plays effects, then stores. The
     * return value is only the storage result, and everything before it has already happened when
     * storing fails.
     */
    private boolean mineBlockOptimized(Block block) {
        Material type = block.getType();

        // Handle special containers
        if (type == Material.CHEST || type == Material.TRAPPED_CHEST) {
            // Chests are broken naturally, so their contents fall into the world instead of going
            // to storage. This path uses no fuel, plays no effect and always returns true.
            block.breakNaturally();
            QuarryStatsManager.recordBlockMined(playerUUID, playerName, type);
            if (playerSkills != null) playerSkills.recordBlockMined();
            return true;
        }

        Collection<ItemStack> drops;

        // Apply skill-based effects (Silk Touch, Fortune)
        if (playerSkills != null && SkillsConfig.isEnabled()) {
            // Try to proc Silk Touch effect
            boolean useSilkTouch = playerSkills.rollForSilkTouch();

            // Silk Touch and Fortune exclude each other; Fortune is rolled only when Silk Touch
            // misses. Silk Touch yields one item of the block's own type, whatever the block would
            // normally drop.
            if (useSilkTouch) {
                // Silk Touch: Get the block itself as drop
                drops = Collections.singletonList(new ItemStack(type, 1));
            } else {
                // Check if any skill proc'd Fortune
                int fortuneLevel = playerSkills.rollFortuneLevel();

                if (fortuneLevel > 0) {
                    // Get drops with simulated Fortune enchantment
                    ItemStack tool = createFortunePickaxe(fortuneLevel);
                    drops = block.getDrops(tool);
                } else {
                    // Regular mining - get natural drops
                    drops = block.getDrops();
                }
            }
        } else {
            // Fallback to old-style Silk Touch check (if skill system disabled)
            if (Config.silktouch) {
                drops = Collections.singletonList(new ItemStack(type, 1));
            } else {
                // Get natural drops without modification
                drops = block.getDrops();
            }
        }

        // Remove block
        block.setType(Material.AIR, false);

        // Record block mined for stats tracking
        QuarryStatsManager.recordBlockMined(playerUUID, playerName, type);

        // Consume fuel (1 block mined = ~20 ticks of fuel, adjusted by skills)
        consumeFuel(1);

        // Play theme/skill effects if enabled
        if (playerSkills != null && Config.useParticles) {
            QuarryEffect effect = playerSkills.getSelectedEffect();
            if (effect != null && effect != QuarryEffect.NONE) {
                // The effect column runs from topY - 2 down to one above the mined block. For
                // example, topY 64 and a block at 58 play at 62 through 59, plus at the block
                // itself. Nothing extra plays when the block is at topY - 2 or higher.
                int topY = mining_origin.getBlockY();
                int startY = topY - 2;
                int currentY = block.getY();
                int endY = currentY + 1;

                // Play effect at the block being mined
                effect.playEffect(block.getLocation().add(0.5, 0.5, 0.5));
                
                // Also play it on every Y level of the column above the block
                if (startY >= endY) {
                    double centerX = block.getX() + 0.5;
                    double centerZ = block.getZ() + 0.5;
                    
                    for (int y = startY; y >= endY; y--) {
                        effect.playEffect(new Location(cachedWorld, centerX, y + 0.5, centerZ));
                    }
                }
            }
        }

        // Record block mined in player skills
        if (playerSkills != null) {
            playerSkills.recordBlockMined();

            // Record whether this block counts as mined instantly
            boolean wasInstant = playerSkills.shouldMineInstantly(block.getX(), block.getY(), block.getZ());
            playerSkills.recordInstantStat(wasInstant);

            // Check for skill point award
            if (playerSkills.checkSkillPointEarned()) {
                Player player = getCachedPlayer();
                if (player != null && player.isOnline()) {
                    player.sendMessage("§6✦ §e[Quarry] Earned 1 Skill Point! §7(" +
                                     playerSkills.getAvailableSkillPoints() + " total)");
                    player.playSound(player.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 0.5f, 2.0f);
                }
            }
        }

        // Store drops efficiently
        return storeItemsEfficiently(drops);
    }

    /**
     * Create a pickaxe with Fortune enchantment for drop generation
     */
    private ItemStack createFortunePickaxe(int fortuneLevel) {
        ItemStack pickaxe = new ItemStack(Material.DIAMOND_PICKAXE);
        ItemMeta meta = pickaxe.getItemMeta();
        if (meta != null) {
            // Passing true lifts the level limit, so a rolled Fortune level above the usual
            // maximum is applied as is.
            meta.addEnchant(Enchantment.FORTUNE, fortuneLevel, true);
            pickaxe.setItemMeta(meta);
        }
        return pickaxe;
    }

    /**
     * Tries the last chest that took an item first, then falls back to the scanned list with what
     * it did not take. Filtered items go to skill storage before any chest, and only the leftover
     * is offered to chests; the ItemStack's amount is changed in place. When no chest exists or an
     * item fits nowhere, what is left is dropped above the furnace and false is returned after
     * pausing.
     */
    private boolean storeItemsEfficiently(Collection<ItemStack> items) {
        // The items not yet stored in full
        List<ItemStack> left = new ArrayList<>(items);
        // Quick check if current chest has space
        if (currentChest != null) {
            Block chestBlock = cachedWorld.getBlockAt(currentChest);
            if (chestBlock.getType() == Material.CHEST || chestBlock.getType() == Material.TRAPPED_CHEST) {
                BlockState state = chestBlock.getState();
                if (state instanceof Chest chest) {
                    Inventory inv = chest.getInventory();

                    // Try to store all items in current chest
                    boolean allStored = true;
                    for (ItemStack item : items) {
                        // Apply item filter if enabled
                        if (playerSkills != null && playerSkills.isFilterEnabled(item.getType())) {
                            int overflow = playerSkills.addToFilteredStorage(item.getType(), item.getAmount());
                            // Mark dirty if items were added to storage
                            if (overflow < item.getAmount()) {
                                PlayerSkillsManager.markDirty();
                            }
                            if (overflow == 0) {
                                left.remove(item);
                                continue; // All items captured in storage
                            }
                            // Update item amount to overflow amount
                            item.setAmount(overflow);
                        }

                        HashMap<Integer, ItemStack> overflow = inv.addItem(item);
                        if (!overflow.isEmpty()) {
                            item.setAmount(overflow.get(0).getAmount());
                            allStored = false;
                            break;
                        }
                        left.remove(item);
                    }

                    if (allStored) {
                        return true; // All items stored quickly
                    }
                }
            }

            // Current chest is full or broken, need to scan for new one
            currentChest = null;
        }

        // Scan for chests if needed
        long now = System.currentTimeMillis();
        // Rescans when caching is off, on first use, or once the cache is older than
        // chestCacheTime. This point is reached only after the fast path fails.
        if (!Config.cacheChests || nearbyChests == null || now - lastChestScan > getChestCacheTime()) {
            scanForChests();
            lastChestScan = now;
        }

        if (nearbyChests.isEmpty()) {
            pauseQuarry("No storage chests found!");
            left.forEach(rest -> cachedWorld.dropItemNaturally(quarry_furnace.clone().add(0.5, 1, 0.5), rest));
            return false;
        }

        // Try to store in any available chest
        for (ItemStack item : new ArrayList<>(left)) {
            // Apply item filter if enabled (check once per item, not per chest)
            if (playerSkills != null && playerSkills.isFilterEnabled(item.getType())) {
                int overflow = playerSkills.addToFilteredStorage(item.getType(), item.getAmount());
                // Mark dirty if items were added to storage
                if (overflow < item.getAmount()) {
                    PlayerSkillsManager.markDirty();
                }
                if (overflow == 0) {
                    left.remove(item);
                    continue; // All items captured in storage
                }
                // Update item amount to overflow amount
                item.setAmount(overflow);
            }

            boolean stored = false;

            for (Location chestLoc : nearbyChests) {
                Block chestBlock = cachedWorld.getBlockAt(chestLoc);
                if (chestBlock.getType() != Material.CHEST && chestBlock.getType() != Material.TRAPPED_CHEST) continue;

                BlockState state = chestBlock.getState();
                if (!(state instanceof Chest chest)) continue;

                // A chest with no empty slot can still take an item when it holds a matching
                // stack. addItem then returns whatever did not fit.
                Inventory inv = chest.getInventory();

                // Quick space check
                if (inv.firstEmpty() == -1 && !inv.containsAtLeast(item, 1)) {
                    continue; // Chest completely full
                }

                HashMap<Integer, ItemStack> overflow = inv.addItem(item);
                if (overflow.isEmpty()) {
                    stored = true;
                    // The chest that took the whole item becomes the fast-path target for the next
                    // call.
                    currentChest = chestLoc;
                    break;
                }
                // Only what did not fit goes on to the next chest.
                item.setAmount(overflow.get(0).getAmount());
            }

            if (!stored) {
                pauseQuarry("Storage full!");
                left.forEach(rest -> cachedWorld.dropItemNaturally(quarry_furnace.clone().add(0.5, 1, 0.5), rest));
                return false;
            }
            left.remove(item);
        }

        return true;
    }

    /**
     * Searches an 11 × 5 × 11 box (605 blocks) centred on the furnace: ±5 on X and Z, ±2 on Y.
     * Both chest kinds are collected, and each half of a double chest is its own entry.
     */
    private void scanForChests() {
        nearbyChests = new ArrayList<>();
        int radius = 5;
        int verticalRadius = 2; // Also check 2 blocks up/down

        for (int x = -radius; x <= radius; x++) {
            for (int y = -verticalRadius; y <= verticalRadius; y++) {
                for (int z = -radius; z <= radius; z++) {
                    Location check = quarry_furnace.clone().add(x, y, z);
                    Block block = cachedWorld.getBlockAt(check);

                    if (block.getType() == Material.CHEST ||
                            block.getType() == Material.TRAPPED_CHEST) {
                        nearbyChests.add(check);
                    }
                }
            }
        }

        if (nearbyChests.isEmpty()) {
            Logger.Warn("No chests found near quarry at " + quarry_furnace +
                       " (searched " + radius + " blocks)");
        } else if (Config.performanceLogging) {
            Logger.Info("Found " + nearbyChests.size() + " chest(s) near quarry at " + quarry_furnace);
        }
    }

    /**
     * Worked example with xlen 2 and zlen 1: (0,0,0) (1,0,0) (2,0,0) (0,0,1) (1,0,1) (2,0,1), then
     * (0,-1,0). Each layer has (xlen + 1) × (zlen + 1) blocks, and pos[1] only ever decreases.
     */
    private void advancePos() {
        // ========================================================================
        // MINING PATTERN - Traditional horizontal pattern
        // ========================================================================
        // Mines layer by layer: goes across X axis, then Z axis, then down one layer
        // pos[0] = X offset (0 to xlen) - left to right
        // pos[1] = Y offset (downward as it mines deeper)
        // pos[2] = Z offset (0 to zlen) - front to back
        pos[0]++;
        if (pos[0] > xlen) {
            pos[0] = 0;
            pos[2]++;
            if (pos[2] > zlen) {
                pos[2] = 0;
                pos[1]--; // Move down one layer
            }
        }
    }

    /**
     * Looks the player up again when nothing is cached, the cached player went offline, or 5
     * seconds have passed. An offline owner leaves the cache null, so the lookup repeats on every
     * call. A playerUUID that is not a valid UUID also leaves it null without updating
     * lastPlayerLookup.
     */
    private Player getCachedPlayer() {
        if (playerUUID == null) return null;

        long now = System.currentTimeMillis();
        if (cachedPlayer == null || !cachedPlayer.isOnline() ||
                now - lastPlayerLookup > 5000) {
            // Refresh cache every 5 seconds
            try {
                cachedPlayer = Bukkit.getPlayer(UUID.fromString(playerUUID));
                lastPlayerLookup = now;
            } catch (Exception e) {
                cachedPlayer = null;
            }
        }
        return cachedPlayer;
    }

    /**
     * Only sets the flag and leaves pos unchanged, so resuming continues at the same block.
     */
    private void pauseQuarry(String reason) {
        paused = true;

        Player player = getCachedPlayer();
        if (player != null && player.isOnline()) {
            player.sendMessage("§e[Quarry] " + reason);
            player.sendMessage("§7Right-click quarry furnace to resume.");
        }
    }

    /**
     * Only plays a smoke puff for players within 100 blocks (distance squared 10000).
     */
    public void cleanup() {
        // Show a smoke puff at the last marker position for nearby players
        if (lastParticleLocation != null) {
            for (Player player : cachedWorld.getPlayers()) {
                if (player.getLocation().distanceSquared(lastParticleLocation) < 10000) {
                    player.spawnParticle(Particle.LARGE_SMOKE, lastParticleLocation, 10, 0.5, 0.5, 0.5, 0.1);
                }
            }
        }
    }

    public void cleanupRoof() {
        // Remove roof scaffolding (called on quarry destruction)
        int topY = mining_origin.getBlockY();
        int roofY = topY + 2;
        int startX = mining_origin.getBlockX();
        int startZ = mining_origin.getBlockZ();
        
        // Clean up roof only
        for (int x = 0; x <= xlen; x++) {
            for (int z = 0; z <= zlen; z++) {
                // Remove from roof
                Location roofLoc = new Location(cachedWorld, startX + x, roofY, startZ + z);
                Block block = cachedWorld.getBlockAt(roofLoc);
                // Fences accepted during placement are left in place here. Every block in the roof
                // layer whose name contains CONCRETE or STAINED_GLASS is cleared, whoever placed
                // it.
                Material type = block.getType();
                
                // Only remove if it's one of our scaffolding materials
                if (type.name().contains("CONCRETE") || 
                    type.name().contains("STAINED_GLASS")) {
                    block.setType(Material.AIR, false);
                }
            }
        }
        
        if (Config.performanceLogging) {
            Logger.Info("Cleaned up concrete roof (" + (xlen + 1) + "x" + (zlen + 1) + ") at " + quarry_furnace);
        }
    }

    // Getters
    public Location getFurnaceLocation() {
        return quarry_furnace;
    }

    public Location getMiningOrigin() {
        return mining_origin;
    }

    public int getSizeX() {
        return xlen;
    }

    public int getSizeZ() {
        return zlen;
    }

    /**
     * Returns the internal array itself; writing into it changes the next mining position.
     */
    public int[] getPosition() {
        return pos;
    }

    /**
     * The last marker position, or null before the first advance. It is the mining block, not the
     * fence above it.
     */
    public Location getLastPosition() {
        return lastParticleLocation;
    }

    public String getPlayerUUID() {
        return playerUUID;
    }

    public String getPlayerName() {
        return playerName;
    }

    public boolean isPaused() {
        return paused;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public void togglePause() {
        this.paused = !this.paused;
    }

    // ===== Fuel Management Methods =====

    /**
     * Check if quarry has fuel and refuel if needed.
     * Returns true if quarry can operate, false if out of fuel.
     */
    public boolean checkAndRefuel() {
        // A fuel item is taken only once remainingFuelTicks has reached 0, so ticks are never
        // topped up early. With the furnace gone, the quarry keeps running on whatever ticks
        // remain.
        Block furnaceBlock = quarry_furnace.getBlock();
        if (furnaceBlock.getType() != Material.FURNACE) {
            // No furnace - check if we still have fuel ticks remaining
            return remainingFuelTicks > 0;
        }

        BlockState state = furnaceBlock.getState();
        if (!(state instanceof Furnace)) {
            return remainingFuelTicks > 0;
        }

        Furnace furnace = (Furnace) state;
        Inventory furnaceInv = furnace.getInventory();
        ItemStack fuelSlot = furnaceInv.getItem(1); // Slot 1 is fuel slot

        // Check if we have fuel ticks remaining
        if (remainingFuelTicks > 0) {
            return true; // Still have fuel
        }

        // No fuel remaining, try to consume new fuel
        if (fuelSlot != null && fuelSlot.getType() != Material.AIR) {
            int burnTime = getBurnTime(fuelSlot.getType());
            // An item with burn time 0 stays in the slot and the method reports out of fuel.
            // Taking the last item sets the amount to 0, which empties the slot.
            if (burnTime > 0) {
                // The type is read before the last item can empty the stack.
                currentFuelType = fuelSlot.getType();
                // Consume one fuel item
                fuelSlot.setAmount(fuelSlot.getAmount() - 1);
                furnaceInv.setItem(1, fuelSlot);
                furnace.update();

                // Store fuel ticks (burn time is in ticks)
                remainingFuelTicks = burnTime;
                outOfFuelNotified = false;

                Logger.Info("Quarry at " + quarry_furnace +
                    " refueled with " + currentFuelType + " (" + burnTime + " ticks)");
                return true;
            }
        }

        return false; // Out of fuel
    }

    /**
     * Consume fuel for mining operations.
     * Called after a block is mined.
     */
    public void consumeFuel(int blocksMined) {
        // Fuel is charged per mined block, not per game tick: 20 × multiplier, truncated. Coal
        // (1600 ticks) lasts 80 blocks at 1.0 and 160 at 0.5. A multiplier below 0.05 truncates to
        // 0, so nothing is charged. The Efficiency Core roll can skip a block's cost entirely;
        // saveChance is out of 100.
        if (remainingFuelTicks <= 0) {
            return;
        }

        // Check for no-fuel-consumption chance (efficiency core skill)
        if (playerSkills != null && SkillsConfig.isEnabled()) {
            int efficiencyCoreLevel = playerSkills.getLevel(QuarrySkill.EFFICIENCY_CORE);
            if (efficiencyCoreLevel > 0) {
                int saveChance = SkillsConfig.getNoFuelChance(efficiencyCoreLevel);
                if (ThreadLocalRandom.current().nextInt(100) < saveChance) {
                    // No fuel consumed this cycle!
                    return;
                }
            }
        }

        // Calculate fuel consumption based on skills
        double fuelMultiplier = 1.0;
        if (playerSkills != null && SkillsConfig.isEnabled()) {
            fuelMultiplier = playerSkills.getFuelEfficiencyMultiplier();
        }

        // Base consumption: 20 ticks per block, adjusted by fuel skills
        int fuelConsumed = (int)(blocksMined * 20 * fuelMultiplier);
        remainingFuelTicks -= fuelConsumed;

        // Clamped at 0 because needsFuelNotification tests for exactly 0.
        if (remainingFuelTicks < 0) {
            remainingFuelTicks = 0;
        }

        // Reset notification flag if we have fuel again
        if (remainingFuelTicks > 0) {
            outOfFuelNotified = false;
        }
    }

    /**
     * Manually add fuel to the quarry.
     */
    public void addFuel(Material fuelType, int ticks) {
        // Adds on top of the existing ticks without touching the furnace. The total can therefore
        // exceed one item's burn time, and getFuelPercentage can go above 100.
        this.currentFuelType = fuelType;
        this.remainingFuelTicks += ticks;
        this.outOfFuelNotified = false;
    }

    /**
     * Get remaining fuel ticks.
     */
    public int getRemainingFuelTicks() {
        return remainingFuelTicks;
    }

    /**
     * Get fuel percentage relative to one item of the current fuel type.
     */
    public int getFuelPercentage() {
        // Relative to one item of the current type: 800 left of coal's 1600 gives 50. Truncated
        // toward zero. It is 0 when there is no fuel type or the type has no burn time.
        if (currentFuelType == null) {
            return 0;
        }
        int maxFuel = getBurnTime(currentFuelType);
        if (maxFuel == 0) return 0;
        return (int)((remainingFuelTicks * 100.0) / maxFuel);
    }

    /**
     * Get current fuel type.
     */
    public Material getCurrentFuelType() {
        return currentFuelType;
    }

    /**
     * Check if player should be notified about out of fuel.
     */
    public boolean needsFuelNotification() {
        // Has a side effect. The first call that sees empty fuel sets the flag and returns true;
        // later calls return false until refueling, addFuel or consumeFuel with ticks left clears
        // it.
        if (remainingFuelTicks == 0 && !outOfFuelNotified) {
            outOfFuelNotified = true;
            return true;
        }
        return false;
    }

    /**
     * Get burn time in ticks for a fuel material.
     */
    public int getBurnTime(Material material) {
        if (material == null || material == Material.AIR) {
            return 0;
        }

        // The cache is static and shared by all quarries. Zero results are cached too, so each
        // material is resolved from the server at most once. The null check above matters because
        // EnumMap.put rejects null keys.
        Integer cachedTicks = FUEL_TICKS_CACHE.get(material);
        if (cachedTicks != null) {
            return cachedTicks;
        }

        int burnTime = resolveBurnTimeFromServer(material);
        FUEL_TICKS_CACHE.put(material, burnTime);
        return burnTime;
    }

    private int resolveBurnTimeFromServer(Material material) {
        // Server internals are tried first. null means neither lookup could run, and only then is
        // the hard-coded table used. Negative server values are raised to 0.
        Integer serverBurnTime = tryResolveBurnTimeViaNms(material);
        if (serverBurnTime != null) {
            return Math.max(0, serverBurnTime);
        }

        // The flag is static, so this warning appears once for all quarries.
        if (!fuelLookupFallbackWarned) {
            fuelLookupFallbackWarned = true;
            Logger.Warn("Could not access server furnace fuel table; falling back to legacy hardcoded fuel values.");
        }

        return getLegacyBurnTimeFallback(material);
    }

    /**
     * Returns null only when reflection fails, and 0 when the material has no server item. The
     * static fuel map is tried before FuelValues. Reflective and linkage errors are caught, so a
     * missing class or method ends in null rather than an exception.
     */
    private Integer tryResolveBurnTimeViaNms(Material material) {
        try {
            Class<?> craftMagicNumbersClass = Class.forName("org.bukkit.craftbukkit.util.CraftMagicNumbers");
            Method getItemMethod = craftMagicNumbersClass.getMethod("getItem", Material.class);
            Object nmsItem = getItemMethod.invoke(null, material);
            if (nmsItem == null) {
                return 0;
            }

            Integer legacyFuelTicks = tryResolveLegacyFuelMapTicks(nmsItem);
            if (legacyFuelTicks != null) {
                return legacyFuelTicks;
            }

            Integer modernFuelTicks = tryResolveFuelValuesTicks(material);
            if (modernFuelTicks != null) {
                return modernFuelTicks;
            }

            return null;
        } catch (ReflectiveOperationException | LinkageError ignored) {
            return null;
        }
    }

    /**
     * null means the map could not be reached, and the caller moves on to FuelValues. A reachable
     * map without the item gives 0, which ends the lookup for this material.
     */
    private Integer tryResolveLegacyFuelMapTicks(Object nmsItem) {
        try {
            Class<?> furnaceClass = Class.forName("net.minecraft.world.level.block.entity.AbstractFurnaceBlockEntity");
            Method getFuelMethod = furnaceClass.getMethod("getFuel");
            Object fuelMapObject = getFuelMethod.invoke(null);
            if (!(fuelMapObject instanceof Map<?, ?> fuelMap)) {
                return null;
            }

            Object fuelTicks = fuelMap.get(nmsItem);
            if (fuelTicks instanceof Number) {
                return ((Number) fuelTicks).intValue();
            }
            return 0;
        } catch (ReflectiveOperationException | LinkageError ignored) {
            return null;
        }
    }

    /**
     * Builds FuelValues from the server's registries and enabled feature flags, then asks for the
     * burn duration of a one-item stack. A non-number result gives 0.
     */
    private Integer tryResolveFuelValuesTicks(Material material) {
        try {
            Class<?> fuelValuesClass = Class.forName("net.minecraft.world.level.block.entity.FuelValues");
            Class<?> holderLookupProviderClass = Class.forName("net.minecraft.core.HolderLookup$Provider");
            Class<?> featureFlagSetClass = Class.forName("net.minecraft.world.flag.FeatureFlagSet");
            Class<?> nmsItemStackClass = Class.forName("net.minecraft.world.item.ItemStack");

            Object craftServer = Bukkit.getServer();
            Method getServerMethod = craftServer.getClass().getMethod("getServer");
            Object minecraftServer = getServerMethod.invoke(craftServer);

            Method registryAccessMethod = minecraftServer.getClass().getMethod("registryAccess");
            Object holderLookupProvider = registryAccessMethod.invoke(minecraftServer);

            Method getWorldDataMethod = minecraftServer.getClass().getMethod("getWorldData");
            Object worldData = getWorldDataMethod.invoke(minecraftServer);
            Method enabledFeaturesMethod = worldData.getClass().getMethod("enabledFeatures");
            Object featureFlags = enabledFeaturesMethod.invoke(worldData);

            Method vanillaBurnTimesMethod = fuelValuesClass.getMethod("vanillaBurnTimes", holderLookupProviderClass, featureFlagSetClass);
            Object fuelValues = vanillaBurnTimesMethod.invoke(null, holderLookupProvider, featureFlags);

            Class<?> craftItemStackClass = Class.forName("org.bukkit.craftbukkit.inventory.CraftItemStack");
            Method asNmsCopyMethod = craftItemStackClass.getMethod("asNMSCopy", ItemStack.class);
            Object nmsStack = asNmsCopyMethod.invoke(null, new ItemStack(material, 1));

            Method burnDurationMethod = fuelValuesClass.getMethod("burnDuration", nmsItemStackClass);
            Object burnDuration = burnDurationMethod.invoke(fuelValues, nmsStack);

            if (burnDuration instanceof Number) {
                return ((Number) burnDuration).intValue();
            }
            return 0;
        } catch (ReflectiveOperationException | LinkageError ignored) {
            return null;
        }
    }

    private int getLegacyBurnTimeFallback(Material material) {
        // Pale oak names are checked before the enum switch, which has no cases for them.
        Integer paleFuelTicks = getPaleWoodBurnTimeByName(material.name());
        if (paleFuelTicks != null) {
            return paleFuelTicks;
        }
        // Values are game ticks, 20 per second. At the base rate of 20 ticks per mined block,
        // coal's 1600 covers 80 blocks.
        switch (material) {
            // High-value fuels
            case LAVA_BUCKET:
                return 20000; // 1000 seconds
            case COAL_BLOCK:
                return 16000; // 800 seconds
            case DRIED_KELP_BLOCK:
                return 4000; // 200 seconds
            case BLAZE_ROD:
                return 2400; // 120 seconds
            case COAL:
            case CHARCOAL:
                return 1600; // 80 seconds

            // Boats
            case OAK_BOAT:
            case SPRUCE_BOAT:
            case BIRCH_BOAT:
            case JUNGLE_BOAT:
            case ACACIA_BOAT:
            case DARK_OAK_BOAT:
            case MANGROVE_BOAT:
            case CHERRY_BOAT:
            case BAMBOO_RAFT:
            case OAK_CHEST_BOAT:
            case SPRUCE_CHEST_BOAT:
            case BIRCH_CHEST_BOAT:
            case JUNGLE_CHEST_BOAT:
            case ACACIA_CHEST_BOAT:
            case DARK_OAK_CHEST_BOAT:
            case MANGROVE_CHEST_BOAT:
            case CHERRY_CHEST_BOAT:
            case BAMBOO_CHEST_RAFT:
                return 1200; // 60 seconds

            // Logs and other wooden blocks/items
            case BAMBOO_BLOCK:
            case STRIPPED_BAMBOO_BLOCK:
            case OAK_LOG:
            case SPRUCE_LOG:
            case BIRCH_LOG:
            case JUNGLE_LOG:
            case ACACIA_LOG:
            case DARK_OAK_LOG:
            case MANGROVE_LOG:
            case CHERRY_LOG:
            case CRIMSON_STEM:
            case WARPED_STEM:
            case OAK_WOOD:
            case SPRUCE_WOOD:
            case BIRCH_WOOD:
            case JUNGLE_WOOD:
            case ACACIA_WOOD:
            case DARK_OAK_WOOD:
            case MANGROVE_WOOD:
            case CHERRY_WOOD:
            case CRIMSON_HYPHAE:
            case WARPED_HYPHAE:
            case STRIPPED_OAK_LOG:
            case STRIPPED_SPRUCE_LOG:
            case STRIPPED_BIRCH_LOG:
            case STRIPPED_JUNGLE_LOG:
            case STRIPPED_ACACIA_LOG:
            case STRIPPED_DARK_OAK_LOG:
            case STRIPPED_MANGROVE_LOG:
            case STRIPPED_CHERRY_LOG:
            case STRIPPED_CRIMSON_STEM:
            case STRIPPED_WARPED_STEM:
            case STRIPPED_OAK_WOOD:
            case STRIPPED_SPRUCE_WOOD:
            case STRIPPED_BIRCH_WOOD:
            case STRIPPED_JUNGLE_WOOD:
            case STRIPPED_ACACIA_WOOD:
            case STRIPPED_DARK_OAK_WOOD:
            case STRIPPED_MANGROVE_WOOD:
            case STRIPPED_CHERRY_WOOD:
            case STRIPPED_CRIMSON_HYPHAE:
            case STRIPPED_WARPED_HYPHAE:
            case OAK_PLANKS:
            case SPRUCE_PLANKS:
            case BIRCH_PLANKS:
            case JUNGLE_PLANKS:
            case ACACIA_PLANKS:
            case DARK_OAK_PLANKS:
            case MANGROVE_PLANKS:
            case CHERRY_PLANKS:
            case BAMBOO_PLANKS:
            case BAMBOO_MOSAIC:
            case CRIMSON_PLANKS:
            case WARPED_PLANKS:
            case OAK_STAIRS:
            case SPRUCE_STAIRS:
            case BIRCH_STAIRS:
            case JUNGLE_STAIRS:
            case ACACIA_STAIRS:
            case DARK_OAK_STAIRS:
            case MANGROVE_STAIRS:
            case CHERRY_STAIRS:
            case BAMBOO_STAIRS:
            case BAMBOO_MOSAIC_STAIRS:
            case CRIMSON_STAIRS:
            case WARPED_STAIRS:
            case OAK_FENCE:
            case SPRUCE_FENCE:
            case BIRCH_FENCE:
            case JUNGLE_FENCE:
            case ACACIA_FENCE:
            case DARK_OAK_FENCE:
            case MANGROVE_FENCE:
            case CHERRY_FENCE:
            case BAMBOO_FENCE:
            case CRIMSON_FENCE:
            case WARPED_FENCE:
            case OAK_FENCE_GATE:
            case SPRUCE_FENCE_GATE:
            case BIRCH_FENCE_GATE:
            case JUNGLE_FENCE_GATE:
            case ACACIA_FENCE_GATE:
            case DARK_OAK_FENCE_GATE:
            case MANGROVE_FENCE_GATE:
            case CHERRY_FENCE_GATE:
            case BAMBOO_FENCE_GATE:
            case CRIMSON_FENCE_GATE:
            case WARPED_FENCE_GATE:
            case OAK_TRAPDOOR:
            case SPRUCE_TRAPDOOR:
            case BIRCH_TRAPDOOR:
            case JUNGLE_TRAPDOOR:
            case ACACIA_TRAPDOOR:
            case DARK_OAK_TRAPDOOR:
            case MANGROVE_TRAPDOOR:
            case CHERRY_TRAPDOOR:
            case BAMBOO_TRAPDOOR:
            case CRIMSON_TRAPDOOR:
            case WARPED_TRAPDOOR:
            case OAK_PRESSURE_PLATE:
            case SPRUCE_PRESSURE_PLATE:
            case BIRCH_PRESSURE_PLATE:
            case JUNGLE_PRESSURE_PLATE:
            case ACACIA_PRESSURE_PLATE:
            case DARK_OAK_PRESSURE_PLATE:
            case MANGROVE_PRESSURE_PLATE:
            case CHERRY_PRESSURE_PLATE:
            case BAMBOO_PRESSURE_PLATE:
            case CRIMSON_PRESSURE_PLATE:
            case WARPED_PRESSURE_PLATE:
            case MANGROVE_ROOTS:
            case LADDER:
            case CRAFTING_TABLE:
            case CARTOGRAPHY_TABLE:
            case FLETCHING_TABLE:
            case SMITHING_TABLE:
            case LOOM:
            case BOOKSHELF:
            case CHISELED_BOOKSHELF:
            case LECTERN:
            case COMPOSTER:
            case CHEST:
            case TRAPPED_CHEST:
            case BARREL:
            case DAYLIGHT_DETECTOR:
            case JUKEBOX:
            case NOTE_BLOCK:
            case BROWN_MUSHROOM_BLOCK:
            case RED_MUSHROOM_BLOCK:
            case MUSHROOM_STEM:
            case BOW:
            case CROSSBOW:
            case FISHING_ROD:
            case WHITE_BANNER:
            case ORANGE_BANNER:
            case MAGENTA_BANNER:
            case LIGHT_BLUE_BANNER:
            case YELLOW_BANNER:
            case LIME_BANNER:
            case PINK_BANNER:
            case GRAY_BANNER:
            case LIGHT_GRAY_BANNER:
            case CYAN_BANNER:
            case PURPLE_BANNER:
            case BLUE_BANNER:
            case BROWN_BANNER:
            case GREEN_BANNER:
            case RED_BANNER:
            case BLACK_BANNER:
                return 300; // 15 seconds

            // Doors & Signs & Tools
            case OAK_DOOR:
            case SPRUCE_DOOR:
            case BIRCH_DOOR:
            case JUNGLE_DOOR:
            case ACACIA_DOOR:
            case DARK_OAK_DOOR:
            case MANGROVE_DOOR:
            case CHERRY_DOOR:
            case BAMBOO_DOOR:
            case CRIMSON_DOOR:
            case WARPED_DOOR:
            case OAK_SIGN:
            case SPRUCE_SIGN:
            case BIRCH_SIGN:
            case JUNGLE_SIGN:
            case ACACIA_SIGN:
            case DARK_OAK_SIGN:
            case MANGROVE_SIGN:
            case CHERRY_SIGN:
            case BAMBOO_SIGN:
            case CRIMSON_SIGN:
            case WARPED_SIGN:
            case OAK_HANGING_SIGN:
            case SPRUCE_HANGING_SIGN:
            case BIRCH_HANGING_SIGN:
            case JUNGLE_HANGING_SIGN:
            case ACACIA_HANGING_SIGN:
            case DARK_OAK_HANGING_SIGN:
            case MANGROVE_HANGING_SIGN:
            case CHERRY_HANGING_SIGN:
            case BAMBOO_HANGING_SIGN:
            case CRIMSON_HANGING_SIGN:
            case WARPED_HANGING_SIGN:
            case WOODEN_PICKAXE:
            case WOODEN_SHOVEL:
            case WOODEN_AXE:
            case WOODEN_HOE:
            case WOODEN_SWORD:
                return 200; // 10 seconds

            // Slabs
            case OAK_SLAB:
            case SPRUCE_SLAB:
            case BIRCH_SLAB:
            case JUNGLE_SLAB:
            case ACACIA_SLAB:
            case DARK_OAK_SLAB:
            case MANGROVE_SLAB:
            case CHERRY_SLAB:
            case BAMBOO_SLAB:
            case BAMBOO_MOSAIC_SLAB:
            case CRIMSON_SLAB:
            case WARPED_SLAB:
                return 150; // 7.5 seconds

            // Saplings & Sticks & Misc
            case OAK_SAPLING:
            case SPRUCE_SAPLING:
            case BIRCH_SAPLING:
            case JUNGLE_SAPLING:
            case ACACIA_SAPLING:
            case DARK_OAK_SAPLING:
            case MANGROVE_PROPAGULE:
            case CHERRY_SAPLING:
            case STICK:
            case DEAD_BUSH:
            case AZALEA:
            case FLOWERING_AZALEA:
            case BOWL:
            case OAK_BUTTON:
            case SPRUCE_BUTTON:
            case BIRCH_BUTTON:
            case JUNGLE_BUTTON:
            case ACACIA_BUTTON:
            case DARK_OAK_BUTTON:
            case MANGROVE_BUTTON:
            case CHERRY_BUTTON:
            case BAMBOO_BUTTON:
            case CRIMSON_BUTTON:
            case WARPED_BUTTON:
            case WHITE_WOOL:
            case ORANGE_WOOL:
            case MAGENTA_WOOL:
            case LIGHT_BLUE_WOOL:
            case YELLOW_WOOL:
            case LIME_WOOL:
            case PINK_WOOL:
            case GRAY_WOOL:
            case LIGHT_GRAY_WOOL:
            case CYAN_WOOL:
            case PURPLE_WOOL:
            case BLUE_WOOL:
            case BROWN_WOOL:
            case GREEN_WOOL:
            case RED_WOOL:
            case BLACK_WOOL:
                return 100; // 5 seconds

            // Carpets
            case WHITE_CARPET:
            case ORANGE_CARPET:
            case MAGENTA_CARPET:
            case LIGHT_BLUE_CARPET:
            case YELLOW_CARPET:
            case LIME_CARPET:
            case PINK_CARPET:
            case GRAY_CARPET:
            case LIGHT_GRAY_CARPET:
            case CYAN_CARPET:
            case PURPLE_CARPET:
            case BLUE_CARPET:
            case BROWN_CARPET:
            case GREEN_CARPET:
            case RED_CARPET:
            case BLACK_CARPET:
                return 67; // ~3.35 seconds

            // Low-value fuels
            case BAMBOO:
            case SCAFFOLDING:
                return 50; // 2.5 seconds

            default:
                return 0; // No burn time
        }
    }

    /**
     * Matched by name, so no Material constant for these is referenced and the code links even
     * where the enum lacks them. Any other name returns null.
     */
    private Integer getPaleWoodBurnTimeByName(String materialName) {
        switch (materialName) {
            case "PALE_OAK_BOAT":
            case "PALE_OAK_CHEST_BOAT":
                return 1200;
            case "PALE_OAK_LOG":
            case "PALE_OAK_WOOD":
            case "STRIPPED_PALE_OAK_LOG":
            case "STRIPPED_PALE_OAK_WOOD":
            case "PALE_OAK_PLANKS":
            case "PALE_OAK_STAIRS":
            case "PALE_OAK_FENCE":
            case "PALE_OAK_FENCE_GATE":
            case "PALE_OAK_TRAPDOOR":
            case "PALE_OAK_PRESSURE_PLATE":
                return 300;
            case "PALE_OAK_DOOR":
            case "PALE_OAK_SIGN":
            case "PALE_OAK_HANGING_SIGN":
                return 200;
            case "PALE_OAK_SLAB":
                return 150;
            case "PALE_OAK_SAPLING":
            case "PALE_OAK_BUTTON":
                return 100;
            case "PALE_HANGING_MOSS":
                return 50;
            default:
                return null;
        }
    }

}

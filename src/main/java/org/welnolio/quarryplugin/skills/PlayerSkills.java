package org.welnolio.quarryplugin.skills;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ThreadLocalRandom;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.welnolio.quarryplugin.economy.VaultHook;
import org.welnolio.quarryplugin.effects.QuarryEffect;
import org.welnolio.quarryplugin.themes.QuarryTheme;
import org.welnolio.quarryplugin.utils.Logger;

/**
 * Data class representing all skill levels and progress for a single player
 */
public class PlayerSkills {

    /**
     * Used only for identification and logging; nothing here parses it.
     */
    private final String playerUUID;

    // Skill levels (0-20 depending on skill)
    private final Map<QuarrySkill, Integer> skillLevels;

    // Skill point system
    private int availableSkillPoints;
    /**
     * Kept as a long so the running count does not overflow on long-lived players.
     */
    private long totalBlocksMined;

    // Theme cosmetics
    private QuarryTheme selectedTheme = null;
    private Set<QuarryTheme> unlockedThemes = new HashSet<>();

    // Mining effects
    private QuarryEffect selectedEffect = QuarryEffect.NONE;
    private Set<QuarryEffect> unlockedEffects = new HashSet<>();

    // Block Filter system
    private Set<Material> purchasedFilters = new HashSet<>();
    /**
     * A material can be enabled only after being purchased: purchaseFilter adds to both sets, and
     * toggleFilter refuses unpurchased materials.
     */
    private Set<Material> enabledFilters = new HashSet<>(); // default = enabled
    /**
     * Item counts per material. Entries are removed when they drop to zero, so every key counts
     * toward used stacks.
     */
    private Map<Material, Integer> filteredStorage = new HashMap<>();
    /**
     * Measured in stacks of 64 items, not in items.
     */
    private int filterStorageCapacity = 64; // Base storage, upgradeable

    // Stats tracking for performance (recent blocks)
    private final Deque<BlockStat> recentBlocks;
    /**
     * The stat history keeps only the last 100 rolls. Older entries fall off the front.
     */
    private static final int STAT_HISTORY_SIZE = 100;

    /**
     * Create new PlayerSkills for a player
     */
    public PlayerSkills(String playerUUID) {
        this.playerUUID = playerUUID;
        this.skillLevels = new EnumMap<>(QuarrySkill.class);
        this.availableSkillPoints = 0;
        this.totalBlocksMined = 0;
        this.recentBlocks = new ArrayDeque<>(STAT_HISTORY_SIZE);

        // Initialize all skills at level 0
        for (QuarrySkill skill : QuarrySkill.values()) {
            skillLevels.put(skill, 0);
        }

        // Initialize themes - always have ORANGE unlocked
        this.unlockedThemes = EnumSet.of(QuarryTheme.ORANGE);
        this.selectedTheme = QuarryTheme.ORANGE;
        
        // Initialize effects - always have NONE unlocked
        this.unlockedEffects = EnumSet.of(QuarryEffect.NONE);
        this.selectedEffect = QuarryEffect.NONE;
    }

    /**
     * Constructor for loading from storage (without filter data)
     */
    public PlayerSkills(String playerUUID, Map<QuarrySkill, Integer> skillLevels,
            int availableSkillPoints, long totalBlocksMined,
            QuarryTheme selectedTheme, Set<QuarryTheme> unlockedThemes,
            QuarryEffect selectedEffect, Set<QuarryEffect> unlockedEffects) {
        this.playerUUID = playerUUID;
        // The EnumMap copy constructor needs an EnumMap or a non-empty map, so storage must pass
        // at least one entry.
        this.skillLevels = new EnumMap<>(skillLevels);
        this.availableSkillPoints = availableSkillPoints;
        this.totalBlocksMined = totalBlocksMined;
        this.recentBlocks = new ArrayDeque<>(STAT_HISTORY_SIZE);

        // Ensure data integrity
        this.unlockedThemes = unlockedThemes != null ? EnumSet.copyOf(unlockedThemes) : EnumSet.of(QuarryTheme.ORANGE);
        this.selectedTheme = selectedTheme != null ? selectedTheme : QuarryTheme.ORANGE;
        // Added after the copy so ORANGE is present even when the stored set lacks it.
        this.unlockedThemes.add(QuarryTheme.ORANGE); // Always unlocked
        
        // Ensure effect data integrity
        this.unlockedEffects = unlockedEffects != null ? EnumSet.copyOf(unlockedEffects) : EnumSet.of(QuarryEffect.NONE);
        this.selectedEffect = selectedEffect != null ? selectedEffect : QuarryEffect.NONE;
        // Same rule as themes: NONE is always unlocked even if storage dropped it.
        this.unlockedEffects.add(QuarryEffect.NONE); // Always unlocked
    }

    /**
     * Constructor for loading from storage (with filter data)
     */
    public PlayerSkills(String playerUUID, Map<QuarrySkill, Integer> skillLevels,
            int availableSkillPoints, long totalBlocksMined,
            QuarryTheme selectedTheme, Set<QuarryTheme> unlockedThemes,
            Set<Material> purchasedFilters, Set<Material> enabledFilters,
            Map<Material, Integer> filteredStorage, int filterStorageCapacity,
            QuarryEffect selectedEffect, Set<QuarryEffect> unlockedEffects) {
        this.playerUUID = playerUUID;
        this.skillLevels = new EnumMap<>(skillLevels);
        this.availableSkillPoints = availableSkillPoints;
        this.totalBlocksMined = totalBlocksMined;
        this.recentBlocks = new ArrayDeque<>(STAT_HISTORY_SIZE);

        // Ensure data integrity
        this.unlockedThemes = unlockedThemes != null ? EnumSet.copyOf(unlockedThemes) : EnumSet.of(QuarryTheme.ORANGE);
        this.selectedTheme = selectedTheme != null ? selectedTheme : QuarryTheme.ORANGE;
        this.unlockedThemes.add(QuarryTheme.ORANGE); // Always unlocked
        
        // Filter data
        this.purchasedFilters = purchasedFilters != null ? purchasedFilters : new HashSet<>();
        this.enabledFilters = enabledFilters != null ? enabledFilters : new HashSet<>();
        this.filteredStorage = filteredStorage != null ? filteredStorage : new HashMap<>();
        // Taken as stored with no lower bound; the no-arg constructor starts at 64.
        this.filterStorageCapacity = filterStorageCapacity;
        
        // Ensure effect data integrity
        this.unlockedEffects = unlockedEffects != null ? EnumSet.copyOf(unlockedEffects) : EnumSet.of(QuarryEffect.NONE);
        this.selectedEffect = selectedEffect != null ? selectedEffect : QuarryEffect.NONE;
        this.unlockedEffects.add(QuarryEffect.NONE); // Always unlocked
    }

    /**
     * Record that a block was mined and check for skill point award
     */
    public void recordBlockMined() {
        totalBlocksMined++;

        // Check if player earned a skill point
        if (totalBlocksMined % SkillsConfig.getBlocksPerSkillPoint() == 0) {
            availableSkillPoints++;
        }
    }

    /**
     * Add skill points
     */
    public void addSkillPoints(int amount) {
        this.availableSkillPoints += amount;
    }

    /**
     * Check if there are enough blocks mined for next skill point
     */
    public boolean checkSkillPointEarned() {
        // Also true at a total of 0, and stays true until the next block is mined.
        return (totalBlocksMined % SkillsConfig.getBlocksPerSkillPoint()) == 0;
    }

    /**
     * Get current level of a skill
     */
    public int getLevel(QuarrySkill skill) {
        return skillLevels.getOrDefault(skill, 0);
    }

    /**
     * Check if player can upgrade a skill (has points + materials + money)
     */
    public boolean canUpgrade(QuarrySkill skill, Player player) {
        int currentLevel = getLevel(skill);
        int nextLevel = currentLevel + 1;

        // Check max level
        if (nextLevel > SkillsConfig.getSkillMaxLevel(skill)) {
            return false;
        }

        // Check if this skill is enabled
        if (!SkillsConfig.isSkillEnabled(skill)) {
            return false;
        }

        // Check skill points
        int cost = SkillsConfig.getSkillPointCost(skill, nextLevel);
        if (availableSkillPoints < cost) {
            return false;
        }

        // Check materials
        Map<Material, Integer> materialCosts = SkillsConfig.getMaterialCosts(skill, nextLevel);
        if (!hasRequiredMaterials(player, materialCosts)) {
            return false;
        }

        // Check money (if Vault is available)
        double moneyCost = SkillsConfig.getMoneyCost(skill, nextLevel);
        // Money is charged only when Vault is present. Without it, a configured money cost is
        // silently skipped.
        if (moneyCost > 0 && VaultHook.isEnabled()) {
            if (!VaultHook.hasEnough(player, moneyCost)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Upgrade a skill if possible
     * 
     * @return true if upgrade successful, false otherwise
     */
    public boolean upgradeSkill(QuarrySkill skill, Player player) {
        // Every deduction below relies on this check having passed. The costs are re-read from
        // config, so they must match what canUpgrade saw.
        if (!canUpgrade(skill, player)) {
            return false;
        }

        int currentLevel = getLevel(skill);
        int nextLevel = currentLevel + 1;

        // Deduct skill points
        int cost = SkillsConfig.getSkillPointCost(skill, nextLevel);
        availableSkillPoints -= cost;

        // Deduct materials
        Map<Material, Integer> materialCosts = SkillsConfig.getMaterialCosts(skill, nextLevel);
        removeMaterials(player, materialCosts);

        // Deduct money (if Vault is available)
        double moneyCost = SkillsConfig.getMoneyCost(skill, nextLevel);
        if (moneyCost > 0 && VaultHook.isEnabled()) {
            VaultHook.withdraw(player, moneyCost);
        }

        // Upgrade skill
        skillLevels.put(skill, nextLevel);

        Logger.Info(player.getName() + " upgraded " + skill.getDisplayName() +
                " to level " + nextLevel);

        return true;
    }

    /**
     * Roll for fortune multiplier
     * 
     * @return fortune level (0-3)
     */
    public int rollFortuneLevel() {
        int level = getLevel(QuarrySkill.CRYSTAL_RESONANCE);
        if (level == 0) {
            // No stat is recorded when the skill is at level 0.
            return 0;
        }

        // The chances act as cumulative thresholds on a 0–99 roll, tested from the highest fortune
        // down. With {30, 15, 5}: roll < 5 gives 3, roll < 15 gives 2, roll < 30 gives 1, else 0.
        // The array must hold at least three entries.
        int[] chances = SkillsConfig.getFortuneChances(level);
        int roll = ThreadLocalRandom.current().nextInt(100);

        int result;
        if (roll < chances[2]) {
            result = 3;
        } else if (roll < chances[1]) {
            result = 2;
        } else if (roll < chances[0]) {
            result = 1;
        } else {
            result = 0;
        }

        // Record stat
        recordStat("fortune", result);

        return result;
    }

    /**
     * Roll for silk touch activation
     */
    public boolean rollForSilkTouch() {
        int level = getLevel(QuarrySkill.PRISTINE_TOUCH);
        if (level == 0) {
            return false;
        }

        int chance = SkillsConfig.getSilkTouchChance(level);
        // The chance is a percent: 0 never activates, and 100 or more always does.
        boolean activated = ThreadLocalRandom.current().nextInt(100) < chance;

        // Record stat
        recordStat("silktouch", activated ? 1 : 0);

        return activated;
    }

    /**
     * Check if instant mode should activate for this block
     */
    public boolean shouldMineInstantly(int x, int y, int z) {
        int level = getLevel(QuarrySkill.TEMPORAL_FLUX);
        if (level == 0) {
            return false;
        }

        int chance = SkillsConfig.getInstantMineChance(level);

        // Use deterministic seed based on coordinates so the same block always
        // gives the same result
        long seed = x * 3129871L ^ y * 116129791L ^ z * 4256233L;
        Random random = new Random(seed);
        return random.nextInt(100) < chance;
    }

    /**
     * Record instant mine stat
     */
    public void recordInstantStat(boolean activated) {
        recordStat("instant", activated ? 1 : 0);
    }

    /**
     * Get current quarry size based on Excavation Mastery level
     */
    public int getCurrentSize() {
        int level = getLevel(QuarrySkill.EXCAVATION_MASTERY);
        // When skills are disabled, the size still comes from getSizeForLevel at the stored level.
        if (level == 0 && SkillsConfig.isEnabled()) {
            return SkillsConfig.getDefaultSize();
        }
        return SkillsConfig.getSizeForLevel(level);
    }

    /**
     * Record a block stat for performance tracking
     */
    private void recordStat(String type, int value) {
        // Drops the oldest entry first, so the deque never exceeds STAT_HISTORY_SIZE.
        if (recentBlocks.size() >= STAT_HISTORY_SIZE) {
            recentBlocks.removeFirst();
        }
        recentBlocks.addLast(new BlockStat(type, value));
    }

    /**
     * Get recent block statistics
     */
    public Map<String, Integer> getStats() {
        // All five keys are always present, even with an empty history.
        Map<String, Integer> stats = new HashMap<>();
        stats.put("fortune1", 0);
        stats.put("fortune2", 0);
        stats.put("fortune3", 0);
        stats.put("silktouch", 0);
        stats.put("instant", 0);

        // Fortune 0 and failed silk touch or instant rolls are not counted. They still occupy
        // history slots, so counts are out of getRecentBlockCount entries.
        for (BlockStat stat : recentBlocks) {
            if (stat.type.equals("fortune")) {
                if (stat.value == 1) {
                    stats.put("fortune1", stats.get("fortune1") + 1);
                } else if (stat.value == 2) {
                    stats.put("fortune2", stats.get("fortune2") + 1);
                } else if (stat.value == 3) {
                    stats.put("fortune3", stats.get("fortune3") + 1);
                }
            } else if (stat.type.equals("silktouch") && stat.value == 1) {
                stats.put("silktouch", stats.get("silktouch") + 1);
            } else if (stat.type.equals("instant") && stat.value == 1) {
                stats.put("instant", stats.get("instant") + 1);
            }
        }

        return stats;
    }

    /**
     * Get the number of recent blocks tracked
     */
    public int getRecentBlockCount() {
        return recentBlocks.size();
    }

    // ========== GETTERS & SETTERS ==========

    public String getPlayerUUID() {
        return playerUUID;
    }

    public Map<QuarrySkill, Integer> getSkillLevels() {
        return new EnumMap<>(skillLevels);
    }

    public int getAvailableSkillPoints() {
        return availableSkillPoints;
    }

    public long getTotalBlocksMined() {
        return totalBlocksMined;
    }

    // ========== THEME METHODS ==========

    /**
     * Get currently selected theme
     * 
     * @return the selected theme, or ORANGE (default) if none selected
     */
    public QuarryTheme getSelectedTheme() {
        return selectedTheme;
    }

    /**
     * Get all unlocked themes
     * 
     * @return copy of unlocked themes set
     */
    public Set<QuarryTheme> getUnlockedThemes() {
        return EnumSet.copyOf(unlockedThemes);
    }

    /**
     * Check if player has a theme unlocked
     */
    public boolean hasTheme(QuarryTheme theme) {
        return unlockedThemes.contains(theme);
    }

    /**
     * Select a theme (if unlocked)
     * 
     * @return true if selection successful
     */
    public boolean selectTheme(QuarryTheme theme) {
        if (!unlockedThemes.contains(theme)) {
            return false;
        }
        this.selectedTheme = theme;
        return true;
    }

    /**
     * Unlock a new theme
     */
    public void addUnlockedTheme(QuarryTheme theme) {
        this.unlockedThemes.add(theme);
    }

    // ========== EFFECT METHODS ==========

    public QuarryEffect getSelectedEffect() {
        return selectedEffect;
    }

    public Set<QuarryEffect> getUnlockedEffects() {
        return EnumSet.copyOf(unlockedEffects);
    }

    public boolean hasEffect(QuarryEffect effect) {
        return unlockedEffects.contains(effect);
    }

    public boolean selectEffect(QuarryEffect effect) {
        if (!unlockedEffects.contains(effect)) {
            return false;
        }
        this.selectedEffect = effect;
        return true;
    }

    public void addUnlockedEffect(QuarryEffect effect) {
        this.unlockedEffects.add(effect);
    }

    // ========== SKILL CALCULATION METHODS ==========

    /**
     * Get fuel consumption multiplier based on Fuel Efficiency skill
     * 
     * @return multiplier (0.0 to 1.0, where 0.05 = 95% reduction)
     */
    public double getFuelEfficiencyMultiplier() {
        if (!SkillsConfig.isEnabled()) {
            return 1.0; // No reduction if disabled
        }

        int level = getLevel(QuarrySkill.FUEL_EFFICIENCY);
        int percent = SkillsConfig.getFuelEfficiencyPercent(level);
        // Return multiplier: 100% - percent = multiplier
        // Example: 95% reduction = 0.05 multiplier (only 5% fuel consumed)
        return Math.max(0.0, 1.0 - (percent / 100.0));
    }

    /**
     * Get hardness multiplier based on Drill Bit skill
     * Default hardness multiplier is 5.0
     * 
     * @return multiplier to apply to block hardness
     */
    public double getHardnessMultiplier() {
        if (!SkillsConfig.isEnabled()) {
            return 5.0; // Default hardness multiplier
        }

        int level = getLevel(QuarrySkill.DRILL_BIT);
        // With a Drill Bit percent of 20, the result is 5.0 × 0.8 = 4.0. With 0, it stays at 5.0.
        double baseMultiplier = 5.0; // Default

        // Each level reduces hardness by a percentage
        int percent = SkillsConfig.getDrillBitPercent(level);
        return Math.max(0.0, baseMultiplier * (1.0 - (percent / 100.0)));
    }

    /**
     * Get mining speed multiplier based on Efficiency skill
     * 
     * @return multiplier to apply to block hardness (lower = faster)
     */
    public double getEfficiencyMultiplier() {
        if (!SkillsConfig.isEnabled()) {
            return SkillsConfig.getBaseHardnessMultiplier();
        }

        int level = getLevel(QuarrySkill.EFFICIENCY);
        int reduction = SkillsConfig.getEfficiencyReduction(level); // e.g., 5 for 5%

        // Apply reduction to base hardness multiplier
        // Example: Base multiplier 0.8, Level 1 (5% reduction) = 0.8 * 0.95 = 0.76
        return SkillsConfig.getBaseHardnessMultiplier() * (1.0 - (reduction / 100.0));
    }

    /**
     * Get efficiency factor based on Efficiency skill
     * Example: Level 3 (15% reduction) → 0.85 factor
     * 
     * @return 1.0 minus the Efficiency reduction
     */
    public double getEfficiencyFactor() {
        if (!SkillsConfig.isEnabled()) {
            return 1.0; // No reduction if disabled
        }

        int level = getLevel(QuarrySkill.EFFICIENCY);
        int reduction = SkillsConfig.getEfficiencyReduction(level); // e.g., 15 for 15%

        // Return factor: 100% - reduction = factor
        // Example: 15% reduction = 0.85 factor
        return 1.0 - (reduction / 100.0);
    }

    /**
     * Get Nether hardness multiplier based on Heat Resistance skill
     * Lower value = faster mining in Nether (baseMultiplier * (1.0 - reduction))
     * 
     * @return multiplier for Nether hardness
     */
    public double getNetherHardnessMultiplier() {
        if (!SkillsConfig.isEnabled()) {
            return SkillsConfig.getNetherHardnessMultiplier();
        }

        int level = getLevel(QuarrySkill.HEAT_RESISTANCE);
        int reduction = SkillsConfig.getHeatResistanceReduction(level); // e.g., 3 for 3%

        // Apply reduction to base Nether hardness multiplier
        // Example: Base multiplier 0.8, Level 1 (3% reduction) = 0.8 * 0.97 = 0.776
        return SkillsConfig.getNetherHardnessMultiplier() * (1.0 - (reduction / 100.0));
    }

    // ========== MATERIAL HELPERS ==========

    private boolean hasRequiredMaterials(Player player, Map<Material, Integer> materials) {
        // Inventory.contains(Material, int) checks the total amount across all stacks. An empty
        // cost map always passes.
        for (Map.Entry<Material, Integer> entry : materials.entrySet()) {
            if (!player.getInventory().contains(entry.getKey(), entry.getValue())) {
                return false;
            }
        }
        return true;
    }

    private void removeMaterials(Player player, Map<Material, Integer> materials) {
        for (Map.Entry<Material, Integer> entry : materials.entrySet()) {
            // The amount may exceed one stack; removeItem takes it from as many slots as needed.
            ItemStack item = new ItemStack(entry.getKey(), entry.getValue());
            player.getInventory().removeItem(item);
        }
    }

    /**
     * One history entry: a roll type ("fortune", "silktouch" or "instant") and its result.
     */
    private static class BlockStat {
        final String type;
        final int value;

        BlockStat(String type, int value) {
            this.type = type;
            this.value = value;
        }
    }

    // ========================================
    // BLOCK FILTER METHODS
    // ========================================

    /**
     * Check if a block filter has been purchased
     */
    public boolean hasFilterPurchased(Material material) {
        return purchasedFilters.contains(material);
    }

    /**
     * Check if a block filter is currently enabled
     */
    public boolean isFilterEnabled(Material material) {
        return enabledFilters.contains(material);
    }

    /**
     * Purchase a new block filter
     */
    public void purchaseFilter(Material material) {
        purchasedFilters.add(material);
        // Purchased filters start enabled.
        enabledFilters.add(material); // default enabled
    }

    /**
     * Toggle a block filter on/off
     */
    public void toggleFilter(Material material) {
        if (!purchasedFilters.contains(material)) {
            return; // Can't toggle unpurchased filters
        }

        if (enabledFilters.contains(material)) {
            enabledFilters.remove(material);
        } else {
            enabledFilters.add(material);
        }
    }

    /**
     * Add items to filter storage
     * 
     * @param material The block type to add
     * @param amount   The amount to add
     * @return Amount that couldn't fit (0 if all fit)
     */
    public int addToFilteredStorage(Material material, int amount) {
        // Disabled or unpurchased materials are handed back in full.
        if (!isFilterEnabled(material)) {
            return amount;
        }

        int currentAmount = filteredStorage.getOrDefault(material, 0);
        int currentStacks = getTotalFilteredStacks();

        // Calculate how many stacks needed (64 items per stack)
        int currentMatStacks = (currentAmount + 63) / 64;
        int newMatStacks = (currentAmount + amount + 63) / 64;
        int additionalStacksNeeded = newMatStacks - currentMatStacks;

        // All or nothing: if the new items would need more stacks than remain, none are stored.
        // The full amount is returned, never a partial remainder.
        if (currentStacks + additionalStacksNeeded > filterStorageCapacity) {
            // Not enough space - return what doesn't fit
            return amount;
        }

        filteredStorage.put(material, currentAmount + amount);
        return 0;
    }

    /**
     * Get total stacks used in filter storage
     */
    public int getTotalFilteredStacks() {
        // Rounded up per material: 65 items of one material count as 2 stacks, and 1 item counts
        // as a full stack.
        return filteredStorage.values().stream()
                .mapToInt(count -> (count + 63) / 64)
                .sum();
    }

    /**
     * Get filtered amount of a specific material
     */
    public int getFilteredCount(Material material) {
        return filteredStorage.getOrDefault(material, 0);
    }

    /**
     * Check if automation is enabled
     */
    public boolean hasAutomation() {
        // False whenever skills are disabled, regardless of the stored level.
        return SkillsConfig.isEnabled() && getLevel(QuarrySkill.AUTOMATION_CORE) >= 1;
    }

    /**
     * Withdraw items from filter storage
     * 
     * @return Amount actually withdrawn
     */
    public int withdrawFiltered(Material material, int amount) {
        int current = filteredStorage.getOrDefault(material, 0);
        // A zero or negative amount withdraws nothing and leaves storage unchanged.
        int toWithdraw = Math.min(current, amount);

        if (toWithdraw > 0) {
            filteredStorage.put(material, current - toWithdraw);
            if (filteredStorage.get(material) == 0) {
                // Removing an emptied entry keeps it from showing up in getFilteredStorage.
                filteredStorage.remove(material);
            }
        }

        return toWithdraw;
    }

    /**
     * Get all filtered storage contents
     */
    public Map<Material, Integer> getFilteredStorage() {
        return new HashMap<>(filteredStorage);
    }

    /**
     * Get all purchased filters
     */
    public Set<Material> getPurchasedFilters() {
        return new HashSet<>(purchasedFilters);
    }

    /**
     * Get all enabled filters
     */
    public Set<Material> getEnabledFilters() {
        return new HashSet<>(enabledFilters);
    }

    /**
     * Check if a block should be filtered
     * 
     * @param material The block being mined
     * @return true if block should go to filter storage instead of main storage
     */
    public boolean shouldFilterBlock(Material material) {
        // Only the enabled set decides filtering; purchase is not rechecked here.
        if (enabledFilters.isEmpty()) {
            return false;
        }
        return enabledFilters.contains(material);
    }

    /**
     * Get filter storage capacity
     */
    public int getFilterStorageCapacity() {
        return filterStorageCapacity;
    }

    /**
     * Upgrade filter storage capacity (+64 stacks)
     */
    public void upgradeFilterStorage() {
        // Adds 64 stacks per call with no upper limit, so 64 becomes 128 after one upgrade.
        filterStorageCapacity += 64;
    }
}

/*
 * Sends combat events to the tarot card effects held by the entities involved. Each handler finds
 * the responsible living entity with getTrueSource and reads its card IDs from CardScanner's
 * cache. It looks each ID up in CardEffectHandlers and calls the effect only when Config lets that
 * entity use the card's config key. A hurt event runs in a fixed order: attacker hooks, then the
 * ranged multiplier, then defender hooks. The fall and drop handlers instead test single card IDs
 * directly.
 */
package com.ixmelio.TarotCardPlus.event;

import com.ixmelio.TarotCardPlus.Config;
import com.ixmelio.TarotCardPlus.core.CardEffectHandlers;
import com.ixmelio.TarotCardPlus.core.CardScanner;
import com.ixmelio.TarotCardPlus.effect.ICardEffect;

import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.living.LivingFallEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "tarot_card_plus")
public class CombatEventHandler {

    @SubscribeEvent
    public static void onLivingHurt(LivingHurtEvent event) {
        // --- [攻击方逻辑] ---
        // 使用安全的获取方法 (支持弹射物溯源)
        LivingEntity attacker = getTrueSource(event.getSource());

        // The attacker is null when the damage has no living source, such as fall or fire damage,
        // or a projectile without a living owner; then only the defender side below runs.
        if (attacker != null) {
            // 遍历攻击者拥有的所有有效塔罗牌
            for (String cardId : CardScanner.getCachedCards(attacker)) {
                ICardEffect effect = CardEffectHandlers.get(cardId);
                // 检查 ID 对应的 Key 是否开启
                if (effect != null && Config.canEntityUseCard(attacker, CardScanner.getConfigKey(cardId))) {
                    // Attack hooks run before the ranged multiplier, so any change they make to
                    // the amount is scaled by it as well.
                    effect.onHurtAttack(event, attacker);
                }
            }

            // 处理远程伤害加成 (应用在最终伤害上)
            if (event.getSource().getDirectEntity() instanceof Projectile) {
                float totalRangedMult = 1.0f;
                for (String cardId : CardScanner.getCachedCards(attacker)) {
                    ICardEffect effect = CardEffectHandlers.get(cardId);
                    if (effect != null && Config.canEntityUseCard(attacker, CardScanner.getConfigKey(cardId))) {
                        float cardMult = effect.getRangedDamageMultiplier(attacker);
                        // Only multipliers above 1 count, and they stack by multiplying: cards
                        // giving 1.5 and 2.0 make 3.0, so 4 damage becomes 12, while a card
                        // returning 0.8 is ignored.
                        if (cardMult > 1.0f) {
                            totalRangedMult *= cardMult;
                        }
                    }
                }
                // When no card raised the multiplier, the amount is left untouched.
                if (totalRangedMult > 1.0f) {
                    event.setAmount(event.getAmount() * totalRangedMult);
                }
            }
        }

        // --- [防御方逻辑] ---
        LivingEntity victim = event.getEntity();
        // Defender hooks run last, so they see the amount after the attacker effects and the
        // ranged scaling.
        for (String cardId : CardScanner.getCachedCards(victim)) {
            ICardEffect effect = CardEffectHandlers.get(cardId);
            if (effect != null && Config.canEntityUseCard(victim, CardScanner.getConfigKey(cardId))) {
                effect.onHurtDefend(event, victim);
            }
        }
    }

    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        LivingEntity killer = getTrueSource(event.getSource());
        if (killer != null) {
            for (String cardId : CardScanner.getCachedCards(killer)) {
                ICardEffect effect = CardEffectHandlers.get(cardId);
                // 检查配置
                if (effect != null && Config.canEntityUseCard(killer, CardScanner.getConfigKey(cardId))) {
                    // Kills made through projectiles reach the shooter's cards too, because
                    // getTrueSource resolves the owner.
                    effect.onKill(killer, event.getEntity());
                }
            }
        }
    }

    @SubscribeEvent
    public static void onLivingFall(LivingFallEvent event) {
        LivingEntity entity = event.getEntity();
        // 世界卡：主世界中免疫跌落
        if (CardScanner.getCachedCards(entity).contains("tarotcards:the_world") && Config.canEntityUseCard(entity, "the_world")) {
            // Outside the overworld the fall goes ahead as normal.
            if (entity.level().dimension().equals(Level.OVERWORLD)) {
                event.setCanceled(true);
            }
        }
    }

    // 战车：按原版战利品表额外再掉落一次
    @SubscribeEvent
    public static void onLivingDrops(LivingDropsEvent event) {
        // 1. 获取攻击者
        DamageSource source = event.getSource();
        // This rolls the victim's loot table a second time and adds the result on top of the drops
        // already in the event.
        LivingEntity killer = getTrueSource(source);

        // Deaths with no living killer get no extra roll.
        if (killer == null) return;

        // 检查战车卡牌
        if (!CardScanner.getCachedCards(killer).contains("tarotcards:the_chariot")) return;
        // 检查配置
        if (!Config.canEntityUseCard(killer, CardScanner.getConfigKey("tarotcards:the_chariot"))) return;

        LivingEntity entity = event.getEntity();
        ResourceLocation lootTableLoc = entity.getLootTable();

        // 空战利品表（玩家等）直接跳过
        if (lootTableLoc == null || lootTableLoc.equals(LootTable.EMPTY)) return;

        // 2. 构建 LootParams
        if (entity.level() instanceof ServerLevel serverLevel) {
            // The parameters copy those of a normal death drop, so loot conditions that read the
            // killer, the direct entity or the damage source resolve the same way on the extra
            // roll.
            LootParams.Builder lootContextBuilder = new LootParams.Builder(serverLevel)
                    .withParameter(LootContextParams.THIS_ENTITY, entity)
                    .withParameter(LootContextParams.ORIGIN, entity.position())
                    .withParameter(LootContextParams.DAMAGE_SOURCE, source)
                    .withOptionalParameter(LootContextParams.KILLER_ENTITY, killer) // 设置击杀者
                    .withOptionalParameter(LootContextParams.DIRECT_KILLER_ENTITY, source.getDirectEntity()) // 设置直接伤害实体 (箭本身)
                    // As in the normal drop, so drops that need a player kill can roll again too
                    .withOptionalParameter(LootContextParams.LAST_DAMAGE_PLAYER, killer instanceof Player player ? player : null);

            // 构建上下文 (战利品表逻辑会根据 DIRECT_KILLER_ENTITY 判断是否是弹射物)
            LootParams lootContext = lootContextBuilder.create(LootContextParamSets.ENTITY);

            // The table is looked up by the location the entity reported, through the server's
            // loot data.
            LootTable lootTable = serverLevel.getServer().getLootData().getLootTable(lootTableLoc);

            // 3. 执行抽奖 (模拟原版抽奖)
            List<ItemStack> items = lootTable.getRandomItems(lootContext);

            // 4. 将结果添加到掉落列表
            for (ItemStack stack : items) {
                // Empty stacks from the roll are skipped, so no empty item entities spawn.
                if (!stack.isEmpty()) {
                    // 直接添加为 ItemEntity
                    event.getDrops().add(new ItemEntity(entity.level(), entity.getX(), entity.getY(), entity.getZ(), stack));
                }
            }
        }
    }

    // 辅助方法：获取真实攻击者
    private static LivingEntity getTrueSource(DamageSource source) {
        // For a direct melee hit this is the attacker itself; for a projectile hit it is usually
        // the shooter.
        Entity entity = source.getEntity();
        if (entity instanceof LivingEntity living) return living;
        // When the source entity is the projectile itself, its owner counts as the attacker, but
        // only if that owner is living.
        if (entity instanceof Projectile projectile && projectile.getOwner() instanceof LivingEntity owner) {
            return owner;
        }
        // Null is returned when there is no source entity or its owner is not living; every caller
        // treats that as "no attacker".
        return null;
    }
}

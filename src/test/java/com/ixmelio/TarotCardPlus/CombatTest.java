/*
 * Checks, on a started test server, how worn tarot cards change combat: damage dealt and taken,
 * kill counters, loot, dodges and timed bonuses. Each test joins a new player wearing cards and
 * ticks once so the cards apply. It then spawns zombies or other mobs beside the player and drives
 * melee hits, projectile hits or mob attacks. Afterwards it asserts health, attributes and
 * counters, with the expected numbers worked out from the card formulas in the assertions. Config
 * lines written partway through a test take effect at once, because the base class reloads the
 * config on each write and restores defaults after each test.
 */
package com.ixmelio.TarotCardPlus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixmelio.TarotCardPlus.api.ITarotCardAPI;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import org.junit.jupiter.api.Test;

class CombatTest extends HostTestBase {

    /** A new player wearing these cards in Curios, after the tick that applies them. */
    private ServerPlayer wearing(ServerLevel level, String... cards) {
        // Each call makes a fresh player with a name of its own, so per-player state from earlier
        // joins never carries over.
        ServerPlayer player = join(level);
        wear(player, cards);
        server.tick();
        return player;
    }

    private ServerPlayer wearing(String... cards) { return wearing(overworld, cards); }

    /** A zombie next to the player with this health (max health raised when needed) and attack damage. */
    private static Monster zombie(ServerLevel level, float health, double attack) {
        Monster zombie = spawn(new Monster(level, "zombie"), 2, 0, 0);
        // The base of f_22276_ is set before the health so that a value above 20, such as the 100
        // used for the Hanged Man target, is not held at the old maximum. For lower values the
        // base stays at 20.
        zombie.m_21051_(Attributes.f_22276_).setBaseValue(Math.max(20, health));
        zombie.setHealth(health);
        zombie.m_21051_(Attributes.f_22281_).setBaseValue(attack);
        return zombie;
    }

    /**
     * An overworld zombie with 2.0 of f_22281_. That is the 2 damage the Devil and Wheel of
     * Fortune tests expect from its hits.
     */
    private Monster zombie(float health) { return zombie(overworld, health, 2.0); }

    private void kill(ServerPlayer player, int zombies) {
        for (int i = 0; i < zombies; i++) {
            // A zombie at 1 health falls to any hit, so each pass adds exactly one kill. The
            // assertion stops the test at a failed kill instead of leaving a count short.
            Monster zombie = zombie(1);
            player.attack(zombie);
            assertFalse(zombie.m_6084_());
        }
    }

    private static int dropped(ServerLevel level, Item kind) {
        int count = 0;
        // Counts every matching item entity in the level, including drops from earlier in the same
        // test, so callers compare counts taken before and after.
        for (Entity e : level.getEntities()) {
            if (e instanceof ItemEntity item && item.getItem().is(kind)) count += item.getItem().getCount();
        }
        return count;
    }

    @Test
    void deathGrowsMeleeAndArrowDamageWithKills() {
        ServerPlayer player = wearing("death");
        kill(player, 3);
        // With three kills, 3^0.301 is about 1.392, so the bonus is about 0.174 on top of the base
        // of 1.0.
        double bonus = 0.125 * Math.pow(3, 0.301);
        assertEquals(3, ITarotCardAPI.getInstance().getDeathKills(player));
        // The count is also kept on the card worn in curio slot 0, under tarot_card_plus and
        // death_kills.
        assertEquals(3, curios(player).getEquippedCurios().getStackInSlot(0).m_41737_("tarot_card_plus").m_128451_("death_kills"));
        assertEquals(1.0 + bonus, attribute(player, Attributes.f_22281_), 1e-9);

        Monster target = zombie(20);
        new Projectile(overworld, player, 4.0F).onHitEntity(target);
        // The projectile's 4 is scaled by the same 1.174, which leaves the zombie at about 15.30.
        assertEquals(20 - 4.0F * (float) (1.0 + bonus), target.getHealth(), 1e-4);

        // Held in the selected hotbar slot, which is also the main hand, the card counts once.
        ServerPlayer holder = join();
        holder.setItemSlot(EquipmentSlot.MAINHAND, card("death"));
        server.tick();
        kill(holder, 1);
        assertEquals(1, ITarotCardAPI.getInstance().getDeathKills(holder));
    }

    @Test
    void deathBonusStopsAtTheConfiguredMaximum() {
        // With this cap, three kills, which would be worth about 0.174, add only 0.1.
        config("[effects]", "death_damage_bonus_max = 0.1");
        ServerPlayer player = wearing("death");
        kill(player, 3);
        assertEquals(1.1, attribute(player, Attributes.f_22281_), 1e-9);
        Monster target = zombie(20);
        new Projectile(overworld, player, 10.0F).onHitEntity(target);
        // 10 times 1.1 is 11 damage, taking 20 down to 9.
        assertEquals(9.0, target.getHealth(), 1e-4);
    }

    @Test
    void empressRaisesMaxHealthByWholePointsOfKills() {
        config("[effects]", "empress_health_power_coefficient = 1.0");
        ServerPlayer player = wearing("the_empress");
        kill(player, 3);
        assertEquals(3, ITarotCardAPI.getInstance().getEmpressKills(player));
        // floor(1.0 * 3^0.6826) = 2
        assertEquals(22.0, player.getMaxHealth(), 1e-9);
    }

    @Test
    void judgementRaisesAHitToTheTargetsHealthAtItsChance() {
        // A chance of 1.0 makes the first hit take the zombie out in one blow, despite its 20
        // health.
        config("[effects]", "judgement_kill_chance = 1.0");
        ServerPlayer player = wearing("judgement");
        Monster first = zombie(20);
        player.attack(first);
        assertFalse(first.m_6084_());

        // The rewrite takes effect at once. At 0.0 the hit is only the player's plain 1.0.
        config("[effects]", "judgement_kill_chance = 0.0");
        Monster second = zombie(20);
        player.attack(second);
        assertEquals(19.0, second.getHealth(), 1e-6);
    }

    @Test
    void strengthDoublesBaseAttackDamage() {
        ServerPlayer player = wearing("strength");
        // The base of 1.0 is doubled to 2.0, so one hit takes 2.
        assertEquals(2.0, attribute(player, Attributes.f_22281_), 1e-9);
        Monster zombie = zombie(20);
        player.attack(zombie);
        assertEquals(18.0, zombie.getHealth(), 1e-6);
    }

    @Test
    void devilStealsLifeRegainsFoodAndReflectsPaidInFood() {
        ServerPlayer player = wearing("the_devil");
        // A base of 5 makes the stolen 0.1 share worth 0.5 per hit: health goes from 10 to 10.5,
        // then to 11.
        player.m_21051_(Attributes.f_22281_).setBaseValue(5.0);
        player.setHealth(10);
        player.m_36324_().m_38705_(10);
        Monster zombie = zombie(20);
        player.attack(zombie);
        assertEquals(10.5, player.getHealth(), 1e-5);
        // After one hit food is still 10. The second hit raises it to 11 along with health.
        assertEquals(10, player.m_36324_().m_38702_());
        player.attack(zombie);
        assertEquals(11.0, player.getHealth(), 1e-5);
        assertEquals(11, player.m_36324_().m_38702_());

        // The zombie's 2 damage reflects max(1, 0.6) = 1, costing 1 food; the reflected hit is the
        // wearer's own attack, so it steals 0.1 of it too.
        zombie.doHurtTarget(player);
        // Two hits of 5 left the zombie at 10; the reflected 1 takes it to 9.
        assertEquals(9.0, zombie.getHealth(), 1e-5);
        assertEquals(10, player.m_36324_().m_38702_());
        assertEquals(11.0 + 0.1 - 2.0, player.getHealth(), 1e-5);
    }

    @Test
    void devilWithoutFoodPaysTheReflectInStarveDamage() {
        // Caps the reflect at 2, below the 0.3 share (3) of the 10 hit that follows.
        config("[effects]", "devil_max_reflect_damage = 2.0");
        ServerPlayer player = wearing("the_devil");
        // With food at 0, the 1 food the reflect costs cannot be paid from food.
        player.m_36324_().m_38705_(0);
        Monster zombie = zombie(overworld, 20, 10.0);
        zombie.doHurtTarget(player);
        // Reflect min(3, 2) = 2 costs ceil(0.2) = 1 food: 1 missing point is 2 starve damage.
        assertEquals(18.0, zombie.getHealth(), 1e-5);
        // 20, less 2 of starve damage and 10 from the hit, plus 0.1 of the 2 reflected, gives 8.2.
        assertEquals(20.0 - 2.0 + 0.2 - 10.0, player.getHealth(), 1e-5);
        assertEquals(0, player.m_36324_().m_38702_());
    }

    @Test
    void foolAddsAHitOfTwoPercentOfItsOwnDamageType() {
        ServerPlayer player = wearing("the_fool");
        Monster zombie = zombie(20);
        List<LivingHurtEvent> hits = new ArrayList<>();
        // The listener sits on the global event bus, so it keeps only events on this zombie; it
        // collects both the normal hit and the extra one.
        MinecraftForge.EVENT_BUS.addListener((LivingHurtEvent e) -> { if (e.getEntity() == zombie) hits.add(e); });
        player.attack(zombie);
        // The amount is compared exactly with the float 1.0F * 0.02F: the player's 1 damage times
        // the card's share.
        assertTrue(hits.stream().anyMatch(e -> e.getSource().m_276093_(DamageTypes.f_286979_)
                && e.getSource().m_7639_() == player && e.getAmount() == 1.0F * 0.02F), "no extra hit of 0.02");
        // The extra hit adds no extra hit of its own.
        assertEquals(20 - 1 - 0.02, zombie.getHealth(), 1e-5);
    }

    /** Hits the player three times for 5 from full health: 10 is recorded, the third hit arms the card. */
    private Monster armHangedMan(ServerPlayer player) {
        // An attacker with 5 of damage. Three hits take the player from 20 to 5.
        Monster attacker = zombie(overworld, 20, 5.0);
        for (int i = 0; i < 3; i++) attacker.doHurtTarget(player);
        assertEquals(5.0, player.getHealth(), 1e-5);
        return attacker;
    }

    @Test
    void hangedManReturnsHalfTheRecordedDamageOnFiveAttacks() {
        ServerPlayer player = wearing("the_hanged_man");
        armHangedMan(player);
        Monster target = zombie(100);
        // Ticking after each attack lets a returned hit land before the next attack starts.
        for (int i = 0; i < 6; i++) {
            player.attack(target);
            server.tick();
        }
        // Six hits of 1, five of them followed next tick by 10 / 2.
        assertEquals(100 - 6 - 5 * 5.0, target.getHealth(), 1e-4);
    }

    @Test
    void hangedManHealsTheRecordedDamageWhenTheWindowEndsUnused() {
        ServerPlayer player = wearing("the_hanged_man");
        armHangedMan(player);
        // The window is still open after 580 ticks. It has closed within the next 40, when the 10
        // recorded is healed back, taking health from 5 to 15.
        server.tick(580);
        assertEquals(5.0, player.getHealth(), 1e-5);
        server.tick(40);
        assertEquals(15.0, player.getHealth(), 1e-5);
    }

    @Test
    void hierophantMultipliesDamageToMonstersOnly() {
        ServerPlayer player = wearing("the_hierophant");
        Monster zombie = zombie(20);
        // A plain Mob, not a Monster, so its hit stays at the player's 1 while the zombie takes 2.
        Mob pig = spawn(new Mob(overworld, "pig"), 2, 0, 0);
        player.attack(zombie);
        player.attack(pig);
        assertEquals(18.0, zombie.getHealth(), 1e-6);
        assertEquals(19.0, pig.getHealth(), 1e-6);
    }

    @Test
    void moonTakesAFlatShareOffHitsAtNight() {
        // 18000 is night for this card; the later test uses 1000 for day.
        server.setDayTime(18000);
        ServerPlayer player = wearing("the_moon");
        zombie(overworld, 20, 8.0).doHurtTarget(player);
        // A hit of 8, less a flat 1, costs 7.
        assertEquals(20 - (8 - 1), player.getHealth(), 1e-4);
    }

    @Test
    void moonCancelsLowHitsCapsHighOnesAndSleepsByDay() {
        server.setDayTime(18000);
        ServerPlayer player = wearing("the_moon");
        zombie(overworld, 20, 3.0).doHurtTarget(player);
        // A hit of 3 is cancelled outright.
        assertEquals(20.0, player.getHealth(), 1e-4);
        zombie(overworld, 20, 15.0).doHurtTarget(player);
        // 15 is cut to 12 before the 1 comes off, so 11 is lost, leaving 9.
        assertEquals(20 - (12 - 1), player.getHealth(), 1e-4);

        server.setDayTime(1000);
        player.setHealth(20);
        zombie(overworld, 20, 3.0).doHurtTarget(player);
        // By day, at 1000, the full 3 lands.
        assertEquals(17.0, player.getHealth(), 1e-4);
    }

    @Test
    void sunDoublesDamageByDayOnly() {
        ServerPlayer player = wearing("the_sun");
        Monster zombie = zombie(20);
        // With no time set, the first hit counts as by day: 1 doubled takes 2.
        player.attack(zombie);
        assertEquals(18.0, zombie.getHealth(), 1e-6);
        server.setDayTime(18000);
        player.attack(zombie);
        // At night the hit is the plain 1, taking 18 to 17.
        assertEquals(17.0, zombie.getHealth(), 1e-6);
    }

    @Test
    void wheelOfFortuneDodgesWithItsLuckBasedChance() {
        ServerPlayer player = wearing("wheel_of_fortune");
        Monster zombie = zombie(20);
        // Seeds whose first roll is about 0.006, 0.349 and 0.880.
        long[] seeds = {899920L, 1799839L, 699938L};
        // Luck values of 0, 0, 60 and 300 give chances of 0.2, 0.2, 0.4 and 0.8; for 300 the
        // uncapped value 1.2 is held to 0.8. The rolls 0.006, 0.349, 0.349 and 0.880 therefore
        // dodge only in cases 0 and 2.
        double[] lucks = {0, 0, 60, 300};
        int[] seedOf = {0, 1, 1, 2};
        for (int i = 0; i < lucks.length; i++) {
            long seed = seeds[seedOf[i]];
            double chance = Math.min(0.8, 0.2 + lucks[i] / 300.0);
            // The outcome is worked out with a fresh random on the same seed. The assertion pins
            // it to cases 0 and 2, so any change in the seeds shows up here first.
            boolean dodge = RandomSource.create(seed).m_188500_() < chance;
            assertEquals(i == 0 || i == 2, dodge);
            player.m_21051_(Attributes.f_22286_).setBaseValue(lucks[i]);
            player.setHealth(20);
            // Seeding the player's m_217043_ with the same seed is what makes the card's roll
            // match the one worked out above.
            player.m_217043_().setSeed(seed);
            zombie.doHurtTarget(player);
            // A hit that is not dodged costs the zombie's 2.
            assertEquals(dodge ? 20.0 : 18.0, player.getHealth(), 1e-6, "hit " + i);
        }
    }

    @Test
    void chariotRollsTheLootTableAgainForMeleeAndArrowKills() {
        ServerPlayer player = wearing("the_chariot");
        // The first seed kills by melee and the second by projectile, covering both kinds of kill.
        for (long seed : new long[] {1199893L, 899920L}) {
            // Each roll: 0-2 flesh, then 0-1 iron ingot, which needs a player kill.
            RandomSource expected = RandomSource.create(seed);
            // The first two draws are the normal loot roll and the next two are the card's repeat.
            // Each roll draws flesh and then iron, so the draws interleave in this order.
            int flesh = expected.m_188503_(3), iron = expected.m_188503_(2);
            flesh += expected.m_188503_(3);
            iron += expected.m_188503_(2);
            int before = dropped(overworld, Items.ROTTEN_FLESH), ironBefore = dropped(overworld, Items.f_42416_);
            Monster zombie = zombie(1);
            // Seeding the level's random makes both loot rolls use the draws worked out above.
            overworld.getRandom().setSeed(seed);
            if (seed == 1199893L) player.attack(zombie);
            else new Projectile(overworld, player, 4.0F).onHitEntity(zombie);
            assertFalse(zombie.m_6084_());
            // Taking differences against the counts from before keeps the first kill's drops out
            // of the second check.
            assertEquals(flesh, dropped(overworld, Items.ROTTEN_FLESH) - before);
            assertEquals(iron, dropped(overworld, Items.f_42416_) - ironBefore);
        }
    }

    @Test
    void worldStacksOnePercentPerRepeatedHitOnTheSameTarget() {
        ServerPlayer player = wearing("the_world");
        Monster a = zombie(20);
        Monster b = zombie(20);
        for (int i = 0; i < 3; i++) player.attack(a);
        // Each repeat adds 1% of the base 1: 1.0, then 1.01, then 1.02, which is 3.03 in all.
        assertEquals(20 - 1.0 - 1.01 - 1.02, a.getHealth(), 1e-4);
        player.attack(b);
        // Hitting b resets the stack, so the next hit on a is back to 1.0.
        player.attack(a);
        assertEquals(19.0, b.getHealth(), 1e-4);
        assertEquals(20 - 3.03 - 1.0, a.getHealth(), 1e-4);
    }

    @Test
    void worldSavesFromALethalHitInTheNetherOncePerCooldown() {
        ServerLevel nether = server.getLevel(Level.NETHER);
        ServerPlayer player = wearing(nether, "the_world");
        // At 5 health, the hit of 30 that follows is lethal.
        player.setHealth(5);
        Monster zombie = zombie(nether, 20, 30.0);
        zombie.doHurtTarget(player);
        assertEquals(20.0, player.getHealth(), 1e-6);
        assertTrue(player.m_21023_(MobEffects.f_19615_));
        // Besides the rescue to 20 health, the save adds 1.3 to the base 1.0 of f_22281_.
        assertEquals(1.0 + 1.3, attribute(player, Attributes.f_22281_), 1e-9);

        // After 3601 ticks the bonus is gone, yet the next lethal hit is not saved because the
        // cooldown is still running. The hit takes the full 20 down to 0.
        server.tick(3601);
        assertEquals(1.0, attribute(player, Attributes.f_22281_), 1e-9);
        zombie.doHurtTarget(player);
        assertEquals(0.0, player.getHealth(), 1e-6);
    }

    @Test
    void emperorAddsTwoPercentPerAllyNearbyEachSecond() {
        ServerPlayer player = wearing("the_emperor");
        // Toughness as armor gives it, on a base of 0.
        player.m_21051_(Attributes.f_22285_).m_22118_(new AttributeModifier(UUID.randomUUID(), "armor", 10, AttributeModifier.Operation.ADDITION));
        Villager near = spawn(new Villager(overworld), 5, 0, 0);
        // The villagers at 5 blocks along x and along z and the teammate at 3 count as allies. The
        // villager 40 away and the zombie do not, so 3 allies give 6%.
        spawn(new Villager(overworld), 0, 0, 5);
        spawn(new Villager(overworld), 40, 0, 0);
        zombie(20);
        ServerPlayer mate = join();
        mate.setPos(-3, 0, 0);
        PlayerTeam team = server.m_129896_().addPlayerTeam("knights");
        server.m_129896_().addPlayerToTeam(player.m_6302_(), team);
        server.m_129896_().addPlayerToTeam(mate.m_6302_(), team);
        // Together with the tick inside wearing, this makes 20 ticks, which is one second.
        server.tick(19);
        assertEquals(1.06, attribute(player, Attributes.f_22281_), 1e-9);
        // 10 toughness times 1.06 is 10.6.
        assertEquals(10.6, attribute(player, Attributes.f_22285_), 1e-9);

        // One villager fewer leaves 2 allies, which is 4%.
        near.discard();
        server.tick(20);
        assertEquals(1.04, attribute(player, Attributes.f_22281_), 1e-9);
    }
}

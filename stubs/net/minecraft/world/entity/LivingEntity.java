// Stand-in for Minecraft's LivingEntity: health, attributes, effects, equipment, and the damage,
// death, fall and eating paths with the Forge events the game posts on them. Not the real class.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.living.LivingEntityUseItemEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingFallEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;

public class LivingEntity extends Entity {
    private final Map<Attribute, AttributeInstance> attributes = new HashMap<>();
    private final Map<MobEffect, MobEffectInstance> effects = new LinkedHashMap<>();
    private final ItemStack[] hands = {ItemStack.EMPTY, ItemStack.EMPTY};
    private final ItemStack[] armor = {ItemStack.EMPTY, ItemStack.EMPTY, ItemStack.EMPTY, ItemStack.EMPTY};
    private float health;
    private boolean dead;
    private InteractionHand usedItemHand = InteractionHand.MAIN_HAND;

    public LivingEntity(Level level, String name, float width, float height) {
        super(level, name, width, height);
        health = m_21233_();
    }

    /** getAttribute: every registered attribute, at its default until changed */
    public AttributeInstance m_21051_(Attribute attribute) {
        // Minecraft returns null for an attribute the entity was not given; here any attribute is
        // made on first request, at its default.
        return attributes.computeIfAbsent(attribute, AttributeInstance::new);
    }

    /** getHealth */
    public float m_21223_() { return health; }
    public float getHealth() { return m_21223_(); }

    /** setHealth, kept within 0 and max health */
    public void m_21153_(float value) { health = Math.max(0, Math.min(value, m_21233_())); }
    public void setHealth(float value) { m_21153_(value); }

    /** getMaxHealth */
    public float m_21233_() { return (float) m_21051_(Attributes.f_22276_).getValue(); }
    public float getMaxHealth() { return m_21233_(); }

    /** heal */
    public void m_5634_(float amount) {
        // Forge's LivingHealEvent is not posted here, so heals cannot be cancelled or changed.
        if (health > 0) m_21153_(health + amount);
    }

    public boolean isDeadOrDying() { return health <= 0; }

    @Override
    public boolean m_6084_() { return super.m_6084_() && !isDeadOrDying(); }

    /** addEffect: a second instance of an effect already on merges into it */
    public boolean m_7292_(MobEffectInstance instance) {
        MobEffectInstance existing = effects.get(instance.m_19544_());
        // No MobEffectEvent is posted and no immunity is checked here, unlike Forge and Minecraft.
        if (existing != null) return existing.update(instance);
        effects.put(instance.m_19544_(), instance);
        return true;
    }

    /** removeEffect */
    public boolean m_21195_(MobEffect effect) { return effects.remove(effect) != null; }

    /** hasEffect */
    public boolean m_21023_(MobEffect effect) { return effects.containsKey(effect); }

    public MobEffectInstance getEffect(MobEffect effect) { return effects.get(effect); }

    /** getActiveEffects */
    public Collection<MobEffectInstance> m_21220_() { return effects.values(); }

    public ItemStack getItemBySlot(EquipmentSlot slot) { return slot.isHand() ? hands[slot.getIndex()] : armor[slot.getIndex()]; }

    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        if (slot.isHand()) hands[slot.getIndex()] = stack;
        else armor[slot.getIndex()] = stack;
    }

    /** getMainHandItem */
    public ItemStack m_21205_() { return getItemBySlot(EquipmentSlot.MAINHAND); }
    public ItemStack getMainHandItem() { return m_21205_(); }

    /** getOffhandItem */
    public ItemStack m_21206_() { return getItemBySlot(EquipmentSlot.OFFHAND); }

    /** getArmorSlots, feet first */
    public Iterable<ItemStack> m_6168_() {
        return Arrays.asList(getItemBySlot(EquipmentSlot.FEET), getItemBySlot(EquipmentSlot.LEGS),
                getItemBySlot(EquipmentSlot.CHEST), getItemBySlot(EquipmentSlot.HEAD));
    }

    /** The loot table rolled on death; players and plain entities have none. */
    public ResourceLocation getLootTable() { return new ResourceLocation("empty"); }

    /** hurt: LivingHurtEvent decides the damage; at 0 health the entity dies */
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Forge first posts LivingAttackEvent, and Minecraft skips hits during invulnerability
        // time and lowers damage for armor and effects before LivingDamageEvent; this stub does
        // none of that.
        if (m_9236_().isClientSide || isDeadOrDying()) return false;
        LivingHurtEvent event = new LivingHurtEvent(this, source, amount);
        if (MinecraftForge.EVENT_BUS.post(event) || event.getAmount() <= 0) return false;
        m_21153_(health - event.getAmount());
        if (isDeadOrDying()) die(source);
        return true;
    }

    protected void die(DamageSource source) {
        if (dead || MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(this, source))) return;
        dead = true;
        List<ItemEntity> drops = new ArrayList<>();
        if (m_9236_() instanceof ServerLevel level) {
            LootTable table = level.getServer().getLootData().getLootTable(getLootTable());
            LootParams params = new LootParams.Builder(level)
                    .withOptionalParameter(LootContextParams.LAST_DAMAGE_PLAYER, source.getEntity() instanceof Player player ? player : null)
                    .create(LootContextParamSets.ENTITY);
            for (ItemStack stack : table.getRandomItems(params)) drops.add(new ItemEntity(level, getX(), getY(), getZ(), stack));
        }
        if (!MinecraftForge.EVENT_BUS.post(new LivingDropsEvent(this, source, drops))) drops.forEach(m_9236_()::addFreshEntity);
        // Mobs are discarded at once here, not after the death animation.
        if (!(this instanceof Player)) discard();
    }

    @Override
    public void tick() {
        if (MinecraftForge.EVENT_BUS.post(new LivingEvent.LivingTickEvent(this))) return;
        effects.values().removeIf(effect -> !effect.tick());
    }

    /** Host action: the entity lands after falling; damage is the distance past 3 blocks. */
    public boolean causeFallDamage(float distance) {
        if (MinecraftForge.EVENT_BUS.post(new LivingFallEvent(this))) return false;
        // The event carries no distance here, so handlers cannot change it.
        int damage = (int) Math.ceil(distance - 3.0F);
        return damage > 0 && m_6469_(m_269291_().fall(), damage);
    }

    public InteractionHand getUsedItemHand() { return usedItemHand; }

    /** Host action: the entity finishes eating what it holds in that hand. */
    public void completeUsingItem(EquipmentSlot hand) {
        usedItemHand = hand == EquipmentSlot.OFFHAND ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND;
        ItemStack stack = getItemBySlot(hand);
        ItemStack before = stack.copy();
        stack.shrink(1);
        LivingEntityUseItemEvent.Finish event = new LivingEntityUseItemEvent.Finish(this, before, stack.isEmpty() ? ItemStack.EMPTY : stack);
        MinecraftForge.EVENT_BUS.post(event);
        setItemSlot(hand, event.getResultStack());
    }
}

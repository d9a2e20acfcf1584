/*
 * Wraps two static GameRules methods in the same GameRules.class monitor, so a rule registration
 * and a walk over rule types never run at once. Each rule name is also recorded just before it is
 * registered.
 */
package com.evrano.ascensionfixes.mixin;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.evrano.ascensionfixes.AscensionFixes;

import net.minecraft.world.level.GameRules;

import org.spongepowered.asm.mixin.Mixin;

/**
 * Gamerule registration can run from static initializers on other threads. Serialize the write path
 * and the rule-type listing so they cannot overlap.
 */
@Mixin(GameRules.class)
public abstract class GameRulesMixin {
    /**
     * Holding the lock across both the name note and the original call keeps them together; Java
     * monitors are reentrant, so a nested call on the same thread does not deadlock.
     */
    @WrapMethod(method = "register")
    private static <T extends GameRules.Value<T>> GameRules.Key<T> ascensionFixes$register(String name,
            GameRules.Category category, GameRules.Type<T> type, Operation<GameRules.Key<T>> original) {
        synchronized (GameRules.class) {
            AscensionFixes.noteGameRule(name);
            return original.call(name, category, type);
        }
    }

    @WrapMethod(method = "visitGameRuleTypes")
    private static void ascensionFixes$visitGameRuleTypes(GameRules.GameRuleTypeVisitor visitor,
            Operation<Void> original) {
        synchronized (GameRules.class) {
            // Shares the register monitor, so a visit waits for any registration in progress.
            original.call(visitor);
        }
    }
}

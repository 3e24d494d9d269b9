// Stand-in for Minecraft's FoodData: a player's food level, saturation and exhaustion.
package net.minecraft.world.food;

public class FoodData {
    private int foodLevel = 20;
    private float saturationLevel = 5.0F;
    private float exhaustionLevel;

    /** Each 4 points of exhaustion take one point of saturation, or of food once saturation is gone (the game does it on its next tick). */
    public void addExhaustion(float exhaustion) {
        exhaustionLevel = Math.min(exhaustionLevel + exhaustion, 40.0F);
        while (exhaustionLevel > 4.0F) {
            exhaustionLevel -= 4.0F;
            if (saturationLevel > 0.0F) saturationLevel = Math.max(saturationLevel - 1.0F, 0.0F);
            else foodLevel = Math.max(foodLevel - 1, 0);
        }
    }

    public int getFoodLevel() { return foodLevel; }

    public float getSaturationLevel() { return saturationLevel; }

    public float getExhaustionLevel() { return exhaustionLevel; }
}

// Stand-in for Minecraft's LevelSummary: one world folder under saves (its name is the folder name here).
package net.minecraft.world.level.storage;

public class LevelSummary {
    private final String levelId;
    private final String levelName;

    public LevelSummary(String levelId, String levelName) {
        this.levelId = levelId;
        this.levelName = levelName;
    }

    public String getLevelId() {
        return this.levelId;
    }

    public String getLevelName() {
        return this.levelName;
    }
}

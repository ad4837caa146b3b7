// Stand-in for Minecraft 1.21's pause screen under its intermediary name: the same column of buttons as the Mojang-named one.
package net.minecraft;

public class class_433 extends class_437 {

    public class_433() {
        super(class_2561.method_43470("Game Menu"));
    }

    @Override
    protected void method_25426() {
        int left = this.field_22789 / 2 - 102;
        int top = this.field_22790 / 4 + 8;
        this.method_37063(class_4185.method_46430(class_2561.method_43470("Back to Game"), b -> this.field_22787.method_1507(null))
                .method_46434(left, top, 204, 20).method_46431());
        this.addPair("Advancements", "Statistics", top + 24);
        this.addPair("Send Feedback", "Report Bugs", top + 48);
        this.addPair("Options...", "Open to LAN", top + 72);
        // Stops the whole client, where Minecraft leaves the world for the title screen.
        this.method_37063(class_4185.method_46430(class_2561.method_43470("Save and Quit to Title"), b -> this.field_22787.stop())
                .method_46434(left, top + 96, 204, 20).method_46431());
    }

    /** Two half-width buttons for features this stand-in lacks, so they are inactive. */
    private void addPair(String leftLabel, String rightLabel, int y) {
        this.method_37063(class_4185.method_46430(class_2561.method_43470(leftLabel), b -> {})
                .method_46434(this.field_22789 / 2 - 102, y, 98, 20).method_46431()).field_22763 = false;
        this.method_37063(class_4185.method_46430(class_2561.method_43470(rightLabel), b -> {})
                .method_46434(this.field_22789 / 2 + 4, y, 98, 20).method_46431()).field_22763 = false;
    }
}

// Stand-in for the Minecraft client's window and input: prints the open screen as text and takes typed commands.
package aerosync.console;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;
import net.minecraft.class_310;
import net.minecraft.class_433;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractSelectionList;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.ContainerObjectSelectionList;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.components.toasts.Toast;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.locale.Language;

public final class Console {
    private static final String HELP = "commands: press N | type N TEXT | pick N (list row) | esc | wait | quit; an empty line shows the screen again";
    private static final long WAIT_MILLIS = 10_000;

    private record Row(AbstractSelectionList<?> list, AbstractSelectionList.Entry<?> entry) {}

    private final Minecraft minecraft;
    private final PrintStream out;
    private final Supplier<Screen> pauseScreen;
    private final List<AbstractWidget> widgets = new ArrayList<>();
    private final List<Row> rows = new ArrayList<>();
    private int toastsShown;
    private int tasksRun;

    private Console(Minecraft minecraft, PrintStream out, Supplier<Screen> pauseScreen) {
        this.minecraft = minecraft;
        this.out = out;
        this.pauseScreen = pauseScreen;
    }

    /** Starts the client (face "1.21": the intermediary-named one) on the pause screen and runs commands until quit or the end of the input. */
    public static void run(Reader in, PrintStream out, String face) throws IOException, InterruptedException {
        FabricLoader loader = FabricLoader.getInstance();
        for (ModContainer mod : loader.getAllMods()) {
            String path = "assets/" + mod.getMetadata().getId() + "/lang/en_us.json";
            try (InputStream lang = Console.class.getClassLoader().getResourceAsStream(path)) {
                if (lang != null) {
                    Language.getInstance().load(lang);
                }
            }
        }
        boolean legacy = "1.21".equals(face);
        Minecraft minecraft = legacy ? new class_310(loader.getGameDir()) : new Minecraft(loader.getGameDir());
        Console console = new Console(minecraft, out, legacy ? class_433::new : PauseScreen::new);
        minecraft.gui.setScreen(console.pauseScreen.get());
        console.loop(new BufferedReader(in));
    }

    private void loop(BufferedReader in) throws IOException, InterruptedException {
        this.runTasks(0);
        this.print();
        while (this.minecraft.isRunning()) {
            this.out.print("> ");
            this.out.flush();
            String line = in.readLine();
            if (line == null) {
                break;
            }
            String[] words = line.trim().split("\\s+", 3);
            try {
                if (!words[0].equals("wait")) {
                    this.tasksRun = 0;
                }
                switch (words[0]) {
                    case "" -> { }
                    case "press" -> this.press(this.widget(words));
                    case "type" -> this.type(this.widget(words), words.length > 2 ? words[2] : "");
                    case "pick" -> this.pick(words);
                    case "esc" -> this.esc();
                    case "wait" -> this.runTasks(WAIT_MILLIS);
                    case "quit" -> this.minecraft.stop();
                    default -> this.out.println(HELP);
                }
                this.runTasks(0);
            } catch (IllegalArgumentException e) {
                this.out.println(e.getMessage());
            } catch (RuntimeException e) {
                this.out.println("error: " + e);
            }
            if (this.minecraft.isRunning()) {
                this.print();
            }
        }
    }

    /** Runs the tasks posted with execute(); with a wait, first waits (up to that long) until one has run since the last command. */
    private void runTasks(long waitMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + waitMillis;
        while (this.tasksRun == 0 && System.currentTimeMillis() < end) {
            Runnable task = this.minecraft.pollTask(20);
            if (task != null) {
                this.runTask(task);
            }
        }
        for (Runnable task; (task = this.minecraft.pollTask(0)) != null; ) {
            this.runTask(task);
        }
    }

    private void runTask(Runnable task) {
        this.tasksRun++;
        try {
            task.run();
        } catch (RuntimeException e) {
            this.out.println("error in task: " + e);
        }
    }

    private AbstractWidget widget(String[] words) {
        int n = number(words);
        if (n < 1 || n > this.widgets.size()) {
            throw new IllegalArgumentException("no widget " + n);
        }
        AbstractWidget widget = this.widgets.get(n - 1);
        if (!widget.isActive()) {
            throw new IllegalArgumentException("widget " + n + " is not active");
        }
        return widget;
    }

    private static int number(String[] words) {
        try {
            return Integer.parseInt(words.length > 1 ? words[1] : "");
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException(HELP);
        }
    }

    private void press(AbstractWidget widget) {
        widget.onClick(widget.getX() + 1, widget.getY() + 1);
    }

    private void type(AbstractWidget widget, String text) {
        if (!(widget instanceof EditBox box)) {
            throw new IllegalArgumentException("not a text field");
        }
        box.setValue(text);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void pick(String[] words) {
        int n = number(words);
        if (n < 1 || n > this.rows.size()) {
            throw new IllegalArgumentException("no row " + n);
        }
        Row row = this.rows.get(n - 1);
        ((AbstractSelectionList) row.list()).setSelected(row.entry());
    }

    /** Esc closes the open screen; in the game it opens the pause menu. */
    private void esc() {
        Screen screen = this.minecraft.gui.screen();
        if (screen == null) {
            this.minecraft.gui.setScreen(this.pauseScreen.get());
        } else {
            // The stub calls onClose on any open screen, while the game closes a screen on Esc
            // only when its shouldCloseOnEsc returns true.
            screen.onClose();
        }
    }

    /** The open screen: title, widgets numbered in reading order (top-level first, then list rows with theirs), drawn texts, new toasts. */
    private void print() {
        this.widgets.clear();
        this.rows.clear();
        Screen screen = this.minecraft.gui.screen();
        if (screen == null) {
            this.out.println("== (in game, no screen; esc opens the pause menu) ==");
        } else {
            GuiGraphicsExtractor graphics = new GuiGraphicsExtractor();
            screen.extractRenderState(graphics, -1, -1, 0f);
            this.out.println("== " + screen.getTitle().getString() + " ==");
            List<AbstractSelectionList<?>> lists = new ArrayList<>();
            List<AbstractWidget> inReadingOrder = new ArrayList<>();
            for (GuiEventListener child : screen.children()) {
                if (child instanceof AbstractSelectionList<?> list) {
                    lists.add(list);
                } else if (child instanceof AbstractWidget widget) {
                    inReadingOrder.add(widget);
                }
            }
            inReadingOrder.sort(Comparator.comparingInt(AbstractWidget::getY).thenComparingInt(AbstractWidget::getX));
            inReadingOrder.forEach(widget -> this.printWidget(widget, "  "));
            for (AbstractSelectionList<?> list : lists) {
                for (AbstractSelectionList.Entry<?> entry : list.children()) {
                    this.rows.add(new Row(list, entry));
                    this.out.println("  (" + this.rows.size() + ")" + (list.getSelected() == entry ? "* " : " ") + texts(graphics, entry));
                    if (entry instanceof ContainerObjectSelectionList.Entry<?> container) {
                        for (GuiEventListener child : container.children()) {
                            if (child instanceof AbstractWidget widget) {
                                this.printWidget(widget, "      ");
                            }
                        }
                    }
                }
            }
            String texts = texts(graphics, null);
            if (!texts.isEmpty()) {
                this.out.println("  text: " + texts);
            }
        }
        List<Toast> toasts = this.minecraft.gui.toastManager().toasts();
        for (; this.toastsShown < toasts.size(); this.toastsShown++) {
            GuiGraphicsExtractor graphics = new GuiGraphicsExtractor();
            toasts.get(this.toastsShown).extractRenderState(graphics, this.minecraft.font, 0);
            this.out.println("  toast: " + texts(graphics, null));
        }
        this.out.flush();
    }

    private void printWidget(AbstractWidget widget, String indent) {
        if (!widget.isVisible()) {
            return;
        }
        this.widgets.add(widget);
        String label = widget.getMessage().getString();
        if (widget instanceof EditBox box) {
            label += ": \"" + box.getValue() + "\"" + (box.getHint() != null ? " (hint: " + box.getHint().getString() + ")" : "");
        }
        this.out.println(indent + "[" + this.widgets.size() + "] " + label + (widget.isActive() ? "" : " (inactive)"));
    }

    private static String texts(GuiGraphicsExtractor graphics, Object owner) {
        return graphics.drawn().stream().filter(d -> d.owner() == owner).map(GuiGraphicsExtractor.Drawn::text)
                .collect(Collectors.joining(" | "));
    }
}

/*
 * Builds a tabbed menu screen: a centred title with a "?" help button, a row of four tab buttons,
 * and a framed panel holding the content of whichever tab is selected. Only the selected tab's
 * object is created in method_25426, sized to a content rectangle derived from the window size,
 * and rendering plus mouse, key and character events are forwarded to it alone. The selected index
 * is kept in the static lastTab, so the choice carries over to the next screen instance. Tabs call
 * back into the screen through addScreenWidget, addScreenRenderableWidget and rebuild to register
 * widgets and to re-run layout after a change.
 */
package com.bridavan.client.screen;

import com.bridavan.client.screen.widget.PlaybackHud;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_11905;
import net.minecraft.class_11908;
import net.minecraft.class_11909;
import net.minecraft.class_2561;
import net.minecraft.class_304;
import net.minecraft.class_332;
import net.minecraft.class_364;
import net.minecraft.class_4068;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_6379;

/**
 * Main menu screen for BridaVan — organized with tabs:
 * Generate, My Songs, Now Playing, and Settings.
 */
@Environment(EnvType.CLIENT)
public class BridaVanMenuScreen extends class_437 {

    /** Which tab to open first. 0=Generate, 1=My Songs, 2=Now Playing, 3=Settings. */
    public static void setInitialTab(int tab) {
        // Only writes the static lastTab, so a screen that already exists keeps its own
        // currentTab; call this before constructing one. A value outside 0..3 makes init build no
        // tab content, leaving only the header and tab buttons.
        lastTab = tab;
    }

    /**
     * Shared by all instances, so reopening the menu returns to the tab last clicked; the tab
     * buttons update it alongside currentTab.
     */
    private static int lastTab = 0;

    /**
     * Read once at construction; init uses it to pick the single tab object to build.
     */
    private int currentTab = lastTab;
    /**
     * Only the field matching currentTab is reassigned in init, and the others may still hold
     * objects from earlier inits, which is why every dispatch below checks currentTab as well as
     * null.
     */
    private GenerateTab generateTab;
    private MySongsTab mySongsTab;
    private NowPlayingTab nowPlayingTab;
    private SettingsTab settingsTab;

    /**
     * Its length sets both the button count and the tab width, and its order must match the 0..3
     * indices used in init and in every dispatch method.
     */
    private static final String[] TAB_NAMES = {"Generate", "My Songs", "Now Playing", "Settings"};
    private static final int TAB_HEIGHT = 20;
    private static final int HEADER_HEIGHT = 30;

    // Colors
    private static final int GRADIENT_TOP = 0xD0080808;
    private static final int GRADIENT_BOTTOM = 0xC0181818;
    private static final int BORDER_LIGHT = 0xFF606060;
    private static final int BORDER_DARK = 0xFF202020;
    private static final int BORDER_INNER = 0xFF505050;
    private static final int TITLE_COLOR = 0xFFFFD700;

    /**
     * Panel bounds are computed in method_25426 and read by method_25420; they stay zero until the
     * first init.
     */
    private int panelLeft;
    private int panelTop;
    private int panelRight;
    private int panelBottom;

    public BridaVanMenuScreen() {
        super(class_2561.method_43471("bridavan.menu.title")
                .method_27694(style -> style.method_10982(true)));
    }

    @Override
    protected void method_25426() {
        super.method_25426();

        // Release keybind
        class_304.method_1437();

        // Reset playback HUD auto-hide timer
        PlaybackHud.onInteraction();

        // Help button (next to title)
        int titleWidth = this.field_22793.method_27525(this.field_22785);
        // The title is drawn centred on width / 2, so (width + titleWidth) / 2 is its right edge;
        // the help button sits 4 px past it at y 5.
        int helpX = (this.field_22789 + titleWidth) / 2 + 4;
        this.method_37063(class_4185.method_46430(class_2561.method_43470("?"),
                button -> this.field_22787.method_1507(new HowItWorksScreen(this)))
                .method_46434(helpX, 5, 20, 20).method_46431());

        // Tab buttons
        int tabWidth = Math.min(100, (this.field_22789 - 20) / TAB_NAMES.length);
        // Each tab is at most 100 px wide and the row is centred: with width 427, tabWidth =
        // min(100, 407 / 4 = 101) = 100 and startX = (427 - 400) / 2 = 13.
        int startX = (this.field_22789 - tabWidth * TAB_NAMES.length) / 2;

        for (int i = 0; i < TAB_NAMES.length; i++) {
            // Copied into an effectively final local so each lambda captures its own index rather
            // than the loop variable.
            int tabIndex = i;
            class_4185 tabButton = class_4185.method_46430(class_2561.method_43470(TAB_NAMES[i]), button -> {
                // Both fields are set before re-init, because the rebuilt content reads the
                // instance's currentTab and any later new screen starts from lastTab.
                this.currentTab = tabIndex;
                lastTab = tabIndex;
                this.method_41843(); // Re-init screen for new tab
            }).method_46433(startX + i * tabWidth, HEADER_HEIGHT).method_46437(tabWidth, TAB_HEIGHT).method_46431();
            this.method_37063(tabButton);
        }

        // Initialize current tab content
        int contentY = HEADER_HEIGHT + TAB_HEIGHT + 10;
        // Content is at most 400 px wide with 20 px side margins, and at most 240 px tall ending
        // 10 px above the bottom: for a 427 x 240 window, contentY = 60, contentWidth = 387,
        // contentX = 20 and contentHeight = min(170, 240) = 170.
        int contentWidth = Math.min(400, this.field_22789 - 40);
        int contentX = (this.field_22789 - contentWidth) / 2;
        int contentHeight = Math.min(this.field_22790 - contentY - 10, 240);

        // Store panel position for rendering
        this.panelLeft = contentX - 10;
        // The panel extends 10 px left and right of the content and 5 px above and below it; with
        // the numbers above it spans x 10..417 and y 55..235.
        this.panelTop = contentY - 5;
        this.panelRight = contentX + contentWidth + 10;
        this.panelBottom = contentY + contentHeight + 5;

        // Each branch builds a fresh tab sized to the content rectangle and calls its init, where
        // the tab registers its widgets (SettingsTab, for example, does so through
        // addScreenWidget).
        if (this.currentTab == 0) {
            this.generateTab = new GenerateTab(this, contentX, contentY, contentWidth, contentHeight);
            this.generateTab.init();
        } else if (this.currentTab == 1) {
            this.mySongsTab = new MySongsTab(this, contentX, contentY, contentWidth, contentHeight);
            this.mySongsTab.init();
        } else if (this.currentTab == 2) {
            this.nowPlayingTab = new NowPlayingTab(this, contentX, contentY, contentWidth, contentHeight);
            this.nowPlayingTab.init();
        } else if (this.currentTab == 3) {
            this.settingsTab = new SettingsTab(this, contentX, contentY, contentWidth, contentHeight);
            this.settingsTab.init();
        }
    }

    @Override
    public void method_25420(class_332 graphics, int mouseX, int mouseY, float delta) {
        super.method_25420(graphics, mouseX, mouseY, delta);
        // Drawn after the super call, then framed with light lines on top and left, dark lines on
        // bottom and right, and a second inner line one pixel in on top and left.
        graphics.method_25296(panelLeft, panelTop, panelRight, panelBottom, GRADIENT_TOP, GRADIENT_BOTTOM);
        // Border frame
        graphics.method_51738(panelLeft, panelRight - 1, panelTop, BORDER_LIGHT); // top
        graphics.method_51742(panelLeft, panelTop, panelBottom - 1, BORDER_LIGHT); // left
        graphics.method_51738(panelLeft, panelRight - 1, panelBottom - 1, BORDER_DARK); // bottom
        graphics.method_51742(panelRight - 1, panelTop, panelBottom - 1, BORDER_DARK); // right
        graphics.method_51738(panelLeft + 1, panelRight - 2, panelTop + 1, BORDER_INNER); // top inner
        graphics.method_51742(panelLeft + 1, panelTop + 1, panelBottom - 2, BORDER_INNER); // left inner
    }

    @Override
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float delta) {
        // The title and then the active tab are drawn after super; SettingsTab draws its own
        // buttons inside its render call.
        super.method_25394(graphics, mouseX, mouseY, delta);
        // Title
        graphics.method_27534(this.field_22793, this.field_22785, this.field_22789 / 2, 10, TITLE_COLOR);

        // Render current tab content
        if (this.currentTab == 0 && this.generateTab != null) {
            this.generateTab.render(graphics, mouseX, mouseY, delta);
        }
        if (this.currentTab == 1 && this.mySongsTab != null) {
            this.mySongsTab.render(graphics, mouseX, mouseY, delta);
        }
        if (this.currentTab == 2 && this.nowPlayingTab != null) {
            this.nowPlayingTab.render(graphics, mouseX, mouseY, delta);
        }
        if (this.currentTab == 3 && this.settingsTab != null) {
            this.settingsTab.render(graphics, mouseX, mouseY, delta);
        }
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        // Every input handler follows the same pattern: only the tab matching currentTab is asked,
        // and a true result consumes the event before super sees it. SettingsTab returns true here
        // only when its content overflows its height.
        if (this.currentTab == 0 && this.generateTab != null) {
            if (this.generateTab.mouseScrolled(mouseX, mouseY, horizontalAmount, verticalAmount)) {
                return true;
            }
        }
        if (this.currentTab == 1 && this.mySongsTab != null) {
            if (this.mySongsTab.mouseScrolled(mouseX, mouseY, horizontalAmount, verticalAmount)) {
                return true;
            }
        }
        if (this.currentTab == 2 && this.nowPlayingTab != null) {
            if (this.nowPlayingTab.mouseScrolled(mouseX, mouseY, horizontalAmount, verticalAmount)) {
                return true;
            }
        }
        if (this.currentTab == 3 && this.settingsTab != null) {
            if (this.settingsTab.mouseScrolled(mouseX, mouseY, horizontalAmount, verticalAmount)) {
                return true;
            }
        }
        return super.method_25401(mouseX, mouseY, horizontalAmount, verticalAmount);
    }

    @Override
    public boolean method_25402(class_11909 event, boolean doubleClick) {
        double mouseX = event.comp_4798();
        double mouseY = event.comp_4799();
        int button = event.method_74245();

        // Check tab-specific handlers (e.g. grid cell clicks) first
        if (this.currentTab == 0 && this.generateTab != null) {
            // Tab handlers run before super, so a tab can claim a click (for SettingsTab, a left
            // click on its scrollbar track) before the screen's own widgets receive it.
            if (this.generateTab.mouseClicked(mouseX, mouseY, button)) {
                return true;
            }
        }
        if (this.currentTab == 1 && this.mySongsTab != null) {
            if (this.mySongsTab.mouseClicked(mouseX, mouseY, button)) {
                return true;
            }
        }
        if (this.currentTab == 2 && this.nowPlayingTab != null) {
            if (this.nowPlayingTab.mouseClicked(mouseX, mouseY, button)) {
                return true;
            }
        }
        if (this.currentTab == 3 && this.settingsTab != null) {
            if (this.settingsTab.mouseClicked(mouseX, mouseY, button)) {
                return true;
            }
        }
        return super.method_25402(event, doubleClick);
    }

    @Override
    public boolean method_25406(class_11909 event) {
        double mouseX = event.comp_4798();
        double mouseY = event.comp_4799();
        int button = event.method_74245();

        // Releases reach the tab first, so a tab that started a drag, such as SettingsTab's
        // scrollbar, can end it.
        if (this.currentTab == 0 && this.generateTab != null) {
            if (this.generateTab.mouseReleased(mouseX, mouseY, button)) {
                return true;
            }
        }
        if (this.currentTab == 1 && this.mySongsTab != null) {
            if (this.mySongsTab.mouseReleased(mouseX, mouseY, button)) {
                return true;
            }
        }
        if (this.currentTab == 2 && this.nowPlayingTab != null) {
            if (this.nowPlayingTab.mouseReleased(mouseX, mouseY, button)) {
                return true;
            }
        }
        if (this.currentTab == 3 && this.settingsTab != null) {
            if (this.settingsTab.mouseReleased(mouseX, mouseY, button)) {
                return true;
            }
        }
        return super.method_25406(event);
    }

    @Override
    public boolean method_25403(class_11909 event, double deltaX, double deltaY) {
        double mouseX = event.comp_4798();
        double mouseY = event.comp_4799();
        int button = event.method_74245();

        // SettingsTab ignores the button here and keeps scrolling for as long as its drag flag is
        // set.
        if (this.currentTab == 0 && this.generateTab != null) {
            if (this.generateTab.mouseDragged(mouseX, mouseY, button, deltaX, deltaY)) {
                return true;
            }
        }
        if (this.currentTab == 1 && this.mySongsTab != null) {
            if (this.mySongsTab.mouseDragged(mouseX, mouseY, button, deltaX, deltaY)) {
                return true;
            }
        }
        if (this.currentTab == 2 && this.nowPlayingTab != null) {
            if (this.nowPlayingTab.mouseDragged(mouseX, mouseY, button, deltaX, deltaY)) {
                return true;
            }
        }
        if (this.currentTab == 3 && this.settingsTab != null) {
            if (this.settingsTab.mouseDragged(mouseX, mouseY, button, deltaX, deltaY)) {
                return true;
            }
        }
        return super.method_25403(event, deltaX, deltaY);
    }

    @Override
    public boolean method_25404(class_11908 event) {
        // A period closes the menu only while hasTextFieldFocused is false, so the character can
        // still be typed into Generate or My Songs text fields.
        int keyCode = event.comp_4795();
        // Key code 46 (period) closes the menu
        if (keyCode == 46 && !hasTextFieldFocused()) {
            this.method_25419();
            return true;
        }
        // Only the Generate and My Songs tabs receive key and character events; Now Playing and
        // Settings fall straight through to super.
        if (this.currentTab == 0 && this.generateTab != null) {
            if (this.generateTab.keyPressed(event)) {
                return true;
            }
        }
        if (this.currentTab == 1 && this.mySongsTab != null) {
            if (this.mySongsTab.keyPressed(event)) {
                return true;
            }
        }
        return super.method_25404(event);
    }

    @Override
    public boolean method_25400(class_11905 event) {
        if (this.currentTab == 0 && this.generateTab != null) {
            if (this.generateTab.charTyped(event)) {
                return true;
            }
        }
        if (this.currentTab == 1 && this.mySongsTab != null) {
            if (this.mySongsTab.charTyped(event)) {
                return true;
            }
        }
        return super.method_25400(event);
    }

    public boolean hasTextFieldFocused() {
        // True only when the active tab is Generate or My Songs and that tab reports a focused
        // text field; every other tab gives false.
        return (this.currentTab == 0 && this.generateTab != null && this.generateTab.hasTextFieldFocused())
            || (this.currentTab == 1 && this.mySongsTab != null && this.mySongsTab.hasTextFieldFocused());
    }

    /**
     * Don't pause the game while this screen is open.
     */
    @Override
    public boolean method_25421() {
        return false;
    }

    public <T extends class_364 & class_6379> T addScreenWidget(T widget) {
        // Public wrappers that let tab objects, which hold this screen, register widgets. This one
        // omits the class_4068 bound and calls method_25429; SettingsTab adds its buttons this way
        // and draws them itself in its render.
        return this.method_25429(widget);
    }

    public <T extends class_364 & class_4068 & class_6379> T addScreenRenderableWidget(T widget) {
        return this.method_37063(widget);
    }

    public void rebuild() {
        // Called by tab callbacks after a setting changes: the whole screen is re-initialised, so
        // the current tab object is recreated and any of its state not kept in a static starts
        // over.
        this.method_41843(); // clearAndInit()
    }
}

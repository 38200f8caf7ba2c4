/*
 * Builds a page from a catalog and drives it: the constructor parses each catalog row into a Line,
 * restores the selection, scroll, carousel column and entered text from the URL, installs the soft
 * keys and shows the screen. Each paint lays every row out again, recording rowTops and the view
 * height, and then scrolls to a newly selected row. moveSelection relies on those recorded values
 * to decide between selecting and scrolling. Key presses, commands and the text box all lead to
 * navigate, which sends UrlManager this page's state URL and the target. syncState copies the
 * selection and scroll into the public selectedLine and windowStart after each change.
 */
package unnamed;

import com.jalretia.mobile.GDebug;
import com.jalretia.mobile.Skin;
import com.jalretia.mobile.SubMIDletGroove;
import com.jalretia.mobile.util.Variable;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * A page: a catalog drawn as a title, tabs and rows, with soft keys as commands. The page comes
 * from the store when no catalog is given. Constructing the screen shows it.
 *
 * Activating a row goes to the row's type + ":" + its parameter, from the page's URL with its
 * state (";line=", ";windowStartY=", ";selectedColumn=", ";textValue="), which a later visit
 * restores. A type 0 row with an empty parameter only carries soft keys. A row of type 9 takes
 * text, which replaces ${NAME} in the page's URLs; a row of type 12 is a carousel of items moved
 * through with left and right.
 */
public class BaseScreen extends BaseCanvas
{
    /**
     * One row: its cells, its soft keys and its size as last laid out.
     */
    public static final class Line
    {
        /**
         * The row's cells: values[0] is the type, values[1] the text and values[2] the parameter.
         */
        public String[] values;
        public boolean isHeader;
        /**
         * Set by parseLine: false for rows with fewer than three cells and for types 5, 10 and
         * 333; a carousel row is selectable when it has at least one item.
         */
        public boolean selectable;
        /**
         * Filled by layoutRow on every paint; width is the width of the selection highlight.
         */
        public int height;
        public int width;
        /**
         * The row's own NAME= variables; a carousel row leaves this empty and keeps its keys per
         * item.
         */
        Variable[] variables = new Variable[0];
        // carousel items: { text, url } and their soft keys
        final Vector items = new Vector();
        /**
         * One Variable[] per carousel item, parallel to items and indexed by selectedColumn.
         */
        final Vector itemVariables = new Vector();

        public final String getAction()
        {
            // For example, the cells {"3", "Songs", "abc"} give "3:abc"; a row with fewer than
            // three cells gives null.
            return values.length > 2 ? values[0] + ":" + values[2] : null;
        }
    }

    /**
     * The constructor points entries and rows at the same array.
     */
    public Line[] entries;
    public Line[] rows;
    public int selectedIndex = -1;
    // the selected row and the scroll position, as the tab pages record them
    public int selectedLine, windowStart;
    public final CommandMenu commands = menu;
    /**
     * Set by navigate; while it is true, keyPressed ignores every key except one that dismisses a
     * popup, and this class does not reset it.
     */
    public boolean updatePending = false;
    public boolean artworkVisible = false;

    private final String url;
    private final Variable[] variables;
    private final String title;
    private final String[] tabs;
    /**
     * The scroll offset in pixels, measured from the top of the first row.
     */
    private int scrollY = 0;
    // the rows' tops and the height of the view as last painted, and whether the view is to
    // follow the selection (it moved)
    private int[] rowTops = new int[0];
    /**
     * Zero until the first paint.
     */
    private int view = 0;
    private boolean followSelection = true;
    private int selectedColumn = 0;
    private String textValue = "";
    /**
     * When several rows carry TEXT_ENTRY_SEARCH, the last one's name wins.
     */
    private String textVariable = null;
    private String[] popup = null;
    private long popupUntil = 0;
    /**
     * Lets repeated calls to installCommands reuse the same Command instance for the same label,
     * type and priority.
     */
    private final Hashtable commandCache = new Hashtable();

    public BaseScreen(String url, Catalog catalog) throws Exception
    {
        this.url = url;
        if (catalog == null) {
            WaitScreen wait = UrlManager.getInstance().waitScreen;
            if (wait != null) {
                wait.message = Skin.m_skin.getLoadingPageMessage();
            }
            // Here url must be non-null; after trimming, its first two characters are dropped as
            // the "0:" prefix.
            catalog = PlistResponse.getCatalog(UriUtils.trimAtNextKey(url).substring("0:".length()));
        }
        String extra = url != null ? UriUtils.getStringParam(url, ";catalogVariable=", null) : null;
        if (extra != null) {
            catalog.addVariables(extra);
        }
        variables = catalog.variables;

        entries = new Line[catalog.rows.length];
        for (int i = 0; i < entries.length; i++) {
            entries[i] = parseLine(catalog.rows[i]);
            String[] name = Variable.getVariableArray(entries[i].variables, "TEXT_ENTRY_SEARCH");
            if (name != null) {
                textVariable = name[0];
            }
        }
        rows = entries;

        title = Variable.getVariable(variables, "PAGETITLE");
        tabs = Variable.getVariableArray(variables, "TABS");
        artworkVisible = "1".equals(Variable.getVariable(variables, "ROWWIDTH"));
        popup = Variable.getVariableArray(variables, "POPUP");
        if (popup != null) {
            // popup[2] is read through leadingInt, so "1500ms" shows the popup for 1500 ms;
            // without a third cell it shows for 3000 ms.
            popupUntil = System.currentTimeMillis() + (popup.length > 2 ? leadingInt(popup[2]) : 3000);
        }

        // state: from the URL, else the page's selected row, else the first selectable row
        int line = -1;
        if (url != null) {
            line = UriUtils.getIntParam(url, ";line=", -1);
            scrollY = UriUtils.getIntParam(url, ";windowStartY=", 0);
            selectedColumn = UriUtils.getIntParam(url, ";selectedColumn=", 0);
            textValue = UriUtils.getStringParam(url, ";textValue=", "");
        }
        if (line < 0 && Variable.getVariable(variables, "SELECTEDROW") != null) {
            line = leadingInt(Variable.getVariable(variables, "SELECTEDROW"));
        }
        selectedIndex = firstSelectable(Math.max(line, 0), 1);
        if (selectedIndex < 0) {
            selectedIndex = firstSelectable(entries.length - 1, -1);
        }
        syncState();

        // The commands are installed before the screen is made current, so it appears with its
        // soft keys in place.
        installCommands();
        setCommandListener(this);
        SubMIDletGroove.m_instanceStatic.setCurrentDisplayable(this);
    }

    // screen

    public void paint(Graphics g)
    {
        int w = getWidth(), h = getHeight();
        g.setColor(backgroundColor);
        g.fillRect(0, 0, w, h);
        int top = 0;
        if (title != null) {
            // Only the first line of the wrapped title is drawn, centred, in a bar lineHeight + 2
            // high.
            fillGradient(g, 0, 0, w, lineHeight + 2, Skin.m_skin.getActiveGradient());
            Vector lines = layoutText("\\B" + title, w - 2 * margin, false, 0xFFFFFF);
            Vector first = (Vector) lines.elementAt(0);
            drawLine(g, first, (w - lineWidth(first)) / 2, 1);
            top = lineHeight + 2;
        }
        if (tabs != null) {
            // A missing ACTIVETAB gives 0, so the first tab is active.
            int active = leadingInt(Variable.getVariable(variables, "ACTIVETAB"));
            for (int i = 0; i < tabs.length; i++) {
                // Each tab's edges come from integer division, so the tabs fill the width without
                // gaps; with w = 176 and three tabs they start at 0, 58 and 117, with widths 58,
                // 59 and 59.
                int x = i * w / tabs.length, tw = (i + 1) * w / tabs.length - x;
                fillGradient(g, x, top, tw, lineHeight, i == active ? Skin.m_skin.getActiveGradient() : Skin.m_skin.getInactiveGradient());
                g.setFont(i == active ? boldFont : font);
                g.setColor(0xFFFFFF);
                g.drawString(tabs[i], x + tw / 2, top, Graphics.TOP | Graphics.HCENTER);
            }
            top += lineHeight + 1;
        }

        // lay the rows out, then bring a newly selected row into view
        int y = 0;
        // Rows are laid out on every paint because a selected row shows its flyout text, so row
        // heights change when the selection moves.
        rowTops = new int[entries.length];
        for (int i = 0; i < entries.length; i++) {
            rowTops[i] = y;
            y += layoutRow(i, w);
        }
        view = h - top;
        if (selectedIndex >= 0 && followSelection) {
            // For example, with rowTops[sel] = 100, a row height of 20, scrollY = 0 and view = 80,
            // the bottom at 120 lies past 80, so scrollY becomes 40.
            if (rowTops[selectedIndex] < scrollY) {
                scrollY = rowTops[selectedIndex];
            } else if (rowTops[selectedIndex] + entries[selectedIndex].height > scrollY + view) {
                scrollY = rowTops[selectedIndex] + entries[selectedIndex].height - view;
            }
        }
        // The view follows the selection only once after it moves, so later line scrolls from
        // moveSelection are not undone.
        followSelection = false;
        // Clamps to the content: when the rows are shorter than the view, y - view is negative and
        // scrollY becomes 0.
        scrollY = Math.max(0, Math.min(scrollY, y - view));
        syncState();

        g.setClip(0, top, w, view);
        for (int i = 0; i < entries.length; i++) {
            int rowY = top + rowTops[i] - scrollY;
            // Rows that lie wholly above the view or below the screen are not drawn.
            if (rowY + entries[i].height >= top && rowY < h) {
                drawRow(g, i, rowY, w);
            }
        }
        g.setClip(0, 0, w, h);
        paintContent(g, top + y - scrollY);

        if (popup != null) {
            // The expiry is checked only while painting, so the popup closes on the first paint
            // after its time runs out.
            if (System.currentTimeMillis() > popupUntil) {
                dismissPopup();
            } else {
                int boxY = h / 4;
                g.setColor(Skin.m_skin.backgroundColor());
                g.fillRect(margin * 2, boxY, w - margin * 4, h / 2);
                g.setColor(Skin.m_skin.getProgressColor());
                g.drawRect(margin * 2, boxY, w - margin * 4, h / 2);
                int textY = drawText(g, popup[0], margin * 3, boxY + margin, w - margin * 6, 1, Graphics.HCENTER);
                drawText(g, popup.length > 1 ? popup[1] : "", margin * 3, textY + margin, w - margin * 6, 0);
            }
        }
    }

    /**
     * Called after the rows are drawn, with the y below the last row; returns the bottom used.
     */
    public int paintContent(Graphics g, int y)
    {
        return y;
    }

    public void keyRepeated(int keyCode)
    {
        // Only up and down repeat, so holding a key scrolls but does not fire or move a carousel
        // repeatedly.
        int action = gameAction(keyCode);
        if (action == UP || action == DOWN) {
            keyPressed(keyCode);
        }
    }

    public void keyPressed(int keyCode)
    {
        // While a popup shows, any key only closes it.
        if (popup != null) {
            dismissPopup();
            return;
        }
        if (updatePending) {
            return;
        }
        Line line = selectedIndex >= 0 ? entries[selectedIndex] : null;
        switch (gameAction(keyCode)) {
            case UP:
                moveSelection(-1);
                break;
            case DOWN:
                moveSelection(1);
                break;
            case LEFT:
            case RIGHT:
                boolean right = gameAction(keyCode) == RIGHT;
                if (line != null && line.items.size() > 0) {
                    // Clamped without wrapping: with three items, pressing right on column 2 stays
                    // on 2. The soft keys are installed again because each item has its own keys.
                    selectedColumn = Math.max(0, Math.min(line.items.size() - 1, selectedColumn + (right ? 1 : -1)));
                    installCommands();
                } else {
                    // Without a carousel, left and right go to the page's LEFT and RIGHT targets,
                    // when the page has them.
                    String target = Variable.getVariable(variables, right ? "RIGHT" : "LEFT");
                    if (target != null) {
                        navigate(target);
                    }
                }
                break;
            case FIRE:
                activate();
                break;
            default:
                // Other keys return before repaint.
                return;
        }
        repaint();
    }

    public void commandAction(Command c, Displayable d)
    {
        GDebug.out.println("BaseScreen.commandAction " + c.getLabel());
        // Plain commands are looked up first, then the back command.
        String action = commands.actionFor(c);
        if (action != null) {
            navigate(action);
            return;
        }
        action = commands.backActionFor(c);
        if (action != null) {
            navigate(action);
        }
    }

    /**
     * Puts this page, with its state, on the history so that a resume rebuilds it.
     */
    public void pauseApplication()
    {
        // Pages without a URL leave no history entry.
        if (url != null) {
            UrlManager.getInstance().pushUrl(stateUrl());
        }
    }

    // rows

    private static Line parseLine(String[] values)
    {
        Line line = new Line();
        line.values = values;
        String type = values[0];
        line.selectable = values.length > 2 && !"5".equals(type) && !"10".equals(type) && !"333".equals(type);
        // A row whose text opens with bold markup is a header.
        line.isHeader = values.length > 1 && values[1].startsWith("\\B");
        if ("12".equals(type)) {
            // text, url, [SOFTKEYn, label, url]..., END for each item
            for (int i = 1; i + 1 < values.length; ) {
                line.items.addElement(new String[] { values[i], values[i + 1] });
                Vector keys = new Vector();
                i += 2;
                while (i + 2 < values.length && values[i].startsWith("SOFTKEY")) {
                    keys.addElement(new Variable(values[i], values[i + 1], values[i + 2]));
                    i += 3;
                }
                Variable[] itemKeys = new Variable[keys.size()];
                keys.copyInto(itemKeys);
                line.itemVariables.addElement(itemKeys);
                i++; // END
            }
            line.selectable = line.items.size() > 0;
        } else {
            // cells after the third: NAME= followed by its values, up to the next NAME=
            Vector vars = new Vector();
            // Example: cells 3 onward of {"SOFTKEY1=", "Buy", "0:buy", "X="; "1"} give SOFTKEY1 =
            // {Buy, 0:buy} and X = {1}. Any value that ends in "=" is taken as the next name, and
            // cells before the first name are dropped.
            for (int i = 3; i < values.length; ) {
                int next = i + 1;
                while (next < values.length && !values[next].endsWith("=")) {
                    next++;
                }
                if (values[i].endsWith("=")) {
                    String[] v = new String[next - i - 1];
                    System.arraycopy(values, i + 1, v, 0, v.length);
                    vars.addElement(new Variable(values[i].substring(0, values[i].length() - 1), v));
                }
                i = next;
            }
            line.variables = new Variable[vars.size()];
            vars.copyInto(line.variables);
        }
        return line;
    }

    private String rowText(int i)
    {
        Line line = entries[i];
        if (line.items.size() > 0) {
            // A carousel row that is not selected shows its first item; the arrows show only when
            // there are items on that side.
            int column = i == selectedIndex ? selectedColumn : 0;
            return (column > 0 ? "< " : "") + ((String[]) line.items.elementAt(column))[0]
                   + (column < line.items.size() - 1 ? " >" : "");
        }
        String text = line.values.length > 1 ? line.values[1] : "";
        // A text row shows the entered text, followed by a "_" cursor while it is selected.
        if ("9".equals(line.values[0])) {
            text += ": " + textValue + (i == selectedIndex ? "_" : "");
        }
        return text;
    }

    private int layoutRow(int i, int screenWidth)
    {
        Line line = entries[i];
        if ("10".equals(line.values[0])) {
            // A type 10 row is a blank spacer whose height is the number in its text; text with no
            // leading digits gives 0, and a row with no text gets half a line.
            line.height = line.values.length > 1 ? leadingInt(line.values[1]) : lineHeight / 2;
            line.width = 0;
            return line.height;
        }
        Vector lines = layoutText(rowText(i), screenWidth - 2 * margin, i == selectedIndex, foreground);
        // The extra 2 pixels are the padding above and below the text.
        line.height = lines.size() * lineHeight + 2;
        line.width = 0;
        for (int k = 0; k < lines.size(); k++) {
            line.width = Math.max(line.width, lineWidth((Vector) lines.elementAt(k)) + 2 * margin);
        }
        // Without artwork, the highlight spans the whole screen.
        if (!artworkVisible) {
            line.width = screenWidth;
        }
        return line.height;
    }

    private void drawRow(Graphics g, int i, int y, int screenWidth)
    {
        Line line = entries[i];
        if ("10".equals(line.values[0])) {
            return;
        }
        if (i == selectedIndex) {
            fillGradient(g, 0, y, line.width, line.height, Skin.m_skin.getActiveGradient());
        }
        int color = "333".equals(line.values[0]) ? Skin.m_skin.dimTextColor() : foreground;
        Vector lines = layoutText(rowText(i), screenWidth - 2 * margin, i == selectedIndex, color);
        for (int k = 0; k < lines.size(); k++) {
            drawLine(g, (Vector) lines.elementAt(k), margin, y + 1 + k * lineHeight);
        }
    }

    private int firstSelectable(int from, int step)
    {
        // A start outside the rows returns -1 at once.
        for (int i = from; i >= 0 && i < entries.length; i += step) {
            if (entries[i].selectable) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Selects the next selectable row when it is in view, else scrolls by a line.
     */
    private void moveSelection(int step)
    {
        int next = selectedIndex >= 0 ? firstSelectable(selectedIndex + step, step) : -1;
        // Before the first paint, rowTops has no entry per row, so the next row is selected
        // without the view check; after that, the row must overlap the visible view.
        if (next >= 0 && (rowTops.length != entries.length || rowTops[next] < scrollY + view && rowTops[next] + entries[next].height > scrollY)) {
            selectedIndex = next;
            selectedColumn = 0;
            followSelection = true;
            installCommands();
        } else {
            // Only the top is clamped here; paint clamps the bottom.
            scrollY = Math.max(0, scrollY + step * lineHeight);
        }
        syncState();
    }

    private void activate()
    {
        if (selectedIndex < 0) {
            return;
        }
        Line line = entries[selectedIndex];
        if (line.items.size() > 0) {
            // A carousel item's URL is used as written, with no type prefix.
            navigate(((String[]) line.items.elementAt(selectedColumn))[1]);
        } else if ("9".equals(line.values[0])) {
            editText(line);
        } else if (!("0".equals(line.values[0]) && line.values[2].length() == 0)) {
            navigate(line.getAction());
        }
    }

    /**
     * Takes the text of a type 9 row; with text, goes on to the row's own URL.
     */
    private void editText(final Line line)
    {
        // The entry is limited to 40 characters.
        final TextBox box = new TextBox(line.values[1], textValue, 40, TextField.ANY);
        final Command ok = new Command(Skin.m_skin.okLabel(), Command.OK, 1);
        box.addCommand(ok);
        box.addCommand(new Command(Skin.m_skin.cancelLabel(), Command.BACK, 2));
        box.setCommandListener(new CommandListener() {
            public void commandAction(Command c, Displayable d)
            {
                // Both OK and cancel return to this page first; OK then goes on only when the
                // trimmed text is not empty.
                SubMIDletGroove.m_instanceStatic.setCurrentDisplayable(BaseScreen.this);
                if (c == ok) {
                    textValue = box.getString().trim();
                    if (textValue.length() > 0) {
                        // navigate puts the entered text in place of each ${NAME} key in this URL.
                        navigate("0:" + line.values[2]);
                    }
                }
            }
        });
        SubMIDletGroove.m_instanceStatic.setCurrentDisplayable(box);
    }

    // navigation

    private String stateUrl()
    {
        try {
            // For example, with row 4 selected and scrollY 30 this appends
            // ";line=4;windowStartY=30"; the column and the text are added only when they are
            // non-zero and non-empty.
            return UriUtils.trimAtNextKey(url) + ";line=" + selectedIndex + ";windowStartY=" + scrollY
                   + (selectedColumn > 0 ? ";selectedColumn=" + selectedColumn : "")
                   + (textValue.length() > 0 ? ";textValue=" + UriUtils.encodeUri(textValue) : "");
        } catch (Exception e) {
            // When encoding the text fails, the page is kept without its state.
            return UriUtils.trimAtNextKey(url);
        }
    }

    /**
     * Goes to the target, with this page on the history.
     */
    private void navigate(String target)
    {
        try {
            if (textVariable != null) {
                String key = "${" + textVariable + "}";
                // Every occurrence of the key is replaced by the encoded text.
                for (int k; (k = target.indexOf(key)) >= 0; ) {
                    target = target.substring(0, k) + UriUtils.encodeUri(textValue) + target.substring(k + key.length());
                }
            }
        } catch (Exception e) {
            GDebug.out.println("BaseScreen.navigate " + e);
        }
        // Set before the navigation, so keys pressed while the next page loads are ignored.
        updatePending = true;
        UrlManager.getInstance().gotoUrl(url != null ? stateUrl() : null, target);
    }

    private void dismissPopup()
    {
        // popup[3], when present, is where the popup leads once closed; the popup is cleared first
        // so it is not drawn again.
        String target = popup.length > 3 ? popup[3] : null;
        popup = null;
        repaint();
        if (target != null) {
            // This navigation puts nothing on the history.
            UrlManager.getInstance().gotoUrl(null, target);
        }
    }

    /**
     * The page's soft keys, with the focused row's (or carousel item's) own keys in their place,
     * and the back key.
     */
    private void installCommands()
    {
        Line line = selectedIndex >= 0 ? entries[selectedIndex] : null;
        // The keys of the selected carousel item, or else of the selected row, take the place of
        // the page's keys with the same number.
        Variable[] rowKeys = line == null ? new Variable[0]
                             : line.items.size() > 0 ? (Variable[]) line.itemVariables.elementAt(selectedColumn) : line.variables;
        Vector keys = new Vector();
        Vector urls = new Vector();
        // The back key comes from BACK, else SOFTKEY0, else a default "0:back" unless the page
        // sets NOBACK.
        String[] back = Variable.getVariableArray(variables, "BACK");
        if (back == null) {
            back = Variable.getVariableArray(variables, "SOFTKEY0");
        }
        if (back == null && Variable.getVariableArray(variables, "NOBACK") == null) {
            back = new String[] { Skin.m_skin.backLabel(), "0:back" };
        }
        if (back != null && back.length > 1) {
            keys.addElement(command(back[0], Command.BACK, 0));
            urls.addElement(back[1]);
        }
        // Keys SOFTKEY1 to SOFTKEY10 go in order, and a key is used only when it has both a label
        // and a URL.
        for (int n = 1; n <= 10; n++) {
            String[] key = Variable.getVariableArray(rowKeys, "SOFTKEY" + n);
            if (key == null) {
                key = Variable.getVariableArray(variables, "SOFTKEY" + n);
            }
            if (key != null && key.length > 1) {
                keys.addElement(command(key[0], Command.SCREEN, n));
                urls.addElement(key[1]);
            }
        }
        if (keys.size() == 0) {
            commands.clear();
            return;
        }
        // The first key replaces the menu's contents and the rest are added after it, before the
        // menu is installed.
        commands.setCommand((Command) keys.elementAt(0), (String) urls.elementAt(0));
        for (int i = 1; i < keys.size(); i++) {
            commands.add((Command) keys.elementAt(i), (String) urls.elementAt(i));
        }
        commands.install();
    }

    private Command command(String label, int type, int priority)
    {
        String key = label + "\t" + type + "\t" + priority;
        Command c = (Command) commandCache.get(key);
        if (c == null) {
            c = new Command(label, type, priority);
            commandCache.put(key, c);
        }
        return c;
    }

    private void syncState()
    {
        selectedLine = selectedIndex;
        windowStart = scrollY;
    }

    private int gameAction(int keyCode)
    {
        try {
            // A key code that cannot be mapped gives 0, which matches no case in keyPressed.
            return getGameAction(keyCode);
        } catch (Exception e) {
            return 0;
        }
    }

    // the number a value starts with, 0 when none
    private static int leadingInt(String value)
    {
        int end = 0;
        while (value != null && end < value.length() && Character.isDigit(value.charAt(end))) {
            end++;
        }
        // For example, "250px" gives 250, while "px", "" and null give 0.
        return end > 0 ? Integer.parseInt(value.substring(0, end)) : 0;
    }
}

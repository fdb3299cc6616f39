/*
 * Robolectric tests that check the generated R constants against the packaged resources. Every
 * constant must resolve to a resource of the same type and name. Layouts and menus must inflate
 * and together define every id. Drawables, animations, raw and XML files must load, and the action
 * bar theme must resolve its colours. All tests read the one Application and Resources held in the
 * fields below.
 */
package it.quarevex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.PopupMenu;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Set;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final Resources res = app.getResources();

    @Test
    public void everyConstantNamesAResourceOfItsTypeAndName() throws Exception {
        int count = 0;
        for (Class<?> type : R.class.getClasses()) {
            for (Field field : type.getFields()) {
                int id = field.getInt(null);
                // R fields replace dots in style names with underscores, so this swaps them back,
                // e.g. CustomActionBarTheme_ActionBar becomes entry
                // CustomActionBarTheme.ActionBar.
                String name = type.getSimpleName().equals("style") ? field.getName().replace('_', '.') : field.getName();
                assertEquals(field.toString(), type.getSimpleName(), res.getResourceTypeName(id));
                assertEquals(field.toString(), name, res.getResourceEntryName(id));
                count++;
            }
        }
        // Counts the fields of every nested R class, so adding or removing any resource changes
        // this total.
        assertEquals(345, count);
        assertEquals("QuareVex", app.getString(R.string.ApplicationName));
        assertEquals("QuareVex", app.getApplicationInfo().loadLabel(app.getPackageManager()).toString());
    }

    @Test
    public void layoutsAndMenusInflateAndHoldEveryId() throws Exception {
        Set<Integer> found = new HashSet<>();
        // One parent serves every inflation; with attachToRoot false it only supplies layout
        // params to the root view and keeps no children.
        FrameLayout parent = new FrameLayout(app);
        for (Field field : R.layout.class.getFields()) {
            collect(LayoutInflater.from(app).inflate(field.getInt(null), parent, false), found);
        }
        for (Field field : R.menu.class.getFields()) {
            // A fresh popup per menu file gives an empty Menu, so the loop below reads only that
            // file's items; only top-level items are read, not submenu items.
            PopupMenu popup = new PopupMenu(app, parent);
            popup.getMenuInflater().inflate(field.getInt(null), popup.getMenu());
            Menu menu = popup.getMenu();
            for (int i = 0; i < menu.size(); i++) {
                found.add(menu.getItem(i).getItemId());
            }
        }
        // Each id constant must appear on some inflated view or top-level menu item, otherwise the
        // assertion names the missing field.
        for (Field field : R.id.class.getFields()) {
            assertTrue(field.getName(), found.contains(field.getInt(null)));
        }
    }

    /**
     * Depth-first walk that records every view's id; views without an id add View.NO_ID, which
     * matches no R.id constant.
     */
    private static void collect(View view, Set<Integer> found) {
        found.add(view.getId());
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), found);
            }
        }
    }

    @Test
    public void fileResourcesOpen() throws Exception {
        for (Field field : R.drawable.class.getFields()) {
            assertNotNull(field.getName(), app.getDrawable(field.getInt(null)));
        }
        Drawable header = app.getDrawable(R.drawable.header_selector);
        // With the pressed state the selector picks its header_pressed item, and with the empty
        // state array below it falls back to its default item.
        header.setState(new int[] {android.R.attr.state_pressed});
        assertEquals(app.getColor(R.color.header_pressed), ((ColorDrawable) header.getCurrent()).getColor());
        header.setState(new int[0]);
        assertEquals(app.getColor(R.color.header_normal), ((ColorDrawable) header.getCurrent()).getColor());

        assertTrue(AnimationUtils.loadAnimation(app, R.anim.to_middle) instanceof ScaleAnimation);
        assertTrue(AnimationUtils.loadAnimation(app, R.anim.from_middle) instanceof ScaleAnimation);
        try (InputStream raw = res.openRawResource(R.raw.quarevex)) {
            // The raw file is expected to be empty, so the first read already returns -1.
            assertEquals(-1, raw.read());
        }
        XmlResourceParser xml = res.getXml(R.xml.file_paths);
        // Steps past the start of the document to the first element, which must be the paths root.
        while (xml.next() != XmlResourceParser.START_TAG) { }
        assertEquals("paths", xml.getName());
    }

    @Test
    public void actionBarThemeTakesItsColours() {
        Resources.Theme theme = res.newTheme();
        theme.applyStyle(R.style.CustomActionBarTheme, true);
        TypedValue actionBar = new TypedValue();
        // Resolving with resolveRefs true follows the theme's actionBarStyle reference down to the
        // style resource id.
        assertTrue(theme.resolveAttribute(android.R.attr.actionBarStyle, actionBar, true));
        assertEquals(R.style.CustomActionBarTheme_ActionBar, actionBar.resourceId);
        TypedArray style = theme.obtainStyledAttributes(actionBar.resourceId, new int[] {android.R.attr.background});
        assertEquals(app.getColor(R.color.actionBarBackground), ((ColorDrawable) style.getDrawable(0)).getColor());
        // Returns the TypedArray to the pool once its value has been read.
        style.recycle();
    }
}

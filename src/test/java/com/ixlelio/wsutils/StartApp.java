/*
 * Starts StandIn's server and the launcher activity WSWorldShaking, runs the main looper for up to
 * 30 s until the bottom navigation exists, and then prints every visible non-empty text in the
 * window and the titles of the tab and drawer menus. It asserts nothing, so it reports on a run
 * rather than failing; the finally block stops the server even when the run throws.
 */
package com.ixlelio.wsutils;

import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.ixlelio.wsutils.base.WSWorldShaking;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubs.server.StandInServer;

/**
 * The README's start command: starts the stand-in server and the app from its launcher under
 * Robolectric, then prints the text on the screen. Not a test of its own (surefire runs it only when named with -Dtest=StartApp).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        StandInServer server = StandIn.start();
        try {
            System.out.println("== stand-in server: " + server.url());
            ActivityController<WSWorldShaking> controller = Robolectric.buildActivity(WSWorldShaking.class,
                    new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
            WSWorldShaking activity = controller.get();
            // idleUntil gives false after its 30 s limit, and this outcome is only reported.
            boolean main = StandIn.idleUntil(() -> activity.findViewById(R.id.bottom_nav) != null);
            System.out.println(main ? "== main screen" : "== still on the splash screen");
            View root = activity.getWindow().getDecorView();
            printTexts(root);
            BottomNavigationView tabs = activity.findViewById(R.id.bottom_nav);
            // Each menu is printed only if its view was found.
            if (tabs != null) {
                printMenu("tab", tabs.getMenu());
            }
            NavigationView drawer = activity.findViewById(R.id.nav_view);
            if (drawer != null) {
                printMenu("drawer", drawer.getMenu());
            }
        } finally {
            server.stop();
        }
    }

    private static void printTexts(View view) {
        // A hidden or gone view is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Depth-first: a view's own text comes before its children's, in child order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }

    private static void printMenu(String name, Menu menu) {
        for (int i = 0; i < menu.size(); i++) {
            // Lines read like "tab: Discover", one per item in menu order.
            System.out.println(name + ": " + menu.getItem(i).getTitle());
        }
    }
}

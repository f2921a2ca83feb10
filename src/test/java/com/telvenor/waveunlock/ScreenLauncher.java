/*
 * Drives the app headlessly under Robolectric. It resolves the launcher activity from the package
 * manager and runs it through its lifecycle. It then drains the main looper, walks the decor view
 * tree to print the visible widgets, and renders the same tree into a PNG file. The native
 * graphics mode on the class is what makes drawing put real pixels into the bitmap.
 */
package com.telvenor.waveunlock;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start here: launches the screen as the launcher intent does, prints what it shows and
 * writes target/screen.png. Run it by name: mvn -q test -Dtest=ScreenLauncher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenLauncher {

    @Test
    public void launch() throws Exception {
        // Uses the same launch intent a home screen would use, so the test follows whatever
        // activity the manifest marks as launcher instead of naming one.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The class is loaded by name and narrowed to Activity; setup() takes it through create,
        // start, post-create, resume and visible, so the window ends up with a laid-out decor
        // view.
        android.app.Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(android.app.Activity.class), launch)
                .setup().get();
        // Runs main-thread work posted during startup before the tree is read, so the printout
        // shows the settled state.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        print(root, "");
        // The bitmap takes the decor view's laid-out size; a zero width or height here would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to target/screen.png");
    }

    private static void print(View view, String indent) {
        // An invisible or gone view is skipped together with its whole subtree, so the printout
        // lists only what can be on screen.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String name = view.getClass().getSimpleName();
        // CompoundButton extends TextView, so it must be tested first; otherwise a switch would
        // print only its text and not its on/off state.
        if (view instanceof CompoundButton) {
            CompoundButton button = (CompoundButton) view;
            System.out.println(indent + name + " [" + (button.isChecked() ? "on" : "off") + "] " + button.getText());
        } else if (view instanceof TextView) {
            System.out.println(indent + name + " \"" + ((TextView) view).getText() + "\"");
        } else if (view instanceof SeekBar) {
            SeekBar seekBar = (SeekBar) view;
            System.out.println(indent + name + " " + seekBar.getProgress() + " of " + seekBar.getMax());
        } else if (view.getId() != View.NO_ID && view.getResources() != null) {
            System.out.println(indent + name + " (" + view.getResources().getResourceEntryName(view.getId()) + ")");
        }
        // Each level adds two spaces, so a view three groups below the decor view starts with six
        // spaces.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
